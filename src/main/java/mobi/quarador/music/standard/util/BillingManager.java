/*
 * Connects an activity to the Play Billing client and to the server billing API: it loads credit
 * and subscription products, creates server bills, launches store purchase flows and verifies the
 * results. Loading credits connects, consumes any owned in-app purchases, reuses or fetches server
 * product details, turns each Google Play payment method into a ProductItem, and then fills those
 * items with store SKU details before handing them to the callback. Loading subscriptions fetches
 * credit and subscription products together, caches the credit details on the application for
 * later credit loads, and queries the store for each subscription SKU. A purchase first creates a
 * server bill whose id is kept in activeBillId, so onPurchasesUpdated can verify the store receipt
 * against it and then consume the purchase. These asynchronous callbacks share the connected flag,
 * the items list and the application-level caches.
 */
package mobi.quarador.music.standard.util;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import io.swagger.client.billing.model.BillingApiGatewayResponse;
import io.swagger.client.billing.model.BillingBillVerificationRequest;
import io.swagger.client.billing.model.BillingCreateBillPaymentMethod;
import io.swagger.client.billing.model.BillingCreateBillProduct;
import io.swagger.client.billing.model.BillingCreateBillRequest;
import io.swagger.client.billing.model.BillingCreateBillResponse;
import io.swagger.client.billing.model.BillingCreateBillResponseData;
import io.swagger.client.billing.model.BillingCreateBillResponseDataTransactionResponse;
import io.swagger.client.billing.model.BillingGetProductsResponse;
import io.swagger.client.billing.model.BillingPaymentMethod;
import io.swagger.client.billing.model.BillingPaymentMethodType;
import io.swagger.client.billing.model.BillingProductDetail;
import io.swagger.client.billing.model.BillingProductPrice;
import io.swagger.client.billing.model.BillingResponse;
import io.swagger.client.billing.model.BillingVerifyBillResponse;
import io.swagger.client.billing.model.BillingVerifyBillResponseData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import mobi.quarador.music.api.ApiBilling.ProductType;
import mobi.quarador.music.api.ApiBilling.PurchaseType;
import mobi.quarador.music.api.ApiCallback;
import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.model.ProductItem;

public final class BillingManager implements PurchasesUpdatedListener {
	/**
	 * Set true only after setup reports code 0, and set false when the service disconnects;
	 * runWhenConnected reads it to decide whether to connect first.
	 */
	boolean connected;
	/**
	 * Set to null by disconnect; every method here that checks it for null then returns without
	 * doing anything.
	 */
	BillingClient billingClient;
	Activity activity;
	BillingCallback listener;
	/**
	 * May be the same list object as the application's itemList, so clearing or pruning it also
	 * changes that cached list.
	 */
	private List<ProductItem> items;

	/**
	 * Server bill id from the last createBill; onPurchasesUpdated sends it with each receipt for
	 * verification, and the verify callbacks reset it to 0.
	 */
	long activeBillId;
	/**
	 * Written from each createBill response, by both purchaseItem and SubscriptionBillCallback.
	 */
	BillingCreateBillResponseDataTransactionResponse transactionResponse;
	/**
	 * Overwritten for each subscription product that has a Google Play method, so after a fetch it
	 * holds the last one seen.
	 */
	ProductItem subscriptionItem;

	/**
	 * Registers this instance as the purchases listener, so store results for both in-app and
	 * subscription flows arrive in onPurchasesUpdated; no connection is made until a load or a
	 * purchase needs one.
	 */
	public BillingManager(Activity activity, BillingCallback listener) {
		this.activity = activity;
		this.listener = listener;

		// Create the billing client with this class as the purchases listener.
		this.billingClient = BillingClient.newBuilder(activity).setListener(this).build();
	}

	/**
	 * With includeCredits, it reuses the application's cached item list when that list has entries
	 * and otherwise connects and rebuilds it. Without includeCredits, subscription products are
	 * fetched only while the application's mediaItem is null, and the listener hears nothing
	 * otherwise.
	 */
	public final void loadItems(boolean includeCredits) {
		if (includeCredits) {
			items = SysApplication.getInstance().itemList;
			if (items == null) items = new ArrayList<>();

			// Calls startConnection directly rather than runWhenConnected, so the connected flag
			// is not checked on this path.
			if (items.size() <= 0) {
				startConnection(this::checkOwnedPurchases);
			} else {
				if (listener != null) listener.onPurchasesLoaded(items);
			}
		} else { // Subscriptions
			if (SysApplication.getInstance().mediaItem == null) {
				startConnection(this::queryServerSkus);
			}
		}
	}

	/**
	 * Runs the runnable only when setup returns code 0; any other code is reported as FAIL_SETUP
	 * and the runnable is dropped. Returns silently after disconnect.
	 */
	private void startConnection(final Runnable runnable) {
		if (billingClient == null) {
			return;
		}

		// Start setup. This is asynchronous and the specified listener will be called
		// once setup completes.
		billingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(int resultCode) {
				// The billing client is ready. You can query purchases here.
				if (resultCode == 0) {
					// Set before the runnable runs, because the runnable may call
					// runWhenConnected, which would otherwise start yet another connection.
					connected = true;
					if (runnable != null) runnable.run();
				} else if (listener != null) {
					listener.onError(Reason.FAIL_SETUP, "Setup fail - " + resultCode);
				}
			}

			@Override
			public void onBillingServiceDisconnected() {
				// The connection is started again on the next request.
				connected = false;
			}
		});
	}

	/**
	 * Package-private so that SubscriptionBillCallback can hold back its store flow until the
	 * client is connected.
	 */
	final void runWhenConnected(final Runnable runnable) {
		if (connected) {
			runnable.run();
		} else {
			startConnection(runnable);
		}
	}

	/**
	 * Server bill first, store flow second: the bill id must be stored before the store reports
	 * the purchase, because onPurchasesUpdated verifies against activeBillId.
	 */
	public final void purchaseItem(ProductItem item) {
		long productId = item.productId;
		long methodId = item.methodId;
		BigDecimal priceUSD = item.getPriceUsd();
		new StringBuilder().append("purchaseItem - productId: ").append(productId).append(", methodId: ")
				.append(methodId).append(", priceUSD: ").append(priceUSD);

		// Create the bill on the server
		BillingCreateBillRequest request = new BillingCreateBillRequest();
		// The bill price always uses the item's USD price with currency USD, whatever currency the
		// store shows.
		request.product(new BillingCreateBillProduct().productId(productId))
				.paymentMethod(new BillingCreateBillPaymentMethod().methodId(methodId))
				.billPrice(new BillingProductPrice().price(priceUSD).currencyCode("USD"));

		ApiCenter.getInstance().createBill(request, new ApiCallback() {
			@Override
			public void onSuccess(Object o) {
				if (o instanceof BillingCreateBillResponse) {
					BillingCreateBillResponseData data = ((BillingCreateBillResponse) o).getData();
					activeBillId = data.getBillId();
					transactionResponse = data.getTransactionResponse();
					new StringBuilder().append("Billing_createBill - activeBillId: ").append(activeBillId);
					// The listener is told before the store flow opens, and the flow is launched
					// only once the client is connected.
					if (listener != null) listener.onPurchaseConsumed(item);
					runWhenConnected(() -> launchBillingFlow(item));
				} else {
					String msg = "Billing_createBill fail";
					// A BillingResponse yields "[code: message]", a gateway response yields
					// "[message]", and any other object keeps the default text.
					if (o instanceof BillingResponse) {
						BillingResponse response = (BillingResponse) o;
						msg = "[" + response.getCode() + ": " + response.getMessage() + "]";
					} else if (o instanceof BillingApiGatewayResponse) {
						msg = "[" + ((BillingApiGatewayResponse) o).getMessage() + "]";
					}
					if (listener != null) listener.onError(Reason.FAIL_CREATE_BILL, msg);
				}
			}

			@Override
			public void onError(Object o) {
				// Every transport error is reported as Timeout, whatever object arrives.
				if (listener != null) listener.onError(Reason.FAIL_CREATE_BILL, "Timeout");
			}

			// Credit products are launched as in-app (INAPP) SKUs; a call after disconnect does
			// nothing.
			private void launchBillingFlow(final ProductItem item) {
				if (billingClient == null) {
					return;
				}

				BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
						.setSku(item.sku).setType(BillingClient.SkuType.INAPP).build();

				billingClient.launchBillingFlow(activity, billingFlowParams);
			}
		});
	}

	/**
	 * Creates the server bill for the subscription; SubscriptionBillCallback then starts the store
	 * flow.
	 */
	public final void purchaseSubscription(long productId, long methodId, BigDecimal priceUSD, ProductItem item) {
		// Builds the same request as purchaseItem; the callback then writes the bill id back into
		// this manager.
		BillingCreateBillRequest request = new BillingCreateBillRequest();
		request.product(new BillingCreateBillProduct().productId(productId))
				.paymentMethod(new BillingCreateBillPaymentMethod().methodId(methodId))
				.billPrice(new BillingProductPrice().price(priceUSD).currencyCode("USD"));
		ApiCenter.getInstance().createBill(request, new SubscriptionBillCallback(this, item));
	}

	/**
	 * Runs after connection setup, so runWhenConnected finds connected already true and runs the
	 * check at once.
	 */
	private void checkOwnedPurchases() {
		// Check and consume available in app purchases.
		runWhenConnected(this::processOwnedPurchases);
	}

	private void processOwnedPurchases() {
		if (billingClient == null) {
			return;
		}

		String skuType = BillingClient.SkuType.INAPP;
		// queryPurchases returns the store's owned in-app purchases synchronously.
		Purchase.PurchasesResult purchaseResult = billingClient.queryPurchases(skuType);

		// Any non-zero result stops credit loading here without any callback to the listener.
		if (billingClient == null || purchaseResult.getResponseCode() != 0) {
			new StringBuilder().append("Billing client was null or result code (").append(purchaseResult.getResponseCode())
					.append(") was bad - quitting");
			return;
		}

		List<Purchase> purchaseList = purchaseResult.getPurchasesList();
		// Each owned purchase is consumed, and each consume result triggers loadCreditProducts;
		// its items.size check makes later calls return once a load has filled the list. Two owned
		// purchases give two consumes and two loadCreditProducts calls.
		if (purchaseList.size() > 0) {
			// Consume available purchases.
			for (Purchase p : purchaseList) {
				new StringBuilder().append("onQueryPurchasesFinished - consume: ").append(p.getSku());
				runWhenConnected(() -> consumePurchase(p));
			}
		} else {
			// Nothing to consume.
			runWhenConnected(this::loadCreditProducts);
		}
	}

	/**
	 * The consume response code is ignored in onConsumeFinished, so loading continues whether or
	 * not the consume succeeded.
	 */
	private void consumePurchase(Purchase purchase) {
		billingClient.consumeAsync(purchase.getPurchaseToken(), this::onConsumeFinished);
	}

	private void onConsumeFinished(int responseCode, String purchaseToken) {
		runWhenConnected(this::loadCreditProducts);
	}

	/**
	 * Rebuilds items with one ProductItem per Google Play payment method: a product with two such
	 * methods yields two items, and a product with none yields no item. Store price fields stay
	 * unset until onSkuDetailsResponse.
	 */
	private void composeIapList(final List<BillingProductDetail> list) {
		items.clear();
		for (BillingProductDetail detail : list) {
			String productName = detail.getProductName();
			// The USD price is kept as the BigDecimal's string form, so 0.99 becomes "0.99".
			String priceUSD = detail.getProductPrice().getPrice().toString();
			int hearts = detail.getProductCredit();
			long productId = detail.getProductId();
			Map<String, BillingProductPrice> countryPriceMap = detail.getCountryProductPrices();
			List<BillingPaymentMethod> methodList = detail.getPaymentMethods();

			for (BillingPaymentMethod method : methodList) {
				if (method.getMethodType() == BillingPaymentMethodType.GOOGLE_PLAY) {
					String sku = method.getMethodCode();
					long methodId = method.getMethodId();
					ProductItem item = new ProductItem(productName, priceUSD, sku, hearts);
					item.productId = productId;
					item.methodId = methodId;
					item.countryPrices = countryPriceMap;

					new StringBuilder().append("composeIapList - priceUSD: ").append(priceUSD).append(", hearts: ")
							.append(hearts).append(", productId: ").append(productId).append(", methodId: ")
							.append(methodId);
					for (String key : countryPriceMap.keySet()) {
						BillingProductPrice p = countryPriceMap.get(key);
						new StringBuilder().append("composeIapList - countryPriceMap - key: ").append(key)
								.append(", price: ").append(p.getPrice()).append(", currency: ")
								.append(p.getCurrencyCode());
					}
					items.add(item);
				}
			}
		}
	}

	/**
	 * Does nothing if items already has entries. It prefers the credit details cached by
	 * fetchServerSkus and asks the server for consumable credit products only when that cache is
	 * null or empty.
	 */
	private void loadCreditProducts() {
		if (this.items.size() > 0) return;

		final List<BillingProductDetail> existingList = SysApplication.getInstance().billingProducts;
		if (existingList != null && existingList.size() > 0) {
			new StringBuilder().append("getCreditList - size: ").append(existingList.size());
			composeIapList(existingList);
			// Items are reported only after the store details arrive, so both branches end in
			// querySkuDetails.
			querySkuDetails();
			return;
		}

		List<String> productTypes = new ArrayList<>();
		productTypes.add(ProductType.CREDIT.value);
		List<String> purchaseTypes = new ArrayList<>();
		purchaseTypes.add(PurchaseType.CONSUMABLE.value);

		ApiCenter.getInstance().fetchProducts(productTypes, purchaseTypes, new ApiCallback() {
			@Override
			public void onSuccess(Object o) {
				if (o instanceof BillingGetProductsResponse) {
					List<BillingProductDetail> list = ((BillingGetProductsResponse) o).getData();
					new StringBuilder().append("getList - size: ").append(list.size());
					composeIapList(list);
					querySkuDetails();

				} else {
					String msg = "Billing_getProductList fail";
					if (o instanceof BillingResponse) {
						BillingResponse response = (BillingResponse) o;
						msg = "[" + response.getCode() + ": " + response.getMessage() + "]";
					} else if (o instanceof BillingApiGatewayResponse) {
						msg = "[" + ((BillingApiGatewayResponse) o).getMessage() + "]";
					}
					if (listener != null) listener.onError(Reason.FAIL_GET_LIST, msg);
				}
			}

			@Override
			public void onError(Object o) {
				Log.e("BillingManager", "getList - Timeout");
				if (listener != null) listener.onError(Reason.FAIL_GET_LIST, "Timeout");
			}
		});
	}

	/**
	 * Linear search that returns the first entry whose SKU equals sku, or null when none matches.
	 */
	private static SkuDetails findSkuDetails(final List<SkuDetails> list, final String sku) {
		SkuDetails skuDetails = null;
		for (SkuDetails detail : list) {
			if (detail.getSku().equals(sku)) {
				skuDetails = detail;
				break;
			}
		}
		return skuDetails;
	}

	/**
	 * Passed to listener.onError with a message; the SUBSCRIPTION values come only from the
	 * subscription load and bill paths.
	 */
	public enum Reason {
		FAIL_SETUP, FAIL_GET_LIST, FAIL_CREATE_BILL, FAIL_PURCHASE, FAIL_VERIFY_BILL,
		FAIL_SUBSCRIPTION_GET_LIST, FAIL_SUBSCRIPTION_CREATE_BILL
	}

	/**
	 * Asks the store about every SKU now in items as in-app products; the answer arrives in
	 * onSkuDetailsResponse. With items empty, an empty SKU list is sent.
	 */
	final void querySkuDetails() {
		if (billingClient == null) {
			return;
		}

		List<String> list = new ArrayList<>();
		for (ProductItem item : items) {
			list.add(item.sku);
		}

		SkuDetailsParams params = SkuDetailsParams.newBuilder()
				.setSkusList(list).setType(BillingClient.SkuType.INAPP).build();

		billingClient.querySkuDetailsAsync(params, this::onSkuDetailsResponse);
	}

	private void onSkuDetailsResponse(final int responseCode, final List<SkuDetails> skuDetailsList) {
		new StringBuilder().append("responseCode: ").append(responseCode).append(", skuDetailsList: ").append(skuDetailsList);

		// A failed query leaves items unpruned and does not publish them to the application cache.
		if (responseCode != 0 || skuDetailsList == null) {
			if (listener != null) {
				listener.onError(Reason.FAIL_GET_LIST, "querySkuDetailsAsync - " + String.valueOf(responseCode));
			}
			return;
		}

		// Drop items unknown to the store and update the others with the store details.
		Iterator<ProductItem> iterator = items.iterator();
		// Loops with an explicit iterator so items can be removed during the loop; removing inside
		// a for-each would throw ConcurrentModificationException.
		while (iterator.hasNext()) {
			ProductItem item = iterator.next();
			String sku = item.sku;
			SkuDetails sd = findSkuDetails(skuDetailsList, sku);
			new StringBuilder().append("item: ").append(sku).append(", details: ").append(sd);
			if (sd == null) {
				// SKUs the store did not return are removed, so three items with two returned
				// details leave two items.
				iterator.remove();
			} else {
				// Update item detail
				item.storePrice = sd.getPrice();
				item.currencyCode = sd.getPriceCurrencyCode();
				// The store amount comes in micros, millionths of the currency unit: 0.99 arrives
				// as 990000.
				item.setStoreAmount(sd.getPriceAmountMicros());
				String fetchTitle = sd.getTitle();
				// The store title replaces the server name only when it is non-empty.
				if (!TextUtils.isEmpty(fetchTitle)) {
					item.name = fetchTitle;
				}
			}
		}
		// Publishing the list here lets the next loadItems(true) return it straight from the
		// cache.
		SysApplication.getInstance().itemList = items;
		if (listener != null) {
			listener.onPurchasesLoaded(items);
		}
	}

	/**
	 * Asks for credit and subscription products in one call, with both consumable and renewable
	 * purchase types.
	 */
	private void queryServerSkus() {
		List<String> types = new ArrayList<>();
		types.add(ProductType.CREDIT.value);
		types.add(ProductType.SUBSCRIPTION.value);
		List<String> purchaseTypes = new ArrayList<>();
		purchaseTypes.add(PurchaseType.CONSUMABLE.value);
		purchaseTypes.add(PurchaseType.RENEWABLE_SUBSCRIPTION.value);

		// Waits for a connection, because the subscription SKU lookups made from the response need
		// the store client.
		runWhenConnected(() -> fetchServerSkus(types, purchaseTypes));
	}

	private void fetchServerSkus(List<String> types, List<String> purchaseTypes) {
		ApiCenter.getInstance().fetchProducts(types, purchaseTypes, new ApiCallback() {
			@Override
			public void onSuccess(Object o) {
				if (o instanceof BillingGetProductsResponse) {
					List<BillingProductDetail> list = ((BillingGetProductsResponse) o).getData();
					new StringBuilder().append("getServerAllSku - size: ").append(list.size());
					// Collects only CREDIT details; these replace the application's
					// billingProducts cache that loadCreditProducts reads.
					List<BillingProductDetail> existingList = new ArrayList<>();
					for (BillingProductDetail detail : list) {
						BillingProductDetail.ProductTypeEnum type = detail.getProductType();
						String productName = detail.getProductName();
						String priceUSD = detail.getProductPrice().getPrice().toString();
						int hearts = detail.getProductCredit();
						long productId = detail.getProductId();
						String initialDuration = detail.getInitialDuration();
						Map<String, BillingProductPrice> countryPriceMap = detail.getCountryProductPrices();
						List<BillingPaymentMethod> methodList = detail.getPaymentMethods();

						switch (type) {
							case SUBSCRIPTION:
								for (BillingPaymentMethod method : methodList) {
									if (method.getMethodType() == BillingPaymentMethodType.GOOGLE_PLAY) {
										String sku = method.getMethodCode();
										long methodId = method.getMethodId();
										subscriptionItem = new ProductItem(productName, priceUSD, sku, hearts);
										subscriptionItem.productId = productId;
										subscriptionItem.methodId = methodId;
										subscriptionItem.countryPrices = countryPriceMap;
										subscriptionItem.initialDuration = initialDuration;

										new StringBuilder().append("getServerAllSku - SUBSCRIPTION - priceUSD: ")
												.append(priceUSD).append(", hearts: ").append(hearts)
												.append(", productId: ").append(productId).append(", methodId: ")
												.append(methodId).append(", initialDuration: ").append(initialDuration);
										for (String key : countryPriceMap.keySet()) {
											BillingProductPrice p = countryPriceMap.get(key);
											new StringBuilder().append("getServerAllSku - countryPriceMap - key: ")
													.append(key).append(", price: ").append(p.getPrice())
													.append(", currency: ").append(p.getCurrencyCode());
										}

										// Copied into a final local so each async callback updates
										// its own item even after a later product overwrites
										// subscriptionItem.
										final ProductItem item = subscriptionItem;
										if (billingClient != null) {
											List<String> skuList = new ArrayList<>();
											skuList.add(item.sku);

											// Subscriptions are queried as SUBS, unlike credit
											// SKUs.
											SkuDetailsParams params = SkuDetailsParams.newBuilder()
													.setSkusList(skuList).setType(BillingClient.SkuType.SUBS).build();

											billingClient.querySkuDetailsAsync(params, (responseCode, skuDetailsList) ->
													onSubscriptionSkuDetails(item, responseCode, skuDetailsList));
										}
									}
								}
								break;
							case CREDIT:
								existingList.add(detail);
								break;
						}
					}

					// Replaced even when empty, so a fetch with no credit products clears the
					// cache.
					SysApplication.getInstance().billingProducts = existingList;
				} else {
					String msg = "Billing_getProductList fail";
					if (o instanceof BillingResponse) {
						BillingResponse response = (BillingResponse) o;
						msg = "[" + response.getCode() + ": " + response.getMessage() + "]";
					} else if (o instanceof BillingApiGatewayResponse) {
						msg = "[" + ((BillingApiGatewayResponse) o).getMessage() + "]";
					}
					if (listener != null) listener.onError(Reason.FAIL_SUBSCRIPTION_GET_LIST, msg);
				}
			}

			@Override
			public void onError(Object o) {
				Log.e("BillingManager", "getServerAllSku - Timeout");
				if (listener != null) listener.onError(Reason.FAIL_SUBSCRIPTION_GET_LIST, "Timeout");
			}
		});
	}

	/**
	 * Unlike credit loading, a SKU missing from the store is an error here; on success the
	 * filled-in item goes to listener.onPurchased.
	 */
	private void onSubscriptionSkuDetails(final ProductItem item, final int responseCode, final List<SkuDetails> skuDetailsList) {
		new StringBuilder().append("responseCode: ").append(responseCode).append(", skuDetailsList: ")
				.append(skuDetailsList);

		if (responseCode != 0 || skuDetailsList == null) {
			if (listener != null) {
				listener.onError(Reason.FAIL_SUBSCRIPTION_GET_LIST, "querySkuDetailsAsync - " + String.valueOf(responseCode));
			}
			return;
		}

		String sku = item.sku;
		SkuDetails sd = findSkuDetails(skuDetailsList, sku);
		new StringBuilder().append("item: ").append(sku).append(", details: ").append(sd);
		if (sd == null) {
			if (listener != null) {
				listener.onError(Reason.FAIL_SUBSCRIPTION_GET_LIST, "querySkuDetailsAsync - get skuDetails failed");
			}
			return;
		}

		// Update item detail
		item.storePrice = sd.getPrice();
		item.currencyCode = sd.getPriceCurrencyCode();
		item.setStoreAmount(sd.getPriceAmountMicros());
		String fetchTitle = sd.getTitle();
		if (!TextUtils.isEmpty(fetchTitle)) {
			item.name = fetchTitle;
		}
		if (listener != null) listener.onPurchased(item);
	}

	/**
	 * Receives the store results of every launched flow. Code 0 with purchases sends each purchase
	 * to the server for verification; code 1, the library's user-cancel code, calls onReady; any
	 * other result is FAIL_PURCHASE, and so is code 0 with a null list.
	 */
	@Override
	public final void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
		if (responseCode == 0 && purchases != null) {
			for (Purchase purchase : purchases) {
				new StringBuilder().append("handlePurchase - purchase: ").append(purchase);
				// The order id is sent as the payment-method bill id, and the purchase token as
				// the receipt.
				String receipt = purchase.getOrderId();
				String receiptToken = purchase.getPurchaseToken();
				new StringBuilder().append("activeBillId: ").append(activeBillId).append(", orderId: ")
						.append(receipt).append(", token: ").append(receiptToken);

				if (listener != null) listener.onDisconnected();

				// Verify the purchase on the server
				BillingBillVerificationRequest request = new BillingBillVerificationRequest();
				request.paymentMethodBillId(receipt).paymentMethodReceipt(receiptToken);
				// activeBillId is read as each request is sent and cleared only in the callbacks,
				// so several purchases in one update all use the same bill id.
				ApiCenter.getInstance().getBillingApi().verifyBill(activeBillId, request,
						new ApiCallback() {
					@Override
					public void onSuccess(Object o) {
						// Consume
						if (billingClient != null) {
							// The purchase is consumed after both success and error; the consume
							// result code only goes to logConsumeResult.
							billingClient.consumeAsync(receiptToken, (code, purchaseToken) ->
									logConsumeResult(receiptToken, code));
						}
						activeBillId = 0;

						if (o instanceof BillingVerifyBillResponse) {
							BillingVerifyBillResponseData data = ((BillingVerifyBillResponse) o).getData();
							// The server's getTesting value and the purchased SKU are passed to
							// onResult.
							if (listener != null) listener.onResult(data.getTesting(), purchase.getSku());
						} else {
							String msg = "Billing_verifyBillById fail";
							if (o instanceof BillingResponse) {
								BillingResponse response = (BillingResponse) o;
								msg = "[" + response.getCode() + ": " + response.getMessage() + "]";
							} else if (o instanceof BillingApiGatewayResponse) {
								msg = "[" + ((BillingApiGatewayResponse) o).getMessage() + "]";
							}
							if (listener != null) listener.onError(Reason.FAIL_VERIFY_BILL, msg);

							new StringBuilder().append("Billing_verifyBillById - o: ").append(o);
						}
					}

					@Override
					public void onError(Object o) {
						// Consume
						if (billingClient != null) {
							billingClient.consumeAsync(receiptToken, (code, purchaseToken) ->
									logConsumeResult(receiptToken, code));
						}
						// Cleared on error just as on success.
						activeBillId = 0;
						if (BillingManager.this.listener != null)
							BillingManager.this.listener.onError(Reason.FAIL_VERIFY_BILL, "Timeout");
					}
				});
			}
		} else if (responseCode == 1) {
			if (listener != null) listener.onReady();
		} else {
			if (listener != null) listener.onError(Reason.FAIL_PURCHASE, "onPurchasesUpdated - " + String.valueOf(responseCode));
		}
	}

	/**
	 * After this billingClient is null; calls that check for null then do nothing, so this
	 * instance cannot be reused. If the client is not ready, it is kept.
	 */
	public final void disconnect() {
		// Very important! Must disconnect in order to close BillingClient connection.
		if (billingClient != null && billingClient.isReady()) {
			billingClient.endConnection();
			billingClient = null;
		}
	}

	private static void logConsumeResult(String token, int responseCode) {
		new StringBuilder().append("consumeProduct - token: ").append(token).append(", responseCode: ")
				.append(responseCode);
	}
}

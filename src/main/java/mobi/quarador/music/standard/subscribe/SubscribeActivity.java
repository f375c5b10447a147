/*
 * Shows a subscription offer screen whose title, body text and "later" button depend on an integer
 * page type read from the launching intent. It loads the product through a BillingManager and
 * starts the purchase when the subscribe button or the reminder dialog's right button is tapped.
 * The product is held in SysApplication.mediaItem, which the billing callback's onPurchased sets
 * and which refreshPrice and purchaseSubscription read, so subscribing does nothing while that
 * field is null. purchaseSubscription shows a non-cancelable progress dialog, which is closed by
 * the callback's onReady, by its error branches or by the service-ticket request that follows a
 * successful result. A successful result marks the user as a subscriber, logs analytics, fetches a
 * service ticket and passes it to SysApplication.doStuffAfterLogin.
 */
package mobi.quarador.music.standard.subscribe;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evtelin.Property;
import com.evtelin.UserProfile;

import quarador.android.a878.R;

import io.swagger.client.ApiException;
import io.swagger.client.membership.model.ServiceTicket;

import java.util.List;

import mobi.quarador.music.api.ApiCallback;
import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.model.ProductItem;
import mobi.quarador.music.standard.util.BillingCallback;
import mobi.quarador.music.standard.util.BillingManager;
import mobi.quarador.music.standard.util.ColorTintUtil;
import mobi.quarador.music.standard.util.DialogUtil;
import mobi.quarador.music.standard.util.IAPManager;
import mobi.quarador.music.standard.util.TwoButtonListener;
import mobi.quarador.music.standard.util.UiUtil;
import mobi.quarador.music.standard.util.amplitude.events.SubscribePageViewEvent;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeTracker;
import mobi.quarador.music.standard.util.frequency.FreqUtil;

import org.joda.time.Period;

public class SubscribeActivity extends Activity {

    /**
     * Uses the runtime class, so a subclass would log under its own simple name.
     */
    final String tag = getClass().getSimpleName();
    private ProgressDialog progressDialog;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.tvContent)
    TextView tvContent;
    @BindView(R.id.tvSubscribe)
    TextView tvSubscribe;
    @BindView(R.id.tvLater)
    TextView tvLater;
    private BillingManager billingManager;
    /**
     * onCreate also handles 2 like 1 but keeps the later button hidden, and any other value leaves
     * the layout's default texts; only 1 makes the close button open the reminder dialog.
     */
    private int pageType = 0; // 0: landing, 1: fanfeed
    /**
     * Read from the intent, 0 if absent; logged as "postleft" on subscribe taps and shown in the
     * reminder dialog, which picks a plural string when it is above 1.
     */
    private int remainQuota;

    /**
     * Registered with the BillingManager in onCreate; the methods with empty bodies ignore those
     * events.
     */
    private BillingCallback billingListener = new BillingCallback() {
        @Override
        public void onPurchasesLoaded(List<ProductItem> list) {
        }

        @Override
        public void onPurchased(ProductItem item) {
            // Replaces any earlier product, then shows its price; purchaseSubscription reads this
            // same field.
            SysApplication.getInstance().mediaItem = item;

            refreshPrice();
        }

        @Override
        public void onPurchaseConsumed(ProductItem item) {
        }

        @Override
        public void onResult(boolean isSubscription, final String sku) {
            // Records the subscribed status before the analytics calls and before the
            // service-ticket request below.
            SysApplication.getInstance().setSubscriptionStatus(1);
            SysApplication.getInstance().analyticsClient.logEventWithProperties("SubsButtonTap", new Property().addProperty("status", "subscribe"));
            SysApplication.getInstance().analyticsClient.logEvent("SubsButtonTapSubscribe");
            SysApplication.getInstance().getFacebookAppEventsLogger().logEvent("SubsButtonTapSubscribe");

            // After a successful subscription, mark the user as subscriber.
            UserProfile.getInstance().setSubscriber(true);
            // Flushes at once, so the subscribe events are sent before the activity can be closed
            // by the login follow-up.
            SysApplication.getInstance().analyticsClient.flush();
            // Same write that onBackPressed makes.
            FreqUtil.getInstance().browseTimes.put(1, 1);

            // Both outcomes close the progress dialog, which is still showing from
            // purchaseSubscription.
            ApiCenter.getInstance().fetchServiceTicket(new ApiCallback() {
                @Override
                public void onSuccess(Object result) {
                    dismissProgress();
                    ServiceTicket serviceTicket = (ServiceTicket) result;
                    SysApplication.getInstance().serviceTicket = serviceTicket;
                    SysApplication.getInstance().doStuffAfterLogin(serviceTicket, SubscribeActivity.this);
                }

                @Override
                public void onError(Object e) {
                    dismissProgress();
                    // An ApiException goes to DialogUtil and a String is shown in a local dialog;
                    // any other error type only closes the progress dialog.
                    if (e instanceof ApiException) {
                        DialogUtil.showApiException(SubscribeActivity.this, (ApiException) e);
                    } else if (e instanceof String) {
                        String message = (String) e;
                        // Avoids showing a dialog on an activity that is already being closed.
                        if (!isFinishing()) {
                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(SubscribeActivity.this);
                            View dialogView = LayoutInflater.from(SubscribeActivity.this).inflate(R.layout.common_comfirm_dialog, null);
                            dialogBuilder.setView(dialogView);
                            AlertDialog dialog = dialogBuilder.create();
                            dialog.setCanceledOnTouchOutside(true);
                            TextView tvTitle = (TextView) dialogView.findViewById(R.id.tvTitle);
                            TextView tvMessage = (TextView) dialogView.findViewById(R.id.tvMessage);
                            tvTitle.setText(R.string.subscribe_dialog_title);
                            tvMessage.setText(message);
                            TextView tvOk = (TextView) dialogView.findViewById(R.id.tvOk);
                            UiUtil.expandTouchArea(tvOk, 50, 20, 20, 20, SubscribeActivity.this);
                            // OK closes only the dialog; the activity stays open.
                            tvOk.setOnClickListener(v -> dismissDialog(dialog, v));
                            dialog.show();
                        }
                    }
                }
            });
        }

        @Override
        public void onDisconnected() {
        }

        // A ready event here counts as a cancelled tap: the progress dialog is closed and cancel
        // events are logged.
        @Override
        public void onReady() {
            // dismiss progress dialog
            dismissProgress();

            // cancellation tracking
            SysApplication.getInstance().analyticsClient.logEventWithProperties("SubsButtonTap", new Property().addProperty("status", "cancel"));
            SysApplication.getInstance().analyticsClient.logEvent("SubsButtonTapCancel");
            SysApplication.getInstance().getFacebookAppEventsLogger().logEvent("SubsButtonTapCancel");
        }

        @Override
        public void onError(BillingManager.Reason e, final String message) {
            switch (e) {
                // A failure to load the product list shows nothing and leaves any progress dialog
                // up.
                case FAIL_SUBSCRIPTION_GET_LIST: {
                    break;
                }
                // Shows the billing manager's message in the same confirm layout that
                // FAIL_PURCHASE uses.
                case FAIL_SUBSCRIPTION_CREATE_BILL: {
                    dismissProgress();

                    if (!isFinishing()) {
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(SubscribeActivity.this);
                        View dialogView = LayoutInflater.from(SubscribeActivity.this).inflate(R.layout.common_comfirm_dialog, null);
                        dialogBuilder.setView(dialogView);
                        AlertDialog dialog = dialogBuilder.create();
                        dialog.setCanceledOnTouchOutside(true);
                        TextView tvTitle = (TextView) dialogView.findViewById(R.id.tvTitle);
                        TextView tvMessage = (TextView) dialogView.findViewById(R.id.tvMessage);
                        tvTitle.setText(R.string.subscribe_dialog_title);
                        tvMessage.setText(message);
                        TextView tvOk = (TextView) dialogView.findViewById(R.id.tvOk);
                        UiUtil.expandTouchArea(tvOk, 50, 20, 20, 20, SubscribeActivity.this);
                        tvOk.setOnClickListener(v -> dismissDialog(dialog, v));
                        dialog.show();
                    }
                    break;
                }
                case FAIL_PURCHASE: {
                    dismissProgress();

                    if (!isFinishing()) {
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(SubscribeActivity.this);
                        View dialogView = LayoutInflater.from(SubscribeActivity.this).inflate(R.layout.common_comfirm_dialog, null);
                        dialogBuilder.setView(dialogView);
                        AlertDialog dialog = dialogBuilder.create();
                        dialog.setCanceledOnTouchOutside(true);
                        TextView tvTitle = (TextView) dialogView.findViewById(R.id.tvTitle);
                        TextView tvMessage = (TextView) dialogView.findViewById(R.id.tvMessage);
                        tvTitle.setText(R.string.subscribe_dialog_title);
                        tvMessage.setText(message);
                        TextView tvOk = (TextView) dialogView.findViewById(R.id.tvOk);
                        UiUtil.expandTouchArea(tvOk, 50, 20, 20, 20, SubscribeActivity.this);
                        tvOk.setOnClickListener(v -> dismissDialog(dialog, v));
                        dialog.show();
                    }
                    break;
                }
            }
        }
    };

    /**
     * Shows the stored product's price in tvPrice, adding a month count when the ISO-8601
     * initialDuration has more than one month. Example: price "$4.99" with "P3M" gives months 3
     * and the subscribe_pricing_months format with "$4.99" and "3"; "P1M" or "P1Y" (months 0) uses
     * subscribe_pricing. With no product the field is set to an empty string.
     */
    final void refreshPrice() {
        TextView tvPrice = (TextView) findViewById(R.id.tvPrice);
        // Returns early when the current layout has no view with that id.
        if (tvPrice == null) {
            return; // null guard
        }

        String priceString = "";
        ProductItem item = SysApplication.getInstance().mediaItem;
        if (item != null) {
            Period p = null;
            try {
                // An empty duration skips parsing, so the bare price is shown.
                if (!TextUtils.isEmpty(item.initialDuration)) {
                    p = Period.parse(item.initialDuration);
                }
            } catch (Exception ex) {
                // A duration that fails to parse is only logged, and the bare price is shown.
                Log.e(tag, "refreshPrice - ex: " + ex);
            }

            priceString = item.price;
            if (p != null) {
                // Only the months field is read; years, weeks or days are not converted into
                // months.
                int monthPeriod = p.getMonths();

                if (monthPeriod > 1) {
                    priceString = String.format(
                            getString(R.string.subscribe_pricing_months),
                            priceString,
                            String.valueOf(monthPeriod));
                } else {
                    priceString = String.format(
                            getString(R.string.subscribe_pricing),
                            priceString);
                }
            }
        }

        tvPrice.setText(priceString);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subscribe_activity);

        // Must run before tvSubscribe, tvTitle and the other bound fields are used below.
        ButterKnife.bind(this);
        // Runs before billing starts, so it shows a product already stored in SysApplication, or
        // an empty text.
        refreshPrice();
        tvSubscribe.setTextColor(ColorTintUtil.getTintColor());
        tvSubscribe.setOnClickListener(v -> onSubscribeClick(v));

        Intent intent = getIntent();
        if (intent != null) {
            // Both extras default to 0 and are removed from the intent once read.
            pageType = intent.getIntExtra("INTENT_EXTRA_PAGE", 0);
            remainQuota = intent.getIntExtra("INTENT_EXTRA_REMAIN_QUOTA", 0);
            intent.removeExtra("INTENT_EXTRA_PAGE");
            intent.removeExtra("INTENT_EXTRA_REMAIN_QUOTA");
        }
        if (pageType == 0) {
            // landing page
            tvTitle.setText(Html.fromHtml(getString(R.string.subscribe_landing_title, "<br/><b>" + getString(R.string.artistName) + "</b><br/>")));
            tvLater.setVisibility(View.INVISIBLE);
        } else if (pageType == 1) {
            // superfan
            tvTitle.setText(Html.fromHtml(String.format(getResources().getString(R.string.SuperfanFanFeedPromoteTitle), getResources().getString(R.string.artistName))));
            tvContent.setText(String.format(getString(R.string.SuperfanFanFeedPromoteText), getString(R.string.FanFeed), getString(R.string.CurrencyBasic)));
            tvLater.setVisibility(View.VISIBLE);
        } else if (pageType == 2) {
            // superfan
            tvTitle.setText(Html.fromHtml(String.format(getResources().getString(R.string.SuperfanFanFeedPromoteTitle), getResources().getString(R.string.artistName))));
            tvContent.setText(String.format(getString(R.string.SuperfanFanFeedPromoteText), getString(R.string.FanFeed), getString(R.string.CurrencyBasic)));
            tvLater.setVisibility(View.INVISIBLE);
        }

        // Only the superfan pages (1 and 2) log the page-view event.
        if (pageType == 1 || pageType == 2) {
            // init amplitude
            AmplitudeTracker.getInstance();
            AmplitudeTracker.logEvent("SUBSCRIBE_PAGE_PV", "Fanfeed_create");
        }

        // Releases the shared IAPManager before this screen creates its own BillingManager.
        IAPManager.getInstance().release();

        billingManager = new BillingManager(SubscribeActivity.this, billingListener);
        billingManager.loadItems(false);
    }

    /**
     * Fanfeed pages also log how many free posts remain; every tap logs the Amplitude mark and
     * starts the purchase.
     */
    private void onSubscribeClick(View v) {
        if (pageType != 0) {
            SysApplication.getInstance().analyticsClient.logEvent("FanSubConfirmTap", new Property().addProperty("postleft", remainQuota));
        }

        // amplitude track
        AmplitudeTracker.getInstance();
        AmplitudeTracker.logEvent("MARK", "MARK");

        purchaseSubscription();
    }

    @Override
    protected void onDestroy() {
        // Ends the billing connection; nulling the field makes a repeated call skip this block.
        if (billingManager != null) {
            billingManager.disconnect();
            billingManager = null;
        }

        // Closes any open progress dialog so it does not outlive the activity window.
        dismissProgress();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Runs after super, which starts finishing the activity, and repeats the write that
        // onResult makes.
        FreqUtil.getInstance().browseTimes.put(1, 1);
    }

    /**
     * Can be called repeatedly; nulling the field lets purchaseSubscription create a fresh dialog
     * next time.
     */
    final void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private static void dismissDialog(AlertDialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Does nothing while no product is stored. A progress dialog that is already showing is
     * reused, so repeated taps do not stack dialogs, but each call still starts a billing
     * purchase.
     */
    final void purchaseSubscription() {
        ProductItem item = SysApplication.getInstance().mediaItem;
        if (item != null) {
            // show progress dialog
            if (progressDialog == null && !isFinishing()) {
                progressDialog = new ProgressDialog(SubscribeActivity.this);
                progressDialog.setMessage(getString(R.string.iap_connecting));
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            // Sends the product and method ids, the USD price and the item itself.
            billingManager.purchaseSubscription(item.productId, item.methodId, item.getPriceUsd(), item);
        }
    }

    @Override
    protected void onResume() {
        // The page-view event is sent on every resume, including returns from the billing flow.
        SubscribePageViewEvent.getInstance().send();
        super.onResume();
    }

    @OnClick(R.id.btnClose)
    public void clickClose(View view) {
        // Only the fanfeed page asks before leaving; pages 0 and 2 close directly.
        if (pageType == 1) {
            showRemindLaterDialog();
        } else {
            onBackPressed();
        }
    }

    @OnClick(R.id.tvLater)
    public void clickLater(View view) {
        showRemindLaterDialog();
    }

    /**
     * Offers "remind me later" or subscribe, with a message built from remainQuota. Example:
     * remainQuota 3 uses the plural string SuperfanNFreePostAlertMul, while 1 or 0 uses
     * SuperfanNFreePostAlert.
     */
    private void showRemindLaterDialog() {
        DialogUtil.showTwoButtonDialog(
                this,
                "",
                (remainQuota > 1)
                        ? String.format(getResources().getString(R.string.SuperfanNFreePostAlertMul), remainQuota)
                        : String.format(getResources().getString(R.string.SuperfanNFreePostAlert), remainQuota),
                getResources().getString(R.string.SuperfanFanFeedRemindMeLater),
                getResources().getString(R.string.upload_dialog_button_yes),
                new TwoButtonListener() {

                    @Override
                    public void onLeftClick() {
                        SysApplication.getInstance().analyticsClient.logEvent("FanSubReminderItemTap", new Property().addProperty("action", "later"));
                        // RESULT_OK tells the caller the user chose to be reminded later, not to
                        // subscribe.
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onRightClick() {
                        SysApplication.getInstance().analyticsClient.logEvent("FanSubReminderItemTap", new Property().addProperty("action", "subscribe"));
                        // Goes through the same path as the subscribe button, so nothing happens
                        // if no product is stored.
                        purchaseSubscription();
                    }
                }
        );
    }
}

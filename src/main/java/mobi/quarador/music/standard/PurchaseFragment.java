/*
 * Lists the products that can be bought, starts a purchase when a row is tapped, and records the
 * outcome for analytics. onCreateView builds the adapter over the shared products list, shows a
 * progress dialog and creates a BillingManager that loads the items. The BillingCallback then
 * fills the list, stores the consumed item's amount, price and sku in
 * SysApplication.sharedStringMap, and on a successful result reads those values back as user
 * properties before fetching credit. Errors turn a reason into a code shown in a dialog, and the
 * billing connection is closed in onDestroyView.
 */
package mobi.quarador.music.standard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evtelin.Property;
import com.evtelin.trackers.Tracker;

import quarador.android.a878.R;

import java.util.ArrayList;
import java.util.List;

import mobi.quarador.music.escapexAPI.listener.CreditCallback;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.model.ProductItem;
import mobi.quarador.music.standard.util.BillingCallback;
import mobi.quarador.music.standard.util.BillingManager;
import mobi.quarador.music.standard.util.HelperUtil;
import mobi.quarador.music.standard.util.IAPManager;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeTracker;

/**
 * The activity captured in onCreate is used for the adapter, the billing manager and every dialog,
 * so the fragment must be attached by then.
 */
public class PurchaseFragment extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * The Activity.
     */
    Activity activity;
    /**
     * The Adapter.
     */
    PurchaseAdapter adapter;
    /**
     * The Products.
     */
    List<ProductItem> products = new ArrayList<ProductItem>();
    /**
     * The Progress dialog.
     */
    private ProgressDialog progressDialog;
    /**
     * The Billing manager.
     */
    private BillingManager billingManager;
    /**
     * The Billing listener.
     */
    private BillingCallback billingListener = new BillingCallback() {
        @Override
        public final void onPurchasesLoaded(List<ProductItem> purchases) {
            new StringBuilder("[PurchaseFragment] billingUpdatesListener - onGetListFinished - list: ").append(purchases);

            // Loading has finished, so the dialog opened in onCreateView closes before the rows
            // change.
            PurchaseFragment.this.dismissProgress();

            // The list is cleared and refilled in place because the adapter holds this same list
            // object; assigning a new list to the field would leave the adapter showing the old
            // one.
            PurchaseFragment.this.products.clear();
            PurchaseFragment.this.products.addAll(purchases);
            PurchaseFragment.this.adapter.notifyDataSetChanged();
        }

        @Override
        public final void onPurchased(ProductItem bundle) {
            new StringBuilder("[PurchaseFragment] billingUpdatesListener - onSubscriptionGetListFinished - sku: ").append(bundle.sku);
        }

        @Override
        public final void onPurchaseConsumed(final ProductItem item) {
            // The consumed item's details go into the shared map so onResult can report them; the
            // amount is stored as text, so 100 becomes "100".
            PurchaseFragment.this.dismissProgress();
            SysApplication.sharedStringMap.put("purchase_text", String.valueOf((item.amount)));
            SysApplication.sharedStringMap.put("purchase_charge", item.price);
            SysApplication.sharedStringMap.put("r_productId", item.sku);
        }

        @Override
        public final void onDisconnected() {
            // A lost billing connection shows the progress dialog again; showProgress does nothing
            // if a dialog is already open.
            PurchaseFragment.this.showProgress();
        }

        @SuppressWarnings("ConstantConditions")
        @Override
        public final void onResult(final boolean b, final String sku) {
            new StringBuilder("[PurchaseFragment] billingUpdatesListener - onPurchaseFinished - isTest: ").append(b).append(", sku: ").append(sku);

            // The flag from the billing result sets the tracker's test mode before the success
            // event is sent.
            Tracker.instance.setTestMode(b);
            Tracker.instance.trackEvent("IAPSuccess", new Property().addProperty("product_id", sku));

            AmplitudeTracker.setUserProperty("Gmail account", HelperUtil.instance.getUserAccount());
            // These values are the ones onPurchaseConsumed stored. When one is missing, its
            // default is used, so with no stored charge both price properties become "0" and with
            // no stored sku the product id is "".
            AmplitudeTracker.setUserProperty("IAPValue", SysApplication.sharedStringMap.get("purchase_charge") != null ? SysApplication.sharedStringMap.get("purchase_charge") : "0");
            AmplitudeTracker.setUserProperty("r_price", SysApplication.sharedStringMap.get("purchase_charge") != null ? SysApplication.sharedStringMap.get("purchase_charge") : "0");
            AmplitudeTracker.setUserProperty("r_productId", SysApplication.sharedStringMap.get("r_productId") != null ? SysApplication.sharedStringMap.get("r_productId") : "");
            AmplitudeTracker.setUserProperty("AddingHearts_iap", SysApplication.sharedStringMap.get("purchase_text") != null ? SysApplication.sharedStringMap.get("purchase_text") : "0");
            AmplitudeTracker.setUserProperty("iifp_status", "Y");
            AmplitudeTracker.flush();

            // The dialog stays open until the credit fetch ends, and it closes whether the fetch
            // succeeds or fails.
            HelperUtil.fetchCredit(new CreditCallback() {

                @Override
                public final void onSuccess() {
                    PurchaseFragment.this.dismissProgress();
                }

                @Override
                public final void onFailure() {
                    PurchaseFragment.this.dismissProgress();
                }
            });
        }

        @SuppressWarnings("ConstantConditions")
        @Override
        public final void onError(BillingManager.Reason reason, String msg) {
            String code = null;
            // Each listed reason becomes a code from EX-2001 to EX-2005. Any other reason leaves
            // code null, and then nothing is tracked or shown.
            switch (reason) {
                case FAIL_SETUP:
                    code = "EX-2001";
                    break;
                case FAIL_GET_LIST:
                    code = "EX-2002";
                    break;
                case FAIL_CREATE_BILL:
                    code = "EX-2003";
                    break;
                case FAIL_PURCHASE:
                    code = "EX-2004";
                    break;
                case FAIL_VERIFY_BILL:
                    code = "EX-2005";
                    break;
            }

            if (!TextUtils.isEmpty(code)) {
                try {
                    PurchaseFragment.this.dismissProgress();
                    SysApplication.getInstance().analyticsClient.trackEvent("IAPFailure", new Property().addProperty("msg", msg));
                    // No dialog is built when the activity is missing or finishing, when the
                    // fragment is not added, or when there is no message, because an AlertDialog
                    // needs a live activity. The failure event has already been tracked by this
                    // point.
                    if ((PurchaseFragment.this.activity == null) || (PurchaseFragment.this.activity.isFinishing()) || (!PurchaseFragment.this.isAdded()) || TextUtils.isEmpty(msg)) {
                        return;
                    }
                    // For example, FAIL_PURCHASE with the message "cancelled" shows "EX-2004:
                    // cancelled".
                    msg = code + ": " + msg;
                    if (TextUtils.isEmpty(msg)) {
                        return;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(PurchaseFragment.this.activity);
                    builder.setMessage(msg);
                    builder.setNeutralButton(R.string.ok, null);
                    builder.create().show();
                } catch (Exception e) {
                    // Any exception while tracking or showing the dialog is logged and not
                    // rethrown, so a billing error cannot crash the screen.
                    Log.e("PurchaseFragment", "onErrorMessage: ", e);
                    return;
                }
            }
        }

        @Override
        public final void onReady() {
        }
    };

    public PurchaseFragment(){
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = this.getActivity();
        // The shared IAPManager is released before this fragment creates its own BillingManager in
        // onCreateView.
        IAPManager.getInstance().release();
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.purchase_fragment, container, false);
        ListView listView = (ListView) view.findViewById(R.id.purchase_main_list);
        listView.setDivider(null);
        listView.setOnItemClickListener(this);
        this.adapter = new PurchaseAdapter(this, this.activity, this.products);
        listView.setAdapter(this.adapter);

        // The dialog opens before loading starts and is closed by onPurchasesLoaded or onError.
        this.showProgress();
        this.billingManager = new BillingManager(this.activity, this.billingListener);
        this.billingManager.loadItems(true);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        SysApplication.getInstance().analyticsClient.trackEvent("StarPV");

        // Rows still marked as purchasing are reset so they show prices again, and the list is
        // redrawn only if at least one row changed.
        boolean needUpdate = false;
        for (ProductItem item : this.products) {
            if (item.purchasing) {
                item.purchasing = false;
                needUpdate = true;
            }
        }
        if (needUpdate) {
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The billing connection closes together with the view, and a new BillingManager is
        // created if the view is built again.
        if (this.billingManager != null) {
            this.billingManager.disconnect();
        }
    }

    @Override
    public void onDestroy() {
        // Any dialog still open is closed as the fragment is destroyed.
        this.dismissProgress();
        super.onDestroy();
    }

    /**
     * Show progress.
     */
    final void showProgress() {
        // At most one dialog exists at a time: a call while one is open does nothing, and no
        // dialog is created without a live, non-finishing activity.
        if (this.progressDialog == null && this.activity != null && !this.activity.isFinishing()) {
            this.progressDialog = new ProgressDialog(this.activity);
            this.progressDialog.setMessage(this.activity.getString(R.string.iap_connecting));
            this.progressDialog.show();
        }
    }

    /**
     * Dismiss progress.
     */
    final void dismissProgress() {
        // Setting the field back to null lets the next showProgress create a new dialog, and a
        // second call finds null and does nothing.
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row is marked and redrawn before the purchase starts, so its button shows the
        // in-progress label; onResume clears the mark.
        this.adapter.getProduct(position).purchasing = true;
        this.adapter.notifyDataSetChanged();
        this.showProgress();
        // The product is read from products at the tapped position, which matches the adapter's
        // row because both use the same list.
        this.billingManager.purchaseItem(this.products.get(position));
    }
}

/*
 * Handles the first-page reply. A non-empty bill list is appended and the footer is set to 3; a
 * null or empty list shows the no-record text instead. Success and error both stop the refresh
 * spinner and clear isInitRunning, so the next refresh can run.
 */
package mobi.quarador.music.standard.mainView

import android.view.View
import io.swagger.client.billing.model.BillingGetBillsResponse
import mobi.quarador.music.api.ApiCallback

class FirstPageCallback(private val fragment: CreditHistoryFragment) : ApiCallback {

    override fun onSuccess(o: Any) {
        // A reply of any other type adds no bills and shows no no-record text; it only stops the
        // spinner.
        if (o is BillingGetBillsResponse) {
            if (o.data != null && o.data.size > 0) {
                fragment.billList.addAll(o.data)
                fragment.adapter.notifyDataSetChanged()
                fragment.loadMoreFooter.setState(3)
            } else {
                fragment.noRecordView.visibility = View.VISIBLE
            }
        }
        fragment.swipeRefreshLayout.isRefreshing = false
        fragment.isInitRunning = false
    }

    override fun onError(o: Any) {
        fragment.swipeRefreshLayout.isRefreshing = false
        fragment.isInitRunning = false
    }
}

/*
 * Handles a load-more reply. Results are dropped if a refresh has reset the footer to 0. A reply
 * of the wrong type or with no data sets the footer to 2, and appended bills set it to 3. An error
 * sets the footer to 4 and steps the offset back.
 */
package mobi.quarador.music.standard.mainView

import io.swagger.client.billing.model.BillingGetBillsResponse
import mobi.quarador.music.api.ApiCallback

class LoadMoreCallback(private val fragment: CreditHistoryFragment) : ApiCallback {

    override fun onSuccess(o: Any) {
        if (fragment.loadMoreFooter.state == 0) {
            return
        }
        if (o !is BillingGetBillsResponse) {
            fragment.loadMoreFooter.setState(2)
            return
        }
        if (o.data == null || o.data?.size == 0) {
            fragment.loadMoreFooter.setState(2)
            return
        }
        // startPosition is the adapter index of the first appended bill.
        val startPosition = fragment.billList.size
        val lastBillId = fragment.billList.last().billId
        // Only bills with a lower id than the current last bill are kept, which drops any overlap.
        // For example, if the last id is 120 and the reply has 125, 118 and 110, then 118 and 110
        // are appended at startPosition.
        val freshData = o.data.filter {
            it.billId  < lastBillId
        }
        val insertedData = freshData.mapIndexed { index, bill ->
            fragment.billList.add(bill)
            index
        }
        val insertedCount = insertedData.count()
        if (insertedCount > 0) {
            fragment.adapter.notifyItemRangeInserted(startPosition, insertedCount)
        }
        fragment.loadMoreFooter.setState(3)
    }

    override fun onError(o: Any) {
        // State 0 means a refresh has already reset the offset.
        if (fragment.loadMoreFooter.state != 0) {
            fragment.pageOffset -= CreditHistoryFragment.FETCH_BILLS_PAGE_LIMIT
        }
        fragment.loadMoreFooter.setState(4)
    }
}

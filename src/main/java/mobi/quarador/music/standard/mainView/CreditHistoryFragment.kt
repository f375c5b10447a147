/*
 * Shows a paged list of billing bills, with pull-to-refresh and a load-more footer. initData
 * resets the offset, the list and the footer, then requests the first page through
 * FirstPageCallback. onLoadMore moves the offset forward and requests the next page through
 * LoadMoreCallback. The callbacks write straight into this fragment's internal fields.
 * isInitRunning blocks overlapping first-page loads until FirstPageCallback clears it.
 */
package mobi.quarador.music.standard.mainView

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.takwolf.android.hfrecyclerview.HeaderAndFooterRecyclerView

import quarador.android.a878.R

import io.swagger.client.billing.model.BillingBill

import mobi.quarador.music.api.ApiCenter
import mobi.quarador.music.standard.mainView.adapter.BillingHistoryAdapter
import mobi.quarador.music.standard.util.listener.LoadMoreFooter
import mobi.quarador.music.standard.util.listener.OnLoadMoreListener

class CreditHistoryFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener {

    private lateinit var recyclerView: HeaderAndFooterRecyclerView
    internal lateinit var swipeRefreshLayout: SwipeRefreshLayout
    internal lateinit var noRecordView: TextView
    internal lateinit var adapter: BillingHistoryAdapter
    internal lateinit var loadMoreFooter: LoadMoreFooter
    /**
     * This is true from initData until FirstPageCallback receives a success or an error. A refresh
     * started in between returns without making a request.
     */
    internal var isInitRunning = false
    internal var pageOffset = 0
    /**
     * The adapter is built on this same list, so each change to it must be followed by an adapter
     * notify call.
     */
    internal val billList = arrayListOf<BillingBill>()

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        val init = inflater.inflate(R.layout.recycler_view, container, false)

        recyclerView = init.findViewById(R.id.recyclerView)
        swipeRefreshLayout = init.findViewById(R.id.swipeRefreshLayout)
        noRecordView = init.findViewById(R.id.tvNoRecord)
        noRecordView.setText(R.string.CreditHistoryNoRecord)
        adapter = BillingHistoryAdapter(billList)
        // The footer is bound to recyclerView and calls onLoadMore on this fragment.
        loadMoreFooter = LoadMoreFooter(inflater.context, recyclerView, this)

        swipeRefreshLayout.setColorSchemeResources(R.color.main_color)
        swipeRefreshLayout.setOnRefreshListener(this)

        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = adapter

        // The first page is requested each time the view is created.
        initData()

        return init
    }

    override fun onRefresh() {
        initData()
    }

    private fun initData() {
        // builds a debug message that is never logged
        StringBuilder("initData - isInitRunning: ").append(isInitRunning)
        if (isInitRunning) {
            return
        }
        isInitRunning = true
        // Footer state 0 also tells a LoadMoreCallback still waiting on a reply to drop its result
        // and leave the offset alone.
        loadMoreFooter.setState(0)
        pageOffset = 0
        // The list is emptied on screen before the request goes out. The no-record text stays
        // hidden until the first page comes back empty.
        billList.clear()
        adapter.notifyDataSetChanged()
        noRecordView.visibility = View.GONE

        ApiCenter.getInstance().fetchBills(pageOffset, FirstPageCallback(this))
    }

    override fun onLoadMore() {
        // builds a debug message that is never logged
        StringBuilder("loadMoreData state: ").append(loadMoreFooter.state)
        // The offset moves one page ahead before the request: 0, then 50, then 100. A failed
        // request steps it back, so a retry asks for the same page.
        pageOffset += FETCH_BILLS_PAGE_LIMIT
        ApiCenter.getInstance().fetchBills(pageOffset, LoadMoreCallback(this))
    }

    companion object {
        /**
         * This is the step pageOffset moves by, forward in onLoadMore and back in
         * LoadMoreCallback.onError.
         */
        internal val FETCH_BILLS_PAGE_LIMIT = 50
    }
}

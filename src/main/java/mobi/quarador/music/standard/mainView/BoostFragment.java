/*
 * Shows the user's inbox messages in a list with pull-to-refresh and a load-more footer, or a
 * no-record label when the first page comes back empty. onCreateView binds the views, hands the
 * shared messages list to the adapter and calls initData, which clears the list and fetches from
 * offset 0; pull-to-refresh runs initData again. onLoadMore fetches the next offset and appends to
 * the same list. Both paths share messages, offset and the footer state, and the load-more
 * callback reads footer state 0 to tell that a refresh reset the list while its request was in
 * flight.
 */
package mobi.quarador.music.standard.mainView;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.takwolf.android.hfrecyclerview.HeaderAndFooterRecyclerView;

import quarador.android.a878.R;

import io.swagger.client.inbox.model.InboxGetMessagesResponse;
import io.swagger.client.inbox.model.InboxMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import mobi.quarador.music.api.ApiCallback;
import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.standard.mainView.adapter.BoostAdapter;
import mobi.quarador.music.standard.util.listener.LoadMoreFooter;
import mobi.quarador.music.standard.util.listener.OnLoadMoreListener;

public class BoostFragment
        extends Fragment
        implements SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener {

    @BindView(R.id.recyclerView)
    HeaderAndFooterRecyclerView recyclerView;

    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.tvNoRecord)
    TextView tvNoRecord;

    BoostAdapter adapter;
    /**
     * Handed to the adapter and mutated in place, never replaced; each change is followed by an
     * adapter notify call when the adapter exists.
     */
    List<InboxMessage> messages = new ArrayList<>();

    LoadMoreFooter loadMoreFooter;

    /**
     * Offset of the last page requested: set to 0 by initData, advanced by 20 on each load-more
     * and rolled back by a failed load-more.
     */
    private int offset = 0;

    /**
     * Stops a second refresh from starting while one is running; cleared by onError, and by
     * onSuccess only when the response is an InboxGetMessagesResponse.
     */
    boolean isInitRunning;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recycler_view, container, false);
        ButterKnife.bind(this, view);

        swipeRefreshLayout.setColorSchemeResources(R.color.main_color);
        swipeRefreshLayout.setOnRefreshListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        adapter = new BoostAdapter(messages);
        recyclerView.setAdapter(adapter);
        loadMoreFooter = new LoadMoreFooter(inflater.getContext(), recyclerView, this);

        tvNoRecord.setText(R.string.CreditRedemptionNoRecord);

        // Runs after the footer, label and adapter exist, because initData touches all three.
        initData();
        return view;
    }

    private void initData() {
        new StringBuilder("initData - isInitRunning: ").append(isInitRunning);
        if(isInitRunning) {
            return;
        }
        isInitRunning = true;

        // Footer state 0 marks a reset in progress; a load-more response that arrives now sees it
        // and is dropped.
        loadMoreFooter.setState(0);
        tvNoRecord.setVisibility(View.GONE);
        messages.clear();
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }

        // The assignment resets paging, so the next load-more asks for offset 20.
        ApiCenter.getInstance().getInboxMessages(offset = 0, new ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                if(response instanceof InboxGetMessagesResponse) {
                    final List<InboxMessage> messagesResponse = ((InboxGetMessagesResponse) response).getData();
                    // An empty first page shows the no-record label and leaves the footer in state
                    // 0.
                    if(messagesResponse.size() > 0) {
                        messages.addAll(messagesResponse);
                        if(adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        loadMoreFooter.setState(3);
                    } else {
                        tvNoRecord.setVisibility(View.VISIBLE);
                    }
                    swipeRefreshLayout.setRefreshing(false);
                    isInitRunning = false;
                }
            }

            @Override
            public void onError(Object error) {
                swipeRefreshLayout.setRefreshing(false);
                isInitRunning = false;
            }
        });
    }

    @Override
    public void onRefresh() {
        new StringBuilder("onRefresh - isInitRunning: ").append(isInitRunning);

        initData();
    }

    @Override
    public final void onLoadMore() {
        new StringBuilder("onLoadMore - isInitRunning: ").append(isInitRunning);

        offset += 20;
        final int requestedOffset = offset;
        ApiCenter.getInstance().getInboxMessages(offset, new ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                // State 0 means initData cleared the list after this request went out, so these
                // rows no longer fit the list and are discarded.
                if (loadMoreFooter.state == 0) {
                    return;
                }

                if(response instanceof InboxGetMessagesResponse) {
                    final List<InboxMessage> messagesResponse = ((InboxGetMessagesResponse) response).getData();
                    if (messagesResponse.size() > 0) {
                        int oldId = messages.size();
                        if (oldId > 0) {
                            // skip leading entries that are not older than the last one already listed
                            final long lastMessageId = messages.get(oldId - 1).getMessageId();
                            final Iterator<InboxMessage> iterator = messagesResponse.iterator();
                            // Assumes message ids fall down the list. With last listed id 100 and
                            // response ids 102, 100, 99, the loop removes 102 and 100 and stops at
                            // 99, which stays because only entries that pass the test are removed.
                            while (iterator.hasNext() && iterator.next().getMessageId() >= lastMessageId) {
                                iterator.remove();
                            }
                        }

                        // E.g. 40 listed and 20 received with 2 dropped gives an insert of 18 rows
                        // at position 40. If every entry was dropped, newId equals oldId and
                        // nothing is inserted, but the footer still goes to state 3.
                        int newId = oldId + messagesResponse.size();
                        if (newId > oldId) {
                            messages.addAll(messagesResponse);
                            if (adapter != null) {
                                adapter.notifyItemRangeInserted(oldId, newId - oldId);
                            }
                        }

                        loadMoreFooter.setState(3);
                    } else {
                        // An empty page puts the footer in state 2 and keeps the advanced offset.
                        loadMoreFooter.setState(2);
                    }
                } else {
                    // A response of another type takes the failure path: offset is rolled back and
                    // the footer goes to state 4.
                    onError(null);
                }
            }

            @Override
            public void onError(Object error) {
                Log.e("BoostFragment", "loadMordData() - onError: " + error);
                // Rolls back only if offset still holds the value this request set. E.g. request
                // at 20, then a refresh sets 0, then the error arrives: 0 differs from 20, so
                // offset stays 0 instead of becoming -20.
                if (offset == requestedOffset) {
                    offset -= 20;
                }
                loadMoreFooter.setState(4);
            }
        });
    }
}

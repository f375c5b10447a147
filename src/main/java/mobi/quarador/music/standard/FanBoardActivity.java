/*
 * Shows the fan board as a RecyclerView list: onCreate wires the adapter and then runs
 * FanBoardLoader.load on an RxJava io thread. The loader reports through onResults, which moves to
 * the UI thread so that updateList can hide the progress bar and replace the adapter's items.
 * onResume writes 0 under key 1 in FreqUtil's browseTimes each time the screen resumes.
 */
package mobi.quarador.music.standard;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import quarador.android.a878.R;

import io.reactivex.Completable;
import io.reactivex.Scheduler;
import io.reactivex.functions.Action;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.operators.completable.CompletableFromAction;
import io.reactivex.internal.operators.completable.CompletableSubscribeOn;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import mobi.quarador.music.standard.util.adapter.FanBoardAdapter;
import mobi.quarador.music.standard.util.frequency.FreqUtil;
import mobi.quarador.music.standard.util.task.FanBoardLoader;

public class FanBoardActivity extends BaseHeaderActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fanboard_main);
        setHeaderTitle(R.string.menu_fanboard);

        RecyclerView userScoreListView = findViewById(R.id.user_scroe_listView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        userScoreListView.setLayoutManager(layoutManager);

        // The adapter is assigned before the load starts, so updateList always finds it set.
        adapter = new FanBoardAdapter(this);
        userScoreListView.setAdapter(adapter);

        // Load the board off the main thread
        FanBoardLoader loader = new FanBoardLoader(this::onResults);
        // Assembles by hand the equivalent of
        // Completable.fromAction(loader::load).subscribeOn(Schedulers.io()).subscribe(); the null
        // checks and onAssembly hooks match those that the RxJava factory methods apply.
        Action action = loader::load;
        ObjectHelper.requireNonNull(action, "run is null");
        Completable completable = RxJavaPlugins.onAssembly(new CompletableFromAction(action));
        Scheduler scheduler = Schedulers.io();
        ObjectHelper.requireNonNull(scheduler, "scheduler is null");
        RxJavaPlugins.onAssembly(new CompletableSubscribeOn(completable, scheduler)).subscribe();
    }

    private void onResults(ArrayList fanBoardEntries) {
        // The loader calls back off the main thread, so the list and view updates are posted to
        // the UI thread.
        runOnUiThread(() -> updateList(fanBoardEntries));
    }

    private void updateList(ArrayList fanBoardEntries) {
        findViewById(R.id.progressBar).setVisibility(View.GONE);
        // Clearing and then adding replaces the whole list, and notifyDataSetChanged redraws every
        // row.
        adapter.items.clear();
        adapter.items.addAll(fanBoardEntries);
        adapter.notifyDataSetChanged();
    }

    private FanBoardAdapter adapter;

    @Override
    public void onResume() {
        super.onResume();
        FreqUtil.getInstance().browseTimes.put(1, 0);
    }
}

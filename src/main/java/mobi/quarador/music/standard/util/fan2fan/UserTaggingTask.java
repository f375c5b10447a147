/*
 * Looks up users matching the text after an @ in the background, then shows them in the tagging
 * list and turns a picked row into a mention. doInBackground picks the server or local source from
 * the fetch mode and returns its results. onPostExecute, on the main thread, fills the list, shows
 * the tagging layout and attaches a scroll listener that loads more results with the same query
 * and mode. onItemSelected records a TagEntry at the @ position in the shared F2FUtil instance and
 * rewrites the text so that the last @ is followed by the chosen name and a space.
 */
package mobi.quarador.music.standard.util.fan2fan;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import quarador.android.a878.R;

import java.util.List;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeTracker;
import mobi.quarador.music.standard.util.fan2fan.usertagging.IUserTagging;
import mobi.quarador.music.standard.util.fan2fan.usertagging.UserTaggingLocal;
import mobi.quarador.music.standard.util.fan2fan.usertagging.UserTaggingServer;

import paging.loadmore.core.options.LoadMoreOptions;
import paging.loadmore.core.options.LoadMoreOptionsBuilder;

public final class UserTaggingTask extends AsyncTask<String, Void, List<F2FBean>> {
    private Activity activity;
    /**
     * Position of the @ in the text when the lookup started; it becomes the new entry's position.
     */
    private int atIndex;
    private EditText editText;
    /**
     * queryText and fetchMode are set in doInBackground and later read by TaggingScrollListener
     * for further results.
     */
    String queryText;
    String fetchMode;

    protected final List<F2FBean> doInBackground(String[] params) {
        String[] parameterArray = params;
        fetchMode = parameterArray[0];
        String query = parameterArray[1];
        queryText = query;
        boolean fetchByServer = "fetchByServer".equals(fetchMode);
        new StringBuilder("queryText = ").append(queryText);
        // Server mode with an empty query returns null, so nothing is shown. Local mode runs even
        // for a lone "@".
        if (!fetchByServer || !TextUtils.isEmpty(queryText)) {
            IUserTagging instance;
            if (fetchByServer) {
                instance = UserTaggingServer.INSTANCE;
            } else {
                instance = UserTaggingLocal.INSTANCE;
            }
            instance.clearResult();
            List fetchedData = instance.fetchData(this.queryText, false);
            return fetchedData;
        }
        return null;
    }

    protected final void onCancelled() {
        super.onCancelled();
    }

    protected final void onPostExecute(List<F2FBean> result) {
        List<F2FBean> data = result;
        int sdkFlag = Build.VERSION.SDK_INT;
        // Activity.isDestroyed exists only from API 17, so older versions skip that check. The
        // list appears only if the activity is not finishing and there is at least one result.
        if (sdkFlag < 17 || !this.activity.isDestroyed()) {
            boolean hasNoData = this.activity == null || this.activity.isFinishing();
            if (!hasNoData && data != null && !data.isEmpty() ) {
                LoadMoreOptionsBuilder optionsBuilder = new LoadMoreOptionsBuilder(this.activity);
                optionsBuilder.startPage = 0;
                optionsBuilder.threshold = 5;
                LoadMoreOptions loadMoreOptions = new LoadMoreOptions(optionsBuilder);
                ListView listView = (ListView) this.activity.findViewById(R.id.tagging_listview);
                final View layout = this.activity.findViewById(R.id.tagging_layout);
                if (layout != null) {
                    layout.setVisibility(View.VISIBLE);
                }
                // -1 is the ARGB int 0xFFFFFFFF, which is opaque white.
                listView.setBackgroundColor(-1);
                listView.setAdapter(new FanListAdapter(this.activity, data));
                listView.setOnScrollListener(new TaggingScrollListener(this, loadMoreOptions));
                // The lambda captures data, so the clicked position indexes the same list that
                // backs the adapter.
                listView.setOnItemClickListener(
                        (parent, view, position, id) ->
                                UserTaggingTask.this.onItemSelected(data, layout, parent, view, position, id));
            }
        }
    }

    public UserTaggingTask(Activity activity, EditText editText, int atIndex) {
        super();
        this.activity = activity;
        this.editText = editText;
        this.atIndex = atIndex;
        // Falls back to the application's loginActivity when no activity is passed.
        if (this.activity == null) {
            this.activity = SysApplication.getInstance().loginActivity;
        }
    }

    private void onItemSelected(List<F2FBean> data, View layout_tagging, AdapterView<?> parent, View view, int position, long id) {
        F2FBean bean = data.get(position);
        // Rows with no nickname, or with user id -1, just close the list.
        if (TextUtils.isEmpty(bean.getNick_name()) || bean.getUser_id() == -1) {
            if (layout_tagging != null) {
                layout_tagging.setVisibility(View.GONE);
            }
            return;
        }

        // Set before setText below, so the watcher does not start a lookup for the rewritten text.
        F2FUtil.stopQueryFlag = true;
        AmplitudeTracker.getInstance();
        AmplitudeTracker.logEvent("Mentioned_In_Feed_Page_Comment", "Choose_User_Name");
        AmplitudeTracker.getInstance();
        AmplitudeTracker.flush();
        String nickName = bean.getNick_name();
        long userId = bean.getUser_id();
        // Spaces are removed from the name: "Bob Lee" becomes "BobLee", and with atIndex 3 the
        // endPosition is 9.
        String temp_name = nickName.replace(" ", "").trim();

        TagEntry component = new TagEntry();
        component.nickName = temp_name;
        component.userId = userId;
        component.position = atIndex;
        component.endPosition = atIndex + temp_name.length();
        F2FUtil.getInstance().addEntry(component);

        new StringBuilder("onItemClick - component = ").append(component);
        String editable = this.editText.getText().toString();
        // Keeps everything before the last @ and replaces the rest. Example: "hi @bo" becomes "hi
        // @BobLee ", and the cursor is placed at the end.
        int atPos = editable.lastIndexOf('@');
        String lastTag = editable.substring(0, atPos) + "@" + temp_name + " ";
        this.editText.setText(lastTag);
        this.editText.setSelection(lastTag.length());
        if (layout_tagging != null) {
            layout_tagging.setVisibility(View.GONE);
        }
    }

}

/*
 * Posted by the text watcher, which sets its fields before each post. run takes the text after the
 * last @ as the search string and starts a lookup task, which it stores in the owner so the task
 * can be cancelled.
 */
package mobi.quarador.music.standard.util.fan2fan;

import android.app.Activity;
import android.widget.EditText;

final class TaggingQueryRunnable implements Runnable {
    int atIndex;
    String fetchMode;
    String query;
    int position;
    private Activity activity;
    private EditText editText;
    final F2FUtil owner;

    TaggingQueryRunnable(F2FUtil f2FUtil, Activity activity, EditText editText) {
        this.owner = f2FUtil;
        this.activity = activity;
        this.editText = editText;
    }

    @Override
    public void run() {
        // Example: query "hi @bo" with atIndex 3 gives the search string "bo".
        String queryStr = query.substring(atIndex + 1, query.length());
        UserTaggingTask task = new UserTaggingTask(activity, editText, atIndex);
        owner.queryTask = task.execute(fetchMode, queryStr);
    }
}

/*
 * Waits in the background for the number of milliseconds passed as the first execute argument,
 * then calls the listener on the main thread.
 */
package mobi.quarador.music.standard.util.task;

import android.os.AsyncTask;

public final class DelayTask extends AsyncTask<Integer, Integer, Boolean> {
    private CompletionListener listener;

    public DelayTask(final CompletionListener listener) {
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(final Integer... array) {
        return waitMillis(array);
    }

    @Override
    protected void onPostExecute(final Boolean b) {
        super.onPostExecute(b);
        if (b) {
            this.listener.onComplete();
        }
    }

    private static Boolean waitMillis(final Integer[] array) {
        // With no argument the task returns false and the listener is skipped; an interrupted
        // sleep still returns true, so the listener then runs early.
        if (array.length == 0) {
            return false;
        }
        try {
            Thread.sleep(array[0]);
        }
        catch (InterruptedException ex) {
            ex.printStackTrace();
        }
        return true;
    }
}

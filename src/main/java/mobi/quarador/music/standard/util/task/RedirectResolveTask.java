/*
 * Resolves a URL's redirect target on a background thread and passes the result to a
 * RedirectListener on the main thread. resolveRedirect reads the first execute argument and opens
 * one connection with redirects disabled. It returns the Location header, the input URL, or null
 * on error.
 */
package mobi.quarador.music.standard.util.task;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import mobi.quarador.music.standard.util.listener.RedirectListener;

public final class RedirectResolveTask extends AsyncTask<String, Integer, String> {
    private RedirectListener listener;

    public RedirectResolveTask(final RedirectListener listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(final String... array) {
        // Only the first argument is used; calling execute with no arguments throws here.
        return this.resolveRedirect(array[0]);
    }

    @Override
    protected void onPostExecute(final String s) {
        // Without a listener the result is dropped; a null result is still passed on.
        if (this.listener != null) {
            this.listener.onResolved(s);
        }
    }

    // Reads the Location header without following it; returns the given URL when there is none.
    private static String resolveRedirect(String s) {
        if (!TextUtils.isEmpty(s)) {
            HttpURLConnection httpURLConnection = null;
            try {
                try {
                    (httpURLConnection = (HttpURLConnection) new URL(s).openConnection()).setInstanceFollowRedirects(false);
                    // Reading a header makes the connection send the request; because redirects
                    // are off, only the first hop is seen.
                    final String location = httpURLConnection.getHeaderField("Location");
                    if (location != null) {
                        // A relative Location such as /next has no protocol, so new URL throws
                        // MalformedURLException and null is returned.
                        s = new URL(location).toString();
                        return s;
                    }
                }
                catch (MalformedURLException ex) {
                    Log.e("CheckRedirectTask", "checkRedirect - MalformedURLException - ex: " + String.valueOf(ex));
                    return null;
                }
                catch (IOException ex2) {
                    Log.e("CheckRedirectTask", "checkRedirect - IOException - ex: " + String.valueOf(ex2));
                    return null;
                }
                return s;
            }
            finally {
                // Disconnect runs on every path through the try, including the early returns.
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            }
        }
        // Empty or null input returns null without opening a connection.
        return null;
    }
}

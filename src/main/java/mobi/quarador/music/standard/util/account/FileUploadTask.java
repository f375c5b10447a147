/*
 * Uploads one local file to a URL with an HTTP PUT on a background thread. It reports progress,
 * then success or failure, to an UploadCallback on the UI thread. doInBackground runs upload,
 * which streams the file in 1024-byte chunks and publishes a percentage after each one;
 * onProgressUpdate forwards that number, and onPostExecute chooses onSuccess or onError from the
 * Boolean result. The HTTP status code is not judged here but stored on the shared AvatarManager
 * instance. errorMessage is written on the worker thread and read later in onPostExecute.
 */
package mobi.quarador.music.standard.util.account;

import android.os.AsyncTask;
import android.text.TextUtils;

import quarador.android.a878.R;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import mobi.quarador.music.standard.application.SysApplication;

public final class FileUploadTask extends AsyncTask {
    private File imageFile;
    private UploadCallback callback;
    private String uploadUrl;
    private String secretKey;
    private String contentMd5;
    /**
     * Set only in upload's catch block; when it stays null, onPostExecute falls back to a string
     * resource.
     */
    private String errorMessage;

    @Override
    protected final Object doInBackground(Object[] params) {
        return this.upload();
    }

    @Override
    protected final void onPostExecute(Object result) {
        // The cast relies on doInBackground returning the Boolean produced by upload.
        if (((Boolean) result).booleanValue()) {
            this.callback.onSuccess();
        } else {
            // The fallback text is read through the login activity held by SysApplication, so that
            // activity must be present when a failed upload finishes.
            this.callback.onError(this.errorMessage != null ? this.errorMessage : SysApplication.getInstance().loginActivity.getResources().getString(R.string.err_feed_upload_server_response_format));
        }
    }

    @Override
    protected final void onPreExecute() {
    }

    @Override
    protected final void onProgressUpdate(Object[] values) {
        // upload always publishes a one-element Integer array, so index 0 holds the whole
        // percentage.
        this.callback.onProgress(((Integer[]) values)[0]);
    }

    public FileUploadTask(String secretKey, String contentMd5, File imageFile, String uploadUrl, UploadCallback callback) {
        this.imageFile = imageFile;
        this.uploadUrl = uploadUrl;
        this.callback = callback;
        this.secretKey = secretKey;
        this.contentMd5 = contentMd5;
    }

    /**
     * Returns TRUE once the body is sent and a response code is read, whatever that code is.
     * Returns FALSE without any network call for a missing file or an empty URL, and FALSE after
     * any exception.
     */
    private Boolean upload() {
        HttpURLConnection connection = null;
        try {
            if ((this.imageFile == null) || !this.imageFile.exists()) {
                return Boolean.FALSE;
            }
            if (TextUtils.isEmpty(this.uploadUrl)) {
                return Boolean.FALSE;
            }
            long fileLength = this.imageFile.length();
            URL url = new URL(this.uploadUrl);
            new StringBuilder("FileUploadTask - url = ").append(url);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("ESCAPEX-Upload-Secret-Key", this.secretKey);
            connection.setRequestProperty("Content-MD5", this.contentMd5);
            connection.setRequestProperty("Connection", "close");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod("PUT");
            // Fixed-length streaming sends the body without buffering it all in memory, and
            // exactly fileLength bytes must then be written.
            connection.setFixedLengthStreamingMode(((int) fileLength));
            DataOutputStream output = new DataOutputStream(connection.getOutputStream());
            FileInputStream input = new FileInputStream(this.imageFile);
            long uploaded = 0;
            byte[] buffer = new byte[1024];
            while (true) {
                int read = input.read(buffer);
                if (read == -1) {
                    break;
                }
                output.write(buffer, 0, read);
                uploaded += ((long) read);
                // Percent is bytes sent over file size; e.g. 3072 of 10240 bytes gives 0.3 * 100 =
                // 30. An empty file reads -1 at once, so this division is never reached for it.
                this.publishProgress(new Integer[]{(int) ((((double) uploaded) / ((double) fileLength)) * 100.0)});
            }
            input.close();
            output.flush();
            // Reading the response code completes the request, so the body must already be fully
            // written and flushed.
            int responseCode = connection.getResponseCode();
            new StringBuilder("connection.getResponseMessage() = ").append(connection.getResponseMessage());
            // Guarantees the callback sees 100 even for an empty file, where the loop published
            // nothing.
            this.publishProgress(new Integer[]{100});
            // The status code reaches other code through the shared AvatarManager instance, not
            // through the callback.
            AvatarManager.getInstance().responseCode = responseCode;
            return Boolean.TRUE;
        } catch (Exception e) {
            new StringBuilder("FileUploadTask - Exception e = ").append(e);
            // getResponseMessage can itself throw IOException; then errorMessage stays null and
            // onPostExecute uses its own fallback.
            try {
                // The connection is not yet open when the URL itself was rejected
                if (connection != null && !TextUtils.isEmpty(connection.getResponseMessage())) {
                    this.errorMessage = connection.getResponseMessage();
                } else {
                    // Same string resource as onPostExecute's fallback, but read through the
                    // application context.
                    this.errorMessage = SysApplication.getInstance().getString(R.string.err_feed_upload_server_response_format);
                }
            } catch (IOException ioException) {
                ioException.printStackTrace();
            }
            return Boolean.FALSE;
        }
    }
}

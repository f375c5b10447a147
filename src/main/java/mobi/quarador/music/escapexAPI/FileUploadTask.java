/*
 * Streams a local file to a URL with an HTTP PUT on a background AsyncTask, reporting percentage
 * progress and success or failure to a FileUploadCallback. uploadFile does all the work, and the
 * AsyncTask hooks forward its progress and result to the listener. The listener is called without
 * a null check, so it must be non-null.
 */
package mobi.quarador.music.escapexAPI;

import android.os.AsyncTask;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class FileUploadTask extends AsyncTask<String, Integer, Boolean> {
    private File file;
    private String url;
    private FileUploadCallback listener;

    @Override
    protected final Boolean doInBackground(String[] params) {
        return this.uploadFile();
    }

    @Override
    protected final void onPostExecute(Boolean result) {
        if (result) {
            this.listener.onSuccess();
        } else {
            this.listener.onFailure();
        }
    }

    @Override
    protected final void onProgressUpdate(Integer... values) {
        this.listener.onProgress(values[0]);
    }

    public FileUploadTask(File file, String url, FileUploadCallback cb) {
        this.file = file;
        this.url = url;
        this.listener = cb;
    }

    @Override
    protected final void onPreExecute() {
    }

    private Boolean uploadFile() {
        try {
            long fileTotalSize = this.file.length();
            HttpURLConnection conn = (HttpURLConnection) new URL(this.url).openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("PUT");
            // The declared length is the file size cast to int, so the file must be smaller than
            // 2^31 bytes for this length to be right.
            conn.setFixedLengthStreamingMode((int) fileTotalSize);
            DataOutputStream outputStream = new DataOutputStream(conn.getOutputStream());
            FileInputStream inputStream = new FileInputStream(this.file);
            long currentSize = 0L;
            System.out.println("FileUploadTask - fileTotalSize:" + String.valueOf(fileTotalSize));
            byte[] buffer = new byte[1024];

            int bufferSize;
            while ((bufferSize = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bufferSize);
                currentSize += bufferSize;
                // This is the percentage of bytes written so far; for example, 512 of 2048 bytes
                // gives 25. An empty file skips this loop, so no division by zero happens.
                int progress = (int) ((double) currentSize / (double) fileTotalSize * 100.0D);
                this.publishProgress(progress);
            }

            inputStream.close();
            outputStream.flush();
            // Only a 2xx response code counts as success.
            int serverResponseCode = conn.getResponseCode();
            if (serverResponseCode < 200 || serverResponseCode >= 300) {
                return Boolean.FALSE;
            }
            // 100 is published only after a 2xx code, even if the loop already reached it.
            this.publishProgress(100);
            System.out.println("FileUploadTask - response code " + String.valueOf(serverResponseCode));
            return Boolean.TRUE;
        } catch (Exception e) {
            e.printStackTrace();
            return Boolean.FALSE;
        }
    }
}

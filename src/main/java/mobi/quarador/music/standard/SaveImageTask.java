/*
 * On a background thread, writes the first byte array passed to execute into a JPEG named by
 * timestamp under the public DCIM/Camera folder. It then starts the upload activity with the file
 * path and a photo flag as extras. Any exception along the way is logged, and the upload screen is
 * then not opened.
 */
package mobi.quarador.music.standard;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Save image in DCIM/Camera and open the upload screen for it.
 */
final class SaveImageTask extends AsyncTask<byte[], Void, Void> {

    private final FanFeedCameraFragment fragment;

    private SaveImageTask(FanFeedCameraFragment fragment) {
        this.fragment = fragment;
    }

    SaveImageTask(FanFeedCameraFragment fragment, byte b) {
        this(fragment);
    }

    @Override
    protected final Void doInBackground(byte[]... data) {
        try {
            File absolutePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            new StringBuilder("absolutePath = ").append(absolutePath.getAbsolutePath());
            File path = new File(absolutePath.getAbsolutePath() + "/Camera");
            // The folder may already exist; if it can't be created, FileOutputStream below throws
            // and the catch logs it.
            path.mkdirs();
            // Example: a currentTimeMillis of 12345 gives the file name "12345.jpg".
            final String timestamp = String.format("%d.jpg", System.currentTimeMillis());
            new StringBuilder("path = ").append(path.getAbsolutePath());
            final File outFile = new File(path, timestamp);
            final FileOutputStream outStream = new FileOutputStream(outFile);
            // Only data[0] is written; any further arrays are ignored.
            outStream.write(data[0]);
            outStream.flush();
            outStream.close();
            new StringBuilder("onPictureTaken - wrote bytes: ").append(data.length).append(" to ").append(outFile.getAbsolutePath());
            String filePath = outFile.getAbsolutePath();
            Bundle bundle = new Bundle();
            // The upload activity receives the saved file's path and true for the photo flag under
            // these keys.
            bundle.putString("BUNDLE_PATH", filePath);
            bundle.putBoolean("BUNDLE_IS_PHOTO", true);
            Intent intent = new Intent();
            intent.setClass(fragment.getActivity(), FanFeedUploadActivity.class);
            intent.putExtras(bundle);
            fragment.startActivity(intent);
        } catch (Exception e) {
            Log.e("FanFeedCameraFragment", "SaveImageTask - Exception: " + e);
        }
        return null;
    }
}

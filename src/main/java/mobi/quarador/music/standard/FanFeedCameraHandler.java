/*
 * Main-thread handler for the camera fragment. Message 200 carries recording progress in arg1 and
 * stops recording once it reaches the maximum. Messages 201 and 202 start or stop the camera on a
 * new thread. It reads the fragment's static fields and acts only while the fragment is still
 * reachable through the weak reference.
 */
package mobi.quarador.music.standard;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Handles recording progress and camera start/stop messages; holds the fragment weakly.
 */
final class FanFeedCameraHandler extends Handler {

    private final WeakReference<FanFeedCameraFragment> fragmentRef;

    FanFeedCameraHandler(FanFeedCameraFragment fragment) {
        fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public final void handleMessage(Message msg) {
        FanFeedCameraFragment fragment = fragmentRef.get();
        // Once the fragment has been collected, every message is dropped.
        if (fragment != null) {
            if (msg.what == 200) {
                FanFeedCameraFragment.progressBar.setProgress(msg.arg1);
                // Example: with maxProgress 100, an arg1 of 100 while recording clears the flag
                // before stopping, so a second 100 does not stop recording again.
                if (FanFeedCameraFragment.recording && FanFeedCameraFragment.maxProgress() == msg.arg1) {
                    FanFeedCameraFragment.recording = false;
                    FanFeedCameraFragment.cameraView.stopRecordingVideo();
                }
            } else if (msg.what == 201) {
                // A fresh thread per message keeps camera start and stop off the main thread.
                new StartCameraThread(this).start();
            } else if (msg.what == 202) {
                new StopCameraThread(this).start();
            }
        }
    }
}

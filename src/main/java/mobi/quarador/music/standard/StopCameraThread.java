/*
 * Stops the fragment's static camera view off the main thread; the handler launches it for message
 * 202.
 */
package mobi.quarador.music.standard;

final class StopCameraThread extends Thread {

    private final FanFeedCameraHandler handler;

    StopCameraThread(FanFeedCameraHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        FanFeedCameraFragment.cameraView.stop();
    }
}

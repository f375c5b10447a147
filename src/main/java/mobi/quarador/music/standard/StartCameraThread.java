/*
 * Starts the fragment's static camera view off the main thread; the handler launches it for
 * message 201.
 */
package mobi.quarador.music.standard;

final class StartCameraThread extends Thread {

    private final FanFeedCameraHandler handler;

    StartCameraThread(FanFeedCameraHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        FanFeedCameraFragment.cameraView.start();
    }
}

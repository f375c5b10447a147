/*
 * Receives the JPEG from one tap-triggered capture, clears the fragment's capturing flag so that
 * another capture can start, and passes the bytes to SaveImageTask.
 */
package mobi.quarador.music.standard;

import com.flurgle.camerakit.CameraListener;

final class PhotoSaveTask extends CameraListener
{
  final FanFeedCameraFragment.CaptureClickListener clickListener;

  PhotoSaveTask(final FanFeedCameraFragment.CaptureClickListener clickListener) { this.clickListener = clickListener; }

  @Override
  public final void onPictureTaken(byte[] jpeg)
  {
    super.onPictureTaken(jpeg);
    clickListener.fragment.capturing = false;
    new StringBuilder("onPictureTaken, jpeg = ").append(jpeg);
    new SaveImageTask(clickListener.fragment, (byte) 0).execute(new byte[][]{jpeg});
  }
}

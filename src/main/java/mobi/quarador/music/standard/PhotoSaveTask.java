package mobi.quarador.music.standard;

import com.flurgle.camerakit.e;

final class PhotoSaveTask extends e
{
  final FanFeedCameraFragment$1 clickListener;

  PhotoSaveTask(final FanFeedCameraFragment$1 clickListener) { this.clickListener = clickListener; }

  @Override
  public final void a(byte[] jpeg)
  {
    super.a(jpeg);
    clickListener.fragment.capturing = false;
    new StringBuilder("onPictureTaken, jpeg = ").append(jpeg);
    new SaveImageTask(clickListener.fragment, (byte) 0).execute(new byte[][]{jpeg});
  }
}

package mobi.quarador.music.standard;

import mobi.quarador.music.standard.util.TwoButtonListener;

/**
 * Right button opens the app settings; the left (cancel) button only closes the dialog.
 */
final class FanFeedCameraFragment$1$2 implements TwoButtonListener
{
  final FanFeedCameraFragment$1 clickListener;

  FanFeedCameraFragment$1$2(final FanFeedCameraFragment$1 clickListener) { this.clickListener = clickListener; }

  @Override
  public final void onRightClick()
  {
    clickListener.fragment.openAppSettings();
  }

  @Override
  public final void onLeftClick()
  {
  }
}

package mobi.quarador.music.standard;

import android.view.View;
import android.view.animation.AnimationUtils;

import quarador.android.a878.R;

import mobi.quarador.music.standard.util.DialogUtil;

/**
 * Click on the camera button: takes a photo in camera mode, otherwise offers the app settings.
 */
final class FanFeedCameraFragment$1 implements View.OnClickListener
{
  final FanFeedCameraFragment fragment;

  FanFeedCameraFragment$1(final FanFeedCameraFragment fragment) { this.fragment = fragment; }

  @Override
  public final void onClick(View view)
  {
    if (fragment.mode != FanFeedCameraFragment$Mode.camera)
    {
      DialogUtil.showTwoButtonDialog(fragment.getActivity(), "", fragment.getResources().getString(R.string.CToolPermissionCameraOrMicrophoneNotEnabled), fragment.getResources().getString(R.string.cancel), fragment.getResources().getString(R.string.CToolPermissionSettings), new FanFeedCameraFragment$1$2(this));
      return;
    }

    fragment.cameraLayout.startAnimation(AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.alpha_effect));

    // Replaces the video listener set in setListeners, so this listener receives the photo result.
    FanFeedCameraFragment.cameraView.setCameraListener(new PhotoSaveTask(this));

    // Only one capture at a time, and none during recording; PhotoSaveTask clears capturing.
    if (!fragment.capturing && !FanFeedCameraFragment.recording)
    {
      fragment.capturing = true;
      FanFeedCameraFragment.cameraView.b.c();
    }
  }
}

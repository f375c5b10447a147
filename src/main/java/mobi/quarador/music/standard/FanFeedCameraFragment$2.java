package mobi.quarador.music.standard;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;

import com.flurgle.camerakit.e;

import java.io.File;

import mobi.quarador.music.standard.util.TextStyler;

/**
 * Camera result for held-press video, set in setListeners.
 */
final class FanFeedCameraFragment$2 extends e {
  final FanFeedCameraFragment fragment;

  FanFeedCameraFragment$2(final FanFeedCameraFragment fragment) { this.fragment = fragment; }

  @Override
  public final void a(File video) {
    super.a(video);
    new StringBuilder("video.path = ").append(video.getAbsolutePath());
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    try
    {
      retriever.setDataSource(fragment.getActivity(), Uri.fromFile(video));
    } catch (Exception e)
    {
      e.printStackTrace();
      return;
    }
    String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
    // A missing or non-numeric duration, like a zero duration below, resets recording.
    // performClick then runs the click handler, which takes a photo instead.
    if (!TextStyler.isNumeric(durationStr))
    {
      FanFeedCameraFragment.recording = false;
      fragment.cameraLayout.performClick();
      return;
    }
    long durationInMillisec = Long.parseLong(durationStr);
    retriever.release();

    if (durationInMillisec > 0)
    {
      // Uploads only if the camera was not stopped by onPause in the meantime.
      if (fragment.cameraStarted)
      {
        String path = video.getAbsolutePath();

        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_PATH", path);
        bundle.putBoolean("BUNDLE_IS_PHOTO", false);
        Intent intent = new Intent();
        intent.setClass(fragment.getActivity(), FanFeedUploadActivity.class);
        intent.putExtras(bundle);
        fragment.startActivity(intent);
      }
    } else
    {
      FanFeedCameraFragment.recording = false;
      fragment.cameraLayout.performClick();
    }
  }

  @Override
  public final void a()
  {
    super.a();
  }

  @Override
  public final void b()
  {
    super.b();
  }
}

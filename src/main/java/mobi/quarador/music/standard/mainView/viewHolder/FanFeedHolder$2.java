package mobi.quarador.music.standard.mainView.viewHolder;

import android.graphics.drawable.Animatable;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;

/**
 * Listener for a video thumbnail load. Once the image arrives, its real size sets the thumbnail
 * height.
 */
public final class FanFeedHolder$2 extends BaseControllerListener {
  final FanFeedHolder holder;

  public FanFeedHolder$2(FanFeedHolder holder) {
    this.holder = holder;
  }

  @Override
  public final void onFinalImageSet(String id, Object imageInfo, Animatable anim) {
    ImageInfo info = (ImageInfo) imageInfo;
    super.onFinalImageSet(id, info, anim);
    // Resizes only while the height is unset (0, or negative such as MATCH_PARENT or
    // WRAP_CONTENT), so a height already set is kept.
    if (info != null && holder.ivVideoThumbnail.getLayoutParams().height <= 0) {
      FanFeedHolder.fitImageHeight(holder.ivVideoThumbnail, info.getWidth(),
              info.getHeight());
    }
  }

  @Override
  public final void onRelease(String id) {
    super.onRelease(id);
  }

  @Override
  public final void onFailure(String id, Throwable throwable) {
    super.onFailure(id, throwable);
    new StringBuilder("showVideoThumbnail - onFailure - throwable: ").append(throwable);
  }
}

package mobi.quarador.music.standard.mainView.viewHolder;

import android.graphics.drawable.Animatable;
import android.view.View;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.zoom.gesture.DoubleTapListener;
import com.zoom.gesture.LongPressListener;
import com.zoom.gesture.TapListener;
import com.zoom.gesture.ZoomBuilder;

import mobi.quarador.music.standard.model.FanFeedBean;
import mobi.quarador.music.standard.util.Navigator;

/**
 * Load listener for a post's main image. Gestures are registered only once the final image is set.
 * A tap opens the post, a double tap flashes the star and opens the boost popup, and a long press
 * asks to delete.
 */
public final class FanFeedHolder$10 extends BaseControllerListener {
  final FanFeedHolder holder;
  final FanFeedBean post;

  public FanFeedHolder$10(FanFeedHolder holder, FanFeedBean post) {
    this.holder = holder;
    this.post = post;
  }

  @Override
  public final void onFinalImageSet(String id, Object imageInfo, Animatable anim) {
    ImageInfo info = (ImageInfo) imageInfo;
    super.onFinalImageSet(id, info, anim);
    if (info != null) {
      // The progress bar stays visible only for media type 1 with status 3. Every other post hides
      // it here.
      if (!(post.mediaType == 1 && post.status == 3)) {
        holder.pbImage.setVisibility(View.GONE);
      }
      ZoomBuilder gestureDetector = new ZoomBuilder(holder.feedAdapter.fragment.getActivity());
      gestureDetector.targetView = holder.vImageGroup;
      ZoomBuilder self = gestureDetector.withDefaults();
      ZoomBuilder withActions = self.setTapListener((TapListener) v -> openPostDetail(post, v))
          .setDoubleTapListener((DoubleTapListener) v -> onImageTapped(post, v))
          .setLongPressListener((LongPressListener) v -> requestDelete(post, v))
          .setZoomListener(new FanFeedHolder$10$1(this));
      withActions.register();
    }

  }

  @Override
  public final void onFailure(String id, Throwable throwable) {
    super.onFailure(id, throwable);
    new StringBuilder("throwable = ").append(throwable);
    // On failure the progress bar is shown again.
    holder.pbImage.setVisibility(View.VISIBLE);
  }

  private void openPostDetail(FanFeedBean post, View v) {
    Navigator.openFanFeedItem(holder.context, post, null);
  }

  private void onImageTapped(FanFeedBean post, View v) {
    holder.flashShiningStar(post.postId, false);
  }

  private void requestDelete(FanFeedBean post, View v) {
    holder.confirmDeletePost(post);
  }
}

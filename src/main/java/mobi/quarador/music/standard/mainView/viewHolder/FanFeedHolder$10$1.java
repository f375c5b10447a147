package mobi.quarador.music.standard.mainView.viewHolder;

import com.evtelin.Property;
import com.zoom.gesture.ZoomListener;

import mobi.quarador.music.standard.application.SysApplication;

/**
 * Logs a pinch event with the post's media info when a zoom starts. The end of a zoom is ignored.
 */
final class FanFeedHolder$10$1 implements ZoomListener {
  final FanFeedHolder$10 owner;

  FanFeedHolder$10$1(FanFeedHolder$10 owner) {
    this.owner = owner;
  }

  @Override
  public final void onZoomStarted() {
    SysApplication.getInstance().analyticsClient.track("FanPostPinch", new Property()
            .withMediaInfo(owner.post));
  }

  @Override
  public final void onZoomEnded() {
  }
}

package mobi.quarador.music.standard.video;

import android.view.View;

import org.greenrobot.eventbus.EventBus;

import mobi.quarador.music.standard.CommentActivity;
import mobi.quarador.music.standard.FanFeedCommentActivity;
import mobi.quarador.music.standard.event.IndexFlagEvent;

final class VideoControlBar$2 implements View.OnClickListener {
    final VideoControlBar controlBar;

    VideoControlBar$2(VideoControlBar controlBar) {
        this.controlBar = controlBar;
    }

    @Override
    public final void onClick(View v) {
        // Needs manager.activity set. Portrait videos stay in portrait orientation (1) and only
        // toggle fullscreen. Landscape videos switch to landscape (0) and cancel auto-hide on
        // entering fullscreen. They return to portrait with auto-hide scheduled on leaving it.
        EMVideoManager manager = EMVideoManager.getOrCreateInstance();
        if(manager.isPortrait()) {
            manager.activity.setRequestedOrientation(1);
            manager.fullscreen = !manager.fullscreen;
            if(manager.activity instanceof CommentActivity) {
                ((CommentActivity)manager.activity).setVideoFullscreen(manager.fullscreen);
            } else if(manager.activity instanceof FanFeedCommentActivity) {
                ((FanFeedCommentActivity)manager.activity).setVideoFullscreen(manager.fullscreen);
            } else {
                // Hosts other than the two comment activities are told through an IndexFlagEvent.
                EventBus.getDefault().post(new IndexFlagEvent(100, manager.fullscreen));
            }

        } else {
            manager.fullscreen = !manager.fullscreen;
            if(manager.fullscreen) {
                manager.activity.setRequestedOrientation(0);
                if(manager.activity instanceof CommentActivity) {
                    ((CommentActivity)manager.activity).removeHideCallback();
                } else if(manager.activity instanceof FanFeedCommentActivity) {
                    ((FanFeedCommentActivity)manager.activity).cancelAutoHide();
                } else {
                    EventBus.getDefault().post(new IndexFlagEvent(102, false));
                }
            } else {
                manager.activity.setRequestedOrientation(1);
                if(manager.activity instanceof CommentActivity) {
                    ((CommentActivity)manager.activity).scheduleHide();
                } else if(manager.activity instanceof FanFeedCommentActivity) {
                    ((FanFeedCommentActivity)manager.activity).scheduleAutoHide();
                } else {
                    EventBus.getDefault().post(new IndexFlagEvent(101, false));
                }
            }

        }
    }
}

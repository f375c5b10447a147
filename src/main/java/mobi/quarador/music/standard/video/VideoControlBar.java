/*
 * Abstract control strip for the shared video player that adds mute and fullscreen buttons and
 * custom play/pause icons to the library's VideoControls. Mute clicks go through
 * EMVideoManager.setMuted and coordinate with the background music player. Fullscreen clicks flip
 * manager.fullscreen and the screen orientation and notify the host: CommentActivity and
 * FanFeedCommentActivity directly, any other screen through IndexFlagEvent. The layout must hold
 * control_mute_btn and control_to_fullscreen_btn.
 */
package mobi.quarador.music.standard.video;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.devbrackets.android.exomedia.ui.widget.VideoControls;

import quarador.android.a878.R;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.MusicExoPlayer;
import mobi.quarador.music.standard.util.MusicNotificationManager;
import org.greenrobot.eventbus.EventBus;
import mobi.quarador.music.standard.CommentActivity;
import mobi.quarador.music.standard.FanFeedCommentActivity;
import mobi.quarador.music.standard.event.IndexFlagEvent;
public abstract class VideoControlBar extends VideoControls {

    private Context context;

    public VideoControlBar(Context context) {
        super(context);
    }

    /**
     * The mute icon reflects muted at setup time; EMVideoManager.setMuted updates it later.
     */
    @Override
    public void setup(Context context) {
        super.setup(context);
        this.context = context;
        ImageView muteButton = (ImageView) this.findViewById(R.id.control_mute_btn);
        muteButton.setBackgroundResource(muted ? R.drawable.ico_player_mute : R.drawable.ico_player_unmute);
        muteButton.setOnClickListener(new MuteClickListener(this));
        fullscreenButton = (ImageView) findViewById(R.id.control_to_fullscreen_btn);
        fullscreenButton.setOnClickListener(new FullscreenClickListener(this));

        Drawable playDrawable = getResources().getDrawable(R.drawable.ico_player_play);
        Drawable pauseDrawable = getResources().getDrawable(R.drawable.ico_player_pause);
        setPlayPauseDrawables(playDrawable, pauseDrawable);
    }

    private ImageView fullscreenButton;
    /**
     * Mirrors the manager's mute state; written by setMuted and by the mute button.
     */
    boolean muted;

    /**
     * The button is hidden for square videos, which includes the 0x0 size before any video size is
     * known.
     */
    public void setFullscreenIcon(boolean fullscreen) {
        fullscreenButton.setBackgroundResource(fullscreen ? R.drawable.ico_player_feed : R.drawable.ico_player_fullscreen);
        fullscreenButton.setVisibility(EMVideoManager.getOrCreateInstance().isSquare() ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Whether background music was playing when an unmute was clicked.
     */
    boolean resumeAfterMute;

    static final class MuteClickListener implements View.OnClickListener {
        final VideoControlBar controlBar;

        MuteClickListener(VideoControlBar controlBar) {
            this.controlBar = controlBar;
        }

        @Override
        public final void onClick(View v) {
            // resumeAfterMute is captured when unmuting and consumed by that same unmute, which pauses
            // the music and marks it resumable. Clearing it makes that happen only once.
            if(this.controlBar.muted) {
                this.controlBar.resumeAfterMute = MusicExoPlayer.instance != null && MusicExoPlayer.instance.isPlaying();
            }

            this.controlBar.muted = !this.controlBar.muted;
            // setMuted(false) marks music not resumable; the block below runs after it and sets
            // resumable back to true when music was playing.
            EMVideoManager.getOrCreateInstance().setMuted(this.controlBar.muted);
            if(!this.controlBar.muted && this.controlBar.resumeAfterMute) {
                this.controlBar.resumeAfterMute = false;
                // instance was non-null when resumeAfterMute was captured; the music is stopped
                // and its notification refreshed.
                MusicExoPlayer.instance.setPlaying(false);
                MusicNotificationManager.getInstance();
                MusicNotificationManager.setPlayIcon("pause");
                MusicNotificationManager.getInstance().refresh();
                SysApplication.getInstance().playMusicViewModel.setResumable(true);
            }

        }
    }

    static final class FullscreenClickListener implements View.OnClickListener {
        final VideoControlBar controlBar;

        FullscreenClickListener(VideoControlBar controlBar) {
            this.controlBar = controlBar;
        }

        @Override
        public final void onClick(View v) {
            // Needs manager.activity set. Portrait videos stay in portrait orientation and only
            // toggle fullscreen. Landscape videos switch to landscape and cancel auto-hide on
            // entering fullscreen. They return to portrait with auto-hide scheduled on leaving it.
            EMVideoManager manager = EMVideoManager.getOrCreateInstance();
            // isPortrait is true for square and not-yet-sized videos, so those take this branch.
            if(manager.isPortrait()) {
                manager.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                manager.fullscreen = !manager.fullscreen;
                if(manager.activity instanceof CommentActivity) {
                    ((CommentActivity)manager.activity).setVideoFullscreen(manager.fullscreen);
                } else if(manager.activity instanceof FanFeedCommentActivity) {
                    ((FanFeedCommentActivity)manager.activity).setVideoFullscreen(manager.fullscreen);
                } else {
                    // Screens other than the two comment activities learn of the change through
                    // IndexFlagEvent with the new flag.
                    EventBus.getDefault().post(new IndexFlagEvent(100, manager.fullscreen));
                }

            } else {
                manager.fullscreen = !manager.fullscreen;
                if(manager.fullscreen) {
                    // The flag is flipped first, then orientation is requested, then the host is
                    // told.
                    manager.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    if(manager.activity instanceof CommentActivity) {
                        ((CommentActivity)manager.activity).removeHideCallback();
                    } else if(manager.activity instanceof FanFeedCommentActivity) {
                        ((FanFeedCommentActivity)manager.activity).cancelAutoHide();
                    } else {
                        // Other hosts get IndexFlagEvent 102 on entering and 101 on leaving, both
                        // with false.
                        EventBus.getDefault().post(new IndexFlagEvent(102, false));
                    }
                } else {
                    manager.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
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
}

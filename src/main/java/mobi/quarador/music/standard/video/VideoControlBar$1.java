package mobi.quarador.music.standard.video;

import android.view.View;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.MusicExoPlayer;
import mobi.quarador.music.standard.util.MusicNotificationManager;

final class VideoControlBar$1 implements View.OnClickListener {
    final VideoControlBar controlBar;

    VideoControlBar$1(VideoControlBar controlBar) {
        this.controlBar = controlBar;
    }

    @Override
    public final void onClick(View v) {
        // resumeAfterMute is captured when unmuting and consumed on the next mute, which pauses
        // the music and marks it resumable. Clearing it makes that happen only once.
        if(this.controlBar.muted) {
            this.controlBar.resumeAfterMute = MusicExoPlayer.instance != null && MusicExoPlayer.instance.isPlaying();
        }

        this.controlBar.muted = !this.controlBar.muted;
        EMVideoManager.getOrCreateInstance().setMuted(this.controlBar.muted);
        // The flag is true only if MusicExoPlayer.instance was non-null when it was captured.
        if(this.controlBar.muted && this.controlBar.resumeAfterMute) {
            this.controlBar.resumeAfterMute = false;
            MusicExoPlayer.instance.setPlaying(false);
            MusicNotificationManager.getInstance();
            MusicNotificationManager.setPlayIcon("pause");
            MusicNotificationManager.getInstance().refresh();
            SysApplication.getInstance().playMusicViewModel.setResumable(true);
        }

    }
}

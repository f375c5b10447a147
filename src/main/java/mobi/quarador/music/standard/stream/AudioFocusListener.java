/*
 * Reacts to audio focus changes for SpotifyMusic. Losing focus pauses playback and sets
 * resumeOnFocus, and regaining focus resumes only when that flag is set. The latest focus state is
 * stored in music.audioFocus, which onPlaybackEvent reads before requesting focus again. Each
 * toggle also updates the notification's play icon and the shared view model's playing state.
 */
package mobi.quarador.music.standard.stream;

import android.media.AudioManager;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.MusicNotificationManager;

final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    final SpotifyMusic music;

    private AudioFocusListener(SpotifyMusic music) {

        this.music = music;
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            // -3 is AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK. Playback still pauses here rather than
            // lowering its volume.
            case -3:
                this.music.audioFocus = SpotifyMusic.Focus.NO_FOCUS_CAN_DUCK;
                this.pausePlaybackForFocusLoss();
                return;
            // -2 and -1 are the transient and permanent losses, and both are handled the same way.
            case -2:
            case -1:
                this.music.audioFocus = SpotifyMusic.Focus.NO_FOCUS_NO_DUCK;
                this.pausePlaybackForFocusLoss();
                return;
            // 1 is AUDIOFOCUS_GAIN. When resumeOnFocus is false, the case falls through to default
            // and nothing changes apart from the stored focus.
            case 1:
                this.music.audioFocus = SpotifyMusic.Focus.FOCUSED;
                if (this.music.resumeOnFocus) {
                    if (!this.music.playing) {
                        SpotifyMusic.getSharedInstance().togglePlayback();
                        MusicNotificationManager.getInstance();
                        MusicNotificationManager.setPlayIcon("pause");
                        MusicNotificationManager.getInstance().refresh();
                        SysApplication.getInstance().playMusicViewModel.setPlaying(true);
                    }

                    // The flag is cleared even when playback was already running, so a later gain
                    // does not resume playback unexpectedly.
                    this.music.resumeOnFocus = false;
                    return;
                }
            default:
                return;
        }
    }

    private void pausePlaybackForFocusLoss() {
        // Nothing happens when playback is already paused, so resumeOnFocus is set only for pauses
        // this listener caused, and a user's own pause is never undone on gain.
        if (this.music.playing) {
            SpotifyMusic.getSharedInstance().togglePlayback();
            MusicNotificationManager.getInstance();
            MusicNotificationManager.setPlayIcon("play");
            MusicNotificationManager.getInstance().refresh();
            SysApplication.getInstance().playMusicViewModel.setPlaying(false);
            this.music.resumeOnFocus = true;
        }

    }

    AudioFocusListener(SpotifyMusic music, byte marker) {
        this(music);
    }
}

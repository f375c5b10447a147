package mobi.quarador.music.standard.util;

import android.media.AudioManager;

import mobi.quarador.music.standard.application.SysApplication;

/**
 * The {@link AudioManager.OnAudioFocusChangeListener} for processing changes of audio focus of the player.
 */
final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

    /**
     * The Player.
     */
    final MusicExoPlayer player;

    private AudioFocusListener(MusicExoPlayer player) {
        this.player = player;
    }

    /**
     * The byte parameter is ignored; this constructor only delegates to the private one.
     */
    AudioFocusListener(MusicExoPlayer player, byte b) {
        this(player);
    }

    /**
     * Records the new focus state. A loss or a ducking loss pauses the playback, a gain resumes it
     * if it was paused by a focus loss; a transient loss changes nothing.
     *
     * @param focusChange The type of focus change, one of {@link AudioManager#AUDIOFOCUS_GAIN}, {@link AudioManager#AUDIOFOCUS_LOSS},
     *                    {@link AudioManager#AUDIOFOCUS_LOSS_TRANSIENT} and {@link AudioManager#AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK}.
     */
    @Override
    public final void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                player.focus = MusicExoPlayer.Focus.FOCUSED;
                //The focus is in full control.
                if (player.fading) {
                    if (!player.isPlaying()) {
                        player.setPlaying(false);
                        MusicNotificationManager.getInstance().setPlayIcon("pause");
                        MusicNotificationManager.getInstance().refresh();
                        SysApplication.getInstance().playMusicViewModel.setPlaying(true);
                    }
                    player.fading = false;
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                player.focus = MusicExoPlayer.Focus.NO_FOCUS_NO_DUCK;
                updatePlayback();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // A transient loss leaves both the focus state and the playback as they are.
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                player.focus = MusicExoPlayer.Focus.NO_FOCUS_CAN_DUCK;
                updatePlayback();
                break;
            default:
                break;
        }
    }

    /**
     * Update the playback to stop media.
     */
    private void updatePlayback() {
        // fading is set only if something was playing, so a later gain leaves a player that was
        // already paused alone.
        if (player.isPlaying()) {
            player.setPlaying(false);
            MusicNotificationManager.getInstance().setPlayIcon("play");
            MusicNotificationManager.getInstance().refresh();
            SysApplication.getInstance().playMusicViewModel.setPlaying(false);
            player.fading = true;
        }
    }
}

/*
 * Reacts to audio focus changes for the shared video manager: it records the focus level in
 * manager.focus, mutes a playing video on any loss and unmutes it on a later gain. The unmute
 * happens only when needToRequestAudio and pendingAudioRequest are both set and the video is still
 * playing.
 */
package mobi.quarador.music.standard.video;

import android.media.AudioManager;

final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    final EMVideoManager manager;

    private AudioFocusListener(EMVideoManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
        // Each code is mapped to a Focus value; codes not listed leave focus unchanged.
        switch (focusChange) {
            case -3: {
                manager.focus = EMVideoManager.Focus.NO_FOCUS_CAN_DUCK;
                muteIfPlaying();
                break;
            }
            case -2:
            case -1: {
                manager.focus = EMVideoManager.Focus.NO_FOCUS_NO_DUCK;
                muteIfPlaying();
                break;
            }
            case 1: {
                manager.focus = EMVideoManager.Focus.FOCUSED;
                new StringBuilder("audioFocusGained - needToRequestAudio: ").append(manager.needToRequestAudio);
                // Unmute again only if the video was muted because focus was lost
                if (manager.needToRequestAudio) {
                    if (manager.pendingAudioRequest) {
                        if (manager.videoView.isPlaying()) {
                            // setMuted(false) calls requestAudioFocus, which returns at once
                            // because focus is already FOCUSED.
                            manager.setMuted(false);
                        }
                        // Cleared even if the video had stopped, so a later gain does not unmute
                        // it.
                        manager.pendingAudioRequest = false;
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Mutes only when the video is playing, and then records pendingAudioRequest so the next gain
     * unmutes.
     */
    private void muteIfPlaying() {
        if (manager.videoView.isPlaying()) {
            manager.setMuted(true);
            manager.pendingAudioRequest = true;
        }
    }

    AudioFocusListener(EMVideoManager manager, byte ignored) {
        this(manager);
    }
}

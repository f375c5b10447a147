/*
 * Pauses the music service when a call rings or is answered, and resumes it when the phone goes
 * idle again. retryCount records which call state caused the pause: 1 for ringing and 2 for
 * off-hook. pendingIndex holds the volume read at that moment, and on idle playback resumes only
 * if that volume was above zero.
 */
package mobi.quarador.music.standard.service;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import mobi.quarador.music.standard.util.audio.AudioUtils;

final class CallStateListener extends PhoneStateListener {
    final MusicService service;

    private CallStateListener(MusicService service) {
        this.service = service;
    }

    @Override
    public final void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);
        switch(state) {
            case TelephonyManager.CALL_STATE_RINGING:
                MusicService musicService = this.service;
                AudioUtils.getInstance();
                // The volume is sampled on every ringing event, even when nothing is playing, so a
                // later idle event compares against the volume from the most recent call.
                musicService.pendingIndex = AudioUtils.getVolume(this.service.getApplicationContext());
                if (service.player != null && service.player.isPlaying()) {
                    service.togglePlayPause();
                    service.retryCount = 1;
                    return;
                }
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                // Any other retryCount, such as 0 when the call arrived with nothing playing,
                // leaves the service alone, so an idle event never starts playback that the user
                // had stopped.
                if(service.retryCount == 1 || service.retryCount == 2) {
                    if(service.pendingIndex > 0) {
                        service.togglePlayPause();
                    }

                    // The mark is reset even when the zero-volume check skips the resume, so the
                    // next call starts from a clean state.
                    service.retryCount = 0;
                    return;
                }
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                musicService = service;
                AudioUtils.getInstance();
                musicService.pendingIndex = AudioUtils.getVolume(service.getApplicationContext());
                // The retryCount != 1 check keeps the ringing mark intact, so answering a call
                // that was already handled at ringing does not toggle playback a second time.
                if(service.player != null && service.player.isPlaying() && service.retryCount != 1) {
                    service.togglePlayPause();
                    service.retryCount = 2;
                }
        }

    }

    CallStateListener(MusicService service, byte marker) {
        this(service);
    }
}

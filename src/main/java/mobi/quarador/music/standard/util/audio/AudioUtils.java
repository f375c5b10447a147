/*
 * Static helpers that read the music stream volume and the ringer mode from AudioManager. One more
 * helper sends the CHANGE_PAUSE action to MusicService while the shared play view model reports
 * playback. Each method looks up AudioManager afresh from the given Context, so nothing is kept
 * between calls.
 */
package mobi.quarador.music.standard.util.audio;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.service.MusicService;

public final class AudioUtils {
    /**
     * Eagerly created holder for getInstance; every other method is static and never uses it.
     */
    private static AudioUtils instance = new AudioUtils();

    private AudioUtils() {
    }

    public static AudioUtils getInstance() {
        return instance;
    }

    public static boolean isSilentMode(Context context) {
        // Silent and vibrate modes both count as silent. Only normal mode does not.
        switch (((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
            case AudioManager.RINGER_MODE_VIBRATE:
                return true;
            default:
                return false;
        }
    }

    public static boolean isMuted(Context context) {
        // Only a volume of exactly zero counts as muted.
        return ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC) == 0;
    }

    /**
     * Returns the raw STREAM_MUSIC level, whose range the device sets; a result of 0 is exactly
     * what isMuted reports as muted.
     */
    public static int getVolume(Context context) {
        return ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Does nothing unless playback is in progress; only then is MusicService started with the
     * CHANGE_PAUSE action.
     */
    public static void resumePlayback(Context context) {
        if (SysApplication.getInstance().playMusicViewModel.isPlaying()) {
            Intent intent = new Intent(context, MusicService.class);
            intent.setAction("mobi.quarador.music.standard.CHANGE_PAUSE");
            context.startService(intent);
        }
    }
}

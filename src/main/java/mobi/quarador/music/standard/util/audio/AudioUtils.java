package mobi.quarador.music.standard.util.audio;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.service.MusicService;

public final class AudioUtils {
    private static AudioUtils instance = new AudioUtils();

    private AudioUtils() {
    }

    public static AudioUtils getInstance() {
        return instance;
    }

    public static boolean isSilentMode(Context context) {
        // Mode 0 (silent) and mode 1 (vibrate) both count as silent. Only normal mode does not.
        switch (((AudioManager) context.getSystemService("audio")).getRingerMode()) {
            case 0:
            case 1:
                return true;
            default:
                return false;
        }
    }

    public static boolean isMuted(Context context) {
        // Stream 3 is STREAM_MUSIC. Only a volume of exactly zero counts as muted.
        return ((AudioManager) context.getSystemService("audio")).getStreamVolume(3) == 0;
    }

    public static int getVolume(Context context) {
        return ((AudioManager) context.getSystemService("audio")).getStreamVolume(3);
    }

    public static void resumePlayback(Context context) {
        // Sends CHANGE_PAUSE to the service only while playback is active. Otherwise it does
        // nothing.
        if (SysApplication.getInstance().playMusicViewModel.isPlaying()) {
            Intent intent = new Intent(context, MusicService.class);
            intent.setAction("mobi.quarador.music.standard.CHANGE_PAUSE");
            context.startService(intent);
        }
    }
}

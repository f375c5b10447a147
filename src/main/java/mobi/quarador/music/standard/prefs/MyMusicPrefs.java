/*
 * Reads the My Music switch from the default shared preferences, with only a read method shown.
 */
package mobi.quarador.music.standard.prefs;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The My Music setting, kept in the default shared preferences (on unless turned off).
 */
public final class MyMusicPrefs {

    private static final String KEY = "pref_my_music_enabled";

    private MyMusicPrefs() {
    }

    public static boolean load(Context context) {
        // Defaults to true, so a user who never touched the setting has My Music on.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY, true);
    }
}

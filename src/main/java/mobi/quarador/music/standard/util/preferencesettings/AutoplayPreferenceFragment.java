/*
 * Shows two switches that turn automatic playback of music and of video on or off, seeded from
 * static flags in SysApplication. Each change goes through onPreferenceChange. It updates the
 * static flag, commits it to shared preferences, logs analytics events, copies it into UserProfile
 * and flushes the analytics client. The music switch is removed from the screen when notifications
 * are allowed.
 */
package mobi.quarador.music.standard.util.preferencesettings;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.SwitchPreference;

import quarador.android.a878.R;

import com.amplitude.api.Amplitude;
import com.evtelin.UserProfile;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeTracker;

import org.json.JSONException;
import org.json.JSONObject;

public final class AutoplayPreferenceFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener {

    @Override
    public final void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.addPreferencesFromResource(R.xml.autoplay_preference);
        final SwitchPreference switchPreference = (SwitchPreference)this.findPreference(this.getString(R.string.AutoplayMusicKey));
        final StringBuilder append = new StringBuilder("onCreate - SysApplication.switchPlayOnStart: ").append(SysApplication.switchMusicPlayOnStart);
        // The shown state comes from the static flag, not from the stored preference value.
        switchPreference.setChecked(SysApplication.switchMusicPlayOnStart);
        switchPreference.setOnPreferenceChangeListener(this);
        final SwitchPreference switchPreference2 = (SwitchPreference)this.findPreference(this.getString(R.string.AutoplayVideoKey));
        switchPreference2.setChecked(SysApplication.switchVideoPlayOnStart);
        switchPreference2.setOnPreferenceChangeListener(this);
        // The switch is detached from the group named by AutoplayKey after its listener is set, so
        // that listener cannot fire while it is hidden.
        if (SysApplication.getInstance().notificationAllowed) {
            ((PreferenceGroup)this.findPreference(this.getString(R.string.AutoplayKey))).removePreference(switchPreference);
        }
    }

    @Override
    public final boolean onPreferenceChange(final Preference preference, final Object o) {
        if (preference.getKey().equals(this.getString(R.string.AutoplayMusicKey))) {
            // The new value arrives as a boxed Boolean; it goes into the static flag first, so
            // every later step reads the new state.
            SysApplication.switchMusicPlayOnStart = (boolean)o;
            // commit writes synchronously before any analytics call runs.
            this.getPreferenceManager().getSharedPreferences().edit().putBoolean("switch_music_play_on_start_2", SysApplication.switchMusicPlayOnStart).commit();
            AmplitudeTracker.getInstance();
            String s;
            if (SysApplication.switchMusicPlayOnStart) {
                s = "ON";
            }
            else {
                s = "OFF";
            }
            AmplitudeTracker.logEvent("apm_Status", s);
            try {
                // Sends the target state lowercased, e.g. switching on sends tostate "on"; a
                // JSONException while building the properties only skips this one event.
                Amplitude.getInstance().logEvent("SettingAutoMusicTap", new JSONObject().put("tostate", (SysApplication.switchMusicPlayOnStart ? "ON" : "OFF").toLowerCase()), false);
                final StringBuilder append = new StringBuilder("SettingAutoMusicTap status.toLowerCase() = ");
                String s3;
                if (SysApplication.switchMusicPlayOnStart) {
                    s3 = "ON";
                }
                else {
                    s3 = "OFF";
                }
                append.append(s3.toLowerCase());
            }
            catch (JSONException ex) {
                new StringBuilder("SettingAutoMusicTap e = ").append(ex);
            }
            UserProfile.getInstance().musicAuto = SysApplication.switchMusicPlayOnStart;
            SysApplication.getInstance().analyticsClient.flush();
            // Returning true lets the switch keep its new checked state.
            return true;
        }
        if (preference.getKey().equals(this.getString(R.string.AutoplayVideoKey))) {
            // Same sequence as the music branch, with its own preference key, event name and
            // UserProfile field.
            SysApplication.switchVideoPlayOnStart = (boolean) o;
            this.getPreferenceManager().getSharedPreferences().edit().putBoolean("switch_video_play_on_start", SysApplication.switchVideoPlayOnStart).commit();
            AmplitudeTracker.getInstance();
            String s2;
            if (SysApplication.switchVideoPlayOnStart) {
                s2 = "ON";
            }
            else {
                s2 = "OFF";
            }
            AmplitudeTracker.logEvent("Auto_Play_Video_Switch", s2);
            UserProfile.getInstance().videoAuto = SysApplication.switchVideoPlayOnStart;
            SysApplication.getInstance().analyticsClient.flush();
            return true;
        }
        // Keys other than the two switches return false, so the preference keeps its old value.
        return false;
    }
}

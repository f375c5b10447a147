/*
 * Handles the single switch that turns all notifications on or off. A change updates
 * SysApplication.switchAllNotification, commits it to shared preferences, logs the state as "True"
 * or "False", copies it into UserProfile and flushes the analytics client.
 */
package mobi.quarador.music.standard.util.preferencesettings;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;

import quarador.android.a878.R;

import com.evtelin.UserProfile;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeTracker;

public final class NotifyPreferenceFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener {

    @Override
    public final void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.addPreferencesFromResource(R.xml.notify_preference);
        ((SwitchPreference)this.findPreference(this.getString(R.string.GenericSettingsKey))).setOnPreferenceChangeListener(this);
    }

    @Override
    public final boolean onPreferenceChange(final Preference preference, final Object o) {
        if (preference.getKey().equals(this.getString(R.string.GenericSettingsKey))) {
            SysApplication.switchAllNotification = (boolean) o;
            final StringBuilder append = new StringBuilder("onPreferenceChange: GenericSettingsKey(switchAllNotification) isChecked = ").append(SysApplication.switchAllNotification);
            // commit stores the flag synchronously under switch_all_notification.
            this.getPreferenceManager().getSharedPreferences().edit().putBoolean("switch_all_notification", SysApplication.switchAllNotification).commit();
            AmplitudeTracker.getInstance();
            AmplitudeTracker.logEvent("Status", SysApplication.switchAllNotification ? "True" : "False");
            UserProfile.getInstance().notification = SysApplication.switchAllNotification;
            SysApplication.getInstance().analyticsClient.flush();
            return true;
        }
        // Any other key is refused, so that preference keeps its old value.
        return false;
    }
}

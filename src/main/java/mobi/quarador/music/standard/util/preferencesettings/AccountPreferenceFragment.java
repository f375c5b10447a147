/*
 * Builds the account settings screen from an XML resource and handles taps on two entries: the
 * log-in/log-out entry and the entry that restores hidden posts. Taps go through
 * onPreferenceClick. It either opens LoginActivity directly or goes through showConfirm, whose
 * dialog buttons then call the membership or playlist API. One field holds a non-cancelable
 * progress dialog that covers the logout request; the request callback or view destruction closes
 * it. The log-in/log-out title follows the static SysApplication.loggedIn flag and is refreshed on
 * resume and on inactive ActiveFlagEvent posts, which arrive only between onResume and onPause.
 */
package mobi.quarador.music.standard.util.preferencesettings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import quarador.android.a878.R;

import java.util.ArrayList;

import mobi.quarador.music.api.ApiCallbackAdapter;
import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.api.IgnoreErrorCallback;
import mobi.quarador.music.standard.LoginActivity;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.event.ActiveFlagEvent;
import mobi.quarador.music.standard.event.EventType;
import mobi.quarador.music.standard.event.FanFeedEvent;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeTracker;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class AccountPreferenceFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {
    /**
     * Cached in onCreate so the title can be switched later without another lookup.
     */
    private Preference logInOutPreference;
    /**
     * Holds the dialog created by showProgress(true); reset to null when showProgress(false)
     * dismisses it while it is showing.
     */
    private ProgressDialog progressDialog;

    /**
     * True creates and shows a new dialog and replaces the field; false dismisses the current one
     * only if it is still showing. Does nothing once the fragment has no activity.
     */
    final void showProgress(final boolean b) {
        final Activity activity = this.getActivity();
        if (activity == null) {
            return;
        }
        if (b) {
            (this.progressDialog = new ProgressDialog(activity)).setMessage(this.getString(R.string.loading_content));
            this.progressDialog.setCancelable(false);
            this.progressDialog.setCanceledOnTouchOutside(false);
            this.progressDialog.show();
            return;
        }
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
    }

    @Override
    public final void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.addPreferencesFromResource(R.xml.account_preference);
        (this.logInOutPreference = this.findPreference(this.getString(R.string.LogInOutKey))).setOnPreferenceClickListener(this);
        this.findPreference(this.getString(R.string.ShowHiddenPostsKey)).setOnPreferenceClickListener(this);
    }

    @Override
    public final boolean onPreferenceClick(final Preference preference) {
        if (preference.getKey().equals(this.getString(R.string.LogInOutKey))) {
            final Activity activity = this.getActivity();
            // When the host is already LoginActivity nothing opens, but the click still counts as
            // handled.
            if (!(activity instanceof LoginActivity)) {
                final Intent intent = new Intent(activity, LoginActivity.class);
                intent.putExtra("nav_login", "nav_login");
                intent.putExtra("action", "finish");
                intent.putExtra("EXTRA_ENTRY_TYPE", ApiCenter.EntryType.TYPE_MENU_LOGIN.ordinal());
                if (SysApplication.loggedIn) {
                    intent.putExtra("loginEvent", "logout");
                }
                // nav_login is always put above, so this reduces to whether the logout extra was
                // added, that is whether the user is logged in: logged-in users confirm first,
                // others go straight to the login screen with nextPage set.
                if ("nav_login".equals(intent.getStringExtra("nav_login")) && "logout".equals(intent.getStringExtra("loginEvent"))) {
                    this.showConfirm(this.getString(R.string.logout_confirm), intent);
                }
                else {
                    intent.putExtra("nextPage", "SettingsActivity");
                    this.startActivity(intent);
                }
            }
            return true;
        }
        if (preference.getKey().equals(this.getString(R.string.ShowHiddenPostsKey))) {
            this.showConfirm(this.getString(R.string.SettingsShowHiddenPostsDB), null);
            return true;
        }
        // Any other key is left to default handling.
        return false;
    }

    /**
     * Chooses the buttons by comparing the message text with string resources, so the text passed
     * in selects the behaviour; text matching none of the three yields a dialog with only the
     * message. The intent is used only in the logout case and may be null otherwise.
     */
    private void showConfirm(final String s, final Intent intent) {
        final AlertDialog.Builder alertDialog$Builder = new AlertDialog.Builder(this.getActivity());
        alertDialog$Builder.setMessage(s);
        if (s.equals(this.getString(R.string.err_no_internet))) {
            alertDialog$Builder.setNeutralButton(R.string.ok, null);
        }
        else if (s.equals(this.getString(R.string.logout_confirm))) {
            alertDialog$Builder.setNegativeButton(R.string.cancel, null);
            alertDialog$Builder.setPositiveButton(R.string.ok, (dialogInterface, i) -> {
                SysApplication.getInstance().analyticsClient.trackEvent("SettingLogoutConfirmTap");
                // A missing id reads as 0, which skips the server call below and starts the intent
                // at once.
                final long deviceId = PreferenceManager.getDefaultSharedPreferences(SysApplication.getInstance()).getLong("deviceId", 0L);
                if (deviceId > 0L) {
                    // Shown before the request so the non-cancelable dialog blocks input until
                    // onComplete hides it.
                    this.showProgress(true);
                    ApiCenter.getInstance().getMembershipApi().logout(deviceId, new ApiCallbackAdapter() {
                        @Override
                        public final void onComplete() {
                            AccountPreferenceFragment.this.showProgress(false);
                            // The fragment may have been removed while the request ran; the
                            // application context then launches the intent, which needs
                            // FLAG_ACTIVITY_NEW_TASK because it is not an activity.
                            if (AccountPreferenceFragment.this.isAdded()) {
                                AccountPreferenceFragment.this.startActivity(intent);
                            } else {
                                SysApplication.getInstance().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                            }
                            AmplitudeTracker.getInstance();
                            AmplitudeTracker.logEvent("LOG_IN_OUT_STATUS", "Logout");
                        }
                    });
                    return;
                }
                this.startActivity(intent);
                AmplitudeTracker.getInstance();
                AmplitudeTracker.logEvent("LOG_IN_OUT_STATUS", "Logout");
            });
        }
        else if (s.equals(this.getString(R.string.SettingsShowHiddenPostsDB))) {
            alertDialog$Builder.setNegativeButton(R.string.cancel, null);
            alertDialog$Builder.setPositiveButton(R.string.ok, (dialogInterface, i) -> {
                // Only onSuccess is overridden, so the local reset and feed refresh happen only
                // after the server call succeeds.
                ApiCenter.getInstance().getPlaylistApi().clearHiddenPosts(new IgnoreErrorCallback() {
                    @Override
                    public final void onSuccess(final Object o) {
                        // Empties the locally kept hidden ids, then posts a refresh event so feed
                        // subscribers reload.
                        SysApplication.getInstance().setFanFeedHideIds(new ArrayList());
                        EventBus.getDefault().post(new FanFeedEvent(EventType.refresh));
                    }
                });
            });
        }
        alertDialog$Builder.create().show();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // EventBus throws when the same subscriber registers twice, so check first; paired with
        // the unregister in onPause.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        this.updateLogInOutTitle();
    }

    @Override
    public final void onPause() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onPause();
    }

    @Override
    public final void onDestroyView() {
        // Closes a logout progress dialog that is still showing, so it does not outlive the view.
        this.showProgress(false);
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onMessageEvent(final ActiveFlagEvent activeFlagEvent) {
        // Only the inactive flag triggers a refresh; delivery on the main thread lets it change
        // the preference title.
        if (!activeFlagEvent.active) {
            this.updateLogInOutTitle();
        }
    }

    private void updateLogInOutTitle() {
        this.logInOutPreference.setTitle(this.getString(SysApplication.loggedIn ? R.string.menu_logout : R.string.menu_login));
    }
}

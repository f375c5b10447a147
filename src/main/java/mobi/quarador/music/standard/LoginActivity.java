/*
 * Acts on its launching intent instead of showing a login form. When the user is logged in and the
 * loginEvent extra is "logout", it calls the membership logout API. On success it clears the login
 * and artist state, resets tracking and analytics, sets the stored gender, auth source and age to
 * "UNKNOWN" and admin to false, then finishes. When the user is not logged in, it finishes at once
 * and starts a login for the entry type given in the intent. A failed login relaunches this
 * activity, which tries again. When the user is logged in with no logout event, only the base
 * setup runs.
 */
package mobi.quarador.music.standard;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.facebook.accountkit.AccountKit;

import quarador.android.a878.R;

import io.swagger.client.membership.model.ServiceTicket;

import mobi.quarador.music.api.ApiCallback;
import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.api.ApiCenter.EntryType;
import mobi.quarador.music.channel.ChannelSync;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.event.LoadingEvent;
import mobi.quarador.music.standard.mainView.ActionFragment;
import mobi.quarador.music.standard.util.UserPrefs;
import mobi.quarador.music.standard.util.account.OptionFlags;
import mobi.quarador.music.standard.util.extendobject.ToastUtil;

import org.greenrobot.eventbus.EventBus;

public class LoginActivity extends BaseHeaderActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String event = intent.getStringExtra("loginEvent");

        // Logout needs both conditions; a logged-in user without this extra falls through both
        // branches.
        if(SysApplication.loggedIn && "logout".equals(event)){
            ApiCenter.getInstance().getMembershipLogout(new ApiCallback() {
                @Override
                public final void onSuccess(Object o) {
                    SysApplication.getInstance().setLoggedIn(false);
                    SysApplication application = SysApplication.getInstance();
                    // The artist flag is loaded from preferences on first use
                    if (application.isArtistCache == null) {
                        application.isArtistCache = PreferenceManager.getDefaultSharedPreferences(application).getBoolean("isArtist", false);
                    }
                    if (application.isArtistCache)
                        ChannelSync.syncChannelsWithFilter(SysApplication.userId, false);
                    SysApplication.getInstance().setArtist(false);

                    // The refresh is marked and loading is switched off before the activity
                    // finishes, so subscribers react to the logged-out state.
                    ActionFragment.needsRefresh = true;
                    EventBus.getDefault().post(new LoadingEvent(false));
                    SysApplication.getInstance().trackingManager.reset();
                    SysApplication.getInstance().analyticsClient.reset();
                    UserPrefs.setGender(LoginActivity.this, "UNKNOWN");
                    UserPrefs.setAdmin(LoginActivity.this, false);
                    UserPrefs.setAuthSrc(LoginActivity.this, "UNKNOWN");
                    UserPrefs.setAgeStr(LoginActivity.this, "UNKNOWN");
                    finish();
                }

                @Override
                public final void onError(Object o) {
                    // On failure the login state and stored preferences stay unchanged; the
                    // activity still closes.
                    Log.e(LoginActivity.class.getSimpleName(), "onError - Membership_logout");
                    finish();
                }
            });
        } else if(!SysApplication.loggedIn){
            // With no extra the value is 0, which picks the first EntryType constant. An
            // out-of-range value makes values()[entryType] throw before loginWithEntry is called,
            // and the catch below logs it.
            final int entryType = getIntent().getIntExtra("EXTRA_ENTRY_TYPE", 0);
            try {
                // finish only schedules the activity to close. The callbacks below still use
                // LoginActivity.this as their context after this call.
                finish();
                ApiCenter.getInstance().loginWithEntry(new ApiCallback() {
                    @Override
                    public final  void onSuccess(Object o) {
                        // The ticket is stored before either path runs. If an Account Kit access
                        // token exists, the membership login request runs instead of
                        // doStuffAfterLogin.
                        SysApplication.getInstance().serviceTicket = (ServiceTicket)o;
                        if(AccountKit.getCurrentAccessToken() != null){
                            ApiCenter.getInstance().getMembershipLogin().execute();
                        } else {
                            SysApplication.getInstance().doStuffAfterLogin((ServiceTicket)o, LoginActivity.this);
                        }
                    }

                    @Override
                    public final void onError(Object o) {
                        Log.e(LoginActivity.class.getSimpleName(), "onError - Membership_login");

                        OptionFlags oFlags =  new OptionFlags();
                        oFlags.loginFailed = true;
                        EventBus.getDefault().post(oFlags);
                        // The new intent carries no entry-type extra. Because loggedIn is still
                        // false, the relaunched activity retries the login with entry type 0.
                        startActivity(new Intent(LoginActivity.this, LoginActivity.class));
                        ToastUtil.makeToast(getApplicationContext(), R.string.err_login_server_fail, Toast.LENGTH_LONG).show();
                    }
                }, EntryType.values()[entryType]);
            } catch (Exception e) {
                Log.e(LoginActivity.class.getSimpleName(), "onStart - Exception - ex: " + e);
            }

        }

    }
}

/*
 * Handles the interactive Facebook login's result: cancel and error both log the member out and
 * reopen the login screen, while success fetches the profile through
 * AuthUtility.requestFacebookProfile.
 */
package mobi.quarador.music.api;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import mobi.quarador.music.standard.application.SysApplication;

final class AuthUtilityFacebookCallback implements FacebookCallback {

    /**
     * The activity that started the login; it serves as context for the login-screen intent and
     * for the profile request.
     */
    final Activity activity;

    AuthUtilityFacebookCallback(Activity activity) {
        this.activity = activity;
    }

    /**
     * A cancel counts as a failed sign-in and gets the same logout and login-screen redirect as
     * onError, without the error log.
     */
    @Override public final void onCancel() {
        ApiCenter.getInstance().getMembershipLogout(null);
        SysApplication.getInstance().setLoggedIn(false);

        Intent intent = new Intent(activity, CentralizeLoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("EXTRA_LOGIN_TYPE", 0);
        activity.startActivity(intent);
    }

    @Override public final void onError(FacebookException e) {
        Log.e("AuthUtility", "doFacebookSignIn onError", e);
        ApiCenter.getInstance().getMembershipLogout(null);
        SysApplication.getInstance().setLoggedIn(false);

        Intent intent = new Intent(activity, CentralizeLoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("EXTRA_LOGIN_TYPE", 0);
        activity.startActivity(intent);
    }

    /**
     * result is not used; the profile request reads the access token that the SDK made current
     * after a successful login.
     */
    @Override public final void onSuccess(Object result) {
        AuthUtility.requestFacebookProfile(activity);
    }
}

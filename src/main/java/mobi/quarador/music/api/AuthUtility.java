/*
 * Signs a user back in through Facebook or Google and hands the outcome to ApiCenter. On the
 * Facebook route, facebookSignIn reuses an unexpired access token or opens the login screen, and
 * both paths end in requestFacebookProfile. That method asks the Graph API for the user's fields;
 * on success it records the auth source and gender, tracks a LoginSuccess event and passes a
 * filled UserProfile to ApiCenter.handleFacebookSignInResult. On the Google route,
 * googleSilentSignIn builds the static googleApiClient, which AuthUtilitySignInCallable then
 * reads, connects and uses on a background thread, so the client must be assigned before that task
 * runs.
 */
package mobi.quarador.music.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import bolts.Task;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.evtelin.Property;

import quarador.android.a878.R;

import java.util.Arrays;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.UserPrefs;
import mobi.quarador.music.standard.util.extendobject.ToastUtil;

import org.json.JSONObject;

public final class AuthUtility {

    // Facebook SDK
    public static CallbackManager callbackManager;

    // Google sign-in SDK
    static GoogleApiClient googleApiClient;

    /**
     * Created on the first facebookSignIn and never reset here, so later sign-ins reuse the same
     * tracker.
     */
    private static AuthUtilityAccessTokenTracker accessTokenTracker;

    /**
     * Signs in again with Facebook from activity: an unexpired token goes straight to the profile
     * request; otherwise the Facebook login screen opens, and its result comes back through
     * callbackManager, to which the activity hands its onActivityResult.
     */
    static void facebookSignIn(Activity activity) {
        if (accessTokenTracker == null) {
            accessTokenTracker = new AuthUtilityAccessTokenTracker();
        }
        AccessToken token = AccessToken.getCurrentAccessToken();
        // An expired token is handled like no token at all: both fall through to the interactive
        // login.
        if (token != null && !token.isExpired()) {
            requestFacebookProfile(activity);
            return;
        }
        // A fresh CallbackManager per interactive login replaces the previous static instance, so
        // any activity still holding the old one would not receive this login's result.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new AuthUtilityFacebookCallback(activity));
        // Asks only for the public_profile and email read permissions; the outcome arrives at
        // AuthUtilityFacebookCallback, whose success path calls requestFacebookProfile.
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
    }

    /**
     * Signs in again with Google without UI, on a background task that ends once the attempt has
     * been handed on (or could not connect).
     */
    static Task<Object> googleSilentSignIn(Context context) {
        // The ID token request uses the client id held in the Google_SignIn_IdToken string
        // resource, and requestEmail adds the email to the sign-in result.
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(context.getString(R.string.Google_SignIn_IdToken)).requestEmail().build();
        // Stored in the static field before the task starts, because AuthUtilitySignInCallable
        // reads the client from there instead of receiving it as an argument.
        googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(Auth.GOOGLE_SIGN_IN_API, options)
                .build();
        // Runs off the main thread because the callable calls blockingConnect, which the Play
        // services client does not allow on the UI thread.
        return Task.callInBackground(new AuthUtilitySignInCallable());
    }

    /**
     * Requests the current Facebook user's fields with the current access token and handles the
     * reply in the callback; the success path dereferences the current token several times, so it
     * must be non-null while the reply is processed.
     */
    static void requestFacebookProfile(Activity activity) {
        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // A null object means the Graph call returned no user data; the member is
                        // logged out of membership, marked logged out, and sent to the login
                        // screen with login type 0 and no animation.
                        if (null == object) {
                            ToastUtil.makeToast(activity,
                                    R.string.err_login_facebook_object_null, Toast.LENGTH_LONG)
                                    .show();
                            ApiCenter.getInstance().getMembershipLogout(null);
                            SysApplication.getInstance().setLoggedIn(false);

                            Intent intent = new Intent(activity, CentralizeLoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            intent.putExtra("EXTRA_LOGIN_TYPE", 0);
                            activity.startActivity(intent);
                            return;
                        }
                        // Reached only when user data arrived; ApiCenter.clearInterrupt is called
                        // before any profile state is written.
                        ApiCenter.getInstance().clearInterrupt();
                        new StringBuilder("onCompleted name =  ")
                                .append(String.valueOf(object.optString("name")));
                        new StringBuilder("onCompleted email =  ")
                                .append(String.valueOf(object.optString("email")));
                        new StringBuilder("onCompleted picture =  ")
                                .append(String.valueOf("http://graph.facebook.com/"
                                        + AccessToken.getCurrentAccessToken().getUserId()
                                        + "/picture?height=100&width=100"));
                        new StringBuilder("onCompleted id =  ")
                                .append(String.valueOf(object.optString("id")));
                        new StringBuilder("onCompleted first_name =  ")
                                .append(String.valueOf(object.optString("first_name")));
                        new StringBuilder("onCompleted last_name =  ")
                                .append(String.valueOf(object.optString("last_name")));
                        new StringBuilder("onCompleted link =  ")
                                .append(String.valueOf(object.optString("link")));
                        new StringBuilder("onCompleted token =  ")
                                .append(String.valueOf(AccessToken.getCurrentAccessToken().getToken()));
                        new StringBuilder("onCompleted token_for_business = ")
                                .append(String.valueOf(object.optString("token_for_business")));
                        {
                            // Records Facebook as the auth source both in the
                            // com.evtelin.UserProfile singleton and in UserPrefs.
                            com.evtelin.UserProfile.getInstance().authSource = "Facebook";
                            UserPrefs.setAuthSrc(SysApplication.getInstance(), "Facebook");

                            // Gender is read from the response's raw JSON; optString yields an
                            // empty string when the key is absent, and that empty value is stored
                            // as well.
                            String gender = response.getJSONObject().optString("gender");
                            com.evtelin.UserProfile.getInstance().setGender(gender);
                            UserPrefs.setGender(SysApplication.getInstance(), gender);

                            // The analytics profile is refreshed only after the auth source and
                            // gender are set, and the LoginSuccess event is tracked after that
                            // with source facebook.
                            SysApplication.getInstance().analyticsClient.updateUserProfile();

                            SysApplication.getInstance().analyticsClient.trackEvent(
                                    "LoginSuccess",
                                    new Property().withSource("facebook"));
                        }

                        // This is the package's own UserProfile, separate from the com.evtelin one
                        // above; each optString field is an empty string when the Graph reply
                        // lacks that key.
                        UserProfile profile = new UserProfile();
                        profile.token = AccessToken.getCurrentAccessToken().getToken();
                        profile.name = object.optString("name");
                        profile.email = object.optString("email");
                        // The picture URL comes from the token's user id, not from the reply, and
                        // is fixed at 100 by 100; for user id 42 it ends in
                        // /42/picture?height=100&width=100.
                        profile.pictureUrl = "http://graph.facebook.com/"
                                + AccessToken.getCurrentAccessToken().getUserId()
                                + "/picture?height=100&width=100";

                        profile.id = object.optString("id");
                        profile.firstName = object.optString("first_name");
                        profile.lastName = object.optString("last_name");
                        profile.link = object.optString("link");
                        profile.tokenForBusiness = object.optString("token_for_business");

                        ApiCenter.getInstance().handleFacebookSignInResult(profile);
                    }
                });
        // The fields parameter decides which keys the reply object holds; a key dropped from this
        // list reads back as an empty string in the callback.
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,link,email,last_name,first_name,token_for_business");
        request.setParameters(parameters);
        // Runs asynchronously, so this method returns before the callback handles any profile.
        request.executeAsync();
    }
}

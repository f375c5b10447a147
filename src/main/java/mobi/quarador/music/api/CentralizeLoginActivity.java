/*
 * Shows a login screen whose Facebook, Google and phone buttons are chosen by the app config, and
 * also runs login and logout flows without user choice, picked by integer extras on the launching
 * intent. A button tap records the choice in the static loginType, disables the controls and
 * starts that provider's flow. Results come back through onActivityResult, the Facebook callback
 * or a background Google silent sign-in, and are handed to ApiCenter or, for phone, to
 * RelayStation. After a Google or Facebook success a progress dialog blocks the screen until an
 * OptionFlags event on the EventBus either finishes it or re-enables the buttons.
 */
package mobi.quarador.music.api;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Task;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.accountkit.ui.AccountKitConfiguration;
import com.facebook.accountkit.ui.LoginType;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.evtelin.Property;

import quarador.android.a878.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import mobi.quarador.music.aggregate.PermissionHelper;
import mobi.quarador.music.aggregate.PermissionRequest;
import mobi.quarador.music.aggregate.PlaylistCallback;
import mobi.quarador.music.config.ConfigManager;
import mobi.quarador.music.standard.BaseHeaderActivity;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.event.ResetEvent;
import mobi.quarador.music.standard.util.account.OptionFlags;
import mobi.quarador.music.standard.util.account.RelayStation;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeTracker;
import mobi.quarador.music.standard.util.extendobject.ToastUtil;
import mobi.quarador.music.standard.util.UiUtil;
import mobi.quarador.music.standard.util.UserPrefs;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Serves as its own Google API client callbacks and as the receiver PermissionHelper is given for
 * permission results, so these callbacks share the activity's fields with the button handlers.
 */
public class CentralizeLoginActivity extends BaseHeaderActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, PlaylistCallback {
    // all of the login buttons

    private Button facebookButton;
    private Button phoneButton;
    private Button googleButton;
    private Button backButton;
    private TextView remindText;
    private TextView descriptionText;

    // Facebook - tracker - manager
    private CallbackManager callbackManager;
    private AccessTokenTracker accessTokenTracker;
    private ProfileTracker profileTracker;

    //Google
    GoogleApiClient googleApiClient;
    /**
     * True only when launched with EXTRA_LOGOUT_TYPE; the background silent sign-in and
     * onConnected read it to sign out of Google instead of signing in.
     */
    private boolean isLogoutFlow;

    // Network View
    private ProgressDialog progressDialog;

    /**
     * One profile object per activity, filled from the Graph response and passed to ApiCenter; a
     * second Facebook attempt on the same screen overwrites its fields.
     */
    UserProfile userInfo;

    /**
     * Static, so the last chosen option ("GOOGLE", "FACEBOOK", "PHONE" or the initial "loginType")
     * outlives the activity instance; onCreate resets it, and onStart and the OptionFlags handler
     * branch on it. The loop variable in onCreate's config loop and the int in the
     * EXTRA_LOGIN_TYPE switch shadow it and leave it untouched.
     */
    static String loginType = "loginType";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_centralize_login);

        // The guard keeps a second register call from throwing when this instance is already
        // subscribed; onDestroy uses the same check before unregistering.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        userInfo = new UserProfile();

        // Create a callbackManager to handle the login responses.
        callbackManager = CallbackManager.Factory.create();


        // Shown for the button picker and hidden for paths that log in without a choice; only the
        // EXTRA_LOGIN_TYPE switch changes it.
        RelativeLayout loginLayout = findViewById(R.id.login_layout);

        facebookButton = findViewById(R.id.facebook_login);
        googleButton = (Button) findViewById(R.id.google_login);
        phoneButton = findViewById(R.id.phone_login);

        // Counts recognised options so an empty or unrecognised config can fall back to phone
        // login.
        int loginOptionsCount = 0;

        // All three buttons start hidden so only the configured ones appear.
        phoneButton.setVisibility(View.GONE);
        googleButton.setVisibility(View.GONE);
        facebookButton.setVisibility(View.GONE);

        // Names are matched case-insensitively and unknown ones are ignored; for example ["phone",
        // "Google", "email"] shows phone and Google with a count of 2, while a repeated "phone"
        // counts twice for the same button.
        for (String loginType : ConfigManager.config.login.loginOptions) {
            switch (loginType.toUpperCase()) {
                case "PHONE":
                    phoneButton.setVisibility(View.VISIBLE);
                    loginOptionsCount++;
                    break;
                case "FACEBOOK":
                    facebookButton.setVisibility(View.VISIBLE);
                    loginOptionsCount++;
                    break;
                case "GOOGLE":
                    googleButton.setVisibility(View.VISIBLE);
                    loginOptionsCount++;
                    break;
            }
        }

        // Show the phone login button if no options are defined in the config
        if (loginOptionsCount == 0) {
            phoneButton.setVisibility(View.VISIBLE);
        }

        //Styling EULA hyperlink
        SpannableStringBuilder eulaBuilder = new SpannableStringBuilder();
        // The plain notice and the link text are both tinted and joined by a space, and only the
        // link part is underlined; the whole TextView, not just the underlined words, is the click
        // target.
        SpannableString plainEula = new SpannableString(getString(R.string.eula_plain));
        plainEula.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.fb_custom_text)), 0, plainEula.length(), 0);
        eulaBuilder.append(plainEula);
        eulaBuilder.append(" ");
        SpannableString linkEula = new SpannableString(getString(R.string.eula_link));
        linkEula.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.fb_custom_text)), 0, linkEula.length(), 0);
        linkEula.setSpan(new UnderlineSpan(), 0, linkEula.length(), 0);
        eulaBuilder.append(linkEula);
        remindText = findViewById(R.id.login_remind);
        remindText.setText(eulaBuilder, TextView.BufferType.SPANNABLE);

        // The extra is an ordinal of ApiCenter.EntryType; a missing extra reads as 0, the first
        // constant, and a value outside the enum's range makes values()[entryType] throw.
        int entryType = getIntent().getIntExtra("EXTRA_ENTRY_TYPE", 0);

        String description;
        // Each entry point picks the description text and, in every case but TYPE_FANFEED_UPLOAD,
        // logs an analytics event naming where the user came from.
        switch (ApiCenter.EntryType.values()[entryType]) {
            case TYPE_CENTER_STAR:
                description = getString(R.string.LoginEngaging_1);
                AmplitudeTracker.getInstance();
                AmplitudeTracker.logEvent("Star");
                break;
            case TYPE_FEED_CONTENT:
                description = getString(R.string.LoginEngaging_1);
                AmplitudeTracker.getInstance();
                AmplitudeTracker.logEvent("Feed");
                break;
            case TYPE_FANFEED:
                description = getString(R.string.LoginEngaging_1);
                AmplitudeTracker.getInstance();
                AmplitudeTracker.logEvent("Fanfeed");
                break;
            case TYPE_MENU_FANBOARD:
                description = getString(R.string.LoginFanboard);
                AmplitudeTracker.getInstance();
                AmplitudeTracker.logEvent("Menu");
                break;
            case TYPE_MENU_LOGIN:
                description = getString(R.string.LoginEngaging_1);
                AmplitudeTracker.getInstance();
                AmplitudeTracker.logEvent("Menu");
                break;
            case TYPE_FANFEED_UPLOAD:
                // The fanfeed message is formatted with the FanFeed name and the basic currency
                // name as its two arguments.
                description = String.format(getString(R.string.LoginFanfeed), getString(R.string.FanFeed), getString(R.string.CurrencyBasic));
                break;
            case TYPE_FANFEED_CAMERA:
                description = String.format(getString(R.string.LoginFanfeed), getString(R.string.FanFeed), getString(R.string.CurrencyBasic));
                AmplitudeTracker.getInstance();
                AmplitudeTracker.logEvent("TopFanfeedCreate");
                break;
            case TYPE_FANFEED_FAB:
                description = String.format(getString(R.string.LoginFanfeed), getString(R.string.FanFeed), getString(R.string.CurrencyBasic));
                AmplitudeTracker.getInstance();
                AmplitudeTracker.logEvent("BottomFanfeedCreate");
                break;
            case TYPE_MENU_STAR:
                description = getString(R.string.LoginEngaging_1);
                AmplitudeTracker.getInstance();
                AmplitudeTracker.logEvent("Menu_Star");
                break;
            case TYPE_MENU_SUBSCRIPTION:
                description = getString(R.string.LoginEngaging_1);
                AmplitudeTracker.getInstance();
                AmplitudeTracker.logEvent("Menu_Subscription");
                break;
            case TYPE_ACTIVITY_PAGE:
                description = getString(R.string.LoginEngaging_1);
                AmplitudeTracker.getInstance();
                AmplitudeTracker.logEvent("Activity");
                break;
            case TYPE_FEED_CORNER_SUPERFAN:
                description = getString(R.string.LoginEngaging_1);
                AmplitudeTracker.getInstance();
                AmplitudeTracker.logEvent("FeedcornerSuperfan");
                break;
            default:
                description = getString(R.string.LoginEngaging_1);
                AmplitudeTracker.getInstance();
                AmplitudeTracker.logEvent("Others");
        }

        descriptionText = findViewById(R.id.login_description);
        descriptionText.setText(description);

        Intent intent = getIntent();
        // Resets the shared static so a Google choice from an earlier instance does not make
        // onStart rebuild a Google client here.
        loginType = "loginType";
        isLogoutFlow = false;

        // Login extras: 0 shows the buttons, 1 runs Facebook login, 2 runs Google silent sign-in
        // and 3 sends a holder of an existing phone token to RelayStation; any other value closes
        // the screen. With neither extra, the layout keeps the visibility from the layout file.
        if (intent.hasExtra("EXTRA_LOGIN_TYPE")) {
            int loginType = intent.getIntExtra("EXTRA_LOGIN_TYPE", -1);
            switch (loginType) {
                case 0:
                    loginLayout.setVisibility(View.VISIBLE);
                    break;
                // Without a phone token the picker is shown so the user can choose.
                case 3:
                    if(AccountKit.getCurrentAccessToken() != null) {
                        loginLayout.setVisibility(View.INVISIBLE);
                        startActivity(new Intent(this, RelayStation.class));
                    } else {
                        loginLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                case 1:
                    loginLayout.setVisibility(View.INVISIBLE);
                    // set an access Token tracker
                    accessTokenTracker = new AccessTokenTracker() {
                        @Override
                        public void onCurrentAccessTokenChanged(AccessToken oldToken, AccessToken currentToken) {
                            AccessToken.setCurrentAccessToken(currentToken);
                        }
                    };
                    // A present, unexpired token skips the login dialog and goes straight to the
                    // profile request; the break inside the if leaves the switch, so
                    // startFacebookLogin is reached only for a missing or expired token.
                    AccessToken at = AccessToken.getCurrentAccessToken();
                    if (at != null) {
                        new StringBuilder("validateFBAccessToken: ").append(at.getToken());
                        if (!at.isExpired()) {
                            requestFacebookProfile();
                            break;
                        }
                    }
                    startFacebookLogin();
                    break;
                case 2:
                    loginLayout.setVisibility(View.INVISIBLE);
                    runGoogleSilentSignIn();
                    break;
                default:
                    finish();
            }
        } else if (intent.hasExtra("EXTRA_LOGOUT_TYPE")) {
            int logoutType = intent.getIntExtra("EXTRA_LOGOUT_TYPE", -1);
            // Set before runGoogleSilentSignIn below so its background task signs out rather than
            // signing in.
            isLogoutFlow = true;
            switch (logoutType) {
                case 1:
                    LoginManager.getInstance().logOut();
                    break;
                case 2:
                    runGoogleSilentSignIn();
                    break;
                case 3:
                    AccountKit.logOut();
                    break;
                default:
                    break;
            }
            SysApplication.getInstance().creditViewModel.setCredit(0.0);
            // finish() does not return from onCreate, so the button setup below still runs on a
            // screen that is closing.
            finish();
        }

        backButton = findViewById(R.id.btnBackPress);
        // mutate() gives this button its own drawable, so the white tint does not reach other
        // views that share the same background resource.
        Drawable drawable = backButton.getBackground().mutate();
        drawable.setColorFilter(ContextCompat.getColor(this, android.R.color.white), PorterDuff.Mode.SRC_ATOP);
        UiUtil.expandTouchArea(backButton, 100, 100, 100, 100, this);

        // The click event of google login button
        googleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recorded before the flow starts so onStart rebuilds the Google client when the
                // activity returns from the sign-in screen, and so a successful OptionFlags event
                // posts ResetEvent.
                loginType = "GOOGLE";

                Map<String, Object> props = new HashMap<>();
                props.put("option", "google");
                SysApplication.getInstance().analyticsClient.track("LoginOptionTap", props);

                startGoogleLogin();
                // The buttons stay unclickable until a cancel, an error or a failed OptionFlags
                // event calls setButtonsClickable(true).
                setButtonsClickable(false);
            }
        });

        // The click event of facebook login button
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginType = "FACEBOOK";
                Map<String, Object> props = new HashMap<>();
                props.put("option", "facebook");
                SysApplication.getInstance().analyticsClient.track("LoginOptionTap", props);

                startFacebookLogin();
                setButtonsClickable(false);

            }
        });

        // The click event of phone login button
        phoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginType = "PHONE";
                Map<String, Object> props = new HashMap<>();
                props.put("option", "phone");
                SysApplication.getInstance().analyticsClient.track("LoginOptionTap", props);

                // Phone login goes through the SMS permission check, which starts the phone flow
                // directly or after the permission result.
                checkSMSPermission();
                setButtonsClickable(false);
            }
        });

        //The click event of the back button
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the superclass directly because this class's own onBackPressed is empty.
                CentralizeLoginActivity.super.onBackPressed();
            }
        });

        remindText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Debounces the legal link: after a tap at 5000 ms, a tap at 5600 ms (600 ms
                // later) is dropped, while one at 6200 ms opens the browser again.
                if (SystemClock.elapsedRealtime() - lastTosClickTime < 1000L) {
                    return;
                }

                Map<String, Object> props = new HashMap<>();
                props.put("option", "tos");
                SysApplication.getInstance().analyticsClient.track("LoginOptionTap", props);

                lastTosClickTime = SystemClock.elapsedRealtime();

                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getString(R.string.legal_link)));
                startActivity(intent);
            }
        });

        // Hidden on every path, so together with the empty onBackPressed the screen offers no way
        // back.
        backButton.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result goes to the Facebook callback manager first, which delivers Facebook login
        // results to the callback registered in startFacebookLogin; the request codes below handle
        // Google (9050, from launchGoogleSignIn) and phone (1001, from startPhoneLogin).
        callbackManager.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 9050) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.getStatus().isSuccess()) {
                GoogleSignInAccount account = result.getSignInAccount();
                if (account != null) {
                    new StringBuilder("Google getId = ").append(account.getId());
                    new StringBuilder("Google getEmail = ").append(account.getEmail());
                    new StringBuilder("Google getAccount = ").append(account.getAccount());
                    new StringBuilder("Google getDisplayName = ").append(account.getDisplayName());
                    new StringBuilder("Google getFamilyName = ").append(account.getFamilyName());
                    new StringBuilder("Google getGivenName = ").append(account.getGivenName());
                    new StringBuilder("Google getPhotoUrl = ").append(account.getPhotoUrl());
                }

                // The auth source is saved in the shared profile and in preferences, and the
                // analytics queue is flushed before LoginSuccess is tracked; Facebook and phone
                // successes follow the same order.
                com.evtelin.UserProfile.getInstance().authSource = "Google";
                UserPrefs.setAuthSrc(SysApplication.getInstance(), "Google");
                SysApplication.getInstance().analyticsClient.flush();

                SysApplication.getInstance().analyticsClient.track("LoginSuccess", new Property().withSource("google"));
                ApiCenter.getInstance().handleGoogleSignInResult(result);
                // The dialog stays up until an OptionFlags event or onDestroy hides it.
                showProgressOnUiThread(true);
            } else if (result.getStatus().getStatusCode() == 12501 || result.getStatus().getStatusCode() == 8) {
                setButtonsClickable(true);
            } else {
                showConnectServerErrorToast();
                setButtonsClickable(true);
            }
        } else if (requestCode == 1001) {
            final AccountKitLoginResult loginResult = AccountKit.loginResultWithIntent(data);

            // A null or cancelled result is treated as the user backing out, so no toast is shown.
            if (loginResult == null || loginResult.wasCancelled()) {
                setButtonsClickable(true);
            } else if (loginResult.getError() != null) {
                new StringBuilder("phone login error message = ").append(loginResult.getError().getErrorType().getMessage());
                showConnectServerErrorToast();
                setButtonsClickable(true);
            } else {
                final long expiresInSeconds = loginResult.getTokenRefreshIntervalInSeconds();
                if (loginResult.getAccessToken() != null) {
                    new StringBuilder("loginResult = Success = ").append(loginResult.getAccessToken().getAccountId())
                            .append(", ").append(expiresInSeconds);
                    com.evtelin.UserProfile.getInstance().authSource = "Phone";
                    UserPrefs.setAuthSrc(SysApplication.getInstance(), "Phone");
                    SysApplication.getInstance().analyticsClient.flush();

                    SysApplication.getInstance().analyticsClient.track("LoginSuccess", new Property().withSource("phone"));

                    // The phone flow hands off to RelayStation with no progress dialog, and the
                    // buttons stay unclickable while that screen runs.
                    Intent go = new Intent(this, RelayStation.class);
                    startActivity(go);
                } else {
                    // A result with neither an error nor a token also just restores the buttons.
                    setButtonsClickable(true);
                }
            }
        }
    }

    /**
     * Uses the application context, so the toast does not depend on this activity's window.
     */
    private static void showConnectServerErrorToast() {
        ToastUtil.makeToast(SysApplication.getInstance().getApplicationContext(), R.string.err_feed_upload_cant_connect_server, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroy() {
        // The trackers exist only if a Facebook path created them, hence the null checks.
        if (accessTokenTracker != null) {
            accessTokenTracker.stopTracking();
        }

        if (profileTracker != null) {
            profileTracker.stopTracking();
        }

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        // Hides any progress dialog still showing before the activity goes away.
        showProgressOnUiThread(false);

        super.onDestroy();
    }

    /**
     * Left empty so the system back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {
    }

    private void startPhoneLogin() {
        final Intent intent = new Intent(this, AccountKitActivity.class);
        // Configures phone login to return an access token rather than an authorization code; 1001
        // is the request code onActivityResult matches.
        AccountKitConfiguration.AccountKitConfigurationBuilder configurationBuilder = new AccountKitConfiguration.AccountKitConfigurationBuilder(
                LoginType.PHONE,
                AccountKitActivity.ResponseType.TOKEN);

        final AccountKitConfiguration configuration = configurationBuilder.build();

        intent.putExtra(AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION, configuration);
        //noinspection deprecation
        startActivityForResult(intent, 1001);
    }

    void startFacebookLogin() {
        // Requests only public_profile and email; the result arrives later through
        // onActivityResult and callbackManager, which call the callback registered just below.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList(new String[]{"public_profile", "email"}));
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback() {
            @Override
            public void onSuccess(Object o) {
                //Fetch the Facebook information
                requestFacebookProfile();
                // Shown after the Graph request is sent; hidden by an OptionFlags event, by
                // onDestroy, or by a null profile object restoring the buttons.
                showProgressOnUiThread(true);
            }

            @Override
            public void onCancel() {
                //Return the buttons click
                setButtonsClickable(true);
            }

            @Override
            public void onError(FacebookException error) {
                //Log when error occurs
                Log.e("CentralizeLoginActivity", "doFacebookSignIn onError", error);
                showConnectServerErrorToast();
                //Return the buttons click
                setButtonsClickable(true);
            }
        });



        // Both trackers have empty handlers; onDestroy stops them.
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            public void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
            }
        };

        profileTracker = new ProfileTracker() {
            @Override
            public void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
            }
        };
    }

    @Override
    public void onStart() {
        super.onStart();
        // While loginType is "GOOGLE", every onStart builds a new client. Sign-in itself is
        // launched only by the Google button, so coming back from it does not launch it again.
        // loginType is reset only in onCreate.
        if ("GOOGLE".equals(loginType)) {
            buildGoogleClient();
        }
    }

    /**
     * Builds but does not connect the client, using the application context; runGoogleSilentSignIn
     * connects it, while startGoogleLogin takes the sign-in intent from it unconnected.
     */
    private void buildGoogleClient() {
        Context context = SysApplication.getAppContext();

        // Asks for an ID token for the server client ID held in the Google_SignIn_IdToken string
        // resource, plus the email address.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.Google_SignIn_IdToken)).requestEmail().build();

        googleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this)
                .addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    /**
     * Rebuilds the client on every call, so each tap gets a fresh one before the sign-in screen
     * opens.
     */
    void startGoogleLogin() {
        buildGoogleClient();
        launchGoogleSignIn();
    }

    private void launchGoogleSignIn() {
        //Google login
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);

        //The intent flag to reset the activity
        signInIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // 9050 must match the request code checked in onActivityResult.
        startActivityForResult(signInIntent, 9050);
    }

    private void runGoogleSilentSignIn() {
        buildGoogleClient();
        // blockingConnect waits for the connection, so the work runs on a bolts background thread
        // instead of the main thread.
        Task.callInBackground(new Callable<Void>() {
            public Void call() throws Exception {
                try {
                    // The client signs out in the logout flow, or otherwise hands on the sign-in
                    // result, only when this first check passes. The finally block runs
                    // disconnect() on the client whether the body returns or throws.
                    if (CentralizeLoginActivity.this.googleApiClient.blockingConnect().isSuccess()) {
                        if (isLogoutFlow) {
                            Auth.GoogleSignInApi.signOut(CentralizeLoginActivity.this.googleApiClient).await();
                            return null;
                        }
                        GoogleSignInResult result = Auth.GoogleSignInApi.silentSignIn(
                                CentralizeLoginActivity.this.googleApiClient).get();
                        // The silent result goes to ApiCenter like an interactive one, but without
                        // the auth-source bookkeeping, analytics or progress dialog done in
                        // onActivityResult.
                        ApiCenter.getInstance().handleGoogleSignInResult(result);
                    }
                    return null;
                } finally {
                    CentralizeLoginActivity.this.googleApiClient.disconnect();
                }
            }
        });
    }


    /**
     * Works from the current Facebook access token, so it runs only after a login or the token
     * check in onCreate has set one.
     */
    void requestFacebookProfile() {
        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // With no profile object, a toast is shown, the buttons come back and no
                        // sign-in result is handed on.
                        if (null == object) {
                            ToastUtil.makeToast(CentralizeLoginActivity.this, R.string.err_login_facebook_object_null, Toast.LENGTH_LONG).show();
                            setButtonsClickable(true);
                            return;
                        }
                        new StringBuilder("onCompleted name =  ").append(String.valueOf(object.optString("name")));
                        new StringBuilder("onCompleted email =  ").append(String.valueOf(object.optString("email")));
                        new StringBuilder("onCompleted picture =  ").append(String.valueOf("http://graph.facebook.com/" + AccessToken.getCurrentAccessToken().getUserId() + "/picture?height=100&width=100"));
                        new StringBuilder("onCompleted id =  ").append(String.valueOf(object.optString("id")));
                        new StringBuilder("onCompleted first_name =  ").append(String.valueOf(object.optString("first_name")));
                        new StringBuilder("onCompleted last_name =  ").append(String.valueOf(object.optString("last_name")));
                        new StringBuilder("onCompleted link =  ").append(String.valueOf(object.optString("link")));
                        new StringBuilder("onCompleted token =  ").append(String.valueOf(AccessToken.getCurrentAccessToken().getToken()));
                        new StringBuilder("onCompleted token_for_business = ").append(String.valueOf(object.optString("token_for_business")));
                        // Only a non-null profile object reaches this bookkeeping.
                        com.evtelin.UserProfile.getInstance().authSource = "Facebook";
                        UserPrefs.setAuthSrc(SysApplication.getInstance(), "Facebook");
                        // Gender is read from the raw response JSON and written to both the shared
                        // profile and preferences.
                        String facebookGender = response.getJSONObject().optString("gender");
                        com.evtelin.UserProfile.getInstance().setGender(facebookGender);
                        UserPrefs.setGender(SysApplication.getInstance(), facebookGender);
                        SysApplication.getInstance().analyticsClient.flush();

                        SysApplication.getInstance().analyticsClient.track("LoginSuccess", new Property().withSource("facebook"));

                        userInfo.token = AccessToken.getCurrentAccessToken().getToken();
                        userInfo.name = object.optString("name");
                        userInfo.email = object.optString("email");
                        // The picture URL is built from the token's user id with a fixed 100 by
                        // 100 size, not taken from the response.
                        userInfo.pictureUrl = "http://graph.facebook.com/" + AccessToken.getCurrentAccessToken().getUserId() + "/picture?height=100&width=100";
                        userInfo.id = object.optString("id");
                        userInfo.firstName = object.optString("first_name");
                        userInfo.lastName = object.optString("last_name");
                        userInfo.link = object.optString("link");
                        userInfo.tokenForBusiness = object.optString("token_for_business");

                        ApiCenter.getInstance().handleFacebookSignInResult(userInfo);
                    }
                });
        Bundle parameters = new Bundle();
        // Lists the profile fields that onCompleted reads from the response object.
        parameters.putString("fields", "id,name,link,email,last_name,first_name,token_for_business");
        request.setParameters(parameters);

        // executeAsync returns at once; the callback above runs when the response arrives.
        request.executeAsync();
    }

    @Override
    public void onConnected(Bundle bundle) {
        try {
            // Only the logout flow acts on a connection; this sign-out request is not awaited,
            // unlike the one in runGoogleSilentSignIn.
            if (isLogoutFlow) {
                Auth.GoogleSignInApi.signOut(googleApiClient);
            }
        } catch (Exception ex) {
            Log.e("CentralizeLoginActivity", "onConnected - ex: " + String.valueOf(ex));
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        new StringBuilder("onConnectionFailed:").append(connectionResult);
        // Shows the toast but does not restore the buttons or hide a progress dialog.
        showConnectServerErrorToast();
    }

    @Override
    public void onItemsInserted(int requestCode, List<String> perms) {
        // Nothing starts from here; phone login continues from onItemsChanged or from
        // checkSMSPermission when the permission is already held.
        new StringBuilder("onPermissionsGranted:").append(requestCode).append(":").append(perms.size());

    }

    @Override
    public void onItemsChanged(int requestCode, List<String> perms) {
        new StringBuilder("onPermissionsDenied:").append(requestCode).append(":").append(perms.size());
        // Starts phone login from this permission result as well.
        startPhoneLogin();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes this activity as the receiver, so PermissionHelper's result reaches
        // onItemsInserted or onItemsChanged.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * 300 here must match the code passed to requestPermissions below.
     */
    @PermissionRequest(requestCode = 300)
    void checkSMSPermission() {
        // check permissions
        String[] rpcApiPerms =
                {Manifest.permission.RECEIVE_SMS};

        // Have permissions, do the thing!
        if (PermissionHelper.hasPermissions(this, rpcApiPerms)) {
            // With the SMS permission already held, phone login starts without a dialog.
            startPhoneLogin();

        } else {
            PermissionHelper.requestPermissions(this, 300, rpcApiPerms);
        }
    }

    /**
     * setButtonsClickable
     * <p>
     * Set the buttons to allow click
     *
     * @param bool: Enabling of the buttons
     */
    private void setButtonsClickable(boolean bool) {
        // Only clickability changes, so the controls keep their normal look while blocked; the
        // back button and the legal text are blocked too.
        facebookButton.setClickable(bool);
        phoneButton.setClickable(bool);
        googleButton.setClickable(bool);
        backButton.setClickable(bool);
        remindText.setClickable(bool);

        //Hide the progress dialog in UiThread once the buttons are enabled
        if (bool) {
            // Disabling leaves the dialog alone; re-enabling is what hides it.
            showProgressOnUiThread(false);
        }
    }

    //Run on UiThread
    void showProgressOnUiThread(final boolean isShow) {
        final CentralizeLoginActivity activity = this;
        // runOnUiThread runs the action at once when already on the main thread and posts it
        // otherwise, so callers on any thread may use this.
        CentralizeLoginActivity.this.runOnUiThread(() -> activity.showProgress(isShow));
    }

    //Show progress dialog to prohibit more operation
    private void showProgress(final boolean isShow) {
        if (isShow) {
            // Each show builds a new dialog that neither the back key nor an outside touch can
            // close.
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.loading_content));
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        } else {
            // Hiding when no dialog is up does nothing, and clearing the field after a dismiss
            // makes a second hide a no-op too.
            if (null != progressDialog && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }

    }


    /**
     * Delivered on the main thread. A success posts ResetEvent only for Facebook and Google
     * logins, then closes the screen; a phone or unset loginType just closes it. A failure
     * re-enables the buttons, which also hides the progress dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(OptionFlags optionFlags) {
        if (optionFlags.success) {
            if ("FACEBOOK".equals(loginType) || "GOOGLE".equals(loginType)) {
                EventBus.getDefault().post(new ResetEvent());
            }

            finish();
        } else {
            setButtonsClickable(true);
        }

    }

    /**
     * elapsedRealtime in milliseconds of the last accepted legal-link tap, compared against the
     * 1000 ms window in the click handler.
     */
    long lastTosClickTime = 0;

}

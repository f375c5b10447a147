/*
 * Robolectric tests that drive the app's sign-in and sign-out screens and then check the resulting
 * state on the app's static flags, its preferences and the stub membership server. Each test
 * stands in for the provider SDKs: it fills a Facebook profile by reflection, places an Account
 * Kit token inside the SDK by reflection, or delivers a Google account intent as an activity
 * result. Activities opened through launch are recorded in a shared list, which settle uses to
 * destroy finished screens and tearDown uses to unregister them from the process-wide EventBus. A
 * Resets subscriber is registered before each test, so assertions on resets.count see only the
 * ResetEvents posted during that test. Server checks go through member, which reads with the
 * current service ticket and turns any failure into an empty string so polling conditions stay
 * false instead of throwing.
 */
package mobi.quarador.music.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import io.swagger.client.membership.model.MemberAppProfilePreference;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import mobi.quarador.music.AppStart;
import mobi.quarador.music.api.ApiCallback;
import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.api.CentralizeLoginActivity;
import mobi.quarador.music.api.LoginProgressActivity;
import mobi.quarador.music.api.UserProfile;
import mobi.quarador.music.config.ConfigManager;
import mobi.quarador.music.standard.LoginActivity;
import mobi.quarador.music.standard.MainActivity;
import mobi.quarador.music.standard.SettingsActivity;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.event.ResetEvent;
import mobi.quarador.music.standard.util.HelperUtil;
import mobi.quarador.music.standard.util.Navigator;
import mobi.quarador.music.standard.util.UserPrefs;
import mobi.quarador.music.standard.util.account.EnterUserNameActivtiy;
import mobi.quarador.music.standard.util.account.OptionFlags;
import mobi.quarador.music.standard.util.account.RelayStation;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import quarador.android.a878.R;

/**
 * Jobs AUTH-1..20: sign-in from the app's own screens. The provider SDKs cannot answer here, so
 * each test hands the app the result their screens would give, and the membership and device side
 * runs against the stub backend.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SignInJobsTest extends JobsBase {
  /**
   * Every controller opened through launch, in start order; settle and tearDown walk this list,
   * and googleSignIn takes its last entry as the chooser's controller.
   */
  private final List<ActivityController<? extends Activity>> started = new ArrayList<>();
  /**
   * A fresh counter for each test instance; setUp registers it and tearDown unregisters it, so
   * counts from earlier tests never reach the default bus.
   */
  private final Resets resets = new Resets();

  /** Counts ResetEvents, as MainActivity hears them. */
  public static final class Resets {
    /**
     * Number of ResetEvents delivered since this instance was registered; tests compare it with 0
     * or 1.
     */
    int count;

    /**
     * EventBus calls this for each posted ResetEvent while the instance is registered.
     */
    @Subscribe
    public void on(ResetEvent event) {
      count++;
    }
  }

  @Before
  public void setUp() {
    // Runs before any screen is built, so every activity in the test is created after it.
    AppStart.noPlayServices();
    // The Facebook SDK's own activity, which its library manifest declares.
    ActivityInfo facebook = new ActivityInfo();
    facebook.name = "com.facebook.FacebookActivity";
    facebook.packageName = RuntimeEnvironment.getApplication().getPackageName();
    // Registers the activity with the shadow package manager, so the start that the Facebook
    // button makes can be found and asserted in facebookSignIn and storedSignInRenewed.
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateActivity(facebook);
    // Called with a null callback at the start of each test so that the membership session does
    // not depend on what an earlier test left behind.
    ApiCenter.getInstance().getMembershipLogout(null);
    // A new process: no main screen has taken the sign-in chooser yet.
    ApiCenter.getInstance().getLoginHandler().activity = null;
    // Registered before any screen is launched, so a ResetEvent posted during setup of a screen is
    // already counted.
    EventBus.getDefault().register(resets);
  }

  @After
  public void tearDown() {
    // The default EventBus is static and outlives the test, so screens that registered themselves
    // are removed here; screens built directly with Robolectric.buildActivity are not in this
    // list.
    for (ActivityController<? extends Activity> controller : started) {
      if (EventBus.getDefault().isRegistered(controller.get())) {
        EventBus.getDefault().unregister(controller.get());
      }
    }
    // EventBus rejects a second registration of the same subscriber, and a stale subscriber would
    // keep receiving events, so the counter is removed after every test.
    EventBus.getDefault().unregister(resets);
  }

  /**
   * Takes the activity through create, start and resume via setup, then records its controller so
   * settle and tearDown can reach it later.
   */
  private <T extends Activity> T launch(Class<T> type, Intent intent) {
    ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
    started.add(controller);
    return controller.get();
  }

  /** As the system does: finished screens are destroyed. */
  private void settle() {
    // Only screens that called finish and are not yet destroyed are taken through pause, stop and
    // destroy, so running settle twice leaves destroyed screens alone.
    for (ActivityController<? extends Activity> controller : started) {
      if (controller.get().isFinishing() && !controller.get().isDestroyed()) {
        controller.pause().stop().destroy();
      }
    }
  }

  /**
   * Builds an explicit intent against the application context; callers add extras before
   * launching.
   */
  private static Intent intent(Class<?> type) {
    return new Intent(RuntimeEnvironment.getApplication(), type);
  }

  /**
   * Opens the chooser with login type 0 and the given entry-type ordinal; tests pass 0 or an
   * EntryType ordinal to pick the description text.
   */
  private CentralizeLoginActivity chooser(int entry) {
    return launch(CentralizeLoginActivity.class, intent(CentralizeLoginActivity.class)
        .putExtra("EXTRA_LOGIN_TYPE", 0).putExtra("EXTRA_ENTRY_TYPE", entry));
  }

  /** The token the Account Kit screen leaves with its SDK after a phone sign-in. */
  private static void accountKitToken(String token) throws Exception {
    // The SDK gives no public setter for its current token, so its static controller field is read
    // by reflection; field.get(null) works because the field is static.
    Field field = Class.forName("com.facebook.accountkit.internal.AccountKitController")
        .getDeclaredField("initializer");
    field.setAccessible(true);
    Object initializer = field.get(null);
    // The token manager is reached through a private method of the initializer, which is why
    // setAccessible is needed on each step.
    Method manager = initializer.getClass().getDeclaredMethod("getAccessTokenManager");
    manager.setAccessible(true);
    Object tokens = manager.invoke(initializer);
    Method set = tokens.getClass().getDeclaredMethod("setCurrentAccessToken",
        com.facebook.accountkit.AccessToken.class);
    set.setAccessible(true);
    // The second value is "acc-" followed by the token, so "phone-new" gives "acc-phone-new"; 3600
    // and the current date are the other constructor values.
    set.invoke(tokens,
        new com.facebook.accountkit.AccessToken(token, "acc-" + token, "app", 3600, new Date()));
  }

  /** A new phone member's way from an Account Kit token through the sign-in relay to the name step. */
  private EnterUserNameActivtiy nameStep(String token) throws Exception {
    // The token must be in place before RelayStation starts, because the relay reads it while it
    // is being created.
    accountKitToken(token);
    RelayStation relay = launch(RelayStation.class, intent(RelayStation.class));
    // The relay finishes once it has routed the member; settle then destroys it before its next
    // start is read.
    waitFor(relay::isFinishing);
    settle();
    // getNextStartedActivity also removes the intent from the shadow's queue, so it can be read
    // only once.
    Intent next = shadowOf(relay).getNextStartedActivity();
    // For a new phone member the relay goes to the name step; any other target fails here before
    // launch is reached.
    assertEquals(EnterUserNameActivtiy.class.getName(), next.getComponent().getClassName());
    return launch(EnterUserNameActivtiy.class, next);
  }

  /** The crop screen's answer to the screen that asked: a cropped picture in the cache. */
  private static void cropped(Activity screen, ShadowActivity.IntentForResult crop) throws IOException {
    // The file lives in the calling screen's cache directory, and its path is what the result
    // carries under "image-path".
    File image = new File(screen.getCacheDir(), "crop.jpg");
    // Eight arbitrary bytes are written so that the file exists and is not empty when the screen
    // reads or uploads it.
    Files.write(image.toPath(), new byte[] {1, 2, 3, 4, 5, 6, 7, 8});
    // Delivers RESULT_OK to the same intent the screen started, so the screen's onActivityResult
    // runs with the crop request code it used.
    shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK,
        new Intent().putExtra("image-path", image.getPath()));
  }

  /** What Facebook's Graph /me answer fills in (the fields are the api package's own). */
  static UserProfile facebookProfile(String name) throws Exception {
    // The fields are private, so each one is set by reflection by name; a renamed field fails here
    // with NoSuchFieldException.
    UserProfile profile = new UserProfile();
    for (String[] field : new String[][] {{"token", name + "-token"},
        {"email", name + "@example.com"}, {"name", "Name " + name}}) {
      Field f = UserProfile.class.getDeclaredField(field[0]);
      f.setAccessible(true);
      f.set(profile, field[1]);
    }
    return profile;
  }

  /** A Facebook member with an e-mail, whom the main screen keeps signed in. */
  static void signInWithEmail(String name) throws Exception {
    // Signs in directly, without any screen, and then blocks on the static loggedIn flag.
    ApiCenter.getInstance().handleFacebookSignInResult(facebookProfile(name));
    waitFor(() -> SysApplication.loggedIn);
  }

  /** The signed-in member's answer from the stub server, or "" when there is none. */
  private static String member(String path) {
    // Any failure, including a missing ticket or an error from the server, becomes "", so a
    // contains check inside waitFor stays false until the server has the value.
    try {
      return http("GET", path, null,
          ApiCenter.getInstance().getMembershipLogin().getServiceTicket()).toString();
    } catch (Exception e) {
      return "";
    }
  }

  /** AUTH-1, AUTH-14: a guarded action asks for sign-in, then runs once the user is loaded. */
  @Test
  public void guardedActionRunsAfterSignIn() throws Exception {
    // A one-element array, because the lambda can capture only effectively final locals yet must
    // report that it ran.
    boolean[] ran = {false};
    // A bare Activity built directly rather than through launch, so it is not in started and
    // settle never destroys it.
    Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    Navigator.requireLogin(host, ApiCenter.EntryType.TYPE_FANFEED_FAB, () -> ran[0] = true);
    Intent login = shadowOf(host).getNextStartedActivity();
    assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    assertEquals(ApiCenter.EntryType.TYPE_FANFEED_FAB.ordinal(),
        login.getIntExtra("EXTRA_ENTRY_TYPE", -1));
    // The action must wait for sign-in; running it at this point would mean requireLogin skipped
    // the login screen.
    assertFalse(ran[0]);

    signIn("auth1");
    waitFor(() -> ran[0]);
    assertTrue(PreferenceManager.getDefaultSharedPreferences(host).getBoolean("isLogin", false));
    assertFalse(SysApplication.getInstance().isArtist());
    assertTrue(SysApplication.userId > 0);
    // The stored callback is cleared after it has run, so a later sign-in does not run the action
    // a second time.
    assertNull(SysApplication.getInstance().loginCallback);
  }

  /** AUTH-2: LoginActivity opens the chooser; a failed sign-in toasts and retries, then one succeeds. */
  @Test
  public void loginActivitySignsInAndRetriesOnError() throws Exception {
    LoginActivity login = launch(LoginActivity.class, intent(LoginActivity.class)
        .putExtra("EXTRA_ENTRY_TYPE", ApiCenter.EntryType.TYPE_MENU_LOGIN.ordinal()));
    // LoginActivity only forwards to the chooser and finishes during setup.
    assertTrue(login.isFinishing());
    // The chooser start is read from the application's shadow, not from the LoginActivity's own
    // shadow.
    Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(CentralizeLoginActivity.class.getName(), chooser.getComponent().getClassName());
    assertEquals(ApiCenter.EntryType.TYPE_MENU_LOGIN.ordinal(),
        chooser.getIntExtra("EXTRA_ENTRY_TYPE", -1));

    // This token leads to the failure path that the assertions below check: a server-failure toast
    // and a new start of LoginActivity.
    ApiCenter.getInstance().handlePhoneSignInResult(
        new com.facebook.accountkit.AccessToken("", "acc", "app", 3600, new Date()));
    waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
    // Runs the queued main-thread work so that the toast has been shown before it is read.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(LoginActivity.class.getName(),
        shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    assertTrue(shows(ShadowToast.getLatestToast().getView(),
        login.getString(R.string.err_login_server_fail)));
    assertFalse(SysApplication.loggedIn);

    // A fresh LoginActivity stands in for the retry; the previous one is already finishing.
    launch(LoginActivity.class, intent(LoginActivity.class));
    signIn("auth2");
    assertNotNull(SysApplication.getInstance().serviceTicket);
    assertTrue(member("/membership/v1/members/me").contains("Tester"));
  }

  /** AUTH-3: buttons follow the config (phone when it lists none); failure re-enables, success closes. */
  @Test
  public void chooserShowsConfiguredMethods() {
    // The option names are given in mixed case and both buttons still show, so the match does not
    // depend on letter case.
    ConfigManager.config.login.loginOptions = Arrays.asList("facebook", "GOOGLE");
    CentralizeLoginActivity activity = chooser(ApiCenter.EntryType.TYPE_MENU_FANBOARD.ordinal());
    assertEquals(View.VISIBLE, activity.findViewById(R.id.facebook_login).getVisibility());
    assertEquals(View.VISIBLE, activity.findViewById(R.id.google_login).getVisibility());
    assertEquals(View.GONE, activity.findViewById(R.id.phone_login).getVisibility());
    assertTrue(shows(activity.findViewById(R.id.login_description),
        activity.getString(R.string.LoginFanboard)));

    Button google = activity.findViewById(R.id.google_login);
    // A click disables the button until an OptionFlags result arrives, which stops a second
    // request while one is running.
    google.performClick();
    assertFalse(google.isClickable());
    // An OptionFlags with success left at its default re-enables the button, which is the failure
    // path.
    EventBus.getDefault().post(new OptionFlags());
    assertTrue(google.isClickable());
    OptionFlags success = new OptionFlags();
    success.success = true;
    EventBus.getDefault().post(success);
    // Success both closes the chooser and posts exactly one ResetEvent, which resets.count
    // confirms.
    assertTrue(activity.isFinishing());
    assertEquals(1, resets.count);

    // With an empty option list the phone button is the fallback and the others stay hidden.
    ConfigManager.config.login.loginOptions = Collections.emptyList();
    CentralizeLoginActivity none = chooser(0);
    assertEquals(View.VISIBLE, none.findViewById(R.id.phone_login).getVisibility());
    assertEquals(View.GONE, none.findViewById(R.id.google_login).getVisibility());
  }

  /** AUTH-4: the Google button asks Google (9050); its account result signs in through the backend. */
  @Test
  public void googleSignIn() throws Exception {
    CentralizeLoginActivity activity = chooser(0);
    // The click starts Google's screen for result with request code 9050, which the result below
    // must match.
    activity.findViewById(R.id.google_login).performClick();
    ShadowActivity.IntentForResult asked =
        shadowOf(activity).getNextStartedActivityForResult();
    assertEquals(9050, asked.requestCode);
    // Google's screen covers the chooser, which starts again under the result: no second ask
    started.get(started.size() - 1).pause().stop().restart().resume();
    // Restarting the chooser must not start Google's screen again, since the first request is
    // still pending.
    assertNull(shadowOf(activity).getNextStartedActivityForResult());

    // The account is made from a JSON description whose expiry is the current time in seconds plus
    // 3600, one hour ahead.
    GoogleSignInAccount account =
        GoogleSignInAccount.zaa("{\"id\":\"g1\","
            + "\"tokenId\":\"g-token\",\"email\":\"g1@example.com\",\"displayName\":\"Gee\","
            + "\"expirationTime\":" + (System.currentTimeMillis() / 1000 + 3600)
            + ",\"obfuscatedIdentifier\":\"g1\",\"grantedScopes\":[]}");
    Intent data = new Intent().putExtra("googleSignInAccount", account)
        .putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
    // The result carries the account and a success status under the extra keys Google's result
    // intent uses.
    shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, data);
    // A progress dialog is shown while the backend sign-in runs; the chooser finishes only after
    // that sign-in completes.
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
    waitFor(activity::isFinishing);
    assertTrue(SysApplication.loggedIn);
    assertEquals(1, resets.count);
    assertTrue(member("/membership/v1/members/me").contains("g1@example.com"));
  }

  /** AUTH-5: the Facebook button opens Facebook's login; its profile signs in through the backend. */
  @Test
  public void facebookSignIn() throws Exception {
    CentralizeLoginActivity activity = chooser(0);
    // The click starts the Facebook SDK's activity, which setUp registered with the package
    // manager.
    activity.findViewById(R.id.facebook_login).performClick();
    Intent asked = shadowOf(activity).getNextStartedActivity();
    assertEquals("com.facebook.FacebookActivity", asked.getComponent().getClassName());

    // The profile is delivered straight to ApiCenter, as Facebook's Graph answer would be, and the
    // open chooser then closes on its own.
    ApiCenter.getInstance().handleFacebookSignInResult(facebookProfile("fb"));
    waitFor(activity::isFinishing);
    assertTrue(SysApplication.loggedIn);
    assertEquals(1, resets.count);
    assertEquals("fb@example.com", ApiCenter.getInstance().getEmail());
    assertTrue(member("/membership/v1/members/me").contains("Name fb"));
  }

  /**
   * AUTH-6, AUTH-10, AUTH-12: the phone button asks for SMS, then opens Account Kit; its token
   * makes a new member, who picks a nickname (bad characters dropped) and skips the avatar.
   */
  @Test
  public void phoneSignUpNicknameThenSkip() throws Exception {
    CentralizeLoginActivity chooser = chooser(0);
    // The phone button first asks for the RECEIVE_SMS permission and opens Account Kit only after
    // the permission answer.
    chooser.findViewById(R.id.phone_login).performClick();
    String[] sms = {Manifest.permission.RECEIVE_SMS};
    assertEquals(Arrays.asList(sms),
        Arrays.asList(shadowOf(chooser).getLastRequestedPermission().requestedPermissions));
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(sms);
    // The permission callback is called by hand with request code 300 and a grant result of 0,
    // which is PackageManager.PERMISSION_GRANTED.
    chooser.onRequestPermissionsResult(300, sms, new int[] {0});
    ShadowActivity.IntentForResult asked =
        shadowOf(chooser).getNextStartedActivityForResult();
    // Account Kit is started for result with request code 1001.
    assertEquals(1001, asked.requestCode);
    assertEquals("com.facebook.accountkit.ui.AccountKitActivity",
        asked.intent.getComponent().getClassName());

    EnterUserNameActivtiy name = nameStep("phone-new");
    // No reset has happened yet: the member is not finished until the name step ends.
    assertEquals(0, resets.count);
    EditText input = name.findViewById(R.id.etEnterName);
    // Characters outside the allowed set are removed while the text is typed, so "Ne@o!" becomes
    // "Neo".
    input.setText("Ne@o!");
    assertEquals("Neo", input.getText().toString());
    name.findViewById(R.id.btnContinue).performClick();
    // After the nickname is saved, the Cancel button appears and Continue turns into the upload
    // button.
    waitFor(() -> name.findViewById(R.id.btnCancel).getVisibility() == View.VISIBLE);
    assertTrue(member("/membership/v1/members/me").contains("\"nickName\":\"Neo\""));
    assertEquals(name.getString(R.string.phonelogin_upload),
        ((Button) name.findViewById(R.id.btnContinue)).getText().toString());

    // Back is ignored at this step; only Cancel closes it and posts the single reset.
    name.onBackPressed();
    assertFalse(name.isFinishing());
    name.findViewById(R.id.btnCancel).performClick();
    assertTrue(name.isFinishing());
    assertEquals(1, resets.count);
    settle();
    assertTrue(SysApplication.loggedIn);
  }

  /** AUTH-10: a nickname of invalid characters only is emptied and cannot be sent. */
  @Test
  public void invalidNicknameCannotBeSent() {
    // Opened without any sign-in state, since only the input filter and the button state are
    // tested.
    EnterUserNameActivtiy name = launch(EnterUserNameActivtiy.class, intent(EnterUserNameActivtiy.class));
    EditText input = name.findViewById(R.id.etEnterName);
    input.setText("N");
    assertTrue(name.findViewById(R.id.btnContinue).isEnabled());
    // Every character is filtered out, so the field ends up empty and Continue is disabled.
    input.setText("#!?");
    assertEquals("", input.getText().toString());
    assertFalse(name.findViewById(R.id.btnContinue).isEnabled());
  }

  /** AUTH-8: a logout type signs out of that provider, clears the credit and closes. */
  @Test
  public void providerLogout() throws Exception {
    // A token is placed first so that the test can see the logout clear it.
    accountKitToken("phone-out");
    // A credit of 12 is set so that a reading of "0" after the logout shows that the credit was
    // cleared.
    SysApplication.getInstance().creditViewModel.setCredit(12);
    // With EXTRA_LOGOUT_TYPE 3 the chooser signs out of Account Kit and finishes without showing
    // its buttons.
    CentralizeLoginActivity activity = launch(CentralizeLoginActivity.class,
        intent(CentralizeLoginActivity.class).putExtra("EXTRA_LOGOUT_TYPE", 3));
    assertTrue(activity.isFinishing());
    assertNull(com.facebook.accountkit.AccountKit.getCurrentAccessToken());
    assertEquals("0", SysApplication.getInstance().creditViewModel.getStars());

    // A Facebook token is set so that the logout with type 1 can be seen to clear it.
    com.facebook.AccessToken.setCurrentAccessToken(new com.facebook.AccessToken("fb", "app", "u1",
        null, null, null, null, null, null));
    launch(CentralizeLoginActivity.class,
        intent(CentralizeLoginActivity.class).putExtra("EXTRA_LOGOUT_TYPE", 1));
    assertNull(com.facebook.AccessToken.getCurrentAccessToken());
  }

  /** AUTH-9: the terms link opens the legal page in a browser, once per second. */
  @Test
  public void termsLinkOpensLegalPage() {
    CentralizeLoginActivity activity = chooser(0);
    // Moves the main looper's clock two seconds forward before the first tap; a second tap at the
    // same moment then starts nothing.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    View terms = activity.findViewById(R.id.login_remind);
    terms.performClick();
    Intent browser = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, browser.getAction());
    assertEquals(activity.getString(R.string.legal_link), browser.getDataString());
    terms.performClick();
    assertNull(shadowOf(activity).getNextStartedActivity());
  }

  /** AUTH-7: a stored phone token goes straight on to RelayStation; no Facebook token asks Facebook. */
  @Test
  public void storedSignInRenewed() throws Exception {
    // With no Account Kit token, login type 3 shows the buttons and starts nothing.
    com.facebook.accountkit.AccountKit.logOut();
    CentralizeLoginActivity none = launch(CentralizeLoginActivity.class,
        intent(CentralizeLoginActivity.class).putExtra("EXTRA_LOGIN_TYPE", 3));
    assertEquals(View.VISIBLE, none.findViewById(R.id.login_layout).getVisibility());
    assertNull(shadowOf(none).getNextStartedActivity());

    accountKitToken("phone-again");
    // With a stored token, login type 3 goes straight on to RelayStation.
    CentralizeLoginActivity phone = launch(CentralizeLoginActivity.class,
        intent(CentralizeLoginActivity.class).putExtra("EXTRA_LOGIN_TYPE", 3));
    assertEquals(RelayStation.class.getName(),
        shadowOf(phone).getNextStartedActivity().getComponent().getClassName());

    com.facebook.AccessToken.setCurrentAccessToken(null);
    CentralizeLoginActivity facebook = launch(CentralizeLoginActivity.class,
        intent(CentralizeLoginActivity.class).putExtra("EXTRA_LOGIN_TYPE", 1));
    // For login type 1 without a Facebook token, the buttons are hidden and Facebook's own login
    // is started.
    assertEquals(View.INVISIBLE, facebook.findViewById(R.id.login_layout).getVisibility());
    assertEquals("com.facebook.FacebookActivity",
        shadowOf(facebook).getNextStartedActivity().getComponent().getClassName());
  }

  /** AUTH-13: a migration runs to 100 %, then signs out and opens LoginActivity "finish". */
  @Test
  public void accountMigration() throws Exception {
    signIn("auth13");
    // The migration screen is given "{}" as its input and runs to completion on its own.
    Activity progress = launch(LoginProgressActivity.class,
        intent(LoginProgressActivity.class).putExtra("MigrationInput", "{}"));
    waitFor(progress::isFinishing);
    assertTrue(shows(progress.findViewById(R.id.login_progress_text), "100%"));
    // When it finishes, it signs out and hands over to LoginActivity with the action "finish".
    Intent next = shadowOf(progress).getNextStartedActivity();
    assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    assertEquals("finish", next.getStringExtra("action"));
    assertFalse(SysApplication.loggedIn);
  }

  /**
   * AUTH-15, AUTH-16, ANL-3: sign-in registers the device; Settings log-out deletes it, ends the
   * session and resets the tracking profile.
   */
  @Test
  public void deviceRegisteredThenLogout() throws Exception {
    signIn("auth15");
    SharedPreferences prefs =
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    // The device id is stored only after registration with the server completes, so the test polls
    // for a positive value.
    waitFor(() -> prefs.getLong("deviceId", 0) > 0);
    long deviceId = prefs.getLong("deviceId", 0);
    String ticket = ApiCenter.getInstance().getMembershipLogin().getServiceTicket();
    // The gender and auth source are set to values other than "UNKNOWN", so the resets checked
    // below can be seen.
    UserPrefs.setGender(RuntimeEnvironment.getApplication(), "female");
    com.evtelin.UserProfile.getInstance().setAuthSource("GOOGLE");

    SettingsActivity settings =
        launch(SettingsActivity.class,
            intent(SettingsActivity.class));
    PreferenceFragment account = (PreferenceFragment)
        settings.getFragmentManager().findFragmentById(R.id.llAccount);
    // Runs pending main-thread work so that the preference list is filled before it is searched.
    shadowOf(Looper.getMainLooper()).idle();
    tap(account, settings.getString(R.string.LogInOutKey));
    AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
    // The log-out confirmation must be accepted before the logout intent is started.
    confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
    Intent logout = shadowOf(settings).getNextStartedActivity();
    assertEquals("logout", logout.getStringExtra("loginEvent"));
    // Deleting the device again is expected to fail, which the test takes as proof that the logout
    // already removed it.
    assertThrows(IOException.class, () -> http("DELETE",
        "/device/v1/forums/a878/devices/" + deviceId, null, ticket));

    // The logout intent, with loginEvent set to "logout", is launched by hand, because the shadow
    // only records starts and does not perform them.
    LoginActivity login = launch(LoginActivity.class, logout);
    assertTrue(login.isFinishing());
    assertFalse(SysApplication.loggedIn);
    assertEquals("UNKNOWN", UserPrefs.getGender(login));
    assertEquals("UNKNOWN", com.evtelin.UserProfile.getInstance().getAuthSource());
    // The old ticket no longer reads the member, so the session ended on the server too.
    assertThrows(IOException.class,
        () -> http("GET", "/membership/v1/members/me", null, ticket));
  }

  /** Taps the preference row with the key in a settings section's list. */
  static void tap(PreferenceFragment fragment, String key) {
    ListView list = fragment.getView().findViewById(android.R.id.list);
    // Walks the adapter rather than the visible rows, so rows scrolled out of view can also be
    // found.
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      Object item = list.getAdapter().getItem(i);
      if (item instanceof Preference
          && key.equals(((Preference) item).getKey())) {
        // The row position is also passed as its id; a null view is accepted by performItemClick.
        list.performItemClick(null, i, i);
        // Runs the click handlers queued on the main looper before returning, so the caller sees
        // their effects.
        shadowOf(Looper.getMainLooper()).idle();
        return;
      }
    }
    // Reached only when no row in the list has the key.
    throw new AssertionError("no preference " + key);
  }

  /** AUTH-11: a phone-login user's cropped avatar is uploaded and becomes the profile picture. */
  @Test
  public void avatarChangedFromSettings() throws Exception {
    signIn("auth11");
    // The storage permissions are granted up front, so tapping the avatar starts the picker
    // without a permission request.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    SettingsActivity settings =
        launch(SettingsActivity.class,
            intent(SettingsActivity.class));
    assertEquals(View.VISIBLE, settings.findViewById(R.id.ivEditIcon).getVisibility());
    settings.findViewById(R.id.ivAvatar).performClick();
    ShadowActivity.IntentForResult crop =
        shadowOf(settings).getNextStartedActivityForResult();
    // The picker is started with request code 1 and the gallery action; cropped answers that same
    // intent.
    assertEquals(1, crop.requestCode);
    assertEquals("action-gallery", crop.intent.getStringExtra("ACTION"));

    cropped(settings, crop);
    // The upload is asynchronous, so the test polls the server until the profile holds an avatar
    // path.
    waitFor(() -> member("/membership/v1/members/me").contains("avatar/"));
  }

  /** AUTH-11: a new phone member's avatar, picked and cropped on the name step, is uploaded. */
  @Test
  public void avatarUploadedAtSignUp() throws Exception {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    EnterUserNameActivtiy name = nameStep("phone-avatar");
    ((EditText) name.findViewById(R.id.etEnterName)).setText("Ava");
    name.findViewById(R.id.btnContinue).performClick();
    waitFor(() -> name.findViewById(R.id.btnCancel).getVisibility() == View.VISIBLE);
    name.findViewById(R.id.ivPhoneLoginAvatar).performClick();
    ShadowActivity.IntentForResult crop = shadowOf(name).getNextStartedActivityForResult();
    assertEquals(1, crop.requestCode);

    cropped(name, crop);
    // After a crop, the skip button is hidden, so Continue is the only way on and it uploads the
    // picture.
    assertEquals(View.GONE, name.findViewById(R.id.btnCancel).getVisibility());
    name.findViewById(R.id.btnContinue).performClick();
    waitFor(() -> member("/membership/v1/members/me").contains("avatar/"));
  }

  /**
   * AUTH-17, AUTH-7: after sign-in the main screen drops kept preferences and reloads them behind
   * a dialog; a member without e-mail and without a Facebook token is marked logged out there.
   */
  @Test
  public void mainScreenReloadsAfterSignIn() throws Exception {
    // With no Facebook token, a member signed in through signIn has neither an e-mail nor a
    // Facebook token.
    com.facebook.AccessToken.setCurrentAccessToken(null);
    signIn("auth17");
    String ticket = ApiCenter.getInstance().getMembershipLogin().getServiceTicket();
    // The %d is filled with 3 and then 7, giving for example
    // [{"preferenceKey":"FEED_TUTORIAL_COUNT","preferenceValue":3}].
    String count = "[{\"preferenceKey\":\"FEED_TUTORIAL_COUNT\",\"preferenceValue\":%d}]";
    http("PUT", "/membership/v1/memberAppProfiles/a878/me/preferences", String.format(count, 3), ticket);
    Object[] kept = {null};
    // Reading the preference once while it is 3 makes the app keep that value before the server
    // changes it to 7.
    ApiCenter.getInstance().getPreference("FEED_TUTORIAL_COUNT", callback(kept));
    waitFor(() -> kept[0] != null);
    http("PUT", "/membership/v1/memberAppProfiles/a878/me/preferences", String.format(count, 7), ticket);

    Activity main = Robolectric.buildActivity(MainActivity.class)
        .setup().windowFocusChanged(true).get();
    // The main screen marks this member as logged out, as the test's doc comment describes.
    assertFalse(SysApplication.loggedIn);
    // A ResetEvent drops the kept preferences and starts a reload behind a loading dialog.
    EventBus.getDefault().post(new ResetEvent());
    shadowOf(Looper.getMainLooper()).idle();
    Dialog loading = ShadowDialog.getLatestDialog();
    assertTrue(shows(loading.getWindow().getDecorView(), main.getString(R.string.uv_loading)));
    waitFor(() -> !loading.isShowing());
    Object[] now = {null};
    ApiCenter.getInstance().getPreference("FEED_TUTORIAL_COUNT", callback(now));
    // Once the dialog closes, the preference gives the server's 7, read back as 7.0, and not the
    // kept 3.
    assertEquals(7.0, ((MemberAppProfilePreference) now[0])
        .getPreferenceValue());
  }

  /**
   * Success and error both fill the slot, so a poll on into[0] != null ends either way; callers
   * then cast the value they expect.
   */
  private static ApiCallback callback(Object[] into) {
    return new ApiCallback() {
      @Override
      public void onSuccess(Object o) {
        into[0] = o;
      }

      @Override
      public void onError(Object o) {
        into[0] = o;
      }
    };
  }

  /** AUTH-18: the main screen's feed button turns to upload for an artist and back for a fan. */
  @Test
  public void mainScreenFollowsArtistFlag() throws Exception {
    // signInWithEmail is used because the main screen keeps only such a member signed in, unlike
    // the one in mainScreenReloadsAfterSignIn.
    signInWithEmail("auth18");
    Activity main = Robolectric.buildActivity(MainActivity.class)
        .setup().windowFocusChanged(true).get();
    ImageView fab = main.findViewById(R.id.feed_fab);
    SysApplication.getInstance().setArtist(true);
    // The change in the artist flag reaches the button through posted main-thread work, hence the
    // idle before each check.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(R.drawable.notzz_nav_upload, shadowOf(fab.getDrawable()).getCreatedFromResId());
    SysApplication.getInstance().setArtist(false);
    shadowOf(Looper.getMainLooper()).idle();
    assertNotEquals(R.drawable.notzz_nav_upload, shadowOf(fab.getDrawable()).getCreatedFromResId());
  }

  /** AUTH-20: the account is the stored one, else the first Google account, else the app id; a client ticket wins. */
  @Test
  public void accountResolved() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    HelperUtil helper =
        HelperUtil.getInstance();
    // On a first start with no stored account and no Google account, the app id is used and also
    // saved under "userAccount".
    assertEquals(SysApplication.getInstance().getAppId(), helper.getUserAccount());
    assertEquals(SysApplication.getInstance().getAppId(), prefs.getString("userAccount", ""));

    // Next start: no stored account, a Google account on the phone.
    prefs.edit().remove("userAccount").commit();
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
    // Only an account of type "com.google" counts; the GET_ACCOUNTS permission is granted first so
    // it can be read.
    shadowOf(AccountManager.get(context))
        .addAccount(new Account("fan@example.com", "com.google"));
    HelperUtil.init(context);
    assertEquals("fan@example.com",
        HelperUtil.getInstance().getUserAccount());

    // After sign-in, the client ticket takes precedence over both the stored account and the
    // Google account.
    signIn("auth20");
    assertEquals(ApiCenter.getInstance().getClientTicket(),
        HelperUtil.getInstance().getUserAccount());
  }
}

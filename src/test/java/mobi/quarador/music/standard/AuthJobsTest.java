/*
 * Walks the phone sign-in flow by advancing the main looper clock in fixed steps and checking
 * which fragment sits in flMain after each. The class starts its own server once for all tests and
 * points the app.server and elderix.ad.server system properties at it before any activity is
 * built. startPhoneLogin, enterNumber and toCodePage build the flow up in order: a fresh activity,
 * then a number typed as "+44" plus " 7700900123", then Next. A click on Next goes on toward the
 * code page, and a long-press leads to the error page. The SMS code arrives as a StringListEvent
 * on EventBus rather than being typed.
 */
package mobi.quarador.music.standard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import mobi.quarador.music.AppStart;
import mobi.quarador.music.standard.event.StringListEvent;
import org.greenrobot.eventbus.EventBus;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import quarador.android.a878.R;
import stubserver.StubServer;

/** Sign-in jobs (JOBS.md section 2) that run without the sign-in SDKs' services. */
@RunWith(RobolectricTestRunner.class)
public class AuthJobsTest {
  private static StubServer server;

  @BeforeClass
  public static void startServer() throws Exception {
    server = StubServer.start();
    // Seeded from the JSON file before any test runs.
    server.seed(new File("stubs/stubserver/seed.json"));
    System.setProperty("app.server", server.getBaseUrl());
    System.setProperty("elderix.ad.server", server.getBaseUrl());
  }

  @AfterClass
  public static void stopServer() {
    server.stop();
  }

  private static void idle(long millis) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }

  private static PhoneLoginActivity startPhoneLogin() {
    AppStart.noPlayServices();
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhoneLoginActivity.class);
    PhoneLoginActivity activity =
        Robolectric.buildActivity(PhoneLoginActivity.class, intent).setup().get();
    // 300 ms lets the first page settle before the test looks at it.
    idle(300);
    return activity;
  }

  private static Fragment page(PhoneLoginActivity activity) {
    return activity.getSupportFragmentManager().findFragmentById(R.id.flMain);
  }

  private static void enterNumber(PhoneLoginActivity activity, boolean longPress) {
    EditText number = activity.findViewById(R.id.etPhoneNumber);
    // The country code is typed first, with 100 ms to settle, and the number appended after. The
    // test expects them stored apart as "44" and "7700900123", and shown together as
    // "+447700900123".
    number.setText("+44");
    idle(100);
    number.append(" 7700900123");
    TextView next = activity.findViewById(R.id.tvNext);
    if (longPress) {
      next.performLongClick();
    } else {
      next.performClick();
    }
    idle(100);
  }

  /** AUTH-21: Next shows progress, then "sent", then the code page; long-press leads to the error page. */
  @Test
  public void auth21_enterPhoneNumber() {
    PhoneLoginActivity activity = startPhoneLogin();
    assertTrue(page(activity) instanceof PhoneLoginNumberInputFragment);
    enterNumber(activity, false);
    assertTrue(page(activity) instanceof PhoneLoginProgressFragment);
    assertEquals("44", activity.phoneCountryCode);
    assertEquals("7700900123", activity.phoneNumber);
    // Back while the progress page shows must not finish the activity.
    activity.onBackPressed();
    assertFalse(activity.isFinishing());
    // Each step takes up to 1000 ms: progress, then verify, then the code page. toCodePage idles
    // 2100 ms to get past both.
    idle(1000);
    assertTrue(page(activity) instanceof PhoneLoginVerifyFragment);
    idle(1000);
    assertTrue(page(activity) instanceof PhoneLoginConfirmationCodeFragment);
    TextView title = activity.findViewById(R.id.tvTitle);
    assertTrue(title.getText().toString().contains("+447700900123"));

    PhoneLoginActivity other = startPhoneLogin();
    enterNumber(other, true);
    idle(1000);
    assertTrue(page(other) instanceof PhoneLoginErrorFragment);
  }

  private static PhoneLoginActivity toCodePage() {
    PhoneLoginActivity activity = startPhoneLogin();
    enterNumber(activity, false);
    idle(2100);
    return activity;
  }

  /** AUTH-22: six digits enable Continue; Continue leads to success and closes; SMS auto-fill. */
  @Test
  public void auth22_enterSmsCode() {
    PhoneLoginActivity activity = toCodePage();
    TextView cont = activity.findViewById(R.id.tvContinue);
    assertFalse(cont.isEnabled());
    // Six one-digit strings, as an SMS auto-fill would deliver them; the last lands in
    // etConfirmationCode6 and enables Continue.
    EventBus.getDefault().post(new StringListEvent(new ArrayList<>(Arrays.asList("1", "2", "3", "4", "5", "6"))));
    idle(100);
    assertEquals("6", ((EditText) activity.findViewById(R.id.etConfirmationCode6)).getText().toString());
    assertTrue(cont.isEnabled());
    cont.performClick();
    idle(100);
    assertTrue(page(activity) instanceof PhoneLoginProgressFragment);
    // After Continue the flow goes progress, then verify, and finishes only after the second 1000
    // ms.
    idle(1000);
    assertTrue(page(activity) instanceof PhoneLoginVerifyFragment);
    assertFalse(activity.isFinishing());
    idle(1000);
    assertTrue(activity.isFinishing());
  }

  /** AUTH-23: "didn't get code" Send (after 6 s) and error Try again both return to number input. */
  @Test
  public void auth23_resendOrRetry() {
    PhoneLoginActivity activity = toCodePage();
    activity.findViewById(R.id.tvDidNotGetCode).performClick();
    idle(100);
    assertTrue(page(activity) instanceof PhoneLoginDidNotGetCodeFragment);
    TextView send = activity.findViewById(R.id.tvSend);
    // 6500 ms passes the 6 s before Send is enabled; Send then returns to number input.
    idle(6500);
    assertTrue(send.isEnabled());
    send.performClick();
    idle(100);
    assertTrue(page(activity) instanceof PhoneLoginNumberInputFragment);

    // A long-press on Next leads to the error page, whose Try again also returns to number input.
    enterNumber(activity, true);
    idle(1000);
    assertTrue(page(activity) instanceof PhoneLoginErrorFragment);
    activity.findViewById(R.id.tvTryAgain).performClick();
    idle(100);
    assertTrue(page(activity) instanceof PhoneLoginNumberInputFragment);
  }
}

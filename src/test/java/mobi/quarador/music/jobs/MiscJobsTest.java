/*
 * Drives DialogUtil.showApiException on a bare Robolectric activity with three ApiException codes
 * and checks which kind of feedback appears: a toast, a dialog or nothing. Each call is followed
 * by idling the main looper so that posted UI work runs before the assertions. The dialog seen
 * before the first call is the baseline that "no new dialog" is compared against.
 */
package mobi.quarador.music.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import io.swagger.client.ApiException;
import mobi.quarador.music.standard.util.DialogUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job MISC-4: the app's API error dialogs and toasts, on a screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MiscJobsTest extends JobsBase {
  /** MISC-4: 999 gives a toast, 404 nothing, other codes a dialog with the body's code. */
  @Test
  public void apiErrorsShowToastNothingOrDialog() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    // Captured after setup so the later identity checks (==) tell whether showApiException opened
    // a new dialog. It may be null when nothing has been shown yet, and the comparison still
    // holds.
    Dialog before = ShadowDialog.getLatestDialog();

    DialogUtil.showApiException(activity, new ApiException(404, "not found", null, "{}"));
    shadowOf(Looper.getMainLooper()).idle();
    assertNull(ShadowToast.getLatestToast());
    assertTrue(ShadowDialog.getLatestDialog() == before);

    DialogUtil.showApiException(activity, new ApiException(999, "timeout"));
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(shows(ShadowToast.getLatestToast().getView(), "(999)"));
    assertTrue(ShadowDialog.getLatestDialog() == before);

    // The dialog must show the body's numeric error field, 42 here, in parentheses, not the HTTP
    // code 500.
    DialogUtil.showApiException(activity, new ApiException(500, "error", null, "{\"error\":42}"));
    shadowOf(Looper.getMainLooper()).idle();
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertFalse(dialog == before);
    assertTrue(dialog.isShowing());
    assertTrue(shows(dialog.getWindow().getDecorView(), "(42)"));
  }
}

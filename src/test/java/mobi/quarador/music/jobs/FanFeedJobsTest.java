/*
 * Seeds a fan post as the signed-in member, opens the single-post screen for it by id through
 * Navigator.openFanFeed, and waits until the screen's views show the post's caption.
 */
package mobi.quarador.music.jobs;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import mobi.quarador.music.standard.util.Navigator;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FanFeedJobsTest extends JobsBase {

  /** FAN-4: a fan post opened by id shows its caption. */
  @Test
  public void openOneFanPost() throws Exception {
    signIn("fan4");
    long id = fanPost("Front row at the show!");
    // The null last argument is passed as it stands; the test needs only the post id.
    Activity post = open(host -> Navigator.openFanFeed(host, id, null));
    View root = post.getWindow().getDecorView();
    waitFor(() -> shows(root, "Front row at the show!"));
  }
}

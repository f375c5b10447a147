/*
 * Runs the real MainActivity under Robolectric against one StubServer that the whole class shares.
 * The server is seeded with app and ad data before any test runs. Its base URLs are passed through
 * system properties, so they are set before any activity is built. The test drives the activity
 * lifecycle by hand and reads the feed-view count from FreqUtil after each return to the feed. The
 * server stops after the last test.
 */
package com.torrobex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import io.swagger.client.feed.model.FeedPost;
import java.io.File;
import java.time.Duration;
import mobi.quarador.music.AppStart;
import mobi.quarador.music.standard.HistoryActivity;
import mobi.quarador.music.standard.MainActivity;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.model.FeedPost2;
import mobi.quarador.music.standard.util.Navigator;
import mobi.quarador.music.standard.util.frequency.FreqUtil;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import stubserver.StubServer;

/** Feed ad jobs that run inside the app cycle, against the stub backend. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AdFeedJobsTest {
  private static StubServer server;

  @BeforeClass
  public static void startServer() throws Exception {
    server = StubServer.start();
    server.seed(new File("stubs/stubserver/seed.json"));
    server.seed(new File("stubs/stubserver/ads-seed.json"));
    // Set after seeding and before any test builds an activity.
    System.setProperty("app.server", server.getBaseUrl());
    System.setProperty("elderix.ad.server", server.ads().baseUrl());
  }

  @AfterClass
  public static void stopServer() {
    server.stop();
  }

  /**
   * AD-24: each return to the feed counts one feed view in the ad pacing prefs; a page opened from
   * the feed does not count, and the credit screen re-arms the count.
   */
  @Test
  public void feedViewsArePacedInPrefs() throws InterruptedException {
    AppStart.noPlayServices();
    ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup()
        .windowFocusChanged(true);
    // Building the feed's rows marks the next return as not counted: let the first page land.
    long end = System.currentTimeMillis() + 20000;
    // Polls for at most 20 s. Each round advances the main looper by 100 ms, and a real 50 ms
    // sleep gives work on other threads time to post its result.
    while (SysApplication.getInstance().feedPostsViewModel.feedPosts.getValue() == null
        || SysApplication.getInstance().feedPostsViewModel.feedPosts.getValue().isEmpty()) {
      assertTrue("feed not loaded", System.currentTimeMillis() < end);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      Thread.sleep(50);
    }
    // Two more seconds of looper time let work queued after the first page settle before the
    // baseline is read.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    int first = FreqUtil.getInstance().getTimes();
    // Only a lower bound is checked for the baseline. Every later check compares against it rather
    // than a fixed number.
    assertTrue(first >= 1);

    FeedPost post = new FeedPost();
    post.setPostId(1L);
    // Opening a post from the feed and coming back must leave the count unchanged.
    Navigator.openStarBoardFeedItem(main.get(), new FeedPost2(post));
    main.pause().resume();
    assertEquals(first, FreqUtil.getInstance().getTimes());

    main.pause();
    // The other screen is started and paused while MainActivity is paused. The next resume counts
    // one more view, so a baseline of 1 becomes 2.
    Robolectric.buildActivity(HistoryActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), HistoryActivity.class)).setup().pause();
    main.resume();
    assertEquals(first + 1, FreqUtil.getInstance().getTimes());
  }
}

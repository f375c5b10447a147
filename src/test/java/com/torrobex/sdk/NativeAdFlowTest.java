/*
 * Drives the feed's native ad end to end under Robolectric. Each test gets a new AdHost, and every
 * step goes through that host's activity, controller and event list; the host is closed after the
 * test. showAd is the shared path: it preloads, loads a NativeAd with the Heard listener, waits
 * for it to be valid, then puts a MediaView and a title in one row and registers the row, so later
 * taps on the title count as clicks. tap sends a down/up pair at the title, and browser waits for
 * the ad browser that a click lays over the activity content. Session tests time pause and resume
 * against the main looper's paused clock.
 */
package com.torrobex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elderix.sdk.ConfigManager;
import com.elderix.sdk.ui.browser.BrowserView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The feed's native ads through the com.torrobex.sdk facades, against the stand-in ad server. */
@RunWith(RobolectricTestRunner.class)
public class NativeAdFlowTest {
  /**
   * Made in boot before each test and closed in stop, so each test starts on its own AdHost.
   */
  private AdHost host;
  /**
   * JUnit makes a new test instance for each method, so this log of callbacks starts empty in
   * every test. Its toString is compared directly, for example " loaded impression" after showAd,
   * and it must end in " clicked" after a tap.
   */
  private final AdHost.Heard heard = new AdHost.Heard();
  /**
   * Set only by showAd, so tap throws a NullPointerException unless showAd ran first.
   */
  private TextView title;

  @Before
  public void boot() throws Exception {
    host = new AdHost();
  }

  @After
  public void stop() {
    host.close();
  }

  /** Loads the ad as NotzzListAdapter does and shows it in a row with a MediaView. */
  private NativeAd showAd() throws Exception {
    // Preloading finishes before the NativeAd is made. The load is then awaited by giving
    // host.until the isValid check.
    host.preloadUntilReady();
    NativeAd ad = new NativeAd(host.activity, AdHost.PLACEMENT);
    ad.setAdListener(heard);
    ad.loadAd(0L);
    host.until("the native ad", ad::isValid);
    // The media view and the title share one row, and the whole row is registered, so a touch on
    // the title falls inside the registered view.
    FrameLayout row = new FrameLayout(host.activity);
    NativeAd.MediaView media = new NativeAd.MediaView(host.activity, new HashMap<String, Object>());
    title = new TextView(host.activity);
    row.addView(media);
    row.addView(title);
    host.activity.setContentView(row);
    media.setNativeAd(ad);
    ad.registerViewForInteraction(row);
    // Runs the layout and attach work posted by setContentView and registration before callers
    // assert on heard.
    shadowOf(Looper.getMainLooper()).idle();
    return ad;
  }

  private void tap() {
    // Both events share the down time t, and the up comes 50 ms later at the same point (5, 5), so
    // the title sees one short tap.
    long t = SystemClock.uptimeMillis();
    title.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
    title.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    // Lets click handling posted to the main looper run before callers check heard or look for the
    // browser.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** AD-1: the first resume opens a session, the last pause closes it after 2 s. */
  @Test
  public void sessionOpensOnResumeAndClosesTwoSecondsAfterTheLastPause() throws Exception {
    // The expected OPEN, CLOSE, OPEN implies the host starts with a session open. This pause and a
    // resume 1.5 s later stay inside the 2 s window, so that session must not close.
    host.controller.pause();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    host.controller.resume();
    host.controller.pause();
    // 2.1 s past the last pause is beyond the 2 s window, so the session closes before the next
    // resume opens a new one.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
    host.controller.resume();
    // lastIndexOf above 0 means an OPEN exists after the first event, i.e. the second session has
    // begun.
    host.until("the next session's OPEN event", () -> host.events().lastIndexOf("OPEN") > 0);
    // Filters a copy down to session events, so other event types in the log can't disturb the
    // order check.
    List<String> sessions = new ArrayList<>(host.events());
    sessions.retainAll(Arrays.asList("OPEN", "CLOSE"));
    assertEquals(Arrays.asList("OPEN", "CLOSE", "OPEN"), sessions);
  }

  /** AD-2, AD-16: a preload fetches the creative files and makes the ad ready. */
  @Test
  public void preloadFetchesTheCreativesAndReadiesTheAd() throws Exception {
    host.preloadUntilReady();
    // File.length is 0 for a missing file, so a length above zero shows each creative was written
    // with content.
    String cache = ConfigManager.getInstance(host.activity).cacheDir;
    assertTrue(new File(cache, "101_image1.png").length() > 0);
    assertTrue(new File(cache, "101_icon1.png").length() > 0);
  }

  /** AD-3: title, body, call to action and icon; the view shown counts an impression. */
  @Test
  public void nativeAdShowsItsAssetsInTheRow() throws Exception {
    NativeAd ad = showAd();
    assertEquals("Tour tickets on sale", ad.getAdTitle());
    assertEquals("Get your seat for the summer tour.", ad.getAdBody());
    assertEquals("Buy now", ad.getAdCallToAction());
    assertNotNull(ad.getAdIcon().getUrl());
    // Exactly these two callbacks in this order: nothing was clicked or failed before the row was
    // shown.
    assertEquals(" loaded impression", heard.toString());
  }

  /** The ad browser the tap opened over the activity, once it is there. */
  private BrowserView browser() throws Exception {
    android.view.ViewGroup content = host.activity.findViewById(android.R.id.content);
    // The browser is expected as the content view's last child, laid over the row that
    // setContentView placed there.
    host.until("the ad browser", () -> content.getChildAt(content.getChildCount() - 1) instanceof BrowserView);
    return (BrowserView) content.getChildAt(content.getChildCount() - 1);
  }

  /** AD-5: a tap on the registered row is a click that shows the landing page in the ad browser. */
  @Test
  public void tapOnTheRowIsAClickThatShowsTheLandingPage() throws Exception {
    showAd();
    tap();
    assertTrue(heard.toString().endsWith(" clicked"));
    // The landing page loads in the browser's WebView. The null next-started activity shows no
    // external activity was launched for it.
    assertEquals("https://tickets.example/summer", shadowOf(browser().webView).getLastLoadedUrl());
    assertNull(shadowOf(host.activity.getApplication()).getNextStartedActivity());
  }

  /** AD-6: the ad browser's Close goes back to the ad, its Done leaves the activity. */
  @Test
  public void adBrowserClosesAndFinishes() throws Exception {
    showAd();
    tap();
    BrowserView page = browser();
    // The bar is the browser's first child. Child 1 is pressed before child 0 (Close), and after
    // Close the browser is detached, which the null parent checks.
    LinearLayout bar = (LinearLayout) page.getChildAt(0);
    bar.getChildAt(1).performClick();
    bar.getChildAt(0).performClick();
    assertNull(page.getParent());
    // A second tap must open a new browser for browser() to find; child 2 of its bar is Done,
    // which finishes the activity.
    tap();
    ((LinearLayout) browser().getChildAt(0)).getChildAt(2).performClick();
    assertTrue(host.activity.isFinishing());
  }

  /** AD-19: the request, impression and click reach the tracking server. */
  @Test
  public void requestImpressionAndClickAreTracked() throws Exception {
    showAd();
    tap();
    // the events wait in the SDK's queue until a batch fills or the next session's OPEN sends them
    host.controller.pause();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
    host.controller.resume();
    host.until("the click event", () -> host.events().contains("CLICK"));
    assertTrue(host.events().containsAll(Arrays.asList("AD_REQUEST", "IMPRESSION")));
  }
}

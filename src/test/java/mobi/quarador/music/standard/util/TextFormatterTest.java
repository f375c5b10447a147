/*
 * Pins TextFormatter's count and age strings with fixed inputs, so no real clock is read.
 */
package mobi.quarador.music.standard.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The counts and ages shown on feed rows and post pages (FEED-1, FEED-3). */
@RunWith(RobolectricTestRunner.class)
public class TextFormatterTest {

  @Test
  public void countsTruncateToOneDecimalOfThousandsAndMillions() {
    assertEquals("999", TextFormatter.formatCount(999));
    // 1999 becomes 1.9K, not 2.0K: the tenths are truncated, not rounded.
    assertEquals("1.9K", TextFormatter.formatCount(1999));
    // 2050 truncates to 2.0, and the trailing .0 is dropped.
    assertEquals("2K", TextFormatter.formatCount(2050));
    // At 10K and above no decimal is kept: 12345 gives 12K, not 12.3K.
    assertEquals("12K", TextFormatter.formatCount(12345));
    assertEquals("2M", TextFormatter.formatCount(2050000));
    assertEquals("1.5M", TextFormatter.formatCount(1500000));
  }

  @Test
  public void ageShowsOnlyTheLargestUnit() {
    // now is 100 days in milliseconds.
    long now = 100L * 24 * 3600 * 1000;
    // A timestamp of 0 gives an empty age.
    assertEquals("", TextFormatter.formatTimeAgo(now, 0));
    assertEquals("1w", TextFormatter.formatTimeAgo(now, now - 9L * 24 * 3600 * 1000));
    // 90 minutes floors to one hour in the styled, upper-case form.
    assertEquals("1 HOUR AGO", TextFormatter.formatTimeAgoStyled(now, now - 90L * 60 * 1000, false));
    // A time in the future gives 0s, never a negative age.
    assertEquals("0s", TextFormatter.formatTimeAgo(now, now + 5000));
  }
}

package mobi.quarador.music.standard.util;

import android.text.TextUtils;

import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文本格式化工具类
 */
public class TextFormatter {

  protected static final String TAG = "ag";

  /**
   * Null or empty input gives "". The input is trimmed, and each backslash-u followed by four hex
   * digits becomes the matching character, so backslash-u-0-0-4-1 followed by b gives "Ab"; other
   * text is copied as is.
   */
  public static String unescapeUnicode(String s) {
    if (TextUtils.isEmpty(s)) {
      return "";
    }
    StringBuffer sb = new StringBuffer();
    Pattern p = Pattern.compile("\\\\u([0-9A-Fa-f]{4})");
    Matcher m = p.matcher(s.trim());
    while (m.find()) {
      try {
        int code = Integer.parseInt(m.group(1), 16);
        // An empty replacement copies the text before the match into sb, so the decoded code point
        // lands in its place.
        m.appendReplacement(sb, "");
        sb.appendCodePoint(code);
      } catch (NumberFormatException e) {
        // 忽略无法解析的转义
      }
    }
    m.appendTail(sb);
    return sb.toString();
  }

  /**
   * 获得某个时间到当前的间隔，格式化为“多久前”
   */
  public static String formatTimeAgo(long now, long timestamp) {
    return formatTimeAgoStyled(now, timestamp, true);
  }

  /**
   * 获得某个时间到当前的间隔，格式化为“多久前”
   */
  public static String formatTimeAgoStyled(long now, long timestamp, boolean shortForm) {
    // A timestamp of 0 means no time, so the result is empty; a timestamp in the future counts as
    // no time elapsed and gives "0s" or "0 SECOND AGO".
    if (timestamp == 0) {
      return "";
    }
    long diffInMillies = now - timestamp;
    if (diffInMillies < 0) {
      diffInMillies = 0;
    }
    // Each step returns the largest nonzero unit. For 90 minutes the weeks and days are 0,
    // hours%24 is 1, so the result is "1h" or "1 HOUR AGO". The modulo steps apply only after the
    // larger units were zero.
    long diff1 = TimeUnit.MILLISECONDS.toDays(diffInMillies) / 7;
    if (diff1 > 0) {
      return diff1 + (shortForm ? "w" : diff1 > 1 ? " WEEKS AGO" : " WEEK AGO");
    } else {
      diff1 = TimeUnit.MILLISECONDS.toDays(diffInMillies) % 7;
    }
    if (diff1 > 0) {
      return diff1 + (shortForm ? "d" : diff1 > 1 ? " DAYS AGO" : " DAY AGO");
    } else {
      diff1 = TimeUnit.MILLISECONDS.toHours(diffInMillies) % 24;
    }
    if (diff1 > 0) {
      return diff1 + (shortForm ? "h" : diff1 > 1 ? " HOURS AGO" : " HOUR AGO");
    } else {
      diff1 = TimeUnit.MILLISECONDS.toMinutes(diffInMillies) % 60;
    }
    if (diff1 > 0) {
      return diff1 + (shortForm ? "m" : diff1 > 1 ? " MINUTES AGO" : " MINUTE AGO");
    } else {
      diff1 = TimeUnit.MILLISECONDS.toSeconds(diffInMillies) % 60;
    }
    return diff1 + (shortForm ? "s" : diff1 > 1 ? " SECONDS AGO" : " SECOND AGO");
  }

  /**
   * 格式化数量
   */
  public static String formatCount(int count) {
    String ret;
    if (count < 1000) {
      ret = String.valueOf(count);
    } else if (count < 10000) {
      int lead = (int) (count / 1000);
      int tail = (int) ((count % 1000) / 100);
      ret = tail > 0 ? String.valueOf(lead + "." + tail + "K") : String.valueOf(lead + "K");
    } else if (count < 1000000) {
      int lead = (int) (count / 1000);
      ret = String.valueOf(lead + "K");
    } else if (count < 10000000) {
      int lead = (int) (count / 1000000);
      int tail = (int) ((count % 1000000) / 100000);
      ret = tail > 0 ? String.valueOf(lead + "." + tail + "M") : String.valueOf(lead + "M");
    } else {
      int lead = (int) (count / 1000000);
      ret = String.valueOf(lead + "M");
    }
    return ret;
  }

}

/*
 * Finds newline positions in a string and counts line-separator characters in a character
 * sequence.
 */
package mobi.quarador.music.standard.util;

/**
 * 分行工具类
 */
public final class LineUtils {

  public static int findEighthNewline(String toSearch) {
    return findNthNewline(toSearch, 7);
  }

  /**
   * n is zero-based: n=0 finds the first newline and n=7 the eighth. For "a\nb\nc" with n=1, the
   * search from 0 finds index 1, the search from 2 finds 3, and 3 is returned. If there are fewer
   * than n+1 newlines, -1 is returned.
   */
  public static int findNthNewline(String toSearch, int n) {
    int last = -1;
    for (int i = 0; i < n + 1; i++) {
      last = last + 1;
      last = toSearch.indexOf("\n", last);
      if (last < 0) {
        break;
      }
    }
    return last;
  }

  /**
   * Compares each single character with the system line.separator property and counts the matches.
   */
  public static int countLineSeparators(CharSequence inString) {
    int n = 0, idx = 0;
    while (idx < inString.length()) {
      if (inString.subSequence(idx, idx + 1).toString().equals(
          System.getProperty("line.separator"))) {
        n += 1;
      }
      idx += 1;
    }
    return n;
  }
}

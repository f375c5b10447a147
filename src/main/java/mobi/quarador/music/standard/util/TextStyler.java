/*
 * Parses numbers leniently and builds styled SpannableStringBuilder text for messages whose ${key}
 * placeholders are filled from a macro map. buildMacroText puts the bold, coloured title first,
 * then splits the message into literal pieces and macro pieces and styles each piece with
 * createStyledText. A USER macro that points at the logged-in user shows the stored nickname in
 * place of the given value. toCsvParams converts a list into the API client's comma-separated
 * parameter type.
 */
package mobi.quarador.music.standard.util;

import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import quarador.android.a878.R;

import io.swagger.client.CollectionFormats;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mobi.quarador.music.standard.application.SysApplication;

public final class TextStyler {

  /**
   * Accepts anything Double.parseDouble accepts, such as "12.5" and "1e3"; null or empty gives
   * false.
   */
  public static boolean isNumeric(String str) {
    if (TextUtils.isEmpty(str)) {
      return false;
    }
    try {
      Double.parseDouble(str);
      return true;
    } catch (NumberFormatException e) {
      return false;
    }
  }

  /**
   * 安全解析 String 为 Long
   */
  public static long parseLongSafe(String str) {
    if (TextUtils.isEmpty(str)) {
      return 0;
    }
    try {
      return Double.valueOf(str).longValue();
    } catch (Exception e) {
      return 0;
    }
  }

  /**
   * Returns null for empty text. Spans cover the whole string, and the colour is applied only when
   * the resource id is above 0.
   */
  private static SpannableString createStyledText(String text, boolean bold, int colorResId) {
    if (TextUtils.isEmpty(text)) {
      return null;
    }
    SpannableString spannableString = new SpannableString(text);
    if (bold) {
      spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), 0);
    }
    if (colorResId > 0) {
      spannableString.setSpan(
          new ForegroundColorSpan(ContextCompat.getColor(SysApplication.getInstance(), colorResId)),
          0, text.length(), 0);
    }
    return spannableString;
  }

  /**
   * 构建含有 [宏定义文本] 的文本
   *
   * @param title 主题（可空）
   * @param msg 正文
   * @param macroData 宏定义数据
   * @return SpannableStringBuilder 实例
   */
  public static SpannableStringBuilder buildMacroText(String title, String msg,
      Map<String, Object> macroData) {
    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
    if (!TextUtils.isEmpty(title)) {
      SpannableString spannableString =
          createStyledText(title, true, R.color.main_color);
      if (spannableString != null) {
        // The title and the message are separated by one space.
        spannableStringBuilder.append(spannableString).append(" ");
      }
    }
    if (TextUtils.isEmpty(msg)) {
      return spannableStringBuilder;
    }
    if (macroData == null) {
      spannableStringBuilder.append(
          createStyledText(msg, false, R.color.secondary_color));
      return spannableStringBuilder;
    }
    // regMacro collects one ${key} pattern per key, joined by |. When macroData is empty it stays
    // "", which only an empty piece could match, and empty pieces are skipped, so the whole
    // message is then shown as plain text.
    String regMacro = "";
    String originalMsg = new String(msg);
    for (String key : macroData.keySet()) {
      // 替换宏定义为：<parseMacroX>${key}<parseMacroX>
      String stMacro = "\\$\\{" + key + "\\}";
      // Each ${key} occurrence is wrapped in markers, so "Hi ${u}!" becomes "Hi
      // <parseMacroX>${u}<parseMacroX>!" and splits into "Hi ", "${u}" and "!".
      originalMsg = originalMsg.replaceAll(stMacro, "<parseMacroX>" + stMacro + "<parseMacroX>");
      // 构建匹配的正则表达式
      if (regMacro.isEmpty()) {
        regMacro = stMacro;
      } else {
        regMacro = regMacro + "|" + stMacro;
      }
    }
    String[] splitMsg = originalMsg.split("<parseMacroX>"); // 分割处理
    for (String stMsg : splitMsg) {
      if (stMsg.isEmpty()) {
        continue;
      }
      if (stMsg.matches(regMacro)) {
        // 宏的处理逻辑
        String key = stMsg.replaceAll("\\$\\{", "").replaceAll("\\}", "");
        // Each macro value must be a map with type and value entries; the key is recovered by
        // stripping the ${ and } from the piece.
        Map<String, Object> macro = (Map<String, Object>) macroData.get(key);
        String type = String.valueOf(macro.get("type"));
        String value = String.valueOf(macro.get("value"));
        switch (type) {
          case "USER":
            long userId = TextStyler.parseLongSafe(String.valueOf(macro.get("userId")));
            // Only a positive userId equal to the current user's id swaps in the nickname; the
            // missing break lets the USER case fall through to the shared append.
            if (userId > 0 && userId == SysApplication.userId) {
              value = SysApplication.getInstance().getMyNickName();
            }
            // 继续追加文本
          default:
            spannableStringBuilder.append(
                createStyledText(value, false, R.color.secondary_color));
            break;
        }
      } else {
        spannableStringBuilder.append(createStyledText(stMsg, false,
            R.color.secondary_color));
      }
    }
    return spannableStringBuilder;
  }

  /**
   * 转换原生 List 为 CSVParams 对象
   *
   * @param values 值列表
   * @return CSVParams 实例
   */
  public static <T> CollectionFormats.CSVParams toCsvParams(List<T> values) {
    // Each element is turned into text with String.valueOf, so a null element becomes "null".
    List<String> list = new ArrayList<>(values.size());
    for (T value : values) {
      list.add(String.valueOf(value));
    }
    return new CollectionFormats.CSVParams(list);
  }
}

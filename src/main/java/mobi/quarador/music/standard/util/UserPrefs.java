/*
 * Reads and writes single user settings in the app's default SharedPreferences, one key per getter
 * and setter. Every setter uses commit, so the write finishes before it returns. A getter for a
 * key that was never written returns its fixed default.
 */
package mobi.quarador.music.standard.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 用户设置
 *
 */
public final class UserPrefs {
  /**
   * Stores the gender under key "gender"; getGender returns "UNKNOWN" until then.
   */
  public static void setGender(Context context, String str) {
    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("gender", str)
        .commit();

  }

  public static String getGender(Context context) {
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    return sharedPreferences.getString("gender", "UNKNOWN");
  }

  /**
   * Stores the age text under key "ageStr"; getAgeStr likewise defaults to "UNKNOWN".
   */
  public static void setAgeStr(Context context, String str) {
    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("ageStr", str)
        .commit();

  }

  public static String getAgeStr(Context context) {
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    return sharedPreferences.getString("ageStr", "UNKNOWN");
  }

  /**
   * authSrc and admin are written here but never read by these methods.
   */
  public static void setAuthSrc(Context context, String value) {
    PreferenceManager.getDefaultSharedPreferences(context).edit()
        .putString("authSrc", value).commit();
  }

  public static void setAdmin(Context context, boolean value) {
    PreferenceManager.getDefaultSharedPreferences(context).edit()
        .putBoolean("admin", value).commit();
  }

  /**
   * Defaults to true while "firstTimeAskPermission" has not been written; none of these methods
   * writes it.
   */
  public static boolean isFirstTimeAskPermission(Context context) {
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    return sharedPreferences.getBoolean("firstTimeAskPermission", true);
  }

  /**
   * Stores how many times the camera toast was shown; getCameraToastCount defaults to 0.
   */
  public static void setCameraToastCount(Context context, int tag) {
    PreferenceManager.getDefaultSharedPreferences(context).edit()
        .putInt("cameraToastCount", tag).commit();
  }

  public static int getCameraToastCount(Context context) {
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    return sharedPreferences.getInt("cameraToastCount", 0);
  }

  /**
   * tapHere defaults to false until set.
   */
  public static void setTapHere(Context context, boolean tag) {
    PreferenceManager.getDefaultSharedPreferences(context).edit()
        .putBoolean("tapHere", tag).commit();
  }

  public static boolean isTapHere(Context context) {
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    return sharedPreferences.getBoolean("tapHere", false);
  }


}

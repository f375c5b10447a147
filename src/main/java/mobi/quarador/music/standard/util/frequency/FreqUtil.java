/*
 * Counts views per day for ad frequency. checkAndIncrement first resets the count when the stored
 * date is empty or earlier than today, then adds one. The count lives both in slot 0 of
 * browseTimes and in the "ADS_FROM_TIME" preference. getTimes and setTimes take the larger of the
 * two and write it back to both. The singleton reads default shared preferences through
 * SysApplication when the class loads, so the application instance must exist before first use.
 */
package mobi.quarador.music.standard.util.frequency;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import mobi.quarador.music.standard.application.SysApplication;

/**
 * Advertisement displaying frequency controller.
 */
public final class FreqUtil {

    private final static FreqUtil instance = new FreqUtil();
    private static SharedPreferences preferences;
    private final SimpleDateFormat dateFormat;
    /**
     * isLate is true when the stored date is before today; dateChecked turns false on a reset, and
     * nothing in this class sets it back.
     */
    public static boolean isLate = false;
    public static boolean dateChecked = true;
    /**
     * Browse counts, keyed by slot.
     */
    public SparseIntArray browseTimes;

    public static FreqUtil getInstance() {
        return instance;
    }

    private FreqUtil() {
        preferences = PreferenceManager.getDefaultSharedPreferences(SysApplication.getInstance().getApplicationContext());
        dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        browseTimes = new SparseIntArray();
        // Slot 1 is set to zero here and is not read anywhere in this class.
        browseTimes.put(0, 0);
        browseTimes.put(1, 0);
    }

    /**
     * Returns the larger of slot 0 and the stored value and brings the smaller side up to it.
     * Memory 3 with stored 5 returns 5 and sets memory to 5; memory 6 with stored 5 returns 6 and
     * stores 6. If browseTimes is null, it returns 0.
     */
    public final int getTimes() {
        int times = 0;
        if (browseTimes != null) {
            times = preferences.getInt("ADS_FROM_TIME", 0);
            if (browseTimes.get(0) <= times) {
                browseTimes.put(0, times);
                new StringBuilder("get --- defaultSharedPreferences.getInt(ADS_FROM_TIME, 0) --- times = ").append(preferences.getInt("ADS_FROM_TIME", 0));
            } else {
                times = browseTimes.get(0);
                preferences.edit().putInt("ADS_FROM_TIME", times).commit();
                new StringBuilder("get --- browseTimes.get(0) --- times = ").append(browseTimes.get(0));
            }
        }

        return times;
    }

    private void setTimes() {
        try {
            // Get times
            int times = 1;
            // When both values are zero the count starts at 1; otherwise it is one more than the
            // larger, so memory 2 with stored 4 gives 5.
            if (browseTimes.get(0) != 0 || preferences.getInt("ADS_FROM_TIME", 0) != 0) {
                times = 1 + (preferences.getInt("ADS_FROM_TIME", 0) <= browseTimes.get(0)
                        ? browseTimes.get(0) : preferences.getInt("ADS_FROM_TIME", 0));
            } else {
                // The writes just below repeat these, so this branch ends with the same result as
                // the other.
                browseTimes.put(0, times);
                preferences.edit().putInt("ADS_FROM_TIME", times).commit();
            }

            browseTimes.put(0, times);
            preferences.edit().putInt("ADS_FROM_TIME", times).commit();
        } catch (Exception e) {
            Log.e("FreqUtil", "setTimes Exception " + e);
        }

    }

    /**
     * Dates are stored as yyyyMMdd strings, and compareToDay returns 1 when today is after the
     * stored day.
     */
    private void checkDate2() {
        // Check if it is a different day since last log
        try {
            String nowDateStr = dateFormat.format(new Date());
            String logDateStr = preferences.getString("VIEW_FEED_DATE", "");
            // Date.compareTo returns -1, 0 or 1, so a clock set back gives -1 and no reset.
            isLate = compareToDay(logDateStr, nowDateStr) == 1;

            new StringBuilder("checkDate() isLate = ").append(isLate);

            // Resets on first run, when no date is stored, or on a new day; the new date is saved
            // before the count is cleared.
            if ("".equals(logDateStr) || isLate) {
                dateChecked = false;
                preferences.edit().putString("VIEW_FEED_DATE", nowDateStr).commit();
                preferences.edit().putInt("ADS_FROM_TIME", 0).commit();
                browseTimes.put(0, 0);

                new StringBuilder("checkDate() defaultSharedPreferences.getString(ADS_FROM_TIME, 0) = ")
                        .append(preferences.getInt("ADS_FROM_TIME", 0));
            }
        } catch (Exception e) {
            new StringBuilder("checkDate Exception e = ").append(e);
        }
    }

    /**
     * Returns 0 when either string is empty or cannot be parsed, so on its own this method then
     * reports no change of day.
     */
    private int compareToDay(String oldStr, String newStr) {
        // Compare two date input
        int result = 0;
        try {
            if (!TextUtils.isEmpty(oldStr) && !TextUtils.isEmpty(newStr)) {
                java.util.Date oldDate = dateFormat.parse(oldStr);
                java.util.Date newDate = dateFormat.parse(newStr);
                result = newDate.compareTo(oldDate);
            }
        } catch (ParseException e) {
            e.printStackTrace();
            new StringBuilder("compareToDay ParseException e = ").append(e);
        }

        return result;
    }

    /**
     * The date check must run first, so the first view of a new day counts as 1 and not as one
     * more than yesterday's total.
     */
    public final void checkAndIncrement() {
        checkDate2();
        setTimes();
    }
}

package com.elderix.sdk.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * When and where an ad may run: {start_time, end_time, expire_time, use_device_time, gmt_offset,
 * open_hours: [[hours of Sunday...], ... 7 days], allowed_regions[], blocked_regions[]}. Without
 * open_hours every hour is open.
 */
public class TimeSchedule {
    public long startTime = 0L;
    public long endTime = Long.MAX_VALUE;
    public long expireTime = -1L;
    public boolean useDeviceTime = false;
    public float gmtOffset = 0f;
    public Set<Integer> allowedPlacements = new HashSet<Integer>();
    public Set<Integer> blockedPlacements = new HashSet<Integer>();
    private boolean[][] openHours = null;

    public static TimeSchedule fromJson(JSONObject json) {
        TimeSchedule s = new TimeSchedule();
        s.startTime = json.optLong("start_time", 0L);
        s.endTime = json.optLong("end_time", Long.MAX_VALUE);
        s.expireTime = json.optLong("expire_time", -1L);
        s.useDeviceTime = json.optBoolean("use_device_time", false);
        s.gmtOffset = (float) json.optDouble("gmt_offset", 0d);
        readInts(json.optJSONArray("allowed_regions"), s.allowedPlacements);
        readInts(json.optJSONArray("blocked_regions"), s.blockedPlacements);
        JSONArray days = json.optJSONArray("open_hours");
        if (days != null) {
            s.openHours = new boolean[7][24];
            for (int d = 0; d < 7 && d < days.length(); d++) {
                JSONArray hours = days.optJSONArray(d);
                for (int h = 0; hours != null && h < hours.length(); h++) {
                    int hour = hours.optInt(h, -1);
                    if (hour >= 0 && hour < 24) {
                        s.openHours[d][hour] = true;
                    }
                }
            }
        }
        return s;
    }

    private static void readInts(JSONArray array, Set<Integer> into) {
        for (int i = 0; array != null && i < array.length(); i++) {
            into.add(array.optInt(i));
        }
    }

    /** Day 0 is Sunday. */
    public boolean isOpenAt(int dayOfWeek, int hourOfDay) {
        if (openHours == null) {
            return true;
        }
        if (dayOfWeek < 0 || dayOfWeek > 6 || hourOfDay < 0 || hourOfDay > 23) {
            return false;
        }
        return openHours[dayOfWeek][hourOfDay];
    }
}

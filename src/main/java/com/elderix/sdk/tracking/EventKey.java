package com.elderix.sdk.tracking;

import java.util.Locale;

/** Keys of a tracking event's payload; the JSON key is the lower-case name. */
public enum EventKey {
    PLACEMENT,
    PLACE,
    TOKEN,
    RESULT,
    APP_REQ_TOKEN,
    APP_SESSION,
    SEQ_NO,
    SERIAL_NO,
    ELAPSED_TIME,
    AD_BREAKS,
    AD_BREAK_TYPE,
    AD_BREAK_VALUE,
    CUE_POINT_TIME,
    CODE,
    CONTENT_TOTAL_DURATION,
    DURATION,
    POSITION,
    AUDIENCE_TAGS,
    TARGETING,
    TOTAL_FILE_SIZE,
    DOWNLOADED_SIZE,
    DATA_USAGE,
    TRY_COUNT,
    FILE_NAME,
    URL_PATH,
    REUSE,
    IMPRESSIONS,
    CAMPAIGN_ID,
    AD_ID,
    UNIT_ID,
    PROVIDER_ID,
    VERSION,
    CREATIVE_FORMAT,
    AD_LIST_REF,
    DEVICE_LEVEL,
    NO_RETARGETING,
    BATTERY_STATUS,
    BATTERY_LEVEL,
    REMAINING_SPACE,
    COUNT,
    REQUESTS,
    ERROR_CODE,
    ERROR_REASON,
    ERROR_MESSAGE,
    ERROR_STACK;

    public static String nameOf(EventKey key) {
        return key.name().toLowerCase(Locale.US);
    }
}

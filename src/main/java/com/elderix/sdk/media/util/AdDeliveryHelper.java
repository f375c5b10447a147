package com.elderix.sdk.media.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;

import com.elderix.sdk.SdkConfig;
import com.elderix.sdk.cache.delivery.CounterEntry;
import com.elderix.sdk.tracking.ConnectionUtil;
import com.elderix.sdk.AdValidator;
import com.elderix.sdk.BitmapUtil;
import com.elderix.sdk.ConfigManager;
import com.elderix.sdk.util.FileUtil;
import com.elderix.sdk.Logger;
import com.elderix.sdk.StringUtil;
import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.Ad2.AdFormat;
import com.elderix.sdk.model.AdState;
import com.elderix.sdk.model.AdUnitModel;
import com.elderix.sdk.model.TimeSchedule;
import com.elderix.sdk.model.Ad2.AdFormat.TagGroup;
import com.elderix.sdk.model.asset.AdParamType;
import com.elderix.sdk.model.asset.Asset.AllowType;
import com.elderix.sdk.model.asset.Asset;
import com.elderix.sdk.model.asset.AssetMap;
import com.elderix.sdk.model.asset.AdParams;
import com.elderix.sdk.model.asset.ImageAsset;
import com.elderix.sdk.model.asset.VideoAsset;
import com.elderix.sdk.model.asset.VpaidAsset;
import com.elderix.sdk.model.creative.AdCreativeType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Ad delivery utility — all static methods.
 */
public final class AdDeliveryHelper {

    /** VPAID framework file names already handed to the main thread. */
    private static Set<String> pendingVpaidFiles = new HashSet<String>();

    // -------------------------------------------------------------------------
    // Private helpers
    // -------------------------------------------------------------------------

    /**
     * Returns true when the ad has reached its frequency cap (impressions >= cap).
     * If the ad is inactive, no cap applies and this returns false.
     */
    private static boolean isFrequencyCapped(final Ad2 ad) {
        // An inactive ad maps to -1, meaning no cap applies. A unit cap of -1 on an active ad also
        // means no cap.
        int capLimit = (ad.active)
                ? ad.unitModel.frequencyCap
                : -1;
        if (capLimit != -1) {
            return ad.getImpressionCount() >= capLimit;
        }
        return false;
    }

    /**
     * Returns true when the ad still has plays remaining.
     * A remaining value of -1 means unlimited.
     */
    private static boolean hasPlaysLeft(final Ad2 ad) {
        int remaining = ad.getRemainingPlays();
        // 0 means the plays are used up. Any negative value other than -1 is treated the same way.
        return remaining == -1 || remaining > 0;
    }

    /**
     * Returns true when
     * {@code (plays + 1) / (impressions + 1)} is below the pacing quota.
     */
    private static boolean isOverPacing(final Ad2 ad) {
        int plays = ad.playCount;
        double quota = ad.unitModel.pacingQuota;
        // The +1 on both sides avoids dividing by zero before the first impression. For example, 2
        // plays and 9 impressions give 3 / 10 = 0.3, which is true against a quota of 0.5.
        return (plays + 1) / (double) (ad.getImpressionCount() + 1) < quota;
    }

    /**
     * Returns true when any of the trigger ids has a trigger state whose last time lies
     * within its window and whose count has reached its threshold.
     *
     * @param unitModel     the ad's unit model
     * @param currentTime   current time in milliseconds
     * @param triggerStates map of triggerId -> (groupIndex -> CounterEntry)
     */
    public static boolean isTriggerMet(
            final AdUnitModel unitModel,
            final long currentTime,
            final TriggerRegistry triggerStates) {

        if (unitModel == null) {
            return false;
        }

        for (String triggerId : unitModel.getTriggerIds()) {
            // A trigger id with no state map counts as not matched.
            Map<Integer, CounterEntry> triggerStateMap = triggerStates.get(triggerId);
            boolean matched = false;
            if (triggerStateMap != null) {
                for (Map.Entry<Integer, CounterEntry> tsEntry : triggerStateMap.entrySet()) {
                    CounterEntry tState = tsEntry.getValue();
                    // Math.abs lets a startTime slightly ahead of currentTime count too. The window
                    // bound is strict, and one matching group in any trigger id is enough.
                    if (Math.abs(currentTime - tState.startTime) < tState.resetInterval
                            && tState.count >= tState.maxCount) {
                        matched = true;
                        break;
                    }
                }
            }
            if (matched) {
                return true;
            }
        }
        return false;
    }

    // -------------------------------------------------------------------------
    // Public static utilities
    // -------------------------------------------------------------------------

    /**
     * Returns true if the ad should be skipped (i.e. not eligible for playback).
     *
     * @param ad                     the ad
     * @param currentTime            current time in milliseconds
     * @param interruptDelay         minimum ms between ads
     * @param placementId            placement code
     * @param checkInterruptDelay    whether to enforce interrupt delay
     * @param nTriggerStateMap       nTrigger states
     * @param connectionType         connection type
     */
    public static boolean shouldSkipAd(
            final Ad2 ad,
            final long currentTime,
            final long interruptDelay,
            final int placementId,
            final boolean checkInterruptDelay,
            final TriggerRegistry nTriggerStateMap,
            final int connectionType) {

        // Each check that returns true means "skip". Unlike isReadyToShow, this method does not
        // require READY state. It adds expiry, the interrupt delay and the trigger check.
        if (!ad.isAvailable()) {
            return true;
        }
        if (ad.isBlocked()) {
            return true;
        }
        // An expireTime of -1 means the ad never expires. A currentTime equal to expireTime is not
        // yet expired.
        boolean timePassed = ad.schedule != null
                && ad.schedule.expireTime != -1L
                && currentTime > ad.schedule.expireTime;
        if (timePassed) {
            return true;
        }
        if (checkInterruptDelay) {
            long delta = currentTime - ad.getLastShownTime();
            // The delay bound is strict, so an ad shown exactly interruptDelay ms ago is no longer
            // skipped.
            if (delta < interruptDelay) {
                return true;
            }
        }
        if (isFrequencyCapped(ad)) {
            return true;
        }
        if (!hasPlaysLeft(ad)) {
            return true;
        }
        if (isOverPacing(ad)) {
            return true;
        }
        if (isTriggerMet(ad.unitModel, currentTime, nTriggerStateMap)) {
            return true;
        }
        // This also skips an inactive ad, or one with a null schedule, because isPlacementAllowed
        // returns false for both.
        if (!isPlacementAllowed(ad, placementId)) {
            return true;
        }
        if (!isCodeAllowed(connectionType, ad.getCreativeType())) {
            return true;
        }
        return false;
    }

    /**
     * Checks whether the given connection type value is valid for the ad's creative type.
     * If the creative type is VPAID, the connection type must be one of the supported ones.
     *
     * @param connectionType the connection type to check
     * @param creativeType the ad's creative type
     * @return true if the connection type is valid for the creative type
     */
    private static boolean isCodeAllowed(final int connectionType, AdCreativeType creativeType) {
        // Only VPAID creatives depend on the connection type. All other creative types pass.
        if (AdCreativeType.isVpaid(creativeType)) {
            return ConnectionUtil.isConnected(connectionType);
        }
        return true;
    }

    /**
     * Variant of {@link #shouldSkipAd} with the interrupt-delay check enabled.
     *
     * @param ad           the ad
     * @param currentTime  current time in milliseconds
     * @param interruptDelay  minimum ms between ads
     * @param placementId  placement code
     * @param nTriggerStateMap  nTrigger states
     * @param connectionType     connection type
     */
    public static boolean shouldSkipAdStrict(
            final Ad2 ad,
            final long currentTime,
            final long interruptDelay,
            final int placementId,
            final TriggerRegistry nTriggerStateMap,
            final int connectionType) {

        return shouldSkipAd(ad, currentTime, interruptDelay, placementId, true, nTriggerStateMap, connectionType);
    }


    /**
     * Returns true if the ad is active and currently within its scheduled time window.
     *
     * @param ad          the ad
     * @param currentTime current time in milliseconds
     */
    public static boolean isInSchedule(final Ad2 ad, final long currentTime) {
        if (!isActive(ad)) {
            return false;
        }
        return isWithinTimeWindow(ad.schedule, currentTime);
    }

    /**
     * Returns true if the given time window entry is active at the current time.
     *
     * @param timeLabel   the time window entry
     * @param currentTime current time in milliseconds
     */
    public static boolean isWithinTimeWindow(final TimeSchedule timeLabel, final long currentTime) {
        if (timeLabel == null) {
            return false;
        }

        int dayOfWeek;
        float hourOfDay;

        if (!timeLabel.useDeviceTime) {
            // GMT time shifted by the schedule's hour offset
            float offsetHours = timeLabel.gmtOffset;
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            cal.setTimeInMillis(currentTime);
            // DAY_OF_WEEK is 1 for Sunday through 7 for Saturday, whatever the locale's first day
            // of the week. Subtracting 1 gives 0 for Sunday through 6 for Saturday, which matches
            // Date.getDay() in the device-time branch.
            int dow = cal.get(Calendar.DAY_OF_WEEK) - 1;
            float hrs = cal.get(Calendar.HOUR_OF_DAY)
                    + cal.get(Calendar.MINUTE) / 60.0F;
            // gmtOffset is a float, so half-hour offsets such as 5.5 work. For example, Monday
            // 02:15 GMT with an offset of -5 gives 2.25 - 5 = -2.75. That wraps to 21.25 and moves
            // the day back from 1 (Monday) to 0 (Sunday).
            hrs += offsetHours;
            if (hrs < 0.0f) {
                hrs += 24.0f;
                dow--;
            } else if (hrs >= 24.0f) {
                hrs -= 24.0f;
                dow++;
            }
            // A single wrap of 7 is enough because the hour shift above moves the day by at most
            // one.
            if (dow < 0) {
                dow += 7;
            } else if (dow > 6) {
                dow -= 7;
            }
            dayOfWeek = dow;
            hourOfDay = hrs;
        } else {
            Date date = new Date(currentTime);
            hourOfDay = date.getHours();
            dayOfWeek = date.getDay();
        }

        // The fractional hour is truncated, so 21.75 is checked as hour 21.
        if (!timeLabel.isOpenAt(dayOfWeek, (int) hourOfDay)) {
            return false;
        }
        // startTime is inclusive and endTime is exclusive. The schedule must pass both the
        // weekday/hour check and this absolute range.
        return timeLabel.startTime <= currentTime && timeLabel.endTime > currentTime;
    }

    /**
     * Returns true if the given placement is allowed by the ad's placement whitelist/blacklist.
     *
     * @param ad          the ad
     * @param placementId placement code
     */
    public static boolean isPlacementAllowed(final Ad2 ad, final int placementId) {
        if (!isActive(ad)) {
            return false;
        }
        return matchesRegion(ad.schedule, placementId);
    }

    /**
     * Returns true if placementId matches the whitelist → blacklist → null-pass-through logic.
     *
     * @param timeLabel   the time window entry whose placement lists govern the filter
     * @param placementId placement code
     */
    public static boolean matchesRegion(final TimeSchedule timeLabel, final int placementId) {
        if (timeLabel == null) {
            return false;
        }

        Set<Integer> whitelist = timeLabel.allowedPlacements;
        Set<Integer> blacklist = timeLabel.blockedPlacements;

        // A non-null whitelist decides alone, and the blacklist is then ignored. An empty
        // whitelist blocks every placement.
        if (whitelist != null) {
            return whitelist.contains(placementId);
        }
        if (blacklist != null) {
            return !blacklist.contains(placementId);
        }
        // With neither list set, every placement passes.
        return true;
    }

    /**
     * Returns true if the ad satisfies at least one TagGroup restriction.
     *
     * The ad matches if ANY group of the format is a subset of
     * {@code contentTags} (i.e. every tag in that group is present in the set).
     * If the format is null or has no groups, the ad always passes.
     *
     * @param itemFormat  the ad format restriction (may be null)
     * @param contentTags the tags of the current content
     */
    public static boolean matchesAnyTagGroup(final AdFormat itemFormat, final Set<String> contentTags) {
        // With groups present, contentTags must be non-null. An empty group matches any content,
        // because none of its tags can be missing.
        if (itemFormat == null || itemFormat.groups.length == 0) {
            return true;
        }

        TagGroup[] groups = itemFormat.groups;
        for (TagGroup group : groups) {
            boolean groupMatches = true;
            for (String tag : group) {
                if (!contentTags.contains(tag)) {
                    groupMatches = false;
                    break;
                }
            }
            if (groupMatches) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a tag-list string.
     *
     * Only tags that appear in at least one group of the ad's format are included.
     * If matchedTags is empty or the format has no groups, returns null.
     *
     * @param ad          the ad
     * @param matchedTags matched tags from the host content
     * @return formatted string like "[tag1,tag2]" or null
     */
    public static String buildTagList(final Ad2 ad, final Set<String> matchedTags) {
        AdFormat itemFormat = ad.format;
        // ad.format must be non-null here. If no matched tag appears in any group, the result is
        // "[]" rather than null.
        if (itemFormat.groups.length == 0 || matchedTags.size() <= 0) {
            return null;
        }

        TagGroup[] groups = itemFormat.groups;
        StringBuilder sb = new StringBuilder("[");

        // Tags keep the iteration order of matchedTags, and each tag is added at most once. For
        // example, matchedTags {a, b} with only "a" in some group gives "[a]".
        for (String tag : matchedTags) {
            for (TagGroup group : groups) {
                if (group.indexOf(tag) != -1) {
                    sb.append(tag).append(",");
                    break;
                }
            }
        }

        if (sb.length() > 1) {
            sb.setLength(sb.length() - 1);  // trim trailing comma
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * Returns true only when the ad is active, READY, not blocked, not capped, has plays left,
     * is not over pacing, and the placement and connection type are allowed.
     *
     * @param ad                the ad
     * @param placementId       placement code
     * @param connectionType    connection type
     */
    public static boolean isReadyToShow(
            final Ad2 ad,
            final int placementId,
            final int connectionType) {

        // Unlike shouldSkipAd, this method does not check expiry, the interrupt delay or the
        // triggers. It does require READY state.
        if (!isActive(ad)) {
            return false;
        }
        if (ad.getState() != AdState.READY) {
            return false;
        }
        if (ad.isBlocked()) {
            return false;
        }
        if (isFrequencyCapped(ad)) {
            return false;
        }
        if (!hasPlaysLeft(ad)) {
            return false;
        }
        if (isOverPacing(ad)) {
            return false;
        }
        if (!isPlacementAllowed(ad, placementId)) {
            return false;
        }
        if (!isCodeAllowed(connectionType, ad.getCreativeType())) {
            return false;
        }
        return true;
    }

    /**
     * Returns true if the assets contain a VIDEO but no usable cover image.
     *
     * A cover is considered missing when the assets contain a VIDEO and:
     * - no COVER param, OR
     * - a COVER param whose file does not exist in the cache directory.
     *
     * @param context   android context used to resolve the cache directory
     * @param assets    assets params map
     */
    public static boolean isCoverMissing(Context context, AssetMap assets) {
        if (assets == null || !assets.has(AdParamType.VIDEO)) {
            return false;
        }
        if (!assets.has(AdParamType.COVER)) {
            Logger.debug("video no cover ");
            return true;
        }
        ImageAsset coverParam = (ImageAsset) assets.find(AdParamType.COVER);
        // A blank COVER asset counts as present, so it does not trigger extraction.
        if (!coverParam.isBlank()) {
            String cacheRoot = ConfigManager.getInstance(context).cacheDir;
            // The path is plain string concatenation, so cacheDir must end with a separator.
            File coverFile = new File(cacheRoot + coverParam.fileName);
            Logger.debug("video has cover " + cacheRoot + coverParam.fileName);
            if (!coverFile.exists()) {
                Logger.debug("video has cover but no file");
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the cover filename for a given cover type.
     *
     * Pattern: {@code {last5AdId}_{hashPrefix}{coverp|cover}.{extension}}
     *
     * hashPrefix = first 2 ("coverp") or 3 ("cover") chars of the hashed IMAGE1 URL
     *
     * @param ad         the ad
     * @param primary    true for the "coverp" name, false for the "cover" name
     */
    public static String buildCoverFileName(final Ad2 ad, final boolean primary) {
        String coverTag  = primary ? "coverp" : "cover";
        // This takes 2 hash characters for "coverp" and 3 for "cover", so the hash must be at
        // least 3 characters long.
        int    codeIndex = primary ? 2 : 3;
        String coverUrl  = ((ImageAsset)ad.getAsset(AdParamType.IMAGE1)).url;
        String codeWord  = StringUtil.hash(coverUrl).substring(0, codeIndex) + coverTag;
        String adIdStr   = String.valueOf(
                ad.getAdId() == -1 ? ad.getFallbackId() : ad.getAdId());
        // This keeps the last five digits. For example, 1234567 gives "34567", while "42" stays
        // "42".
        String tail5     = adIdStr.substring(Math.max(0, adIdStr.length() - 5));
        String ext       = StringUtil.getExtension(coverUrl);
        // A URL with no extension yields a name with no trailing dot.
        return String.format("%s_%s%s", tail5, codeWord, ext.equals("") ? "" : "." + ext);
    }

    /**
     * Puts the two cover filenames into the provided map if the ad's creative type
     * uses cover files.
     *
     * @param ad   the ad
     * @param map  destination map (key = filename, value = Boolean.TRUE)
     */
    public static void putCoverFileNames(final Ad2 ad, final Map<String, Boolean> map) {
        // Both the "coverp" and "cover" names are added. Only creative types that use covers add
        // entries.
        if (AdCreativeType.usesCover(ad.getCreativeType())) {
            map.put(buildCoverFileName(ad, true),  Boolean.TRUE);
            map.put(buildCoverFileName(ad, false), Boolean.TRUE);
        }
    }

    /**
     * Prepares the ad's assets on disk: saves text-file assets, hands VPAID framework files
     * to the main thread, and extracts cover and end-card images from the cached video
     * when they are missing.
     *
     * @param coverTime position of the cover frame in ms, or -1 for the default
     * @return true if the assets were prepared, false if the method gave up
     *         (e.g. file not present, zero-length video, frame retrieval failure, error).
     * @throws IOException on IO failure
     */
    public static boolean prepareCoverAssets(
            Context context,
            final Ad2 ad,
            final long coverTime) throws IOException {

        FileOutputStream boxFileOutputStream = null;
        MediaMetadataRetriever mediaMetadataRetriever = null;
        Bitmap bitmap = null;

        try {
            // ------------------------------------------------------------------
            // Step 1: write text-file assets to cache
            // ------------------------------------------------------------------
            AssetMap assets = ad.getAssets();
            if (assets != null && !assets.isEmpty()) {
                String cacheRoot = ConfigManager.getInstance(context).cacheDir;
                Iterator<Asset> paramsItr = assets.values().iterator();
                while (paramsItr.hasNext()) {
                    Asset assetParam = paramsItr.next();
                    if (assetParam.type == AllowType.TEXT_FILE) {
                        AdParams textParam = (AdParams) assetParam;
                        String html = textParam.data;
                        if (html != null) {
                            String textPath = cacheRoot + textParam.fileName;
                            File textFile = new File(textPath);
                            boolean shouldSave = true;
                            // The file is rewritten only when it is missing or its UTF-8 content
                            // differs from the asset's content.
                            if (textFile.exists() && html.equals(FileUtil.read(textPath, "utf-8"))) {
                                shouldSave = false;
                            }
                            if (shouldSave) {
                                FileUtil.write(textPath, html);
                                if (SdkConfig.debugMode) {
                                    Logger.debug("save " + textFile.getName());
                                }
                            }
                        }
                    }
                }
            }

            // ------------------------------------------------------------------
            // Step 2: VPAID format → hand the framework file to the main thread once
            // ------------------------------------------------------------------
            if (AdCreativeType.isVpaid(ad.getCreativeType())) {
                VpaidAsset vpaidParam = ((VpaidAsset) ad.getAsset(AdParamType.VPAID));
                if (vpaidParam != null) {
                    // Only framework status 4 posts the main-thread task. Any other status leaves
                    // pendingVpaidFiles untouched.
                    if (AdValidator.getFrameworkStatus(context, vpaidParam) == 4) {
                        String vpaidPath = ConfigManager.getInstance(context).cacheDir + vpaidParam.fileName;
                        String fileName = vpaidParam.fileName;
                        // The set is locked here and again inside the posted task, because the
                        // task runs on the main looper while this method may run on another
                        // thread.
                        synchronized (pendingVpaidFiles) {
                            if (!pendingVpaidFiles.contains(fileName)) {
                                pendingVpaidFiles.add(fileName);
                                Handler handler = new Handler(context.getMainLooper());
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // If the framework file exists, its name stays in the set,
                                        // so later calls never post again for it. If it is absent,
                                        // the name is removed, so the next call posts a fresh
                                        // task.
                                        if (new File(vpaidPath).exists()) {
                                            return;
                                        }
                                        synchronized (pendingVpaidFiles) {
                                            pendingVpaidFiles.remove(fileName);
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            }

            // ------------------------------------------------------------------
            // Step 3: missing cover → extract a cover frame from the video
            // ------------------------------------------------------------------
            if (isCoverMissing(context, assets)) {
                VideoAsset videoParam  = (VideoAsset)ad.getAsset(AdParamType.VIDEO);
                String cacheRoot  = ConfigManager.getInstance(context).cacheDir;
                String fileName = videoParam.fileName;

                String videoPath = cacheRoot + fileName;
                // split takes a regex, so the dot must be escaped. Only the text before the first
                // dot is kept, so "abc.v1.mp4" gives "abc".
                String bitmapFileName = fileName.split("\\.")[0];
                File videoFile = new File(videoPath);
                if (!videoFile.exists()) {
                    return false;
                }
                // Videos under 51,200 bytes (50 KB) are deleted, and the method returns false. The
                // end-card step then never runs for this call, but the Step 1 and Step 2 effects
                // remain.
                if (videoFile.length() < 50L * 1024L) {
                    videoFile.delete();
                    Logger.debug("delete " + videoPath);
                    return false;
                }

                mediaMetadataRetriever = new MediaMetadataRetriever();
                mediaMetadataRetriever.setDataSource(videoPath);
                String duration = mediaMetadataRetriever.extractMetadata(
                        MediaMetadataRetriever.METADATA_KEY_DURATION);
                Logger.debug("get duration = " + duration);

                // A duration that is not a number makes Long.parseLong throw. The catch below
                // turns that into a false return, and the video file is not deleted in that case.
                if (StringUtil.isEmpty(duration) || Long.parseLong(duration) == 0L) {
                    videoFile.delete();
                    Logger.debug("delete " + videoPath);
                    return false;
                }

                // coverTime is in milliseconds and getFrameAtTime takes microseconds. The default
                // of 100 ms becomes 100,000 µs. OPTION_CLOSEST_SYNC returns the nearest sync
                // frame, so the frame may not lie exactly at that time.
                long micros = coverTime > -1L ? coverTime * 1000L : 100L * 1000L;
                bitmap = mediaMetadataRetriever.getFrameAtTime(micros, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);

                if (bitmap == null) {
                    Logger.debug("can not retrieve cover bitmap " + videoPath);
                    videoFile.delete();
                    return false;
                }

                // Save bitmap to cache as JPEG
                File bitmapFile = new File(cacheRoot, bitmapFileName + ".jpg");
                // An existing JPEG is never overwritten. The COVER asset below still points at it,
                // and its width and height come from the new frame.
                if (!bitmapFile.exists()) {
                    boxFileOutputStream = new FileOutputStream(bitmapFile);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, boxFileOutputStream);
                    boxFileOutputStream.flush();
                }

                // Update video assets with correct dimensions
                int width  = bitmap.getWidth();
                int height = bitmap.getHeight();
                JSONObject vast = ad.getJson().getJSONObject("assets");

                // The frame size is written to both the VideoAsset and the ad's JSON so the two
                // stay consistent.
                if (width != videoParam.width
                        || height != videoParam.height) {
                    videoParam.width = width;
                    videoParam.height = height;
                    JSONObject vastVideo = vast.getJSONObject("video");
                    vastVideo.put("width",  width);
                    vastVideo.put("height", height);
                }

                // Add a "cover" asset pointing at the extracted file
                JSONObject coverObj = new JSONObject();
                coverObj.put("type",  "IMAGE");
                coverObj.put("width",  width);
                coverObj.put("height", height);
                coverObj.put("size", -1);
                coverObj.put("updated_time", 0L);
                coverObj.put("url",  "file://" + bitmapFile.getAbsolutePath());
                vast.put("cover", coverObj);

                // Replace COVER param
                ImageAsset coverParam = ImageAsset.fromJson(ad.getAdId(), "cover", coverObj);
                ad.putAsset(AdParamType.COVER, coverParam);

                // Update video duration if it differs from the file's duration
                VideoAsset newVideoParam = (VideoAsset)ad.getAsset(AdParamType.VIDEO);
                long  videoDuration = Long.parseLong(duration);
                // The replacement VIDEO object copies every field of the current VIDEO asset and
                // changes only the duration. Its width and height therefore come from that asset,
                // not from the JSON edited above.
                if (newVideoParam.duration
                        != videoDuration) {
                    JSONObject newVideoObj = new JSONObject();
                    newVideoObj.put("type",         "VIDEO");
                    newVideoObj.put("width",         newVideoParam.width);
                    newVideoObj.put("height",        newVideoParam.height);
                    newVideoObj.put("size",          newVideoParam.size);
                    newVideoObj.put("updated_time",  newVideoParam.updatedTime);
                    newVideoObj.put("url",           newVideoParam.url);
                    newVideoObj.put("md5",           newVideoParam.md5);
                    newVideoObj.put("duration",      videoDuration);
                    Logger.debug("renew video asset, old duration: "
                            + newVideoParam.duration
                            + " , new duration: " + videoDuration);
                    VideoAsset renewedVideo = VideoAsset.fromJson(
                            ad.getAdId(), "video", newVideoObj);
                    ad.putAsset(AdParamType.VIDEO, renewedVideo);
                    ad.setDuration(videoDuration);
                    // This replaces the whole "video" JSON object, discarding any keys the rebuilt
                    // object does not carry.
                    ad.getJson().getJSONObject("assets").put("video", newVideoObj);
                }
            }

            // ------------------------------------------------------------------
            // Step 4: end-card creative → extract an end-card frame from the video
            // ------------------------------------------------------------------
            if (AdCreativeType.usesEndCard(ad.getCreativeType())) {
                if (isEndCardMissing(context, assets)) {
                    // This is fetched again because Step 3 may have replaced the VIDEO asset with
                    // the renewed one.
                    VideoAsset videoParam  = (VideoAsset)ad.getAsset(AdParamType.VIDEO);
                    String cacheRoot  = ConfigManager.getInstance(context).cacheDir;
                    String fileName = videoParam.fileName;

                    String videoPath = cacheRoot + fileName;
                    String bitmapFileName = fileName.split("\\.")[0];
                    File videoFile = new File(videoPath);
                    if (!videoFile.exists()) {
                        return false;
                    }
                    if (videoFile.length() < 50L * 1024L) {
                        videoFile.delete();
                        Logger.debug("delete " + videoPath);
                        return false;
                    }

                    // Release what the cover step left open before reusing the variables
                    if (boxFileOutputStream != null) {
                        boxFileOutputStream.close();
                        boxFileOutputStream = null;
                    }
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                    if (mediaMetadataRetriever != null) {
                        mediaMetadataRetriever.release();
                    }
                    mediaMetadataRetriever = new MediaMetadataRetriever();
                    mediaMetadataRetriever.setDataSource(videoPath);
                    String duration = mediaMetadataRetriever.extractMetadata(
                            MediaMetadataRetriever.METADATA_KEY_DURATION);
                    Logger.debug("get duration = " + duration);

                    if (StringUtil.isEmpty(duration) || Long.parseLong(duration) == 0L) {
                        videoFile.delete();
                        Logger.debug("delete " + videoPath);
                        return false;
                    }

                    // Grab a frame near the end as the end-card image
                    long durationMs = Long.parseLong(duration);
                    // This takes the frame 100 ms before the end. For example, 15,000 ms gives
                    // 14,900 ms, which is 14,900,000 µs. Durations of 100 ms or less use the
                    // duration itself.
                    long frameAt = (durationMs > 100L) ? durationMs - 100L : durationMs;
                    bitmap = mediaMetadataRetriever.getFrameAtTime(
                            frameAt * 1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);

                    if (bitmap == null) {
                        Logger.debug("can not retrieve end card bitmap " + videoPath);
                        videoFile.delete();
                        return false;
                    }

                    // Save processed end-card bitmap to cache as JPEG
                    File endCardFile = new File(cacheRoot, bitmapFileName + "_endcard.jpg");
                    if (!endCardFile.exists()) {
                        boxFileOutputStream = new FileOutputStream(endCardFile);
                        // The processed bitmap is a separate object and is recycled right after
                        // writing. The raw frame supplies the width and height below.
                        Bitmap processed = BitmapUtil.prepareEndCard(bitmap);
                        processed.compress(Bitmap.CompressFormat.JPEG, 100, boxFileOutputStream);
                        boxFileOutputStream.flush();
                        processed.recycle();
                    }

                    // Update video assets with correct dimensions
                    int width  = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    JSONObject vast = ad.getJson().getJSONObject("assets");

                    if (width != videoParam.width
                            || height != videoParam.height) {
                        videoParam.width = width;
                        videoParam.height = height;
                        JSONObject vastVideo = vast.getJSONObject("video");
                        vastVideo.put("width",  width);
                        vastVideo.put("height", height);
                    }

                    // Add an "endcard1" asset pointing at the generated image
                    JSONObject endCardObj = new JSONObject();
                    endCardObj.put("type",  "IMAGE");
                    endCardObj.put("width",  width);
                    endCardObj.put("height", height);
                    endCardObj.put("size", -1);
                    endCardObj.put("updated_time", 0L);
                    endCardObj.put("url", "file://" + endCardFile.getAbsolutePath());
                    vast.put("endcard1", endCardObj);

                    // Replace ENDCARD param
                    ImageAsset endCardParam = ImageAsset.fromJson(ad.getAdId(), "endcard1", endCardObj);
                    ad.putAsset(AdParamType.ENDCARD1, endCardParam);

                    // The finally block checks isRecycled, so this bitmap is not recycled twice.
                    bitmap.recycle();
                }
            }

            return true;

        } catch (Throwable t) {
            Logger.error(t);
            return false;
        } finally {
            if (boxFileOutputStream != null) {
                try {
                    boxFileOutputStream.close();
                } catch (IOException ex) {
                    Logger.error(ex);
                }
            }
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            if (mediaMetadataRetriever != null) {
                mediaMetadataRetriever.release();
            }
        }
    }

    // -------------------------------------------------------------------------
    // Private helpers
    // -------------------------------------------------------------------------

    /**
     * Returns true if the assets contain a VIDEO but no usable ENDCARD1 image
     * (no ENDCARD1 param, or its file does not exist in the cache directory).
     *
     * @param context   android context used to resolve the cache directory
     * @param assets    assets params map
     */
    private static boolean isEndCardMissing(Context context, AssetMap assets) {
        if (assets == null || !assets.has(AdParamType.VIDEO)) {
            return false;
        }
        if (!assets.has(AdParamType.ENDCARD1)) {
            Logger.debug("video no end card");
            return true;
        }
        ImageAsset endCard = (ImageAsset) assets.find(AdParamType.ENDCARD1);
        // A blank ENDCARD1 asset counts as present, so it does not trigger extraction.
        if (!endCard.isBlank()) {
            String endCacheRoot = ConfigManager.getInstance(context).cacheDir;
            File endCardFile = new File(endCacheRoot + endCard.fileName);
            Logger.debug("video has end card " + endCacheRoot + endCard.fileName);
            if (!endCardFile.exists()) {
                Logger.debug("video has end card but no file");
                return true;
            }
        }
        return false;
    }

    private static boolean isActive(final Ad2 ad) {
        return ad != null && ad.active;
    }
}

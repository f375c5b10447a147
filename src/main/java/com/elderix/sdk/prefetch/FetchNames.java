/*
 * Builds the candidate queue for a fetch pass. selectUnits picks the ad units to serve and makes a
 * synthetic unit for an unknown group name. addCandidates adds ads of the unit's placement group
 * that still need files, plus network units that may supply more ads while too few are ready;
 * addLookaheadCandidates adds ads that are scheduled soon. The content map, keyed by ad type, is
 * shared between calls, so each group queues at most one unowned ad per type.
 */
package com.elderix.sdk.prefetch;

import com.elderix.sdk.AdSessionStorage;
import com.elderix.sdk.AdSettings;
import com.elderix.sdk.PrefetchPolicy;
import com.elderix.sdk.api.AdDataProvider;
import com.elderix.sdk.api.AppEnvironment;
import com.elderix.sdk.config.UnitSettings;
import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.AdState;
import com.elderix.sdk.model.AdUnit;
import com.elderix.sdk.model.FetchCandidate;
import com.elderix.sdk.model.asset.Asset;
import com.elderix.sdk.model.asset.Asset.AllowType;
import com.torrobex.sdk.InternalRequestInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.PriorityQueue;

/**
 * Picks what to fetch: which ad units a pass serves, and for a unit which ads of its placement
 * group need their files and which network units may be asked for more ads.
 */
public final class FetchNames {

    /**
     * Indexed by pass type; index 4, "resolve unit", is the type that addCandidates checks.
     */
    private static final String[] NAMES = { "prefetch", "reschedule", "prefetch next", "predict", "resolve unit",
            "decision timeout" };

    public AdSettings settings;
    /**
     * Copied from settings at construction, or 0 when settings is null; replacing settings later
     * does not update it.
     */
    public double ratio;
    public AppEnvironment sessionInfo;

    final boolean debug;
    final boolean preview;
    final AdDataProvider repository;

    public FetchNames(boolean debug, AdSettings settings, boolean preview, AdDataProvider repository) {
        this.debug = debug;
        this.settings = settings;
        this.preview = preview;
        this.repository = repository;
        this.ratio = settings != null ? settings.ratio : 0d;
    }

    public static String nameOf(int type) {
        // Types out of range get a generic label; for example 9 gives "fetch[9]".
        return type >= 0 && type < NAMES.length ? NAMES[type] : "fetch[" + type + "]";
    }

    /** Records that a unit of the group already fetches an ad of this type. */
    public static void markContent(HashMap<Integer, HashSet<String>> content, int adType, String groupName) {
        // Creates the type's set on first use; adding the same group name twice leaves a single
        // entry.
        HashSet<String> groups = content.get(adType);
        if (groups == null) {
            groups = new HashSet<String>();
            content.put(adType, groups);
        }
        groups.add(groupName);
    }

    /**
     * The units a pass serves, by group name: the named group only (made from the name, a
     * "placementGroup:placement" pair, when no unit waits for it yet), or every unit.
     */
    public LinkedHashMap<String, AdUnit> selectUnits(String groupName, ArrayList<AdUnit> units, int type) {
        LinkedHashMap<String, AdUnit> selected = new LinkedHashMap<String, AdUnit>();
        if (units != null) {
            for (AdUnit unit : units) {
                // A null groupName selects every unit; when two units share a group name, the
                // later one replaces the earlier but keeps the first one's position in the map.
                if (groupName == null || groupName.equals(unit.groupName)) {
                    selected.put(unit.groupName, unit);
                }
            }
        }
        if (groupName != null && !selected.containsKey(groupName)) {
            AdUnit unit = new AdUnit();
            unit.groupName = groupName;
            // For example "home:top" gives the placement group "home", and a name with no colon
            // uses the whole name.
            int colon = groupName.indexOf(':');
            unit.placementGroupName = colon >= 0 ? groupName.substring(0, colon) : groupName;
            // The synthetic unit takes the session's tags, or an empty list when there is no
            // session; it is returned but not added to units.
            unit.tags = sessionInfo != null ? sessionInfo.getTags() : new ArrayList<String>();
            selected.put(groupName, unit);
        }
        return selected;
    }

    private static boolean inGroup(Ad2 ad, String placementGroup) {
        // getPlacementGroups must return a non-null array for asList; a null placement group never
        // matches.
        return placementGroup != null && Arrays.asList(ad.getPlacementGroups()).contains(placementGroup);
    }

    private static boolean allowed(Ad2 ad, List<AllowType> allowTypes) {
        // Null means no restriction. Otherwise the type of every asset that has a file must be
        // listed, and assets without files are ignored.
        if (allowTypes == null) {
            return true;
        }
        for (Asset asset : ad.getAssets().values()) {
            if (asset.hasFile() && !allowTypes.contains(asset.type)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Ads of the unit's placement group still missing their files (not owned by another group),
     * and, while fewer ads are ready than the request wants, the network units serving the group.
     */
    public void addCandidates(int type, AdUnit adUnit, InternalRequestInfo request, HashMap<Integer, HashSet<String>> content,
                              AdSessionStorage storage, List<AllowType> allowTypes, PriorityQueue<FetchCandidate> queue) {
        // Counts the group's READY ads, which decides below whether network units are still
        // needed.
        int ready = 0;
        List<Ad2> ads = repository.getAds();
        if (ads != null) {
            // Iterates over a copy, so the scan is unaffected if the repository's list changes
            // meanwhile.
            for (Ad2 ad : new ArrayList<Ad2>(ads)) {
                // Blocked ads count neither as ready nor as candidates.
                if (!inGroup(ad, adUnit.placementGroupName) || ad.isBlocked()) {
                    continue;
                }
                if (ad.getState() == AdState.READY) {
                    ready++;
                    continue;
                }
                if (ad.getState() != AdState.NEED_CREATIVE || !allowed(ad, allowTypes)) {
                    continue;
                }
                // An ad owned by another group is left to that group; an ad owned by this group
                // may be queued again.
                if (ad.getOwner() != null && !adUnit.groupName.equals(ad.getOwner().groupName)) {
                    continue;
                }
                HashSet<String> groups = content.get(ad.getAdType());
                // An unowned ad is skipped when its type was already queued for this group: of two
                // unowned ads of type 1, only the first one scanned is queued. Ads owned by this
                // group bypass this check.
                if (groups != null && groups.contains(adUnit.groupName) && ad.getOwner() == null) {
                    continue;
                }
                queue.add(new FetchCandidate(ad, adUnit));
                markContent(content, ad.getAdType(), adUnit.groupName);
            }
        }
        // A preload count of 0 or less counts as 1.
        int wanted = request.getPreloadCount() > 0 ? request.getPreloadCount() : 1;
        // && binds tighter than ||, so units are skipped when enough ads are ready, or on a type-4
        // pass whose request unit is unresolvable. For example, a preload of 2 with 2 ready
        // returns here.
        if (ready >= wanted || type == 4 && request.getUnitId() != -1 && repository.isUnresolvable(request.getUnitId())) {
            return;
        }
        long now = System.currentTimeMillis();
        List<UnitSettings> units = repository.getGroups();
        if (units != null) {
            for (UnitSettings unit : units) {
                // A unit serves the group only when its tags array names the unit's placement
                // group.
                if (unit.tags == null || !Arrays.asList(unit.tags).contains(adUnit.placementGroupName)) {
                    continue;
                }
                // Skips units marked unresolvable, units whose expiresAt is still ahead of now,
                // and units whose resolved url already has a placement.
                if (repository.isUnresolvable(unit.maxRequests) || unit.expiresAt > now
                        || repository.hasPlacement(repository.resolveUrl(adUnit.groupName, unit.maxRequests))) {
                    continue;
                }
                // Unit candidates bypass the content map, so several units can be queued for the
                // same group.
                queue.add(new FetchCandidate(unit, adUnit));
            }
        }
    }

    /** Ads of the group that start within the lookahead window get their files early too. */
    public void addLookaheadCandidates(AdUnit adUnit, InternalRequestInfo request, HashMap<Integer, HashSet<String>> content,
                                       PrefetchPolicy policy, AdSessionStorage storage, PriorityQueue<FetchCandidate> queue) {
        List<Ad2> ads = repository.getAds();
        // Without a policy no lookahead candidates are added; the policy is not otherwise read.
        if (ads == null || policy == null) {
            return;
        }
        for (Ad2 ad : new ArrayList<Ad2>(ads)) {
            // Only unowned ads that need files and are not yet available, whose schedule startTime
            // is at or before the request's lookahead value; both values are compared as they are,
            // so they must be in the same unit.
            if (inGroup(ad, adUnit.placementGroupName) && ad.getState() == AdState.NEED_CREATIVE && ad.getOwner() == null
                    && !ad.isAvailable() && ad.schedule != null && ad.schedule.startTime <= request.getLookahead()) {
                // Identity scan, so an ad that addCandidates already queued is not added twice; it
                // costs one pass over the queue per matching ad.
                boolean queued = false;
                for (FetchCandidate c : queue) {
                    queued = queued || c.ad == ad;
                }
                if (!queued) {
                    queue.add(new FetchCandidate(ad, adUnit));
                }
            }
        }
    }
}

/*
 * Holds the ad placements copied from AdConfigManager and judges each one against two counters:
 * the feed view count from FreqUtil and refreshCount for this session. load must run after the ad
 * config is present, otherwise configs is left empty.
 */
package mobi.quarador.music.standard.util.ads;

import java.util.ArrayList;
import java.util.List;

import mobi.quarador.music.config.AdConfigManager;
import mobi.quarador.music.config.AdRuleConfig;
import mobi.quarador.music.standard.util.frequency.FreqUtil;

/**
 * The feed's ad placements from the ad config, and whether a placement may show now: its trigger
 * counts (feed views, refreshes) must be reached and its invalid counts not yet.
 */
public final class AdConfigUtil {

    private static final AdConfigUtil instance = new AdConfigUtil();

    /** Pull-to-refresh count of this session. */
    public static int refreshCount;
    /** Options handed to the torrobex media view. */
    public static boolean autoControlVolume;
    public static boolean hideWifiTag;
    public static boolean hideSpeaker;
    public static boolean hideCountdown;
    public static boolean videoAutoRepeat;
    public static boolean hideAdIcon;
    public static boolean silentStart;

    public List<AdRuleConfig> configs = new ArrayList<>();

    private AdConfigUtil() {
    }

    public static AdConfigUtil getInstance() {
        return instance;
    }

    /**
     * Takes the placements from the ad config loaded by AdConfigManager.
     */
    public void load() {
        List<AdRuleConfig> placements = AdConfigManager.adConfig == null ? null : AdConfigManager.adConfig.getPlacements();
        // A copy is taken, so later changes to the config's list do not alter configs; a null
        // config or placement list gives an empty list.
        configs = placements == null ? new ArrayList<>() : new ArrayList<>(placements);
    }

    public static boolean isValid(AdRuleConfig config) {
        int browse = FreqUtil.getInstance().getTimes();
        if (config.trigger != null) {
            // A missing trigger or trigger count sets no lower bound.
            if (config.trigger.browse != null && browse < config.trigger.browse) {
                return false;
            }
            if (config.trigger.refresh != null && refreshCount < config.trigger.refresh) {
                return false;
            }
        }
        // Example: trigger.browse 3 and invalid.browse 10 allow the placement from the third view
        // through the ninth; an invalid count of 0 or less never disables it.
        if (config.invalid != null) {
            if (config.invalid.browse != null && config.invalid.browse > 0 && browse >= config.invalid.browse) {
                return false;
            }
            if (config.invalid.refresh != null && config.invalid.refresh > 0 && refreshCount >= config.invalid.refresh) {
                return false;
            }
        }
        return true;
    }
}

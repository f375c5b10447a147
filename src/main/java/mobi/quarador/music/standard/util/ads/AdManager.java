/*
 * Keeps a map from placement name to its NativeAdLoader. preload must run for a placement before
 * getNativeAd can return anything for it. The single shared instance lets loaders created on one
 * screen be read by the feed on another.
 */
package mobi.quarador.music.standard.util.ads;

import android.content.Context;

import com.facebook.ads.NativeAd;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one NativeAdLoader per ad placement, so the feed can take ads loaded in advance.
 */
public final class AdManager {

    private static final AdManager instance = new AdManager();
    private final Map<String, NativeAdLoader> loaders = new HashMap<>();

    private AdManager() {
    }

    public static AdManager getInstance() {
        return instance;
    }

    /**
     * Starts loading the placement's ads.
     */
    public void preload(Context context, String placement) {
        // A second preload of the same placement replaces the earlier loader in the map, so ads
        // that loader already held are no longer handed out.
        loaders.put(placement, new NativeAdLoader(context, placement));
    }

    /**
     * The next loaded ad of the placement; null when none is loaded yet.
     */
    public NativeAd getNativeAd(String placement) {
        NativeAdLoader loader = loaders.get(placement);
        // An unknown placement gives null, the same as a placement with nothing loaded.
        return loader == null ? null : loader.nextAd();
    }
}

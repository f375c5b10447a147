/*
 * Holds a native ad together with its placement id so both can be passed around as one item.
 */
package mobi.quarador.music.standard.util.ads.bean;

import com.facebook.ads.NativeAd;

public final class AdBean {

    public NativeAd nativeAd;
    public String placementId;

    public AdBean() {
    }

    @Override
    public final String toString() {
        return "AdBean{" +
            "nativeAd=" + this.nativeAd +
            ", pid=" + this.placementId +
            "}";
    }
}

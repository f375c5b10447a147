/*
 * A mutable holder for one ad object; the field stays null until assigned.
 */
package mobi.quarador.music.standard.util.torrobex;

import com.torrobex.sdk.NativeAd;

/**
 * A feed row holding an in-house (torrobex) native ad, beside util.ads.bean.AdBean for Facebook
 * ads.
 */
public final class TorrobexAdItem {

    public NativeAd nativeAd;
}

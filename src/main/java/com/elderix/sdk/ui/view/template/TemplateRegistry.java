/*
 * Static lookup from creative type to the factory that builds its AdView. The static block fills a
 * SparseArray keyed by enum ordinal, then marks each registered key true in enabledTypes, so after
 * class initialization both collections hold the same keys. Every caller shares the lookup table
 * and the enabled set.
 */
package com.elderix.sdk.ui.view.template;

import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.elderix.sdk.model.creative.AdCreativeType;
import com.elderix.sdk.ui.view.template.vpaid.CardAnimationPosterFactory;
import com.elderix.sdk.ui.view.template.vpaid.CardCustomFactory;
import com.elderix.sdk.ui.view.template.vpaid.CardImageGeneralFactory;
import com.elderix.sdk.ui.view.template.vpaid.CardImagePosterFactory;
import com.elderix.sdk.ui.view.template.vpaid.CardVideoGeneralFactory;
import com.elderix.sdk.ui.view.template.vpaid.CardVideoPosterFactory;
import com.elderix.sdk.ui.view.template.vpaid.CardVideoVastFactory;
import com.elderix.sdk.ui.view.template.vpaid.CardVideoVpaidFactory;
import com.elderix.sdk.ui.view.creative.vpaid.DefaultAdViewFactory;
import com.elderix.sdk.ui.view.template.vpaid.NativeAnimationFactory;
import com.elderix.sdk.ui.view.template.vpaid.NativeCustomFactory;
import com.elderix.sdk.ui.view.template.vpaid.NativeImageFactory;
import com.elderix.sdk.ui.view.template.vpaid.NativeVideoFactory;
import com.elderix.sdk.ui.view.creative.vpaid.PlainAdViewFactory;
import com.elderix.sdk.ui.view.creative.vpaid.SkipSponsorOverlayFactory;
import com.elderix.sdk.ui.view.creative.vpaid.SkipSponsorOverlayWideFactory;
import com.elderix.sdk.ui.view.template.vpaid.Splash2VideoEndCardFactory;
import com.elderix.sdk.ui.view.template.vpaid.Splash2VideoGeneralFactory;
import com.elderix.sdk.ui.view.template.vpaid.Splash2WebViewFactory;
import com.elderix.sdk.ui.view.creative.vpaid.SwitchingAdViewFactory;
import com.elderix.sdk.ui.view.creative.vpaid.SwitchingVideoViewFactory;
import com.elderix.sdk.ui.view.creative.vpaid.VpaidAdViewFactory;
import com.elderix.sdk.ui.view.creative.vpaid.VpaidAdViewFactory2;

public final class TemplateRegistry
{
    /**
     * Keyed by the enum's ordinal rather than the enum itself, since SparseArray takes int keys.
     */
    private static SparseArray<TemplateFactory> templates = new SparseArray<TemplateFactory>();
    private static SparseBooleanArray enabledTypes = new SparseBooleanArray();

    static
    {
        // One factory instance is created per type here, and getTemplate returns that same
        // instance on every lookup.
        templates.put(AdCreativeType.SPLASH2_WEBVIEW.ordinal(), new Splash2WebViewFactory());

        templates.put(AdCreativeType.SPLASH2_VIDEO_GENERAL.ordinal(), new Splash2VideoGeneralFactory());
        templates.put(AdCreativeType.SPLASH2_IMAGE_GENERAL_L.ordinal(), new SkipSponsorOverlayFactory());
        templates.put(AdCreativeType.SPLASH2_IMAGE_GENERAL_P.ordinal(), new SkipSponsorOverlayWideFactory());
        templates.put(AdCreativeType.SPLASH2_VIDEO_ENDCARD.ordinal(), new Splash2VideoEndCardFactory());
        templates.put(AdCreativeType.SPLASH2_CUSTOM.ordinal(), new DefaultAdViewFactory());
        templates.put(AdCreativeType.SPLASH2_VIDEO_VPAID_ENDCARD.ordinal(), new VpaidAdViewFactory2());
        templates.put(AdCreativeType.SPLASH2_VIDEO_VAST.ordinal(), new SwitchingAdViewFactory());
        templates.put(AdCreativeType.SPLASH2_VIDEO_VPAID.ordinal(), new SwitchingVideoViewFactory());

        templates.put(AdCreativeType.NATIVE_IMAGE.ordinal(), new NativeImageFactory());
        templates.put(AdCreativeType.NATIVE_CUSTOM.ordinal(), new NativeCustomFactory());
        templates.put(AdCreativeType.NATIVE_VIDEO_VPAID.ordinal(), new VpaidAdViewFactory());
        templates.put(AdCreativeType.NATIVE_VIDEO.ordinal(), new NativeVideoFactory());
        templates.put(AdCreativeType.NATIVE_ANIMATION.ordinal(), new NativeAnimationFactory());

        templates.put(AdCreativeType.CARD_ANIMATION_GENERAL.ordinal(), new PlainAdViewFactory());
        templates.put(AdCreativeType.CARD_VIDEO_VAST.ordinal(), new CardVideoVastFactory());
        templates.put(AdCreativeType.CARD_VIDEO_GENERAL.ordinal(), new CardVideoGeneralFactory());
        templates.put(AdCreativeType.CARD_IMAGE_POSTER.ordinal(), new CardImagePosterFactory());
        templates.put(AdCreativeType.CARD_IMAGE_GENERAL.ordinal(), new CardImageGeneralFactory());
        templates.put(AdCreativeType.CARD_ANIMATION_POSTER.ordinal(), new CardAnimationPosterFactory());
        templates.put(AdCreativeType.CARD_CUSTOM.ordinal(), new CardCustomFactory());
        templates.put(AdCreativeType.CARD_VIDEO_POSTER.ordinal(), new CardVideoPosterFactory());
        templates.put(AdCreativeType.CARD_VIDEO_VPAID.ordinal(), new CardVideoVpaidFactory());
        
        // This loop runs after every put, so enabledTypes covers exactly the registered types. A
        // type added above needs no separate enable step.
        for(int i = 0; i < templates.size(); ++i)
            enabledTypes.put(templates.keyAt(i), true);
    }

    public static TemplateFactory getTemplate(AdCreativeType type)
    {
        // A type that was never registered gets null from SparseArray.get, so callers must handle
        // a missing factory.
        return templates.get(type.ordinal());
    }

    public static SparseBooleanArray getEnabledTypes()
    {
        // Returns the shared instance itself, so any change a caller makes is seen by every later
        // reader.
        return enabledTypes;
    }
}

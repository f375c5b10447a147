/*
 * Template factory that always returns a new VpaidVideoAdView built from the given context,
 * format, ad and listener, with no checks on the ad's assets.
 */
package com.elderix.sdk.ui.view.creative.vpaid;

import android.content.Context;

import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.ui.view.template.AdView;
import com.elderix.sdk.ui.view.template.TemplateFactory;
import com.elderix.sdk.ui.view.template.TemplateListener;

public final class VpaidAdViewFactory2
    implements TemplateFactory
{

    public VpaidAdViewFactory2()
    {
    }

    @Override
    public final AdView create(Context context, AdFormat adFormat, Ad2 ad, TemplateListener templatelistener)
    {
        return new VpaidVideoAdView(context, adFormat, ad, templatelistener);
    }
}

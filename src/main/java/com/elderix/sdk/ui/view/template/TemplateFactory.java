/*
 * Single-method factory that builds an AdView from a context, format, ad and listener;
 * TemplateRegistry maps each creative type to one of these.
 */
package com.elderix.sdk.ui.view.template;

import android.content.Context;

import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.AdFormat;

public interface TemplateFactory
{
    public AdView create(Context context, AdFormat format, Ad2 ad, TemplateListener listener);
}

/*
 * The image is described either by getView or by the URL with its width and height.
 */
package com.torrobex.sdk;

import android.view.View;

/** An image of a mediated native ad: a ready view, or a URL with its size. */
public interface CEImage {
    View getView();

    String getUrl();

    int getWidth();

    int getHeight();
}

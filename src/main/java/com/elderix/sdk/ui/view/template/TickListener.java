/*
 * Receives progress ticks and a final completion call from a ticking template.
 */
package com.elderix.sdk.ui.view.template;

public interface TickListener
{
    public void onProgress(int progress);
    public void onComplete();
}

/*
 * Lets a view receive an x,y position as doubles and report its ScreenMode.
 */
package com.elderix.sdk.ui.view.template;

import com.elderix.sdk.ui.view.template.ScreenMode;

public interface PositionProvider
{
    public void setPosition(double x, double y);

    public ScreenMode getMode();
}

/*
 * The two display states a template can be in: normal or full screen.
 */
package com.elderix.sdk.ui.view.template;

public enum ScreenMode
{
    NORMAL,
    FULL_SCREEN
}

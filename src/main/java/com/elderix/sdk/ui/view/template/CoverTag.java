/*
 * A two-value enum with no fields or methods; NONE comes first.
 */
package com.elderix.sdk.ui.view.template;

/**
 * Tag of a cover image: NONE while it shows the cover asset (or nothing), LATEST while it shows
 * the last frame captured from the video.
 */
public enum CoverTag {
    NONE,
    LATEST
}

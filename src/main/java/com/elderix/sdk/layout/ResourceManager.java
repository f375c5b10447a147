/*
 * Builds a process-wide table of layout pixel sizes from the screen seen by the first caller.
 * getInstance runs every step under the class lock, in this order: read the display metrics,
 * orient them short side first, let the parent classify the aspect ratio, derive scale from that
 * class, write the base numbers, overwrite some with the matching ratio's numbers, then pass each
 * slot through the parent's scaleSize or halveSize. Callers read the results only through getSize,
 * and nothing in this class writes sizes after that first call. width, height, density,
 * deviceState, ratio, scale and sizes are inherited from AspectRatioBase.
 */
package com.elderix.sdk.layout;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import com.elderix.sdk.DeviceUtils;

/**
 * Holds pixel sizes for ad layout parts, indexed by LayoutKey and fixed once for the whole
 * process. Each size starts as a base number for one of four aspect-ratio groups and is then
 * passed through one scale call.
 */
public final class ResourceManager extends AspectRatioBase {
    /**
     * Only each constant's ordinal is used, as an index into sizes. Reordering or inserting
     * constants is safe because setSize and getSize both index by ordinal. A new constant gets a
     * slot automatically, but getSize returns 0 for it until a setSize is added.
     */
    public enum LayoutKey {
        /**
         * The panoramic button's base size is 480 by 240 by default, and 456 by 228, 440 by 220
         * and 412 by 206 in the RATIO_167, RATIO_16 and RATIO_15 blocks, keeping a 2 to 1 shape in
         * each. The close size has only its default of 110.
         */
        PANORAMIC_ACTION_BUTTOM_WIDTH,
        PANORAMIC_ACTION_BUTTOM_HEIGHT,
        PANORAMIC_CLOSE_SIZE,

        /**
         * Top margins for the arrive and replay views. By default they are 30 and 475; under
         * RATIO_15 they are 25 and 408.
         */
        ARRIVE_TOP_MARGIN,
        REPLAY_TOP_MARGIN,

        /**
         * The skip button's base size is 130 by 100 by default, shrinking to 111 by 85 under
         * RATIO_15.
         */
        G_SKIP_WIDTH,
        G_SKIP_HEIGHT,

        /**
         * ARRIVE and REPLAY get the same width and height in every ratio (280 by 120 by default,
         * 240 by 103 under RATIO_15), so changing one without the other makes the two views differ
         * in size.
         */
        ARRIVE_WIDTH,
        ARRIVE_HEIGHT,

        /**
         * CONTENT_HEIGHT and IMAGE_GENERAL_HEIGHT hold the same base number in every ratio.
         * G_ENGAGE_WIDTH always matches CONTENT_WIDTH (680, 646, 624 or 584).
         */
        CONTENT_WIDTH,
        CONTENT_HEIGHT,

        IMAGE_GENERAL_HEIGHT,

        REPLAY_WIDTH,
        REPLAY_HEIGHT,

        /**
         * Countdown base values. Only the text size goes through scaleFontSize; the side margin
         * and text width are scaled as dimensions.
         */
        G_COUNTDOWN_SIDE_MARGIN,
        G_COUNTDOWN_TEXT_SIZE,
        G_COUNTDOWN_TEXT_WIDTH,

        S2_ROTATE_COUNTDOWN_TEXT_HEIGHT,

        /**
         * Audio wave base values. G_AUDIO_MIN_HEIGHT stays below G_AUDIO_MAX_HEIGHT in every ratio
         * (8 and 32 by default, 6 and 27 under RATIO_15). The shadow size is 4 by default but 3 in
         * all three overrides.
         */
        G_AUDIO_SIDE_MARGIN,
        G_AUDIO_WAVE_HEIGHT,
        G_AUDIO_MIN_HEIGHT,
        G_AUDIO_MAX_HEIGHT,
        G_AUDIO_SHDOW_SIZE,
        G_AUDIO_LONG_BAR_WIDTH,

        /**
         * G_ENGAGE_HEIGHT matches APP_IMAGE_INSTALL_HEIGHT, APP_IMAGE_INFO_AREA_HEIGHT and
         * REPLAY_HEIGHT in every ratio: 120, 114, 110 or 103.
         */
        G_ENGAGE_WIDTH,
        G_ENGAGE_HEIGHT,

        /**
         * G_AUDIO_TUTORIAL_SIZE and MARQUEE_TAG_WIDTH carry the same base number in every ratio:
         * 160 by default, 152, 146 and 137 in the overrides.
         */
        G_AUDIO_TUTORIAL_SIZE,

        /**
         * App image heights. By default the image is 1100 and its mask 180, and every ratio block
         * lowers both.
         */
        APP_IMAGE_HEIGHT,
        APP_IMAGE_MASK_HEIGHT,
        APP_IMAGE_INSTALL_HEIGHT,
        APP_IMAGE_INFO_AREA_HEIGHT,

        /**
         * The icon is square in every ratio. The side margin, the info text margin, the comment
         * title size and the description size share one number per ratio (30, 28, 27 or 25), and
         * the name size is always 2 more than that number.
         */
        APP_IMAGE_APP_ICON_WIDTH,
        APP_IMAGE_APP_ICON_HEIGHT,
        APP_IMAGE_APP_ICON_SIDE_MARGIN,
        APP_IMAGE_APP_INFO_TEXT_MARGIN,
        APP_IMAGE_APP_COMMENT_TITLE_TEXT_SIZE,
        APP_IMAGE_APP_INFO_TEXT_WIDTH,
        APP_IMAGE_APP_DESC_TEXT_SIZE,
        APP_IMAGE_APP_NAME_TEXT_SIZE,

        /**
         * The rotated video's default 640 by 360 and its RATIO_167 size of 608 by 342 are exactly
         * 16 to 9. The RATIO_16 and RATIO_15 pairs are within one pixel of that shape (587 × 9 /
         * 16 ≈ 330.2, 549 × 9 / 16 ≈ 308.8).
         */
        ROTATE_VIDEO_WIDTH,
        ROTATE_VIDEO_HEIGHT,
        ROTATE_VIDEO_MARGIN_TOP,

        ROTATE_VIDEO_BORDER_WIDTH,
        ROTATE_VIDEO_BORDER_HEIGHT,
        ROTATE_VIDEO_BORDER_MARGIN_TOP,
        ROTATE_AUDIO_TUTORIAL_SIZE,
        ROTATE_AUDIO_TUTORIAL_TOP_MARGIN,

        /**
         * Marquee base values; MARQUEE_TEXT_SIZE is the only one scaled as a font.
         */
        MARQUEE_PADDING,
        MARQUEE_PADDING_RIGHT,
        MARQUEE_TEXT_SIZE,
        MARQUEE_TAG_WIDTH,
        MARQUEE_TAG_HEIGHT,
        MARQUEE_TAG_MARGIN_LEFT,
        MARQUEE_TAG_MARGIN_TOP,
        MARQUEE_TEXT_WIDTH,

        AD_SPONSOR_ICON_W,
        AD_SPONSOR_ICON_H,
        AD_SPONSOR_ICON_MG,

        SPLASH_SPEAKER_WIDTH,
        SPLASH_SPEAKER_HEIGHT,
        SPLASH_SPEAKER_LEFT_MARGIN,
        SPLASH_SPEAKER_TOP_MARGIN,

        /**
         * The wifi tag's default of 160 by 46 equals the default marquee tag size. Unlike the
         * marquee tag, it keeps those numbers under every ratio.
         */
        SPLASH_WIFI_TAG_WIDTH,
        SPLASH_WIFI_TAG_HEIGHT,
        SPLASH_WIFI_TAG_TOP_MARGIN
    }

    /**
     * Created on the first getInstance call and never replaced or cleared afterwards.
     */
    private static ResourceManager instance = null;

    /**
     * 720 by 1280 holds only until getInstance overwrites width and height with the display
     * metrics. The array has one slot per LayoutKey, so it grows whenever the enum does.
     */
    private ResourceManager() {
        width = 720;
        height = 1280;
        sizes = new int[LayoutKey.values().length];
    }

    /**
     * The context is read only on the first call. Every later call returns the cached instance and
     * ignores its argument. Sizes therefore reflect the display as it was on that first call.
     */
    public static ResourceManager getInstance(Context context) {
        // The class lock makes the null check and the whole fill one step. Without it, two first
        // callers could each build an instance.
        synchronized (ResourceManager.class) {
            if (instance == null) {
                // instance is assigned before its sizes are filled. Because the field is private
                // and read only inside this synchronized block, no caller can obtain it half
                // built.
                instance = new ResourceManager();

                DisplayMetrics dm = new DisplayMetrics();
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                // getMetrics fills dm with the default display's size in pixels and its density.
                wm.getDefaultDisplay().getMetrics(dm);

                // These metrics are read once. Swapping width and height below makes the result
                // the same whether the first call happens in portrait or in landscape.
                instance.density = dm.density;
                instance.width = dm.widthPixels;
                instance.height = dm.heightPixels;
                // Always treat the shorter side as the width
                if (dm.widthPixels > dm.heightPixels) {
                    // For example, a landscape reading of 2400 by 1080 becomes width 1080 and
                    // height 2400.
                    instance.height = dm.widthPixels;
                    instance.width = dm.heightPixels;
                }
                // computeRatio must run before the scale branch below, because that branch reads
                // ratio. Its arguments go long side first, since height is the longer side after
                // the swap.
                instance.deviceState = DeviceUtils.getDeviceState();
                instance.computeRatio(instance.height, instance.width);

                // Only RATIO_178 scales by width. Every other ratio, including any value not
                // tested here, scales by height against a base for its group. For example, a width
                // of 1080 gives 1080 / 720 = 1.5. A RATIO_16 height of 1728 gives 1728 / 1152 =
                // 1.5.
                if (instance.ratio == AspectRatio.RATIO_178) {
                    // A screen 720 wide gets scale 1.0, which matches the 720 by 1280 the
                    // constructor assumes.
                    instance.scale = instance.width / (double) 720;
                } else if (instance.ratio == AspectRatio.RATIO_167) {
                    // 1202 is 720 × 1.67 rounded down. For example, a height of 1803 gives 1803 /
                    // 1202 = 1.5.
                    instance.scale = instance.height / (double) 1202;
                } else if (instance.ratio == AspectRatio.RATIO_16) {
                    // 1152 is 720 × 1.6, so a screen of this group that is 720 wide gets scale
                    // 1.0.
                    instance.scale = instance.height / (double) 1152;
                } else {
                    // 1080 is 720 × 1.5. This branch also covers RATIO_15, the only other group
                    // with its own size block; a height of 2160 gives 2.0.
                    instance.scale = instance.height / (double) 1080;
                }

                // Default base sizes. RATIO_178, and any ratio without its own block further down,
                // keeps these values as they are.
                instance.setSize(LayoutKey.CONTENT_WIDTH, 680);
                instance.setSize(LayoutKey.CONTENT_HEIGHT, 1220);
                instance.setSize(LayoutKey.IMAGE_GENERAL_HEIGHT, 1220);

                instance.setSize(LayoutKey.G_ENGAGE_WIDTH, 680);
                instance.setSize(LayoutKey.G_ENGAGE_HEIGHT, 120);

                instance.setSize(LayoutKey.G_COUNTDOWN_SIDE_MARGIN, 20);
                instance.setSize(LayoutKey.G_COUNTDOWN_TEXT_SIZE, 28);
                instance.setSize(LayoutKey.G_COUNTDOWN_TEXT_WIDTH, 88);

                instance.setSize(LayoutKey.S2_ROTATE_COUNTDOWN_TEXT_HEIGHT, 44);

                instance.setSize(LayoutKey.G_AUDIO_SIDE_MARGIN, 15);
                instance.setSize(LayoutKey.G_AUDIO_WAVE_HEIGHT, 38);
                instance.setSize(LayoutKey.G_AUDIO_MIN_HEIGHT, 8);
                instance.setSize(LayoutKey.G_AUDIO_MAX_HEIGHT, 32);
                instance.setSize(LayoutKey.G_AUDIO_SHDOW_SIZE, 4);
                instance.setSize(LayoutKey.G_AUDIO_LONG_BAR_WIDTH, 16);
                instance.setSize(LayoutKey.G_AUDIO_TUTORIAL_SIZE, 160);

                instance.setSize(LayoutKey.APP_IMAGE_HEIGHT, 1100);
                instance.setSize(LayoutKey.APP_IMAGE_MASK_HEIGHT, 180);
                instance.setSize(LayoutKey.APP_IMAGE_INSTALL_HEIGHT, 120);
                instance.setSize(LayoutKey.APP_IMAGE_INFO_AREA_HEIGHT, 120);

                // In these defaults, side margin 30 + icon 100 + text margin 30 + info text width
                // 490 + side margin 30 adds up to 680, the default CONTENT_WIDTH.
                instance.setSize(LayoutKey.APP_IMAGE_APP_ICON_WIDTH, 100);
                instance.setSize(LayoutKey.APP_IMAGE_APP_ICON_HEIGHT, 100);
                instance.setSize(LayoutKey.APP_IMAGE_APP_ICON_SIDE_MARGIN, 30);
                instance.setSize(LayoutKey.APP_IMAGE_APP_INFO_TEXT_MARGIN, 30);
                instance.setSize(LayoutKey.APP_IMAGE_APP_COMMENT_TITLE_TEXT_SIZE, 30);
                instance.setSize(LayoutKey.APP_IMAGE_APP_INFO_TEXT_WIDTH, 490);
                instance.setSize(LayoutKey.APP_IMAGE_APP_DESC_TEXT_SIZE, 30);
                instance.setSize(LayoutKey.APP_IMAGE_APP_NAME_TEXT_SIZE, 32);

                instance.setSize(LayoutKey.ROTATE_VIDEO_WIDTH, 640);
                instance.setSize(LayoutKey.ROTATE_VIDEO_HEIGHT, 360);

                instance.setSize(LayoutKey.ROTATE_AUDIO_TUTORIAL_SIZE, 140);
                instance.setSize(LayoutKey.ROTATE_AUDIO_TUTORIAL_TOP_MARGIN, 372);

                // In the defaults, the border is 2 wider and 4 taller than the rotated video, and
                // its top margin is 2 smaller (260 against 262). This places the video 1 in from
                // each side and 2 below the border's top edge. Changing one of these four values
                // shifts the video relative to its border.
                instance.setSize(LayoutKey.ROTATE_VIDEO_BORDER_WIDTH, 642);
                instance.setSize(LayoutKey.ROTATE_VIDEO_BORDER_HEIGHT, 364);
                instance.setSize(LayoutKey.ROTATE_VIDEO_BORDER_MARGIN_TOP, 260);
                instance.setSize(LayoutKey.ROTATE_VIDEO_MARGIN_TOP, 262);

                instance.setSize(LayoutKey.REPLAY_WIDTH, 280);
                instance.setSize(LayoutKey.REPLAY_HEIGHT, 120);

                instance.setSize(LayoutKey.ARRIVE_WIDTH, 280);
                instance.setSize(LayoutKey.ARRIVE_HEIGHT, 120);

                instance.setSize(LayoutKey.MARQUEE_PADDING, 15);
                instance.setSize(LayoutKey.MARQUEE_PADDING_RIGHT, 30);
                instance.setSize(LayoutKey.MARQUEE_TEXT_SIZE, 25);
                instance.setSize(LayoutKey.MARQUEE_TAG_WIDTH, 160);
                instance.setSize(LayoutKey.MARQUEE_TAG_HEIGHT, 46);
                instance.setSize(LayoutKey.MARQUEE_TAG_MARGIN_LEFT, 25);
                instance.setSize(LayoutKey.MARQUEE_TAG_MARGIN_TOP, 12);
                instance.setSize(LayoutKey.MARQUEE_TEXT_WIDTH, 550);

                instance.setSize(LayoutKey.G_SKIP_WIDTH, 130);
                instance.setSize(LayoutKey.G_SKIP_HEIGHT, 100);

                instance.setSize(LayoutKey.REPLAY_TOP_MARGIN, 475);
                instance.setSize(LayoutKey.ARRIVE_TOP_MARGIN, 30);

                // No ratio block below overrides the AD_SPONSOR, PANORAMIC_CLOSE_SIZE or SPLASH
                // keys, so every ratio uses these base numbers. They still differ between devices
                // through scale.
                instance.setSize(LayoutKey.AD_SPONSOR_ICON_W, 150);
                instance.setSize(LayoutKey.AD_SPONSOR_ICON_H, 60);
                instance.setSize(LayoutKey.AD_SPONSOR_ICON_MG, 12);

                instance.setSize(LayoutKey.PANORAMIC_CLOSE_SIZE, 110);
                instance.setSize(LayoutKey.PANORAMIC_ACTION_BUTTOM_WIDTH, 480);
                instance.setSize(LayoutKey.PANORAMIC_ACTION_BUTTOM_HEIGHT, 240);

                instance.setSize(LayoutKey.SPLASH_SPEAKER_WIDTH, 40);
                instance.setSize(LayoutKey.SPLASH_SPEAKER_HEIGHT, 32);
                instance.setSize(LayoutKey.SPLASH_SPEAKER_LEFT_MARGIN, 20);
                instance.setSize(LayoutKey.SPLASH_SPEAKER_TOP_MARGIN, 25);
                instance.setSize(LayoutKey.SPLASH_WIFI_TAG_WIDTH, 160);
                instance.setSize(LayoutKey.SPLASH_WIFI_TAG_HEIGHT, 46);
                instance.setSize(LayoutKey.SPLASH_WIFI_TAG_TOP_MARGIN, 18);

                // Each ratio block replaces only the keys it lists, and it must run after the
                // defaults so its values win. A key added to the defaults but left out of a block
                // silently keeps the default base value for that ratio.
                if (instance.ratio == AspectRatio.RATIO_167) {
                    // Each number in this block is about 0.95 of its default, rounded to a whole
                    // pixel (680 to 646, 1220 to 1160, 480 to 456).
                    instance.setSize(LayoutKey.CONTENT_WIDTH, 646);
                    instance.setSize(LayoutKey.CONTENT_HEIGHT, 1160);
                    instance.setSize(LayoutKey.IMAGE_GENERAL_HEIGHT, 1160);

                    instance.setSize(LayoutKey.G_ENGAGE_WIDTH, 646);
                    instance.setSize(LayoutKey.G_ENGAGE_HEIGHT, 114);

                    instance.setSize(LayoutKey.G_COUNTDOWN_SIDE_MARGIN, 19);
                    instance.setSize(LayoutKey.G_COUNTDOWN_TEXT_SIZE, 26);
                    instance.setSize(LayoutKey.G_COUNTDOWN_TEXT_WIDTH, 83);

                    instance.setSize(LayoutKey.S2_ROTATE_COUNTDOWN_TEXT_HEIGHT, 41);

                    instance.setSize(LayoutKey.G_AUDIO_SIDE_MARGIN, 14);
                    instance.setSize(LayoutKey.G_AUDIO_WAVE_HEIGHT, 36);
                    instance.setSize(LayoutKey.G_AUDIO_MIN_HEIGHT, 7);
                    instance.setSize(LayoutKey.G_AUDIO_MAX_HEIGHT, 30);
                    instance.setSize(LayoutKey.G_AUDIO_SHDOW_SIZE, 3);
                    instance.setSize(LayoutKey.G_AUDIO_LONG_BAR_WIDTH, 15);
                    instance.setSize(LayoutKey.G_AUDIO_TUTORIAL_SIZE, 152);

                    instance.setSize(LayoutKey.APP_IMAGE_HEIGHT, 1045);
                    instance.setSize(LayoutKey.APP_IMAGE_MASK_HEIGHT, 171);
                    instance.setSize(LayoutKey.APP_IMAGE_INSTALL_HEIGHT, 114);
                    instance.setSize(LayoutKey.APP_IMAGE_INFO_AREA_HEIGHT, 114);

                    // In this block the icon row adds up to 28 + 95 + 28 + 465 + 28 = 644, two
                    // less than the block's CONTENT_WIDTH of 646.
                    instance.setSize(LayoutKey.APP_IMAGE_APP_ICON_WIDTH, 95);
                    instance.setSize(LayoutKey.APP_IMAGE_APP_ICON_HEIGHT, 95);
                    instance.setSize(LayoutKey.APP_IMAGE_APP_ICON_SIDE_MARGIN, 28);
                    instance.setSize(LayoutKey.APP_IMAGE_APP_INFO_TEXT_MARGIN, 28);
                    instance.setSize(LayoutKey.APP_IMAGE_APP_COMMENT_TITLE_TEXT_SIZE, 28);
                    instance.setSize(LayoutKey.APP_IMAGE_APP_INFO_TEXT_WIDTH, 465);
                    instance.setSize(LayoutKey.APP_IMAGE_APP_DESC_TEXT_SIZE, 28);
                    instance.setSize(LayoutKey.APP_IMAGE_APP_NAME_TEXT_SIZE, 30);

                    instance.setSize(LayoutKey.ROTATE_VIDEO_WIDTH, 608);
                    instance.setSize(LayoutKey.ROTATE_VIDEO_HEIGHT, 342);

                    instance.setSize(LayoutKey.ROTATE_AUDIO_TUTORIAL_SIZE, 133);
                    instance.setSize(LayoutKey.ROTATE_AUDIO_TUTORIAL_TOP_MARGIN, 353);

                    // As in the defaults, the border is 2 wider and 4 taller than the video (610
                    // by 346 against 608 by 342) and starts 2 higher (247 against 249).
                    instance.setSize(LayoutKey.ROTATE_VIDEO_BORDER_WIDTH, 610);
                    instance.setSize(LayoutKey.ROTATE_VIDEO_BORDER_HEIGHT, 346);
                    instance.setSize(LayoutKey.ROTATE_VIDEO_BORDER_MARGIN_TOP, 247);
                    instance.setSize(LayoutKey.ROTATE_VIDEO_MARGIN_TOP, 249);

                    instance.setSize(LayoutKey.MARQUEE_PADDING, 14);
                    instance.setSize(LayoutKey.MARQUEE_PADDING_RIGHT, 28);
                    instance.setSize(LayoutKey.MARQUEE_TEXT_SIZE, 23);
                    instance.setSize(LayoutKey.MARQUEE_TAG_WIDTH, 152);
                    instance.setSize(LayoutKey.MARQUEE_TAG_HEIGHT, 43);
                    instance.setSize(LayoutKey.MARQUEE_TAG_MARGIN_LEFT, 23);
                    instance.setSize(LayoutKey.MARQUEE_TAG_MARGIN_TOP, 11);
                    instance.setSize(LayoutKey.MARQUEE_TEXT_WIDTH, 522);

                    instance.setSize(LayoutKey.REPLAY_WIDTH, 266);
                    instance.setSize(LayoutKey.REPLAY_HEIGHT, 114);

                    instance.setSize(LayoutKey.ARRIVE_WIDTH, 266);
                    instance.setSize(LayoutKey.ARRIVE_HEIGHT, 114);

                    instance.setSize(LayoutKey.G_SKIP_WIDTH, 123);
                    instance.setSize(LayoutKey.G_SKIP_HEIGHT, 95);

                    instance.setSize(LayoutKey.REPLAY_TOP_MARGIN, 451);
                    instance.setSize(LayoutKey.ARRIVE_TOP_MARGIN, 28);

                    instance.setSize(LayoutKey.PANORAMIC_ACTION_BUTTOM_WIDTH, 456);
                    instance.setSize(LayoutKey.PANORAMIC_ACTION_BUTTOM_HEIGHT, 228);
                } else if (instance.ratio == AspectRatio.RATIO_16) {
                    // Numbers in this block are about 0.92 of the defaults (680 to 624, 1220 to
                    // 1120, 480 to 440).
                    instance.setSize(LayoutKey.CONTENT_WIDTH, 624);
                    instance.setSize(LayoutKey.CONTENT_HEIGHT, 1120);
                    instance.setSize(LayoutKey.IMAGE_GENERAL_HEIGHT, 1120);

                    instance.setSize(LayoutKey.G_ENGAGE_WIDTH, 624);
                    instance.setSize(LayoutKey.G_ENGAGE_HEIGHT, 110);

                    instance.setSize(LayoutKey.G_COUNTDOWN_SIDE_MARGIN, 18);
                    instance.setSize(LayoutKey.G_COUNTDOWN_TEXT_SIZE, 25);
                    instance.setSize(LayoutKey.G_COUNTDOWN_TEXT_WIDTH, 80);

                    instance.setSize(LayoutKey.S2_ROTATE_COUNTDOWN_TEXT_HEIGHT, 40);

                    instance.setSize(LayoutKey.G_AUDIO_SIDE_MARGIN, 13);
                    instance.setSize(LayoutKey.G_AUDIO_WAVE_HEIGHT, 34);
                    instance.setSize(LayoutKey.G_AUDIO_MIN_HEIGHT, 7);
                    instance.setSize(LayoutKey.G_AUDIO_MAX_HEIGHT, 29);
                    instance.setSize(LayoutKey.G_AUDIO_SHDOW_SIZE, 3);
                    instance.setSize(LayoutKey.G_AUDIO_LONG_BAR_WIDTH, 14);
                    instance.setSize(LayoutKey.G_AUDIO_TUTORIAL_SIZE, 146);

                    instance.setSize(LayoutKey.APP_IMAGE_HEIGHT, 1009);
                    instance.setSize(LayoutKey.APP_IMAGE_MASK_HEIGHT, 165);
                    instance.setSize(LayoutKey.APP_IMAGE_INSTALL_HEIGHT, 110);
                    instance.setSize(LayoutKey.APP_IMAGE_INFO_AREA_HEIGHT, 110);

                    // The icon row adds up to 27 + 91 + 27 + 449 + 27 = 621, three less than
                    // CONTENT_WIDTH 624.
                    instance.setSize(LayoutKey.APP_IMAGE_APP_ICON_WIDTH, 91);
                    instance.setSize(LayoutKey.APP_IMAGE_APP_ICON_HEIGHT, 91);
                    instance.setSize(LayoutKey.APP_IMAGE_APP_ICON_SIDE_MARGIN, 27);
                    instance.setSize(LayoutKey.APP_IMAGE_APP_INFO_TEXT_MARGIN, 27);
                    instance.setSize(LayoutKey.APP_IMAGE_APP_COMMENT_TITLE_TEXT_SIZE, 27);
                    instance.setSize(LayoutKey.APP_IMAGE_APP_INFO_TEXT_WIDTH, 449);
                    instance.setSize(LayoutKey.APP_IMAGE_APP_DESC_TEXT_SIZE, 27);
                    instance.setSize(LayoutKey.APP_IMAGE_APP_NAME_TEXT_SIZE, 29);

                    instance.setSize(LayoutKey.ROTATE_VIDEO_WIDTH, 587);
                    instance.setSize(LayoutKey.ROTATE_VIDEO_HEIGHT, 330);

                    instance.setSize(LayoutKey.ROTATE_AUDIO_TUTORIAL_SIZE, 128);
                    instance.setSize(LayoutKey.ROTATE_AUDIO_TUTORIAL_TOP_MARGIN, 341);

                    // The border keeps the default offsets: 2 wider (589 against 587), 4 taller
                    // (334 against 330) and 2 higher (238 against 240).
                    instance.setSize(LayoutKey.ROTATE_VIDEO_BORDER_WIDTH, 589);
                    instance.setSize(LayoutKey.ROTATE_VIDEO_BORDER_HEIGHT, 334);
                    instance.setSize(LayoutKey.ROTATE_VIDEO_BORDER_MARGIN_TOP, 238);
                    instance.setSize(LayoutKey.ROTATE_VIDEO_MARGIN_TOP, 240);

                    instance.setSize(LayoutKey.MARQUEE_PADDING, 13);
                    instance.setSize(LayoutKey.MARQUEE_PADDING_RIGHT, 27);
                    instance.setSize(LayoutKey.MARQUEE_TEXT_SIZE, 22);
                    instance.setSize(LayoutKey.MARQUEE_TAG_WIDTH, 146);
                    instance.setSize(LayoutKey.MARQUEE_TAG_HEIGHT, 42);
                    instance.setSize(LayoutKey.MARQUEE_TAG_MARGIN_LEFT, 22);
                    instance.setSize(LayoutKey.MARQUEE_TAG_MARGIN_TOP, 11);
                    instance.setSize(LayoutKey.MARQUEE_TEXT_WIDTH, 504);

                    instance.setSize(LayoutKey.REPLAY_WIDTH, 257);
                    instance.setSize(LayoutKey.REPLAY_HEIGHT, 110);

                    instance.setSize(LayoutKey.ARRIVE_WIDTH, 257);
                    instance.setSize(LayoutKey.ARRIVE_HEIGHT, 110);

                    instance.setSize(LayoutKey.G_SKIP_WIDTH, 119);
                    instance.setSize(LayoutKey.G_SKIP_HEIGHT, 91);

                    instance.setSize(LayoutKey.REPLAY_TOP_MARGIN, 436);
                    instance.setSize(LayoutKey.ARRIVE_TOP_MARGIN, 27);

                    instance.setSize(LayoutKey.PANORAMIC_ACTION_BUTTOM_WIDTH, 440);
                    instance.setSize(LayoutKey.PANORAMIC_ACTION_BUTTOM_HEIGHT, 220);
                } else if (instance.ratio == AspectRatio.RATIO_15) {
                    // Numbers in this block are about 0.86 of the defaults (680 to 584, 1220 to
                    // 1048, 480 to 412).
                    instance.setSize(LayoutKey.CONTENT_WIDTH, 584);
                    instance.setSize(LayoutKey.CONTENT_HEIGHT, 1048);
                    instance.setSize(LayoutKey.IMAGE_GENERAL_HEIGHT, 1048);

                    instance.setSize(LayoutKey.G_ENGAGE_WIDTH, 584);
                    instance.setSize(LayoutKey.G_ENGAGE_HEIGHT, 103);

                    instance.setSize(LayoutKey.G_COUNTDOWN_SIDE_MARGIN, 17);
                    instance.setSize(LayoutKey.G_COUNTDOWN_TEXT_SIZE, 24);
                    instance.setSize(LayoutKey.G_COUNTDOWN_TEXT_WIDTH, 75);

                    instance.setSize(LayoutKey.S2_ROTATE_COUNTDOWN_TEXT_HEIGHT, 37);

                    instance.setSize(LayoutKey.G_AUDIO_SIDE_MARGIN, 12);
                    instance.setSize(LayoutKey.G_AUDIO_WAVE_HEIGHT, 32);
                    instance.setSize(LayoutKey.G_AUDIO_MIN_HEIGHT, 6);
                    instance.setSize(LayoutKey.G_AUDIO_MAX_HEIGHT, 27);
                    instance.setSize(LayoutKey.G_AUDIO_SHDOW_SIZE, 3);
                    instance.setSize(LayoutKey.G_AUDIO_LONG_BAR_WIDTH, 13);
                    instance.setSize(LayoutKey.G_AUDIO_TUTORIAL_SIZE, 137);

                    instance.setSize(LayoutKey.APP_IMAGE_HEIGHT, 944);
                    instance.setSize(LayoutKey.APP_IMAGE_MASK_HEIGHT, 154);
                    instance.setSize(LayoutKey.APP_IMAGE_INSTALL_HEIGHT, 103);
                    instance.setSize(LayoutKey.APP_IMAGE_INFO_AREA_HEIGHT, 103);

                    // The icon row adds up to 25 + 85 + 25 + 420 + 25 = 580, four less than
                    // CONTENT_WIDTH 584.
                    instance.setSize(LayoutKey.APP_IMAGE_APP_ICON_WIDTH, 85);
                    instance.setSize(LayoutKey.APP_IMAGE_APP_ICON_HEIGHT, 85);
                    instance.setSize(LayoutKey.APP_IMAGE_APP_ICON_SIDE_MARGIN, 25);
                    instance.setSize(LayoutKey.APP_IMAGE_APP_INFO_TEXT_MARGIN, 25);
                    instance.setSize(LayoutKey.APP_IMAGE_APP_COMMENT_TITLE_TEXT_SIZE, 25);
                    instance.setSize(LayoutKey.APP_IMAGE_APP_INFO_TEXT_WIDTH, 420);
                    instance.setSize(LayoutKey.APP_IMAGE_APP_DESC_TEXT_SIZE, 25);
                    instance.setSize(LayoutKey.APP_IMAGE_APP_NAME_TEXT_SIZE, 27);

                    instance.setSize(LayoutKey.ROTATE_VIDEO_WIDTH, 549);
                    instance.setSize(LayoutKey.ROTATE_VIDEO_HEIGHT, 309);

                    instance.setSize(LayoutKey.ROTATE_AUDIO_TUTORIAL_SIZE, 120);
                    instance.setSize(LayoutKey.ROTATE_AUDIO_TUTORIAL_TOP_MARGIN, 319);

                    // Here the border is 2 wider (551 against 549) and starts 2 higher (223
                    // against 225), but it is only 3 taller (312 against 309). The video therefore
                    // ends 1 above the border's bottom edge (534 against 535), where the defaults
                    // leave 2 (622 against 624).
                    instance.setSize(LayoutKey.ROTATE_VIDEO_BORDER_WIDTH, 551);
                    instance.setSize(LayoutKey.ROTATE_VIDEO_BORDER_HEIGHT, 312);
                    instance.setSize(LayoutKey.ROTATE_VIDEO_BORDER_MARGIN_TOP, 223);
                    instance.setSize(LayoutKey.ROTATE_VIDEO_MARGIN_TOP, 225);

                    instance.setSize(LayoutKey.MARQUEE_PADDING, 12);
                    instance.setSize(LayoutKey.MARQUEE_PADDING_RIGHT, 25);
                    instance.setSize(LayoutKey.MARQUEE_TEXT_SIZE, 21);
                    instance.setSize(LayoutKey.MARQUEE_TAG_WIDTH, 137);
                    instance.setSize(LayoutKey.MARQUEE_TAG_HEIGHT, 39);
                    instance.setSize(LayoutKey.MARQUEE_TAG_MARGIN_LEFT, 21);
                    instance.setSize(LayoutKey.MARQUEE_TAG_MARGIN_TOP, 10);
                    instance.setSize(LayoutKey.MARQUEE_TEXT_WIDTH, 472);

                    instance.setSize(LayoutKey.REPLAY_WIDTH, 240);
                    instance.setSize(LayoutKey.REPLAY_HEIGHT, 103);

                    instance.setSize(LayoutKey.ARRIVE_WIDTH, 240);
                    instance.setSize(LayoutKey.ARRIVE_HEIGHT, 103);

                    instance.setSize(LayoutKey.G_SKIP_WIDTH, 111);
                    instance.setSize(LayoutKey.G_SKIP_HEIGHT, 85);

                    instance.setSize(LayoutKey.REPLAY_TOP_MARGIN, 408);
                    instance.setSize(LayoutKey.ARRIVE_TOP_MARGIN, 25);

                    instance.setSize(LayoutKey.PANORAMIC_ACTION_BUTTOM_WIDTH, 412);
                    instance.setSize(LayoutKey.PANORAMIC_ACTION_BUTTOM_HEIGHT, 206);
                }

                // This pass must come after every setSize, including the ratio overrides, or an
                // override would replace an already scaled value with an unscaled one. Each key
                // set above is passed to exactly one scale call. A new key needs both a setSize
                // and one scale call, or getSize returns its raw base number.
                instance.scaleDimension(LayoutKey.CONTENT_WIDTH);
                instance.scaleDimension(LayoutKey.CONTENT_HEIGHT);
                instance.scaleDimension(LayoutKey.IMAGE_GENERAL_HEIGHT);

                instance.scaleDimension(LayoutKey.G_COUNTDOWN_SIDE_MARGIN);
                // Text sizes go through scaleFontSize rather than scaleDimension. Only five keys
                // take this path: the countdown, comment title, description, app name and marquee
                // text sizes.
                instance.scaleFontSize(LayoutKey.G_COUNTDOWN_TEXT_SIZE);
                instance.scaleDimension(LayoutKey.G_COUNTDOWN_TEXT_WIDTH);

                instance.scaleDimension(LayoutKey.S2_ROTATE_COUNTDOWN_TEXT_HEIGHT);

                instance.scaleDimension(LayoutKey.G_AUDIO_SIDE_MARGIN);
                instance.scaleDimension(LayoutKey.G_AUDIO_WAVE_HEIGHT);
                instance.scaleDimension(LayoutKey.G_AUDIO_MIN_HEIGHT);
                instance.scaleDimension(LayoutKey.G_AUDIO_MAX_HEIGHT);
                instance.scaleDimension(LayoutKey.G_AUDIO_SHDOW_SIZE);
                instance.scaleDimension(LayoutKey.G_AUDIO_LONG_BAR_WIDTH);
                instance.scaleDimension(LayoutKey.G_AUDIO_TUTORIAL_SIZE);

                instance.scaleDimension(LayoutKey.G_ENGAGE_WIDTH);
                instance.scaleDimension(LayoutKey.G_ENGAGE_HEIGHT);

                instance.scaleDimension(LayoutKey.APP_IMAGE_HEIGHT);
                instance.scaleDimension(LayoutKey.APP_IMAGE_MASK_HEIGHT);
                instance.scaleDimension(LayoutKey.APP_IMAGE_INSTALL_HEIGHT);
                instance.scaleDimension(LayoutKey.APP_IMAGE_INFO_AREA_HEIGHT);

                instance.scaleDimension(LayoutKey.APP_IMAGE_APP_ICON_WIDTH);
                instance.scaleDimension(LayoutKey.APP_IMAGE_APP_ICON_HEIGHT);
                instance.scaleDimension(LayoutKey.APP_IMAGE_APP_ICON_SIDE_MARGIN);
                instance.scaleDimension(LayoutKey.APP_IMAGE_APP_INFO_TEXT_MARGIN);
                instance.scaleFontSize(LayoutKey.APP_IMAGE_APP_COMMENT_TITLE_TEXT_SIZE);
                instance.scaleDimension(LayoutKey.APP_IMAGE_APP_INFO_TEXT_WIDTH);
                instance.scaleFontSize(LayoutKey.APP_IMAGE_APP_DESC_TEXT_SIZE);
                instance.scaleFontSize(LayoutKey.APP_IMAGE_APP_NAME_TEXT_SIZE);

                instance.scaleDimension(LayoutKey.ROTATE_VIDEO_WIDTH);
                instance.scaleDimension(LayoutKey.ROTATE_VIDEO_HEIGHT);

                instance.scaleDimension(LayoutKey.ROTATE_AUDIO_TUTORIAL_SIZE);
                instance.scaleDimension(LayoutKey.ROTATE_AUDIO_TUTORIAL_TOP_MARGIN);

                instance.scaleDimension(LayoutKey.ROTATE_VIDEO_BORDER_WIDTH);
                instance.scaleDimension(LayoutKey.ROTATE_VIDEO_BORDER_HEIGHT);
                instance.scaleDimension(LayoutKey.ROTATE_VIDEO_BORDER_MARGIN_TOP);
                instance.scaleDimension(LayoutKey.ROTATE_VIDEO_MARGIN_TOP);

                instance.scaleDimension(LayoutKey.MARQUEE_PADDING);
                instance.scaleDimension(LayoutKey.MARQUEE_PADDING_RIGHT);
                instance.scaleFontSize(LayoutKey.MARQUEE_TEXT_SIZE);
                instance.scaleDimension(LayoutKey.MARQUEE_TAG_WIDTH);
                instance.scaleDimension(LayoutKey.MARQUEE_TAG_HEIGHT);
                instance.scaleDimension(LayoutKey.MARQUEE_TAG_MARGIN_LEFT);
                instance.scaleDimension(LayoutKey.MARQUEE_TAG_MARGIN_TOP);
                instance.scaleDimension(LayoutKey.MARQUEE_TEXT_WIDTH);

                instance.scaleDimension(LayoutKey.REPLAY_WIDTH);
                instance.scaleDimension(LayoutKey.REPLAY_HEIGHT);

                instance.scaleDimension(LayoutKey.ARRIVE_WIDTH);
                instance.scaleDimension(LayoutKey.ARRIVE_HEIGHT);

                instance.scaleDimension(LayoutKey.G_SKIP_WIDTH);
                instance.scaleDimension(LayoutKey.G_SKIP_HEIGHT);

                instance.scaleDimension(LayoutKey.REPLAY_TOP_MARGIN);
                instance.scaleDimension(LayoutKey.ARRIVE_TOP_MARGIN);
                instance.scaleDimension(LayoutKey.AD_SPONSOR_ICON_W);
                instance.scaleDimension(LayoutKey.AD_SPONSOR_ICON_H);
                instance.scaleDimension(LayoutKey.AD_SPONSOR_ICON_MG);

                instance.scaleDimension(LayoutKey.PANORAMIC_CLOSE_SIZE);
                instance.scaleDimension(LayoutKey.PANORAMIC_ACTION_BUTTOM_WIDTH);
                instance.scaleDimension(LayoutKey.PANORAMIC_ACTION_BUTTOM_HEIGHT);

                instance.scaleDimension(LayoutKey.SPLASH_SPEAKER_WIDTH);
                instance.scaleDimension(LayoutKey.SPLASH_SPEAKER_HEIGHT);
                instance.scaleDimension(LayoutKey.SPLASH_SPEAKER_LEFT_MARGIN);
                instance.scaleDimension(LayoutKey.SPLASH_SPEAKER_TOP_MARGIN);

                instance.scaleDimension(LayoutKey.SPLASH_WIFI_TAG_WIDTH);
                instance.scaleDimension(LayoutKey.SPLASH_WIFI_TAG_HEIGHT);
                instance.scaleDimension(LayoutKey.SPLASH_WIFI_TAG_TOP_MARGIN);
            }

            // Every caller returns here while still holding the lock, so a caller that waited on
            // the lock gets the fully filled instance.
            return instance;
        }
    }

    /**
     * Writes a base value into the key's slot, replacing any earlier value. The ratio overrides
     * rely on this replacement.
     */
    private void setSize(LayoutKey key, int value) {
        sizes[key.ordinal()] = value;
    }

    /**
     * Forwards the key's ordinal to scaleSize, so the key must already hold its base value.
     */
    private void scaleDimension(LayoutKey key) {
        scaleSize(key.ordinal());
    }

    /**
     * Same as scaleDimension but for text, forwarding the ordinal to halveSize.
     */
    private void scaleFontSize(LayoutKey key) {
        halveSize(key.ordinal());
    }

    /**
     * Returns the value left after scaling. A key that was never set returns 0.
     */
    public final int getSize(LayoutKey key) {
        return sizes[key.ordinal()];
    }
}

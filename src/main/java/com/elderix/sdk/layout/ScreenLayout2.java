/*
 * Builds, once per process, a table of pixel sizes for on-screen elements, keyed by the LayoutKey
 * enum and fitted to the device display. On its first call, getInstance reads the display metrics
 * and puts the longer side in width. It has the base class work out the aspect ratio, picks a
 * reference width from that ratio, and fills every key with a value written for that reference
 * screen. It then passes each stored value through one of the base class's scaling helpers. The
 * values live in one int array indexed by key ordinal; only the private setSize writes it and
 * getSize reads it, and all setup runs inside one synchronized block behind a null check.
 */
package com.elderix.sdk.layout;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.elderix.sdk.DeviceUtils;

/**
 * The private constructor leaves getInstance as the only way to get an object, so every reader
 * sees a fully built table. The fields written here (width, height, sizes, density, deviceType,
 * scale), the ratio that is read, and computeRatio, scaleSize and halveSize all come from
 * AspectRatioBase.
 */
public final class ScreenLayout2 extends AspectRatioBase {
    /**
     * Each constant's ordinal is its slot in sizes, so the array length follows the number of
     * constants. A new key reads as 0 until getInstance sets it. It also stays unscaled unless a
     * scaleDimension or scaleFontSize call is added for it in the pass near the end of
     * getInstance.
     */
    public enum LayoutKey {
        // screen size
        SCREEN_WIDTH, SCREEN_HEIGHT,

        // replay and arrive
        REPLAY_WIDTH, REPLAY_HEIGHT, ARRIVE_WIDTH, ARRIVE_HEIGHT,

        // content size
        CONTENT_WIDTH, CONTENT_HEIGHT,

        // countdown
        G_COUNTDOWN_SIDE_MARGIN, G_COUNTDOWN_BOTTOM_MARGIN, G_COUNTDOWN_TEXT_SIZE, G_COUNTDOWN_TEXT_WIDTH,

        // engage button size
        G_ENGAGE_WIDTH, G_ENGAGE_HEIGHT,

        // audio
        G_AUDIO_SIDE_MARGIN, G_AUDIO_WAVE_HEIGHT, G_AUDIO_MIN_HEIGHT, G_AUDIO_MAX_HEIGHT, G_AUDIO_SHDOW_SIZE, G_AUDIO_LONG_BAR_WIDTH, G_AUDIO_TUTORIAL_SIZE,

        /**
         * These seven keys get their own numbers in every table, even where they equal the
         * G_ENGAGE pair (300x140 in the base table, then 290x135, 278x129 and 260x121). Each key
         * has its own slot and its own scaling call, so changing one set leaves the other alone.
         */
        S2_ROTATE_P_AUDIO_TOP_MARGIN, S2_ROTATE_P_AUDIO_SIDE_MARGIN, S2_ROTATE_P_DONE_WIDTH, S2_ROTATE_P_DONE_HEIGHT, S2_ROTATE_P_ENGAGE_WIDTH, S2_ROTATE_P_ENGAGE_HEIGHT, S2_ROTATE_P_COUNTDOWN_LEFT_MARGIN,

        // app image
        APP_IMAGE_INFO_AREA_WIDTH, APP_IMAGE_INFO_AREA_HEIGHT, APP_IMAGE_MASK_HEIGHT, APP_IMAGE_SIDE_MARGIN, APP_IMAGE_INFO_LEFT_MARGIN, APP_IMAGE_APP_ICON_WIDTH, APP_IMAGE_APP_ICON_HEIGHT, APP_IMAGE_INFO_ICON_LEFT_MARGIN, APP_IMAGE_APP_COMMENT_TITLE_SIZE, APP_IMAGE_APP_INFO_TEXT_WIDTH, APP_IMAGE_APP_COMMENT_TEXT_SIZE, APP_IMAGE_APP_NAME_TEXT_SIZE, APP_IMAGE_APP_DESC_TEXT_SIZE, APP_IMAGE_INSTALL_WIDTH, APP_IMAGE_INSTALL_HEIGHT,

        /**
         * In every table these three hold the same numbers as the APP_IMAGE_INSTALL pair and the
         * APP_IMAGE_INFO_ICON_LEFT_MARGIN value, but they are stored and scaled separately.
         */
        APP_VIDEO_INSTALL_WIDTH, APP_VIDEO_INSTALL_HEIGHT, APP_VIDEO_INSTALL_MARGIN,

        G_SKIP_WIDTH, G_SKIP_HEIGHT,

        /**
         * PANORAMIC_CLOSE_SIZE is set only in the base table, so it starts at 110 for every ratio.
         * Only the two action-button keys have per-ratio overrides.
         */
        PANORAMIC_CLOSE_SIZE, PANORAMIC_ACTION_BUTTOM_WIDTH, PANORAMIC_ACTION_BUTTOM_HEIGHT,

        /**
         * Of these seven keys, MARQUEE_TEXT_SIZE alone goes through scaleFontSize; the padding,
         * tag size and tag margins go through scaleDimension.
         */
        MARQUEE_PADDING, MARQUEE_PADDING_RIGHT, MARQUEE_TEXT_SIZE, MARQUEE_TAG_WIDTH, MARQUEE_TAG_HEIGHT, MARQUEE_TAG_MARGIN_LEFT, MARQUEE_TAG_MARGIN_TOP,

        /**
         * No ratio branch sets these three keys, so before scaling they are always 150, 60 and 12.
         */
        AD_SPONSOR_ICON_W, AD_SPONSOR_ICON_H, AD_SPONSOR_ICON_MG,
    }

    /**
     * Stays null until the first getInstance call; every read and write in this file happens under
     * the lock on ScreenLayout2.class.
     */
    private static ScreenLayout2 instance = null;

    /**
     * Sets defaults that getInstance overwrites with the real display size right after
     * construction, before any caller can reach the object.
     */
    private ScreenLayout2() {
        this.width = 1280;
        this.height = 720;

        // One zero-filled slot per LayoutKey constant; the array is sized from values() so it
        // always matches the enum.
        this.sizes = new int[LayoutKey.values().length];
    }

    /**
     * Returns the shared instance, creating and sizing it on first use.
     */
    public static ScreenLayout2 getInstance(Context context) {
        // The lock is taken on every call, not only the first. That keeps the null check and the
        // long setup below from running twice when threads race, at the cost of a lock for each
        // later call.
        synchronized (ScreenLayout2.class) {
            // The context is used only inside this branch. Later calls return the cached object
            // whatever context they pass, so the table reflects the display as it was on the first
            // call.
            if (ScreenLayout2.instance == null) {
                // getMetrics fills this object from the default display through the window
                // service; only density, widthPixels and heightPixels are read from it.
                DisplayMetrics metrics = new DisplayMetrics();
                ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                        .getMetrics(metrics);

                // A local variable of the same name shadows the static field in the rest of this
                // block; the static field is assigned once, on the next line.
                ScreenLayout2 instance = new ScreenLayout2();
                // The object is published to the static field before its table is filled. Other
                // threads still cannot get it early: they wait on the lock at the start of
                // getInstance, and the field is only returned after this block ends.
                ScreenLayout2.instance = instance;

                // Stored for the base class and its users; nothing in this file reads density or
                // deviceType afterwards.
                instance.density = metrics.density;
                instance.width = metrics.widthPixels;
                instance.height = metrics.heightPixels;
                // width always holds the longer side
                if (metrics.widthPixels < metrics.heightPixels) {
                    // For example, portrait metrics of 1080x2400 become width 2400 and height
                    // 1080. The table therefore comes out the same whichever orientation the first
                    // call happens in.
                    instance.height = metrics.widthPixels;
                    instance.width = metrics.heightPixels;
                }
                // The device type comes from DeviceUtils and is stored without being used by any
                // later step in this method.
                instance.deviceType = DeviceUtils.getDeviceType();
                // The landscape-ordered pair is passed in, and ratio is only read after this call.
                // It must stay ahead of both the scale choice and the override branches.
                instance.computeRatio(instance.width, instance.height);

                // scale relative to the reference width of the detected aspect ratio
                if (instance.ratio == AspectRatio.RATIO_178) {
                    // For example, with RATIO_178 and a width of 1920, scale is 1920 / 1280.0 =
                    // 1.5. The double literal keeps the division in floating point, where int
                    // division would give 1.
                    instance.scale = instance.width / 1280.0;
                } else if (instance.ratio == AspectRatio.RATIO_167) {
                    // The reference widths 1202, 1152 and 1080 are the SCREEN_WIDTH values the
                    // matching override branches below write, each against a height of 720.
                    instance.scale = instance.width / 1202.0;
                } else if (instance.ratio == AspectRatio.RATIO_16) {
                    instance.scale = instance.width / 1152.0;
                } else {
                    // Every ratio other than the three tested above, RATIO_15 included, lands
                    // here. For example, a width of 1620 gives scale 1620 / 1080.0 = 1.5.
                    instance.scale = instance.width / 1080.0;
                }

                // Base table, written for a 1280x720 screen. RATIO_178, and any ratio without its
                // own branch below, keeps these numbers. The branches overwrite every key here
                // except PANORAMIC_CLOSE_SIZE and the three AD_SPONSOR keys.
                instance.setSize(LayoutKey.SCREEN_WIDTH, 1280);
                instance.setSize(LayoutKey.SCREEN_HEIGHT, 720);

                // Content is 80 narrower and 46 shorter than the base screen size (1200x674
                // against 1280x720). The branches keep a 40-pixel width gap instead: 1162, 1112
                // and 1040 against 1202, 1152 and 1080.
                instance.setSize(LayoutKey.CONTENT_WIDTH, 1200);
                instance.setSize(LayoutKey.CONTENT_HEIGHT, 674);

                instance.setSize(LayoutKey.REPLAY_WIDTH, 280);
                instance.setSize(LayoutKey.REPLAY_HEIGHT, 120);

                instance.setSize(LayoutKey.ARRIVE_WIDTH, 280);
                instance.setSize(LayoutKey.ARRIVE_HEIGHT, 120);

                instance.setSize(LayoutKey.G_AUDIO_SIDE_MARGIN, 15);
                instance.setSize(LayoutKey.G_COUNTDOWN_SIDE_MARGIN, 19);
                instance.setSize(LayoutKey.G_COUNTDOWN_BOTTOM_MARGIN, 17);
                instance.setSize(LayoutKey.G_COUNTDOWN_TEXT_SIZE, 26);
                instance.setSize(LayoutKey.G_COUNTDOWN_TEXT_WIDTH, 80);

                instance.setSize(LayoutKey.G_ENGAGE_WIDTH, 300);
                instance.setSize(LayoutKey.G_ENGAGE_HEIGHT, 140);

                instance.setSize(LayoutKey.G_AUDIO_WAVE_HEIGHT, 38);
                instance.setSize(LayoutKey.G_AUDIO_MIN_HEIGHT, 8);
                instance.setSize(LayoutKey.G_AUDIO_MAX_HEIGHT, 32);
                instance.setSize(LayoutKey.G_AUDIO_SHDOW_SIZE, 4);
                instance.setSize(LayoutKey.G_AUDIO_LONG_BAR_WIDTH, 16);
                instance.setSize(LayoutKey.G_AUDIO_TUTORIAL_SIZE, 160);

                instance.setSize(LayoutKey.S2_ROTATE_P_AUDIO_TOP_MARGIN, 20);
                instance.setSize(LayoutKey.S2_ROTATE_P_AUDIO_SIDE_MARGIN, 10);
                instance.setSize(LayoutKey.S2_ROTATE_P_DONE_WIDTH, 140);
                instance.setSize(LayoutKey.S2_ROTATE_P_DONE_HEIGHT, 80);
                instance.setSize(LayoutKey.S2_ROTATE_P_ENGAGE_WIDTH, 300);
                instance.setSize(LayoutKey.S2_ROTATE_P_ENGAGE_HEIGHT, 140);
                instance.setSize(LayoutKey.S2_ROTATE_P_COUNTDOWN_LEFT_MARGIN, 35);

                instance.setSize(LayoutKey.APP_IMAGE_INFO_AREA_WIDTH, 720);
                instance.setSize(LayoutKey.APP_IMAGE_INFO_AREA_HEIGHT, 140);
                instance.setSize(LayoutKey.APP_IMAGE_MASK_HEIGHT, 180);
                instance.setSize(LayoutKey.APP_IMAGE_SIDE_MARGIN, 30);
                instance.setSize(LayoutKey.APP_IMAGE_INFO_LEFT_MARGIN, 10);
                instance.setSize(LayoutKey.APP_IMAGE_APP_ICON_WIDTH, 100);
                instance.setSize(LayoutKey.APP_IMAGE_APP_ICON_HEIGHT, 100);
                instance.setSize(LayoutKey.APP_IMAGE_INFO_ICON_LEFT_MARGIN, 20);
                instance.setSize(LayoutKey.APP_IMAGE_APP_COMMENT_TITLE_SIZE, 30);
                instance.setSize(LayoutKey.APP_IMAGE_APP_INFO_TEXT_WIDTH, 570);
                instance.setSize(LayoutKey.APP_IMAGE_APP_COMMENT_TEXT_SIZE, 30);
                instance.setSize(LayoutKey.APP_IMAGE_APP_NAME_TEXT_SIZE, 32);
                instance.setSize(LayoutKey.APP_IMAGE_APP_DESC_TEXT_SIZE, 30);
                instance.setSize(LayoutKey.APP_IMAGE_INSTALL_WIDTH, 360);
                instance.setSize(LayoutKey.APP_IMAGE_INSTALL_HEIGHT, 110);
                instance.setSize(LayoutKey.APP_VIDEO_INSTALL_WIDTH, 360);
                instance.setSize(LayoutKey.APP_VIDEO_INSTALL_HEIGHT, 110);
                instance.setSize(LayoutKey.APP_VIDEO_INSTALL_MARGIN, 20);

                instance.setSize(LayoutKey.MARQUEE_PADDING, 15);
                instance.setSize(LayoutKey.MARQUEE_PADDING_RIGHT, 50);
                instance.setSize(LayoutKey.MARQUEE_TEXT_SIZE, 25);
                instance.setSize(LayoutKey.MARQUEE_TAG_WIDTH, 160);
                instance.setSize(LayoutKey.MARQUEE_TAG_HEIGHT, 46);
                instance.setSize(LayoutKey.MARQUEE_TAG_MARGIN_LEFT, 25);
                instance.setSize(LayoutKey.MARQUEE_TAG_MARGIN_TOP, 12);

                instance.setSize(LayoutKey.G_SKIP_WIDTH, 130);
                instance.setSize(LayoutKey.G_SKIP_HEIGHT, 100);

                instance.setSize(LayoutKey.AD_SPONSOR_ICON_W, 150);
                instance.setSize(LayoutKey.AD_SPONSOR_ICON_H, 60);
                instance.setSize(LayoutKey.AD_SPONSOR_ICON_MG, 12);

                instance.setSize(LayoutKey.PANORAMIC_CLOSE_SIZE, 110);
                instance.setSize(LayoutKey.PANORAMIC_ACTION_BUTTOM_WIDTH, 480);
                instance.setSize(LayoutKey.PANORAMIC_ACTION_BUTTOM_HEIGHT, 240);

                // RATIO_167 override for a 1202x720 reference. It replaces every key set in the
                // base table except PANORAMIC_CLOSE_SIZE, so those keys and the sponsor icon keys
                // keep their base values.
                if (instance.ratio == AspectRatio.RATIO_167) {
                    instance.setSize(LayoutKey.SCREEN_WIDTH, 1202);
                    instance.setSize(LayoutKey.SCREEN_HEIGHT, 720);

                    instance.setSize(LayoutKey.REPLAY_WIDTH, 271);
                    instance.setSize(LayoutKey.REPLAY_HEIGHT, 116);
                    instance.setSize(LayoutKey.ARRIVE_WIDTH, 271);
                    instance.setSize(LayoutKey.ARRIVE_HEIGHT, 116);

                    instance.setSize(LayoutKey.CONTENT_WIDTH, 1162);
                    instance.setSize(LayoutKey.CONTENT_HEIGHT, 652);

                    // The margins, text sizes and bar sizes in this branch are each a little
                    // smaller than their base counterparts; for example, G_COUNTDOWN_TEXT_SIZE
                    // goes from 26 to 25 and G_AUDIO_MIN_HEIGHT from 8 to 7.
                    instance.setSize(LayoutKey.G_AUDIO_SIDE_MARGIN, 14);
                    instance.setSize(LayoutKey.G_COUNTDOWN_SIDE_MARGIN, 18);
                    instance.setSize(LayoutKey.G_COUNTDOWN_BOTTOM_MARGIN, 16);
                    instance.setSize(LayoutKey.G_COUNTDOWN_TEXT_SIZE, 25);
                    instance.setSize(LayoutKey.G_COUNTDOWN_TEXT_WIDTH, 77);

                    instance.setSize(LayoutKey.G_ENGAGE_WIDTH, 290);
                    instance.setSize(LayoutKey.G_ENGAGE_HEIGHT, 135);

                    instance.setSize(LayoutKey.G_AUDIO_WAVE_HEIGHT, 36);
                    instance.setSize(LayoutKey.G_AUDIO_MIN_HEIGHT, 7);
                    instance.setSize(LayoutKey.G_AUDIO_MAX_HEIGHT, 30);
                    instance.setSize(LayoutKey.G_AUDIO_SHDOW_SIZE, 3);
                    instance.setSize(LayoutKey.G_AUDIO_LONG_BAR_WIDTH, 15);
                    instance.setSize(LayoutKey.G_AUDIO_TUTORIAL_SIZE, 154);

                    instance.setSize(LayoutKey.S2_ROTATE_P_AUDIO_TOP_MARGIN, 19);
                    instance.setSize(LayoutKey.S2_ROTATE_P_AUDIO_SIDE_MARGIN, 9);
                    instance.setSize(LayoutKey.S2_ROTATE_P_DONE_WIDTH, 135);
                    instance.setSize(LayoutKey.S2_ROTATE_P_DONE_HEIGHT, 77);
                    instance.setSize(LayoutKey.S2_ROTATE_P_ENGAGE_WIDTH, 290);
                    instance.setSize(LayoutKey.S2_ROTATE_P_ENGAGE_HEIGHT, 135);
                    instance.setSize(LayoutKey.S2_ROTATE_P_COUNTDOWN_LEFT_MARGIN, 33);

                    instance.setSize(LayoutKey.APP_IMAGE_INFO_AREA_WIDTH, 697);
                    instance.setSize(LayoutKey.APP_IMAGE_INFO_AREA_HEIGHT, 135);
                    instance.setSize(LayoutKey.APP_IMAGE_MASK_HEIGHT, 174);
                    instance.setSize(LayoutKey.APP_IMAGE_SIDE_MARGIN, 29);
                    instance.setSize(LayoutKey.APP_IMAGE_INFO_LEFT_MARGIN, 9);
                    instance.setSize(LayoutKey.APP_IMAGE_APP_ICON_WIDTH, 96);
                    instance.setSize(LayoutKey.APP_IMAGE_APP_ICON_HEIGHT, 96);
                    instance.setSize(LayoutKey.APP_IMAGE_INFO_ICON_LEFT_MARGIN, 19);
                    instance.setSize(LayoutKey.APP_IMAGE_APP_COMMENT_TITLE_SIZE, 29);
                    instance.setSize(LayoutKey.APP_IMAGE_APP_INFO_TEXT_WIDTH, 551);
                    instance.setSize(LayoutKey.APP_IMAGE_APP_COMMENT_TEXT_SIZE, 29);
                    instance.setSize(LayoutKey.APP_IMAGE_APP_NAME_TEXT_SIZE, 30);
                    instance.setSize(LayoutKey.APP_IMAGE_APP_DESC_TEXT_SIZE, 29);
                    instance.setSize(LayoutKey.APP_IMAGE_INSTALL_WIDTH, 348);
                    instance.setSize(LayoutKey.APP_IMAGE_INSTALL_HEIGHT, 106);
                    instance.setSize(LayoutKey.APP_VIDEO_INSTALL_WIDTH, 348);
                    instance.setSize(LayoutKey.APP_VIDEO_INSTALL_HEIGHT, 106);
                    instance.setSize(LayoutKey.APP_VIDEO_INSTALL_MARGIN, 19);

                    instance.setSize(LayoutKey.MARQUEE_PADDING, 14);
                    instance.setSize(LayoutKey.MARQUEE_PADDING_RIGHT, 48);
                    instance.setSize(LayoutKey.MARQUEE_TEXT_SIZE, 24);
                    instance.setSize(LayoutKey.MARQUEE_TAG_WIDTH, 154);
                    instance.setSize(LayoutKey.MARQUEE_TAG_HEIGHT, 44);
                    instance.setSize(LayoutKey.MARQUEE_TAG_MARGIN_LEFT, 24);
                    instance.setSize(LayoutKey.MARQUEE_TAG_MARGIN_TOP, 11);

                    instance.setSize(LayoutKey.G_SKIP_WIDTH, 125);
                    instance.setSize(LayoutKey.G_SKIP_HEIGHT, 96);

                    instance.setSize(LayoutKey.PANORAMIC_ACTION_BUTTOM_WIDTH, 464);
                    instance.setSize(LayoutKey.PANORAMIC_ACTION_BUTTOM_HEIGHT, 232);
                }

                else if (instance.ratio == AspectRatio.RATIO_16) {
                    instance.setSize(LayoutKey.SCREEN_WIDTH, 1152);
                    instance.setSize(LayoutKey.SCREEN_HEIGHT, 720);

                    instance.setSize(LayoutKey.REPLAY_WIDTH, 259);
                    instance.setSize(LayoutKey.REPLAY_HEIGHT, 111);
                    instance.setSize(LayoutKey.ARRIVE_WIDTH, 259);
                    instance.setSize(LayoutKey.ARRIVE_HEIGHT, 111);

                    instance.setSize(LayoutKey.CONTENT_WIDTH, 1112);
                    instance.setSize(LayoutKey.CONTENT_HEIGHT, 624);

                    instance.setSize(LayoutKey.G_AUDIO_SIDE_MARGIN, 13);
                    instance.setSize(LayoutKey.G_COUNTDOWN_SIDE_MARGIN, 17);
                    instance.setSize(LayoutKey.G_COUNTDOWN_BOTTOM_MARGIN, 15);
                    instance.setSize(LayoutKey.G_COUNTDOWN_TEXT_SIZE, 24);
                    instance.setSize(LayoutKey.G_COUNTDOWN_TEXT_WIDTH, 74);

                    instance.setSize(LayoutKey.G_ENGAGE_WIDTH, 278);
                    instance.setSize(LayoutKey.G_ENGAGE_HEIGHT, 129);

                    instance.setSize(LayoutKey.G_AUDIO_WAVE_HEIGHT, 35);
                    instance.setSize(LayoutKey.G_AUDIO_MIN_HEIGHT, 7);
                    instance.setSize(LayoutKey.G_AUDIO_MAX_HEIGHT, 29);
                    instance.setSize(LayoutKey.G_AUDIO_SHDOW_SIZE, 3);
                    instance.setSize(LayoutKey.G_AUDIO_LONG_BAR_WIDTH, 14);
                    instance.setSize(LayoutKey.G_AUDIO_TUTORIAL_SIZE, 148);

                    instance.setSize(LayoutKey.S2_ROTATE_P_AUDIO_TOP_MARGIN, 18);
                    instance.setSize(LayoutKey.S2_ROTATE_P_AUDIO_SIDE_MARGIN, 9);
                    instance.setSize(LayoutKey.S2_ROTATE_P_DONE_WIDTH, 129);
                    instance.setSize(LayoutKey.S2_ROTATE_P_DONE_HEIGHT, 74);
                    instance.setSize(LayoutKey.S2_ROTATE_P_ENGAGE_WIDTH, 278);
                    instance.setSize(LayoutKey.S2_ROTATE_P_ENGAGE_HEIGHT, 129);
                    instance.setSize(LayoutKey.S2_ROTATE_P_COUNTDOWN_LEFT_MARGIN, 32);

                    instance.setSize(LayoutKey.APP_IMAGE_INFO_AREA_WIDTH, 667);
                    instance.setSize(LayoutKey.APP_IMAGE_INFO_AREA_HEIGHT, 129);
                    instance.setSize(LayoutKey.APP_IMAGE_MASK_HEIGHT, 166);
                    instance.setSize(LayoutKey.APP_IMAGE_SIDE_MARGIN, 27);
                    instance.setSize(LayoutKey.APP_IMAGE_INFO_LEFT_MARGIN, 9);
                    instance.setSize(LayoutKey.APP_IMAGE_APP_ICON_WIDTH, 92);
                    instance.setSize(LayoutKey.APP_IMAGE_APP_ICON_HEIGHT, 92);
                    instance.setSize(LayoutKey.APP_IMAGE_INFO_ICON_LEFT_MARGIN, 18);
                    instance.setSize(LayoutKey.APP_IMAGE_APP_COMMENT_TITLE_SIZE, 27);
                    instance.setSize(LayoutKey.APP_IMAGE_APP_INFO_TEXT_WIDTH, 528);
                    instance.setSize(LayoutKey.APP_IMAGE_APP_COMMENT_TEXT_SIZE, 27);
                    instance.setSize(LayoutKey.APP_IMAGE_APP_NAME_TEXT_SIZE, 29);
                    instance.setSize(LayoutKey.APP_IMAGE_APP_DESC_TEXT_SIZE, 27);
                    instance.setSize(LayoutKey.APP_IMAGE_INSTALL_WIDTH, 333);
                    instance.setSize(LayoutKey.APP_IMAGE_INSTALL_HEIGHT, 101);
                    instance.setSize(LayoutKey.APP_VIDEO_INSTALL_WIDTH, 333);
                    instance.setSize(LayoutKey.APP_VIDEO_INSTALL_HEIGHT, 101);
                    instance.setSize(LayoutKey.APP_VIDEO_INSTALL_MARGIN, 18);

                    instance.setSize(LayoutKey.MARQUEE_PADDING, 13);
                    instance.setSize(LayoutKey.MARQUEE_PADDING_RIGHT, 46);
                    instance.setSize(LayoutKey.MARQUEE_TEXT_SIZE, 23);
                    instance.setSize(LayoutKey.MARQUEE_TAG_WIDTH, 148);
                    instance.setSize(LayoutKey.MARQUEE_TAG_HEIGHT, 42);
                    instance.setSize(LayoutKey.MARQUEE_TAG_MARGIN_LEFT, 23);
                    instance.setSize(LayoutKey.MARQUEE_TAG_MARGIN_TOP, 11);

                    instance.setSize(LayoutKey.G_SKIP_WIDTH, 120);
                    instance.setSize(LayoutKey.G_SKIP_HEIGHT, 92);

                    instance.setSize(LayoutKey.PANORAMIC_ACTION_BUTTOM_WIDTH, 444);
                    instance.setSize(LayoutKey.PANORAMIC_ACTION_BUTTOM_HEIGHT, 222);
                }

                else if (instance.ratio == AspectRatio.RATIO_15) {
                    instance.setSize(LayoutKey.SCREEN_WIDTH, 1080);
                    instance.setSize(LayoutKey.SCREEN_HEIGHT, 720);

                    instance.setSize(LayoutKey.REPLAY_WIDTH, 242);
                    instance.setSize(LayoutKey.REPLAY_HEIGHT, 104);
                    instance.setSize(LayoutKey.ARRIVE_WIDTH, 242);
                    instance.setSize(LayoutKey.ARRIVE_HEIGHT, 104);

                    instance.setSize(LayoutKey.CONTENT_WIDTH, 1040);
                    instance.setSize(LayoutKey.CONTENT_HEIGHT, 585);

                    instance.setSize(LayoutKey.G_AUDIO_SIDE_MARGIN, 13);
                    instance.setSize(LayoutKey.G_COUNTDOWN_SIDE_MARGIN, 16);
                    instance.setSize(LayoutKey.G_COUNTDOWN_BOTTOM_MARGIN, 14);
                    instance.setSize(LayoutKey.G_COUNTDOWN_TEXT_SIZE, 22);
                    instance.setSize(LayoutKey.G_COUNTDOWN_TEXT_WIDTH, 69);

                    instance.setSize(LayoutKey.G_ENGAGE_WIDTH, 260);
                    instance.setSize(LayoutKey.G_ENGAGE_HEIGHT, 121);

                    instance.setSize(LayoutKey.G_AUDIO_WAVE_HEIGHT, 32);
                    instance.setSize(LayoutKey.G_AUDIO_MIN_HEIGHT, 6);
                    instance.setSize(LayoutKey.G_AUDIO_MAX_HEIGHT, 27);
                    instance.setSize(LayoutKey.G_AUDIO_SHDOW_SIZE, 3);
                    instance.setSize(LayoutKey.G_AUDIO_LONG_BAR_WIDTH, 13);
                    instance.setSize(LayoutKey.G_AUDIO_TUTORIAL_SIZE, 138);

                    instance.setSize(LayoutKey.S2_ROTATE_P_AUDIO_TOP_MARGIN, 17);
                    instance.setSize(LayoutKey.S2_ROTATE_P_AUDIO_SIDE_MARGIN, 8);
                    instance.setSize(LayoutKey.S2_ROTATE_P_DONE_WIDTH, 121);
                    instance.setSize(LayoutKey.S2_ROTATE_P_DONE_HEIGHT, 69);
                    instance.setSize(LayoutKey.S2_ROTATE_P_ENGAGE_WIDTH, 260);
                    instance.setSize(LayoutKey.S2_ROTATE_P_ENGAGE_HEIGHT, 121);
                    instance.setSize(LayoutKey.S2_ROTATE_P_COUNTDOWN_LEFT_MARGIN, 30);

                    instance.setSize(LayoutKey.APP_IMAGE_INFO_AREA_WIDTH, 624);
                    instance.setSize(LayoutKey.APP_IMAGE_INFO_AREA_HEIGHT, 121);
                    instance.setSize(LayoutKey.APP_IMAGE_MASK_HEIGHT, 156);
                    instance.setSize(LayoutKey.APP_IMAGE_SIDE_MARGIN, 26);
                    instance.setSize(LayoutKey.APP_IMAGE_INFO_LEFT_MARGIN, 8);
                    instance.setSize(LayoutKey.APP_IMAGE_APP_ICON_WIDTH, 86);
                    instance.setSize(LayoutKey.APP_IMAGE_APP_ICON_HEIGHT, 86);
                    instance.setSize(LayoutKey.APP_IMAGE_INFO_ICON_LEFT_MARGIN, 17);
                    instance.setSize(LayoutKey.APP_IMAGE_APP_COMMENT_TITLE_SIZE, 26);
                    instance.setSize(LayoutKey.APP_IMAGE_APP_INFO_TEXT_WIDTH, 494);
                    instance.setSize(LayoutKey.APP_IMAGE_APP_COMMENT_TEXT_SIZE, 26);
                    instance.setSize(LayoutKey.APP_IMAGE_APP_NAME_TEXT_SIZE, 27);
                    instance.setSize(LayoutKey.APP_IMAGE_APP_DESC_TEXT_SIZE, 26);
                    instance.setSize(LayoutKey.APP_IMAGE_INSTALL_WIDTH, 312);
                    instance.setSize(LayoutKey.APP_IMAGE_INSTALL_HEIGHT, 95);
                    instance.setSize(LayoutKey.APP_VIDEO_INSTALL_WIDTH, 312);
                    instance.setSize(LayoutKey.APP_VIDEO_INSTALL_HEIGHT, 95);
                    instance.setSize(LayoutKey.APP_VIDEO_INSTALL_MARGIN, 17);

                    instance.setSize(LayoutKey.MARQUEE_PADDING, 13);
                    instance.setSize(LayoutKey.MARQUEE_PADDING_RIGHT, 43);
                    instance.setSize(LayoutKey.MARQUEE_TEXT_SIZE, 21);
                    instance.setSize(LayoutKey.MARQUEE_TAG_WIDTH, 138);
                    instance.setSize(LayoutKey.MARQUEE_TAG_HEIGHT, 39);
                    instance.setSize(LayoutKey.MARQUEE_TAG_MARGIN_LEFT, 21);
                    instance.setSize(LayoutKey.MARQUEE_TAG_MARGIN_TOP, 10);

                    instance.setSize(LayoutKey.G_SKIP_WIDTH, 112);
                    instance.setSize(LayoutKey.G_SKIP_HEIGHT, 86);

                    instance.setSize(LayoutKey.PANORAMIC_ACTION_BUTTOM_WIDTH, 416);
                    instance.setSize(LayoutKey.PANORAMIC_ACTION_BUTTOM_HEIGHT, 208);
                }

                // The two screen keys are replaced by the real landscape pixel size and are left
                // out of the scaling pass. The 1202, 1152 and 1080 written above never reach
                // getSize; for example, a 2400x1080 display yields SCREEN_WIDTH 2400 and
                // SCREEN_HEIGHT 1080.
                instance.setSize(LayoutKey.SCREEN_WIDTH, instance.width);
                instance.setSize(LayoutKey.SCREEN_HEIGHT, instance.height);

                // Scaling pass: every key except the two screen keys goes through exactly one
                // helper. It runs after scale is chosen and after the ratio overrides, so each
                // key's final written value is transformed once. Because it sits inside the null
                // check, it never runs again on later calls.
                instance.scaleDimension(LayoutKey.CONTENT_WIDTH);
                instance.scaleDimension(LayoutKey.CONTENT_HEIGHT);

                instance.scaleDimension(LayoutKey.G_AUDIO_SIDE_MARGIN);
                instance.scaleDimension(LayoutKey.G_COUNTDOWN_SIDE_MARGIN);
                instance.scaleDimension(LayoutKey.G_COUNTDOWN_BOTTOM_MARGIN);
                // Six text-size keys go through scaleFontSize instead of scaleDimension: this one,
                // the four APP_IMAGE text sizes and MARQUEE_TEXT_SIZE. A new text-size key needs
                // the same helper to be treated like them.
                instance.scaleFontSize(LayoutKey.G_COUNTDOWN_TEXT_SIZE);
                instance.scaleDimension(LayoutKey.G_COUNTDOWN_TEXT_WIDTH);

                instance.scaleDimension(LayoutKey.G_ENGAGE_WIDTH);
                instance.scaleDimension(LayoutKey.G_ENGAGE_HEIGHT);

                instance.scaleDimension(LayoutKey.G_AUDIO_WAVE_HEIGHT);
                instance.scaleDimension(LayoutKey.G_AUDIO_MIN_HEIGHT);
                instance.scaleDimension(LayoutKey.G_AUDIO_MAX_HEIGHT);
                instance.scaleDimension(LayoutKey.G_AUDIO_SHDOW_SIZE);
                instance.scaleDimension(LayoutKey.G_AUDIO_LONG_BAR_WIDTH);
                instance.scaleDimension(LayoutKey.G_AUDIO_TUTORIAL_SIZE);

                instance.scaleDimension(LayoutKey.S2_ROTATE_P_AUDIO_TOP_MARGIN);
                instance.scaleDimension(LayoutKey.S2_ROTATE_P_AUDIO_SIDE_MARGIN);
                instance.scaleDimension(LayoutKey.S2_ROTATE_P_DONE_WIDTH);
                instance.scaleDimension(LayoutKey.S2_ROTATE_P_DONE_HEIGHT);
                instance.scaleDimension(LayoutKey.S2_ROTATE_P_ENGAGE_WIDTH);
                instance.scaleDimension(LayoutKey.S2_ROTATE_P_ENGAGE_HEIGHT);
                instance.scaleDimension(LayoutKey.S2_ROTATE_P_COUNTDOWN_LEFT_MARGIN);

                // All fifteen APP_IMAGE keys are handled here: the four text sizes through
                // scaleFontSize and the eleven widths, heights, margins and icon sizes through
                // scaleDimension.
                instance.scaleDimension(LayoutKey.APP_IMAGE_INFO_AREA_WIDTH);
                instance.scaleDimension(LayoutKey.APP_IMAGE_INFO_AREA_HEIGHT);
                instance.scaleDimension(LayoutKey.APP_IMAGE_MASK_HEIGHT);
                instance.scaleDimension(LayoutKey.APP_IMAGE_SIDE_MARGIN);
                instance.scaleDimension(LayoutKey.APP_IMAGE_INFO_LEFT_MARGIN);
                instance.scaleDimension(LayoutKey.APP_IMAGE_APP_ICON_WIDTH);
                instance.scaleDimension(LayoutKey.APP_IMAGE_APP_ICON_HEIGHT);
                instance.scaleDimension(LayoutKey.APP_IMAGE_INFO_ICON_LEFT_MARGIN);
                instance.scaleFontSize(LayoutKey.APP_IMAGE_APP_COMMENT_TITLE_SIZE);
                instance.scaleDimension(LayoutKey.APP_IMAGE_APP_INFO_TEXT_WIDTH);
                instance.scaleFontSize(LayoutKey.APP_IMAGE_APP_COMMENT_TEXT_SIZE);
                instance.scaleFontSize(LayoutKey.APP_IMAGE_APP_NAME_TEXT_SIZE);
                instance.scaleFontSize(LayoutKey.APP_IMAGE_APP_DESC_TEXT_SIZE);
                instance.scaleDimension(LayoutKey.APP_IMAGE_INSTALL_WIDTH);
                instance.scaleDimension(LayoutKey.APP_IMAGE_INSTALL_HEIGHT);
                instance.scaleDimension(LayoutKey.APP_VIDEO_INSTALL_WIDTH);
                instance.scaleDimension(LayoutKey.APP_VIDEO_INSTALL_HEIGHT);
                instance.scaleDimension(LayoutKey.APP_VIDEO_INSTALL_MARGIN);

                // The replay and arrive pairs are not next to the rest of their group; each call
                // touches only the slot named by its key.
                instance.scaleDimension(LayoutKey.REPLAY_WIDTH);
                instance.scaleDimension(LayoutKey.REPLAY_HEIGHT);
                instance.scaleDimension(LayoutKey.ARRIVE_WIDTH);
                instance.scaleDimension(LayoutKey.ARRIVE_HEIGHT);

                instance.scaleDimension(LayoutKey.MARQUEE_PADDING);
                instance.scaleDimension(LayoutKey.MARQUEE_PADDING_RIGHT);
                instance.scaleFontSize(LayoutKey.MARQUEE_TEXT_SIZE);
                instance.scaleDimension(LayoutKey.MARQUEE_TAG_WIDTH);
                instance.scaleDimension(LayoutKey.MARQUEE_TAG_HEIGHT);
                instance.scaleDimension(LayoutKey.MARQUEE_TAG_MARGIN_LEFT);
                instance.scaleDimension(LayoutKey.MARQUEE_TAG_MARGIN_TOP);

                instance.scaleDimension(LayoutKey.G_SKIP_WIDTH);
                instance.scaleDimension(LayoutKey.G_SKIP_HEIGHT);

                // The sponsor icon keys are scaled from their base values of 150, 60 and 12
                // whatever the ratio, since no branch overrides them.
                instance.scaleDimension(LayoutKey.AD_SPONSOR_ICON_W);
                instance.scaleDimension(LayoutKey.AD_SPONSOR_ICON_H);
                instance.scaleDimension(LayoutKey.AD_SPONSOR_ICON_MG);

                // PANORAMIC_CLOSE_SIZE is scaled from 110 for every ratio. The action-button pair
                // starts from its ratio-specific value, for example 480x240 in the base table or
                // 416x208 for RATIO_15.
                instance.scaleDimension(LayoutKey.PANORAMIC_CLOSE_SIZE);
                instance.scaleDimension(LayoutKey.PANORAMIC_ACTION_BUTTOM_WIDTH);
                instance.scaleDimension(LayoutKey.PANORAMIC_ACTION_BUTTOM_HEIGHT);
            }

            // Every caller gets the same object; on the first call it is the one just built above.
            return ScreenLayout2.instance;
        }
    }

    /**
     * Set size
     */
    private void setSize(LayoutKey key, int size) {
        // Writes the value into the key's ordinal slot with no check. A null key throws
        // NullPointerException from ordinal(). Only getInstance calls it, so every stored number
        // is a value written for the reference screen until the scaling pass transforms it.
        this.sizes[key.ordinal()] = size;
    }

    /**
     * Scale a dimension to the screen
     */
    private void scaleDimension(LayoutKey key) {
        // Passes the key's ordinal to the inherited scaleSize. That is the same index setSize and
        // getSize use, so the helper works on the slot this key owns.
        this.scaleSize(key.ordinal());
    }

    /**
     * Scale a font size
     */
    private void scaleFontSize(LayoutKey key) {
        // Text-size keys are routed to the inherited halveSize rather than scaleSize. Their stored
        // values therefore follow a different rule from plain dimensions, even though both start
        // from the same kind of reference-screen numbers.
        this.halveSize(key.ordinal());
    }

    /**
     * Get size
     */
    public final int getSize(LayoutKey key) {
        // Returns the value left after the scaling pass. setSize is private and only called during
        // setup, so values never change after the first getInstance returns. Any instance a caller
        // holds has a fully filled table, and a null key throws NullPointerException.
        return this.sizes[key.ordinal()];
    }
}

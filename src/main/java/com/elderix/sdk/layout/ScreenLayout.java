/*
 * Builds a process-wide table of pixel sizes for UI elements by reading the default display's
 * metrics once, taking the shorter side as the width, and filling an int array indexed by
 * LayoutKey ordinal. Filling runs in four steps inside one locked block: design values for a 720
 * by 1280 portrait layout, per-aspect-ratio overrides, a pass that hands most keys to the base
 * class's scaleSize or halveSize, and derived sizes computed from the results. Callers get the
 * single instance from getInstance and read values through get, getSize or getScreenWidth. After
 * that block finishes nothing in the class writes the array again.
 */
package com.elderix.sdk.layout;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import com.elderix.sdk.DeviceUtils;

/**
 * Final singleton whose constructor is private, so getInstance is the only way to obtain it;
 * aspect-ratio classification, the ratio field, the scale and side fields and the scaleSize and
 * halveSize helpers come from AspectRatioBase.
 */
public final class ScreenLayout extends AspectRatioBase{
	
	/**
	 * Returns the shared layout and builds it on the first call. The Context is read only on that
	 * first call. Later calls return the existing instance and ignore whatever Context they pass.
	 * A null Context on the first call throws a NullPointerException at getSystemService, before
	 * any size is stored.
	 */
	public static ScreenLayout getInstance(Context context) {
		// Locking on the class object makes the null check, the construction and the whole table
		// fill one atomic step, so no caller can receive a half-filled instance or trigger a
		// second build.
		synchronized(ScreenLayout.class) {
			// Assignment to the static field happens before the table is filled, but any other
			// thread must wait for this lock to read it here, so no thread sees the partly filled
			// state.
			if (null == instance) {
				instance = new ScreenLayout();
			
				// instance initialization
				DisplayMetrics metrics = new DisplayMetrics();
				// The window service gives the real pixel size of the default display. All later
				// geometry comes from these metrics.
				WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
				Display display = windowManager.getDefaultDisplay();
				// getMetrics fills the DisplayMetrics object in place with the display's pixel
				// width, pixel height and density as Android reports them right now.
				display.getMetrics(metrics);
				
				// Density is copied onto the instance for base-class use. The shown size
				// calculations do not read it.
				instance.density = metrics.density;
	    		
	    		// Width and height are first taken as reported, and the swap below corrects them
	    		// when the device is in landscape.
	    		instance.shortSide = metrics.widthPixels;
	    		instance.longSide = metrics.heightPixels;
	    		
	    		// always treat the shorter side as the width
	    		if (metrics.widthPixels > metrics.heightPixels) {
	    			// In landscape the reported width is the longer side, so the sides swap. For
	    			// example, 1920 by 1080 gives longSide 1920 and shortSide 1080. A square
	    			// display keeps both values equal and skips the swap.
	    			instance.longSide = metrics.widthPixels;
	    			instance.shortSide = metrics.heightPixels;
	    		}
	    		
	    		// The real short side is divided by 720.0, so the division is done in floating
	    		// point. A 1080-pixel short side gives 1.5, a 720-pixel one gives 1.0 and a
	    		// 540-pixel one gives 0.75.
	    		instance.scale = instance.shortSide / 720.0;
				
				// The device model string is stored on the instance. Nothing else in this method
				// reads it.
				instance.deviceModel = DeviceUtils.getDeviceModel();
				
				// setup aspect ratio
				instance.computeRatio(instance.longSide, instance.shortSide);
				
				// Common values in 720x1280 design units
				instance.setValue(LayoutKey.SCREEN_W, 720);
				// SCREEN_W and SCREEN_H first hold the design size of 720 by 1280. After the ratio
				// overrides they are replaced with the real short and long sides in pixels and are
				// never passed to reset or refresh.
				instance.setValue(LayoutKey.SCREEN_H, 1280);
				// Default design values, in units of the 720-wide layout. Each setValue writes the
				// slot at the key's ordinal, so a later write to the same key replaces the earlier
				// one. The ratio overrides below depend on that.
				instance.setValue(LayoutKey.CLICK_RANGE, 15);
				instance.setValue(LayoutKey.PANORAMIC_INDICATOR_WIDTH, 300);
				instance.setValue(LayoutKey.PANORAMIC_INDICATOR_HEIGHT, 300);
				instance.setValue(LayoutKey.PANORAMIC_INDICATOR_TEXT_STROKE_WIDTH, 5);
				instance.setValue(LayoutKey.PANORAMIC_INDICATOR_TEXT_SIZE, 45);
				instance.setValue(LayoutKey.PANORAMIC_INDICATOR_CIRCLE_STROKE_WIDTH, 5);
				instance.setValue(LayoutKey.PANORAMIC_INDICATOR_SHADOW_SIZE, 5);
				instance.setValue(LayoutKey.PANORAMIC_COMPASS_SIZE, 60);
				instance.setValue(LayoutKey.PANORAMIC_COMPASS_RIGHT_MARGIN, 24);
				instance.setValue(LayoutKey.PANORAMIC_AUTO_ROTATE_X_DISTANCE, 80);
				instance.setValue(LayoutKey.PANORAMIC_ACTION_BUTTOM_WIDTH, 440);
				instance.setValue(LayoutKey.PANORAMIC_ACTION_BUTTOM_HEIGHT, 220);
				instance.setValue(LayoutKey.MO_TITLE_MG_T, 50);
				instance.setValue(LayoutKey.MO_TITLE_H, 80);
				instance.setValue(LayoutKey.MO_BD_SIDE_MG, 20);
				instance.setValue(LayoutKey.MO_CLZ_BTN_SZ, 80);
				instance.setValue(LayoutKey.MO_PAGE_IDX_H, 130);
				instance.setValue(LayoutKey.MO_PAGE_IDX_ICON_SZ, 24);
				instance.setValue(LayoutKey.MO_PAGE_IDX_ICON_MG, 18);
				instance.setValue(LayoutKey.SO_TITLE_MG_T, 90);
				instance.setValue(LayoutKey.SO_TITLE_H, 80);
				instance.setValue(LayoutKey.SO_BD_SIDE_MG, 20);
				instance.setValue(LayoutKey.SO_CLZ_BTN_SZ, 80);
				instance.setValue(LayoutKey.SO_BD_BTM_MG, 90);
				instance.setValue(LayoutKey.CARD_BD_W, 680);
				instance.setValue(LayoutKey.CARD_POSTER_BD_W, 720);
				instance.setValue(LayoutKey.CARD_BORDER_SZ, 3);
				instance.setValue(LayoutKey.CARD_MIDDLE_BORDER_SZ, 2);
				instance.setValue(LayoutKey.CARD_T_BTM_PD, 10);
				instance.setValue(LayoutKey.CARD_L_R_PD, 18);
				instance.setValue(LayoutKey.CARD_EC_BODY_HEIGHT, 480);
				instance.setValue(LayoutKey.CARD_EC_PICTURE_INTERVAL, 15);
				instance.setValue(LayoutKey.CARD_ANIMATION_SWIPE_BRANDCARD_IMAGE_BODY_HEIGHT, 380);
				instance.setValue(LayoutKey.CARD_ANIMATION_SWIPE_BRANDCARD_HEIGHT, 100);
				instance.setValue(LayoutKey.FLIP_VERTICAL_MG, 57);
				instance.setValue(LayoutKey.FLIP_SIDE_MG, 20);
				instance.setValue(LayoutKey.FLIP_BD_W, 680);
				instance.setValue(LayoutKey.FLIP_BD_H, 1020);
				instance.setValue(LayoutKey.SP_V_COUNTDOWN_T_MG, 15);
				instance.setValue(LayoutKey.SP_V_COUNTDOWN_R_MG, 19);
				instance.setValue(LayoutKey.SP_V_COUNTDOWN_TX_SZ, 26);
				instance.setValue(LayoutKey.SP_V_COUNTDOWN_TX_W, 94);
				instance.setValue(LayoutKey.CARD_V_COUNTDOWN_T_MG, 15);
				instance.setValue(LayoutKey.EXPANDABLE_VIDEO_COUNTDOWN_LEFT_MARGIN, 15);
				instance.setValue(LayoutKey.EXPANDABLE_VIDEO_COUNTDOWN_RIGHT_MARGIN, 15);
				instance.setValue(LayoutKey.EXPANDABLE_VIDEO_COUNTDOWN_TEXT_SIZE, 22);
				instance.setValue(LayoutKey.EXPANDABLE_VIDEO_COUNTDOWN_TEXT_WIDTH, 90);
				instance.setValue(LayoutKey.SP_AUD_CONTROL_W, 180);
				instance.setValue(LayoutKey.SP_AUD_CONTROL_H, 100);
				instance.setValue(LayoutKey.SP_REPLAY_MG_T, 380);
				instance.setValue(LayoutKey.SP_REPLAY_SZ, 110);
				instance.setValue(LayoutKey.SPLASH_APPCARD_TEXT_AREA_WIDTH, 400);
				instance.setValue(LayoutKey.SPLASH_APPCARD_APPNAME_TOP_MARGIN, 30);
				instance.setValue(LayoutKey.SPLASH_APPCARD_APPNAME_LEFT_MARGIN, 30);
				instance.setValue(LayoutKey.SPLASH_APPCARD_APPNAME_TEXT_SIZE, 28);
				instance.setValue(LayoutKey.SPLASH_APPCARD_APPDESC_TEXT_SIZE, 26);
				instance.setValue(LayoutKey.EXPANDABLE_APPCARD_CARD_HEIGHT, 164);
				instance.setValue(LayoutKey.EXPANDABLE_APPCARD_TEXT_AREA_WIDTH, 393);
				instance.setValue(LayoutKey.EXPANDABLE_APPCARD_APPNAME_TOP_MARGIN, 20);
				instance.setValue(LayoutKey.EXPANDABLE_APPCARD_APPNAME_LEFT_MARGIN, 30);
				instance.setValue(LayoutKey.EXPANDABLE_APPCARD_APPNAME_TEXT_SIZE, 28);
				instance.setValue(LayoutKey.EXPANDABLE_APPCARD_APPDESC_TEXT_SIZE, 26);
				instance.setValue(LayoutKey.EXPANDABLE_PULL_DOWN_ENDCARD_HEIGHT, 100);
				instance.setValue(LayoutKey.BANNER_WIDTH, 720);
				instance.setValue(LayoutKey.BANNER_HEIGHT, 140);
				instance.setValue(LayoutKey.BANNER_VIDEO_MARGIN, 10);
				instance.setValue(LayoutKey.BANNER_VIDEO_PADDING, 1);
				instance.setValue(LayoutKey.BANNER_VIDEO_WIDTH, 212);
				instance.setValue(LayoutKey.BANNER_VIDEO_HEIGHT, 118);
				instance.setValue(LayoutKey.CARD_V_SYNCHCARD_H, 103);
				instance.setValue(LayoutKey.EXPANDABLE_VBRANDCARD_WIDTH, 340);
				instance.setValue(LayoutKey.EXPANDABLE_BRANDCARD_CARD_HEIGHT, 123);
				instance.setValue(LayoutKey.EXPANDABLE_BRANDCARD_ICON_SIZE, 92);
				instance.setValue(LayoutKey.EXPANDABLE_BRANDCARD_TEXT_WIDTH, 525);
				instance.setValue(LayoutKey.EXPANDABLE_BRANDCARD_TEXT_SIZE, 28);
				instance.setValue(LayoutKey.EXPANDABLE_BRANDCARD_ICON_LEFT_MARGIN, 20);
				instance.setValue(LayoutKey.EXPANDABLE_BRANDCARD_TEXT_LEFT_MARGIN, 133);
				instance.setValue(LayoutKey.SPLASH_VIDEO_ROTATE_SMALL_VIDEO_WIDTH, 600);
				instance.setValue(LayoutKey.SPLASH_VIDEO_ROTATE_SMALL_VIDEO_HEIGHT, 340);
				instance.setValue(LayoutKey.SPLASH_VIDEO_ROTATE_SMALL_VIDEO_TOP_MARGIN, 300);
				instance.setValue(LayoutKey.SPLASH_VIDEO_ROTATE_BIG_VIDEO_TOP_MARGIN, 430);
				instance.setValue(LayoutKey.SPLASH_VIDEO_ROTATE_DONE_WIDTH, 80);
				instance.setValue(LayoutKey.SPLASH_VIDEO_ROTATE_DONE_HEIGHT, 140);
				
				// Default card and body heights for the three video card families. The MO_ and SO_
				// body heights set here and in the overrides are recomputed from MO_BD_H and
				// SO_BD_H near the end, so their final values come from that subtraction. Only the
				// FLIP_ body heights keep the numbers written here.
				instance.setValue(LayoutKey.MO_VIDEO_SYNCHCARD_CARD_HEIGHT, 170);
				instance.setValue(LayoutKey.SO_VIDEO_SYNCHCARD_CARD_HEIGHT, 170);
				instance.setValue(LayoutKey.FLIP_VIDEO_SYNCHCARD_CARD_HEIGHT, 170);
				instance.setValue(LayoutKey.MO_VIDEO_SYNCHCARD_BODY_HEIGHT, 850);
				instance.setValue(LayoutKey.SO_VIDEO_SYNCHCARD_BODY_HEIGHT, 850);
				instance.setValue(LayoutKey.FLIP_VIDEO_SYNCHCARD_BODY_HEIGHT, 850);
				instance.setValue(LayoutKey.MO_VIDEO_CUSTOMCARD_CARD_HEIGHT, 170);
				instance.setValue(LayoutKey.SO_VIDEO_CUSTOMCARD_CARD_HEIGHT, 170);
				instance.setValue(LayoutKey.FLIP_VIDEO_CUSTOMCARD_CARD_HEIGHT, 170);
				instance.setValue(LayoutKey.MO_VIDEO_CUSTOMCARD_BODY_HEIGHT, 850);
				instance.setValue(LayoutKey.SO_VIDEO_CUSTOMCARD_BODY_HEIGHT, 850);
				instance.setValue(LayoutKey.FLIP_VIDEO_CUSTOMCARD_BODY_HEIGHT, 850);
				instance.setValue(LayoutKey.MO_VIDEO_APPCARD_BODY_HEIGHT, 850);
				instance.setValue(LayoutKey.SO_VIDEO_APPCARD_BODY_HEIGHT, 850);
				instance.setValue(LayoutKey.FLIP_VIDEO_APPCARD_BODY_HEIGHT, 850);
				instance.setValue(LayoutKey.MO_VIDEO_APPCARD_CARD_HEIGHT, 170);
				instance.setValue(LayoutKey.SO_VIDEO_APPCARD_CARD_HEIGHT, 170);
				instance.setValue(LayoutKey.FLIP_VIDEO_APPCARD_CARD_HEIGHT, 170);
				
				instance.setValue(LayoutKey.SPLASH_AUDIO_WAVE_MARGIN_TOP, 10);
				instance.setValue(LayoutKey.SPLASH_AUDIO_WAVE_MARGIN_LEFT, 15);
				instance.setValue(LayoutKey.SPLASH_AUDIO_WAVE_HEIGHT, 40);
				instance.setValue(LayoutKey.SPLASH_AUDIO_LONG_BAR_WIDTH, 15);
				instance.setValue(LayoutKey.SPLASH_AUDIO_LONG_BAR_MIN_HEIGHT, 8);
				instance.setValue(LayoutKey.SPLASH_AUDIO_LONG_BAR_MAX_HEIGHT, 32);
				instance.setValue(LayoutKey.SPLASH_AUDIO_LONG_BAR_SHADOW_SIZE, 4);
				instance.setValue(LayoutKey.STREAM_AUDIO_WAVE_MARGIN_TOP, 10);
				instance.setValue(LayoutKey.STREAM_AUDIO_WAVE_MARGIN_LEFT, 10);
				instance.setValue(LayoutKey.STREAM_AUDIO_WAVE_HEIGHT, 32);
				instance.setValue(LayoutKey.STREAM_AUDIO_LONG_BAR_WIDTH, 12);
				instance.setValue(LayoutKey.STREAM_AUDIO_LONG_BAR_MIN_HEIGHT, 6);
				instance.setValue(LayoutKey.STREAM_AUDIO_LONG_BAR_MAX_HEIGHT, 24);
				instance.setValue(LayoutKey.STREAM_AUDIO_LONG_BAR_SHADOW_SIZE, 4);
				instance.setValue(LayoutKey.STREAM_AUDIO_LONG_BAR_INNER_MARGIN, 2);
				instance.setValue(LayoutKey.SP_AUD_TUTORIAL_SIZE, 160);
				instance.setValue(LayoutKey.WEB_NAVGATION_BAR_H, 98);
				instance.setValue(LayoutKey.WEB_CLZ_BTN_SIZE, 98);
				instance.setValue(LayoutKey.WEB_TITLE_TX_SIZE, 28);
				instance.setValue(LayoutKey.WEB_TITLE_W, 580);
				instance.setValue(LayoutKey.WEB_TITLE_W2, 420);
				instance.setValue(LayoutKey.WEB_TITLE_MG_T, 14);
				instance.setValue(LayoutKey.WEB_URL_TX_SIZE, 20);
				instance.setValue(LayoutKey.WEB_PROGRESS_H, 10);
				instance.setValue(LayoutKey.WEB_TITLE_MG_L, 26);
				instance.setValue(LayoutKey.WEB_DIVISION_LINE_H, 2);
				instance.setValue(LayoutKey.WEB_DIRECT_BTN_W, 90);
				instance.setValue(LayoutKey.WEB_DIRECT_BTN_H, 98);
				instance.setValue(LayoutKey.M_TAG_W, 164);
				instance.setValue(LayoutKey.MQ_TAG_H, 47);
				instance.setValue(LayoutKey.NATIVE_VIDEO_PREFETCH_HINT_TOP_MARGIN, 15);
				instance.setValue(LayoutKey.NATIVE_VIDEO_PREFETCH_HINT_RIGHT_MARGIN, 15);
				instance.setValue(LayoutKey.NATIVE_VIDEO_COUNTDOWN_MARGIN, 15);
				instance.setValue(LayoutKey.NATIVE_VIDEO_SPEAKER_SIZE, 100);
				instance.setValue(LayoutKey.NATIVE_VIDEO_SPEAKER_COUNDOWN_HEIGHT, 90);
				instance.setValue(LayoutKey.NATIVE_VIDEO_SPEAKER_COUNDOWN_LEFT_MARGIN, 90);
				instance.setValue(LayoutKey.CARD_VIDEO_HORN_SIZE, 100);
				instance.setValue(LayoutKey.CARD_VIDEO_POSTER_COUNTDOWN_SIDE_MARGIN, 20);
				instance.setValue(LayoutKey.CARD_VIDEO_POSTER_COUNTDOWN_TEXT_WIDTH, 88);
				instance.setValue(LayoutKey.CARD_VIDEO_POSTER_COUNTDOWN_TEXT_SIZE, 28);
				instance.setValue(LayoutKey.CARD_VIDEO_POSTER_MARQUEE_TEXT_WIDTH, 550);
				instance.setValue(LayoutKey.CARD_VIDEO_POSTER_MARQUEE_TAG_WIDTH, 160);
				instance.setValue(LayoutKey.CARD_VIDEO_POSTER_MARQUEE_TAG_HEIGHT, 46);
				instance.setValue(LayoutKey.CARD_VIDEO_POSTER_MARQUEE_TAG_MARGIN_LEFT, 25);
				instance.setValue(LayoutKey.CARD_VIDEO_POSTER_MARQUEE_TAG_MARGIN_TOP, 12);
				instance.setValue(LayoutKey.CARD_VIDEO_POSTER_MARQUEE_TEXT_SIZE, 25);
				instance.setValue(LayoutKey.CARD_VIDEO_POSTER_MARQUEE_PADDING, 15);
				instance.setValue(LayoutKey.CARD_VIDEO_POSTER_MARQUEE_PADDING_RIGHT, 30);
				instance.setValue(LayoutKey.CARD_VIDEO_POSTER_AUDIO_WAVE_HEIGHT, 38);
				instance.setValue(LayoutKey.CARD_VIDEO_POSTER_AUDIO_SIDE_MARGIN, 15);
				instance.setValue(LayoutKey.CARD_VIDEO_POSTER_AUDIO_MIN_HEIGHT, 8);
				instance.setValue(LayoutKey.CARD_VIDEO_POSTER_AUDIO_MAX_HEIGHT, 32);
				instance.setValue(LayoutKey.CARD_VIDEO_POSTER_AUDIO_LONG_BAR_WIDTH, 16);
				instance.setValue(LayoutKey.CARD_VIDEO_POSTER_AUDIO_SHDOW_SIZE, 4);
				instance.setValue(LayoutKey.WATCH_AGAIN_WIDTH, 120);
				instance.setValue(LayoutKey.WATCH_AGAIN_HEIGHT, 120);
				instance.setValue(LayoutKey.AD_ICON_SIZE, 30);
				instance.setValue(LayoutKey.AD_SPONSOR_ICON_W, 100);
				instance.setValue(LayoutKey.AD_SPONSOR_ICON_H, 40);
				instance.setValue(LayoutKey.AD_SPONSOR_ICON_MG, 12);
				instance.setValue(LayoutKey.VIEW_MORE_W, 320);
				instance.setValue(LayoutKey.VIEW_MORE_H, 88);
				instance.setValue(LayoutKey.VIEW_MORE_TEXT_SIZE, 36);
				instance.setValue(LayoutKey.SKIPPABLE_SIZE, 50);
				instance.setValue(LayoutKey.SKIPPABLE_MARGIN, 15);
				instance.setValue(LayoutKey.SKIPPABLE_MASK_SIZE, 80);
				instance.setValue(LayoutKey.TOUCH_MOVING_DISTANCE, 9);
				
				/*
				 * Overrides per aspect ratio
				 */
				if (instance.ratio == AspectRatio.RATIO_167) {
					// Overrides for screens that computeRatio classified as RATIO_167. Only the
					// keys listed in a branch change, and the rest keep the defaults above. A
					// ratio matching none of the three branches keeps every default.
					instance.setValue(LayoutKey.CARD_VIDEO_POSTER_COUNTDOWN_SIDE_MARGIN, 19);
					instance.setValue(LayoutKey.CARD_VIDEO_POSTER_COUNTDOWN_TEXT_WIDTH, 83);
					instance.setValue(LayoutKey.CARD_VIDEO_POSTER_COUNTDOWN_TEXT_SIZE, 26);
					instance.setValue(LayoutKey.CARD_VIDEO_POSTER_MARQUEE_TEXT_WIDTH, 522);
					instance.setValue(LayoutKey.CARD_VIDEO_POSTER_MARQUEE_TAG_WIDTH, 152);
					instance.setValue(LayoutKey.CARD_VIDEO_POSTER_MARQUEE_TAG_HEIGHT, 43);
					instance.setValue(LayoutKey.CARD_VIDEO_POSTER_MARQUEE_TAG_MARGIN_LEFT, 23);
					instance.setValue(LayoutKey.CARD_VIDEO_POSTER_MARQUEE_TAG_MARGIN_TOP, 11);
					instance.setValue(LayoutKey.CARD_VIDEO_POSTER_MARQUEE_TEXT_SIZE, 23);
					instance.setValue(LayoutKey.CARD_VIDEO_POSTER_MARQUEE_PADDING, 14);
					instance.setValue(LayoutKey.CARD_VIDEO_POSTER_MARQUEE_PADDING_RIGHT, 28);
					instance.setValue(LayoutKey.CARD_VIDEO_POSTER_AUDIO_WAVE_HEIGHT, 36);
					instance.setValue(LayoutKey.CARD_VIDEO_POSTER_AUDIO_SIDE_MARGIN, 14);
					instance.setValue(LayoutKey.CARD_VIDEO_POSTER_AUDIO_MIN_HEIGHT, 7);
					instance.setValue(LayoutKey.CARD_VIDEO_POSTER_AUDIO_MAX_HEIGHT, 30);
					instance.setValue(LayoutKey.CARD_VIDEO_POSTER_AUDIO_LONG_BAR_WIDTH, 15);
					instance.setValue(LayoutKey.CARD_VIDEO_POSTER_AUDIO_SHDOW_SIZE, 3);
					
					// These margin and height overrides feed the later MO_BD_H and MO_BD_W
					// subtraction. Changing them changes the derived body sizes and the MO_ card
					// body heights.
					instance.setValue(LayoutKey.MO_TITLE_MG_T, 30);
					instance.setValue(LayoutKey.MO_PAGE_IDX_H, 102);
					
					instance.setValue(LayoutKey.MO_BD_SIDE_MG, 30);
					
					instance.setValue(LayoutKey.SPLASH_VIDEO_ROTATE_SMALL_VIDEO_TOP_MARGIN, 290);
					instance.setValue(LayoutKey.SPLASH_VIDEO_ROTATE_BIG_VIDEO_TOP_MARGIN, 400);
					
					instance.setValue(LayoutKey.FLIP_VERTICAL_MG, 18);
					
					instance.setValue(LayoutKey.SO_TITLE_MG_T, 51);
					instance.setValue(LayoutKey.SO_BD_BTM_MG, 51);
					
					// Card heights set here feed the final body-height subtraction. The body
					// heights written alongside them are replaced by that subtraction for the MO_
					// and SO_ families.
					instance.setValue(LayoutKey.MO_VIDEO_APPCARD_CARD_HEIGHT, 165);
					instance.setValue(LayoutKey.SO_VIDEO_APPCARD_CARD_HEIGHT, 170);
					instance.setValue(LayoutKey.FLIP_VIDEO_APPCARD_CARD_HEIGHT, 170);
					instance.setValue(LayoutKey.MO_VIDEO_APPCARD_BODY_HEIGHT, 855);
					instance.setValue(LayoutKey.SO_VIDEO_APPCARD_BODY_HEIGHT, 850);
					instance.setValue(LayoutKey.FLIP_VIDEO_APPCARD_BODY_HEIGHT, 850);
					
					instance.setValue(LayoutKey.MO_VIDEO_SYNCHCARD_CARD_HEIGHT, 165);
					instance.setValue(LayoutKey.SO_VIDEO_SYNCHCARD_CARD_HEIGHT, 170);
					instance.setValue(LayoutKey.FLIP_VIDEO_SYNCHCARD_CARD_HEIGHT, 170);
					instance.setValue(LayoutKey.MO_VIDEO_SYNCHCARD_BODY_HEIGHT, 855);
					instance.setValue(LayoutKey.SO_VIDEO_SYNCHCARD_BODY_HEIGHT, 850);
					instance.setValue(LayoutKey.FLIP_VIDEO_SYNCHCARD_BODY_HEIGHT, 850);
					
					instance.setValue(LayoutKey.MO_VIDEO_CUSTOMCARD_CARD_HEIGHT, 165);
					instance.setValue(LayoutKey.SO_VIDEO_CUSTOMCARD_CARD_HEIGHT, 170);
					instance.setValue(LayoutKey.FLIP_VIDEO_CUSTOMCARD_CARD_HEIGHT, 170);
					instance.setValue(LayoutKey.MO_VIDEO_CUSTOMCARD_BODY_HEIGHT, 855);
					instance.setValue(LayoutKey.SO_VIDEO_CUSTOMCARD_BODY_HEIGHT, 850);
					instance.setValue(LayoutKey.FLIP_VIDEO_CUSTOMCARD_BODY_HEIGHT, 850);
				}
				else if (instance.ratio == AspectRatio.RATIO_16) {
					// Overrides for screens that computeRatio classified as RATIO_16. Poster
					// countdown, marquee and audio-wave values shrink slightly compared with the
					// defaults.
					instance.setValue(LayoutKey.CARD_VIDEO_POSTER_COUNTDOWN_SIDE_MARGIN, 18);
					instance.setValue(LayoutKey.CARD_VIDEO_POSTER_COUNTDOWN_TEXT_WIDTH, 80);
					instance.setValue(LayoutKey.CARD_VIDEO_POSTER_COUNTDOWN_TEXT_SIZE, 25);
					instance.setValue(LayoutKey.CARD_VIDEO_POSTER_MARQUEE_TEXT_WIDTH, 504);
					instance.setValue(LayoutKey.CARD_VIDEO_POSTER_MARQUEE_TAG_WIDTH, 146);
					instance.setValue(LayoutKey.CARD_VIDEO_POSTER_MARQUEE_TAG_HEIGHT, 42);
					instance.setValue(LayoutKey.CARD_VIDEO_POSTER_MARQUEE_TAG_MARGIN_LEFT, 22);
					instance.setValue(LayoutKey.CARD_VIDEO_POSTER_MARQUEE_TAG_MARGIN_TOP, 12);
					instance.setValue(LayoutKey.CARD_VIDEO_POSTER_MARQUEE_TEXT_SIZE, 22);
					instance.setValue(LayoutKey.CARD_VIDEO_POSTER_MARQUEE_PADDING, 13);
					instance.setValue(LayoutKey.CARD_VIDEO_POSTER_MARQUEE_PADDING_RIGHT, 27);
					instance.setValue(LayoutKey.CARD_VIDEO_POSTER_AUDIO_WAVE_HEIGHT, 34);
					instance.setValue(LayoutKey.CARD_VIDEO_POSTER_AUDIO_SIDE_MARGIN, 13);
					instance.setValue(LayoutKey.CARD_VIDEO_POSTER_AUDIO_MIN_HEIGHT, 7);
					instance.setValue(LayoutKey.CARD_VIDEO_POSTER_AUDIO_MAX_HEIGHT, 29);
					instance.setValue(LayoutKey.CARD_VIDEO_POSTER_AUDIO_LONG_BAR_WIDTH, 14);
					instance.setValue(LayoutKey.CARD_VIDEO_POSTER_AUDIO_SHDOW_SIZE, 3);
					
					instance.setValue(LayoutKey.MO_TITLE_MG_T, 50);
					// A zero title height removes that term from the MO_BD_H subtraction. With
					// SCREEN_H 1280 and the other two terms at 50 and 112, MO_BD_H becomes 1280 -
					// 50 - 0 - 112 = 1118.
					instance.setValue(LayoutKey.MO_TITLE_H, 0);
					instance.setValue(LayoutKey.MO_PAGE_IDX_H, 112);
					
					instance.setValue(LayoutKey.MO_BD_SIDE_MG, 30);
					
					instance.setValue(LayoutKey.SPLASH_VIDEO_ROTATE_SMALL_VIDEO_TOP_MARGIN, 290);
					instance.setValue(LayoutKey.SPLASH_VIDEO_ROTATE_BIG_VIDEO_TOP_MARGIN, 340);
					
					// Flip margins and board size for RATIO_16. The board shrinks from 680 by 1020
					// to 634 by 950 while the side margin grows from 20 to 43.
					instance.setValue(LayoutKey.FLIP_VERTICAL_MG, 12);
					instance.setValue(LayoutKey.FLIP_SIDE_MG, 43);
					instance.setValue(LayoutKey.FLIP_BD_W, 634);
					instance.setValue(LayoutKey.FLIP_BD_H, 950);
					
					instance.setValue(LayoutKey.SO_TITLE_MG_T, 26);
					instance.setValue(LayoutKey.SO_BD_BTM_MG, 26);
					
					instance.setValue(LayoutKey.FLIP_VIDEO_SYNCHCARD_BODY_HEIGHT, 792);
					
					instance.setValue(LayoutKey.MO_VIDEO_APPCARD_CARD_HEIGHT, 165);
					instance.setValue(LayoutKey.SO_VIDEO_APPCARD_CARD_HEIGHT, 170);
					instance.setValue(LayoutKey.FLIP_VIDEO_APPCARD_CARD_HEIGHT, 158);
					instance.setValue(LayoutKey.MO_VIDEO_APPCARD_BODY_HEIGHT, 785);
					instance.setValue(LayoutKey.SO_VIDEO_APPCARD_BODY_HEIGHT, 780);
					instance.setValue(LayoutKey.FLIP_VIDEO_APPCARD_BODY_HEIGHT, 792);
					
					instance.setValue(LayoutKey.MO_VIDEO_SYNCHCARD_CARD_HEIGHT, 165);
					instance.setValue(LayoutKey.SO_VIDEO_SYNCHCARD_CARD_HEIGHT, 170);
					instance.setValue(LayoutKey.FLIP_VIDEO_SYNCHCARD_CARD_HEIGHT, 158);
					instance.setValue(LayoutKey.MO_VIDEO_SYNCHCARD_BODY_HEIGHT, 785);
					instance.setValue(LayoutKey.SO_VIDEO_SYNCHCARD_BODY_HEIGHT, 580);
					instance.setValue(LayoutKey.FLIP_VIDEO_SYNCHCARD_BODY_HEIGHT, 792);
					
					instance.setValue(LayoutKey.MO_VIDEO_CUSTOMCARD_CARD_HEIGHT, 165);
					instance.setValue(LayoutKey.SO_VIDEO_CUSTOMCARD_CARD_HEIGHT, 170);
					instance.setValue(LayoutKey.FLIP_VIDEO_CUSTOMCARD_CARD_HEIGHT, 158);
					instance.setValue(LayoutKey.MO_VIDEO_CUSTOMCARD_BODY_HEIGHT, 785);
					instance.setValue(LayoutKey.SO_VIDEO_CUSTOMCARD_BODY_HEIGHT, 580);
					instance.setValue(LayoutKey.FLIP_VIDEO_CUSTOMCARD_BODY_HEIGHT, 792);
				}
				else if (instance.ratio == AspectRatio.RATIO_15) {
					// Overrides for screens that computeRatio classified as RATIO_15. This branch
					// changes more keys than the other two, including the SO_ title, close button
					// and side margin.
					instance.setValue(LayoutKey.CARD_VIDEO_POSTER_COUNTDOWN_SIDE_MARGIN, 17);
					instance.setValue(LayoutKey.CARD_VIDEO_POSTER_COUNTDOWN_TEXT_WIDTH, 75);
					instance.setValue(LayoutKey.CARD_VIDEO_POSTER_COUNTDOWN_TEXT_SIZE, 24);
					instance.setValue(LayoutKey.CARD_VIDEO_POSTER_MARQUEE_TEXT_WIDTH, 472);
					instance.setValue(LayoutKey.CARD_VIDEO_POSTER_MARQUEE_TAG_WIDTH, 137);
					instance.setValue(LayoutKey.CARD_VIDEO_POSTER_MARQUEE_TAG_HEIGHT, 39);
					instance.setValue(LayoutKey.CARD_VIDEO_POSTER_MARQUEE_TAG_MARGIN_LEFT, 21);
					instance.setValue(LayoutKey.CARD_VIDEO_POSTER_MARQUEE_TAG_MARGIN_TOP, 10);
					instance.setValue(LayoutKey.CARD_VIDEO_POSTER_MARQUEE_TEXT_SIZE, 21);
					instance.setValue(LayoutKey.CARD_VIDEO_POSTER_MARQUEE_PADDING, 12);
					instance.setValue(LayoutKey.CARD_VIDEO_POSTER_MARQUEE_PADDING_RIGHT, 25);
					instance.setValue(LayoutKey.CARD_VIDEO_POSTER_AUDIO_WAVE_HEIGHT, 32);
					instance.setValue(LayoutKey.CARD_VIDEO_POSTER_AUDIO_SIDE_MARGIN, 12);
					instance.setValue(LayoutKey.CARD_VIDEO_POSTER_AUDIO_MIN_HEIGHT, 6);
					instance.setValue(LayoutKey.CARD_VIDEO_POSTER_AUDIO_MAX_HEIGHT, 27);
					instance.setValue(LayoutKey.CARD_VIDEO_POSTER_AUDIO_LONG_BAR_WIDTH, 13);
					instance.setValue(LayoutKey.CARD_VIDEO_POSTER_AUDIO_SHDOW_SIZE, 3);
					
					instance.setValue(LayoutKey.MO_TITLE_MG_T, 20);
					// As in the RATIO_16 branch, the MO_ title height is zeroed, so MO_BD_H gains
					// that height.
					instance.setValue(LayoutKey.MO_TITLE_H, 0);
					instance.setValue(LayoutKey.MO_PAGE_IDX_H, 100);
					
					instance.setValue(LayoutKey.MO_BD_SIDE_MG, 40);
					// The SO_ title height and close-button size get the same value, 74, so both
					// change together for this ratio.
					instance.setValue(LayoutKey.SO_TITLE_H, 74);
					instance.setValue(LayoutKey.SO_CLZ_BTN_SZ, 74);
					instance.setValue(LayoutKey.SO_TITLE_MG_T, 30);
					instance.setValue(LayoutKey.SO_BD_BTM_MG, 30);
					// A larger SO_ side margin narrows SO_BD_W. With SCREEN_W 720 this gives 720 -
					// 45 * 2 = 630 instead of 680 with the default margin of 20.
					instance.setValue(LayoutKey.SO_BD_SIDE_MG, 45);
					
					instance.setValue(LayoutKey.FLIP_VERTICAL_MG, 17);
					instance.setValue(LayoutKey.FLIP_SIDE_MG, 60);
					instance.setValue(LayoutKey.FLIP_BD_W, 600);
					instance.setValue(LayoutKey.FLIP_BD_H, 900);
					
					instance.setValue(LayoutKey.SPLASH_VIDEO_ROTATE_SMALL_VIDEO_TOP_MARGIN, 282);
					instance.setValue(LayoutKey.SPLASH_VIDEO_ROTATE_BIG_VIDEO_TOP_MARGIN, 302);
					
					instance.setValue(LayoutKey.MO_VIDEO_SYNCHCARD_CARD_HEIGHT, 160);
					instance.setValue(LayoutKey.SO_VIDEO_SYNCHCARD_CARD_HEIGHT, 158);
					instance.setValue(LayoutKey.FLIP_VIDEO_SYNCHCARD_CARD_HEIGHT, 150);
					instance.setValue(LayoutKey.MO_VIDEO_SYNCHCARD_BODY_HEIGHT, 740);
					instance.setValue(LayoutKey.SO_VIDEO_SYNCHCARD_BODY_HEIGHT, 742);
					instance.setValue(LayoutKey.FLIP_VIDEO_SYNCHCARD_BODY_HEIGHT, 750);
					
					instance.setValue(LayoutKey.MO_VIDEO_CUSTOMCARD_CARD_HEIGHT, 160);
					instance.setValue(LayoutKey.SO_VIDEO_CUSTOMCARD_CARD_HEIGHT, 158);
					instance.setValue(LayoutKey.FLIP_VIDEO_CUSTOMCARD_CARD_HEIGHT, 150);
					instance.setValue(LayoutKey.MO_VIDEO_CUSTOMCARD_BODY_HEIGHT, 740);
					instance.setValue(LayoutKey.SO_VIDEO_CUSTOMCARD_BODY_HEIGHT, 742);
					instance.setValue(LayoutKey.FLIP_VIDEO_CUSTOMCARD_BODY_HEIGHT, 750);
					
					instance.setValue(LayoutKey.MO_VIDEO_APPCARD_CARD_HEIGHT, 160);
					instance.setValue(LayoutKey.SO_VIDEO_APPCARD_CARD_HEIGHT, 158);
					instance.setValue(LayoutKey.FLIP_VIDEO_APPCARD_CARD_HEIGHT, 150);
					instance.setValue(LayoutKey.MO_VIDEO_APPCARD_BODY_HEIGHT, 740);
					instance.setValue(LayoutKey.SO_VIDEO_APPCARD_BODY_HEIGHT, 742);
					instance.setValue(LayoutKey.FLIP_VIDEO_APPCARD_BODY_HEIGHT, 750);
				}
				
				/*
				 * Scale the design values to the actual screen
				 */
				instance.setValue(LayoutKey.SCREEN_W, instance.shortSide);
				// Real pixel dimensions replace the design 720 by 1280 here, after the overrides
				// and before the derived sizes, which read SCREEN_H and SCREEN_W.
				instance.setValue(LayoutKey.SCREEN_H, instance.longSide);
				// Processing pass: each key listed from here on is handed by ordinal to the base
				// class's scaleSize, through reset, or to halveSize, through refresh. The choice
				// is made per key, so moving a key from one call to the other changes which helper
				// processes it. Keys never listed are not passed to either helper.
				instance.reset(LayoutKey.CLICK_RANGE);
				instance.reset(LayoutKey.PANORAMIC_INDICATOR_WIDTH);
				instance.reset(LayoutKey.PANORAMIC_INDICATOR_HEIGHT);
				instance.reset(LayoutKey.PANORAMIC_INDICATOR_TEXT_STROKE_WIDTH);
				// This text size goes through reset, unlike the countdown, card, web and view-more
				// text sizes further down, which go through refresh.
				instance.reset(LayoutKey.PANORAMIC_INDICATOR_TEXT_SIZE);
				instance.reset(LayoutKey.PANORAMIC_INDICATOR_CIRCLE_STROKE_WIDTH);
				instance.reset(LayoutKey.PANORAMIC_INDICATOR_SHADOW_SIZE);
				instance.reset(LayoutKey.PANORAMIC_COMPASS_SIZE);
				instance.reset(LayoutKey.PANORAMIC_COMPASS_RIGHT_MARGIN);
				instance.reset(LayoutKey.PANORAMIC_AUTO_ROTATE_X_DISTANCE);
				instance.reset(LayoutKey.PANORAMIC_ACTION_BUTTOM_WIDTH);
				instance.reset(LayoutKey.PANORAMIC_ACTION_BUTTOM_HEIGHT);
				instance.reset(LayoutKey.MO_TITLE_MG_T);
				instance.reset(LayoutKey.MO_TITLE_H);
				instance.reset(LayoutKey.MO_CLZ_BTN_SZ);
				instance.reset(LayoutKey.MO_BD_SIDE_MG);
				instance.reset(LayoutKey.MO_PAGE_IDX_H);
				instance.reset(LayoutKey.MO_PAGE_IDX_ICON_SZ);
				instance.reset(LayoutKey.MO_PAGE_IDX_ICON_MG);
				instance.reset(LayoutKey.SO_TITLE_MG_T);
				instance.reset(LayoutKey.SO_TITLE_H);
				instance.reset(LayoutKey.SO_CLZ_BTN_SZ);
				instance.reset(LayoutKey.SO_BD_SIDE_MG);
				instance.reset(LayoutKey.SO_BD_BTM_MG);
				instance.reset(LayoutKey.SP_V_COUNTDOWN_T_MG);
				instance.reset(LayoutKey.SP_V_COUNTDOWN_R_MG);
				// Text-size keys such as this one go through refresh instead of reset, so they
				// reach halveSize.
				instance.refresh(LayoutKey.SP_V_COUNTDOWN_TX_SZ);
				instance.reset(LayoutKey.SP_V_COUNTDOWN_TX_W);
				instance.reset(LayoutKey.CARD_V_COUNTDOWN_T_MG);
				instance.reset(LayoutKey.EXPANDABLE_VIDEO_COUNTDOWN_LEFT_MARGIN);
				instance.reset(LayoutKey.EXPANDABLE_VIDEO_COUNTDOWN_RIGHT_MARGIN);
				instance.refresh(LayoutKey.EXPANDABLE_VIDEO_COUNTDOWN_TEXT_SIZE);
				instance.reset(LayoutKey.EXPANDABLE_VIDEO_COUNTDOWN_TEXT_WIDTH);
				instance.reset(LayoutKey.CARD_BD_W);
				instance.reset(LayoutKey.CARD_POSTER_BD_W);
				instance.reset(LayoutKey.CARD_BORDER_SZ);
				instance.reset(LayoutKey.CARD_MIDDLE_BORDER_SZ);
				instance.reset(LayoutKey.CARD_T_BTM_PD);
				instance.reset(LayoutKey.CARD_L_R_PD);
				instance.reset(LayoutKey.CARD_EC_BODY_HEIGHT);
				instance.reset(LayoutKey.CARD_EC_PICTURE_INTERVAL);
				instance.reset(LayoutKey.CARD_ANIMATION_SWIPE_BRANDCARD_HEIGHT);
				instance.reset(LayoutKey.CARD_ANIMATION_SWIPE_BRANDCARD_IMAGE_BODY_HEIGHT);
				instance.reset(LayoutKey.SP_AUD_CONTROL_W);
				instance.reset(LayoutKey.SP_AUD_CONTROL_H);
				instance.reset(LayoutKey.SP_REPLAY_MG_T);
				instance.reset(LayoutKey.SP_REPLAY_SZ);
				instance.reset(LayoutKey.CARD_V_SYNCHCARD_H);
				instance.reset(LayoutKey.BANNER_WIDTH);
				instance.reset(LayoutKey.BANNER_HEIGHT);
				instance.reset(LayoutKey.BANNER_VIDEO_MARGIN);
				instance.reset(LayoutKey.BANNER_VIDEO_PADDING);
				instance.reset(LayoutKey.BANNER_VIDEO_WIDTH);
				instance.reset(LayoutKey.BANNER_VIDEO_HEIGHT);
				
				// The MO_ and SO_ body heights are processed here like the others, but the derived
				// section below overwrites them.
				instance.reset(LayoutKey.MO_VIDEO_SYNCHCARD_BODY_HEIGHT);
				instance.reset(LayoutKey.SO_VIDEO_SYNCHCARD_BODY_HEIGHT);
				// The FLIP_ body heights are not recomputed later, so the value left after this
				// call is final.
				instance.reset(LayoutKey.FLIP_VIDEO_SYNCHCARD_BODY_HEIGHT);
				instance.reset(LayoutKey.MO_VIDEO_SYNCHCARD_CARD_HEIGHT);
				instance.reset(LayoutKey.SO_VIDEO_SYNCHCARD_CARD_HEIGHT);
				instance.reset(LayoutKey.FLIP_VIDEO_SYNCHCARD_CARD_HEIGHT);
				
				instance.reset(LayoutKey.MO_VIDEO_CUSTOMCARD_BODY_HEIGHT);
				instance.reset(LayoutKey.SO_VIDEO_CUSTOMCARD_BODY_HEIGHT);
				instance.reset(LayoutKey.FLIP_VIDEO_CUSTOMCARD_BODY_HEIGHT);
				instance.reset(LayoutKey.MO_VIDEO_CUSTOMCARD_CARD_HEIGHT);
				instance.reset(LayoutKey.SO_VIDEO_CUSTOMCARD_CARD_HEIGHT);
				instance.reset(LayoutKey.FLIP_VIDEO_CUSTOMCARD_CARD_HEIGHT);
				
				instance.reset(LayoutKey.MO_VIDEO_APPCARD_BODY_HEIGHT);
				instance.reset(LayoutKey.SO_VIDEO_APPCARD_BODY_HEIGHT);
				instance.reset(LayoutKey.FLIP_VIDEO_APPCARD_BODY_HEIGHT);
				instance.reset(LayoutKey.MO_VIDEO_APPCARD_CARD_HEIGHT);
				instance.reset(LayoutKey.SO_VIDEO_APPCARD_CARD_HEIGHT);
				instance.reset(LayoutKey.FLIP_VIDEO_APPCARD_CARD_HEIGHT);

				instance.reset(LayoutKey.EXPANDABLE_APPCARD_CARD_HEIGHT);
				instance.reset(LayoutKey.EXPANDABLE_APPCARD_TEXT_AREA_WIDTH);
				instance.reset(LayoutKey.EXPANDABLE_APPCARD_APPNAME_TOP_MARGIN);
				instance.reset(LayoutKey.EXPANDABLE_APPCARD_APPNAME_LEFT_MARGIN);
				instance.refresh(LayoutKey.EXPANDABLE_APPCARD_APPNAME_TEXT_SIZE);
				instance.refresh(LayoutKey.EXPANDABLE_APPCARD_APPDESC_TEXT_SIZE);
				
				instance.reset(LayoutKey.EXPANDABLE_PULL_DOWN_ENDCARD_HEIGHT);
				
				instance.reset(LayoutKey.SPLASH_APPCARD_TEXT_AREA_WIDTH);
				instance.reset(LayoutKey.SPLASH_APPCARD_APPNAME_TOP_MARGIN);
				instance.reset(LayoutKey.SPLASH_APPCARD_APPNAME_LEFT_MARGIN);
				instance.refresh(LayoutKey.SPLASH_APPCARD_APPNAME_TEXT_SIZE);
				instance.refresh(LayoutKey.SPLASH_APPCARD_APPDESC_TEXT_SIZE);
				
				instance.reset(LayoutKey.EXPANDABLE_BRANDCARD_CARD_HEIGHT);
				instance.reset(LayoutKey.EXPANDABLE_BRANDCARD_ICON_SIZE);
				instance.reset(LayoutKey.EXPANDABLE_BRANDCARD_TEXT_WIDTH);
				instance.reset(LayoutKey.EXPANDABLE_BRANDCARD_ICON_LEFT_MARGIN);
				instance.reset(LayoutKey.EXPANDABLE_BRANDCARD_TEXT_LEFT_MARGIN);
				instance.refresh(LayoutKey.EXPANDABLE_BRANDCARD_TEXT_SIZE);
				
				instance.reset(LayoutKey.EXPANDABLE_VBRANDCARD_WIDTH);
				
				instance.reset(LayoutKey.SPLASH_VIDEO_ROTATE_SMALL_VIDEO_WIDTH);
				instance.reset(LayoutKey.SPLASH_VIDEO_ROTATE_SMALL_VIDEO_HEIGHT);
				instance.reset(LayoutKey.SPLASH_VIDEO_ROTATE_SMALL_VIDEO_TOP_MARGIN);
				instance.reset(LayoutKey.SPLASH_VIDEO_ROTATE_BIG_VIDEO_TOP_MARGIN);
				instance.reset(LayoutKey.SPLASH_VIDEO_ROTATE_DONE_WIDTH);
				instance.reset(LayoutKey.SPLASH_VIDEO_ROTATE_DONE_HEIGHT);
				
				instance.reset(LayoutKey.FLIP_VERTICAL_MG);
				instance.reset(LayoutKey.FLIP_SIDE_MG);
				instance.reset(LayoutKey.FLIP_BD_W);
				instance.reset(LayoutKey.FLIP_BD_H);
				
				instance.reset(LayoutKey.SPLASH_AUDIO_WAVE_MARGIN_TOP);
				instance.reset(LayoutKey.SPLASH_AUDIO_WAVE_MARGIN_LEFT);
				instance.reset(LayoutKey.SPLASH_AUDIO_WAVE_HEIGHT);
				instance.reset(LayoutKey.SPLASH_AUDIO_LONG_BAR_WIDTH);
				instance.reset(LayoutKey.SPLASH_AUDIO_LONG_BAR_MIN_HEIGHT);
				instance.reset(LayoutKey.SPLASH_AUDIO_LONG_BAR_MAX_HEIGHT);
				instance.reset(LayoutKey.SPLASH_AUDIO_LONG_BAR_SHADOW_SIZE);
				
				instance.reset(LayoutKey.STREAM_AUDIO_WAVE_MARGIN_TOP);
				instance.reset(LayoutKey.STREAM_AUDIO_WAVE_MARGIN_LEFT);
				instance.reset(LayoutKey.STREAM_AUDIO_WAVE_HEIGHT);
				instance.reset(LayoutKey.STREAM_AUDIO_LONG_BAR_WIDTH);
				instance.reset(LayoutKey.STREAM_AUDIO_LONG_BAR_MIN_HEIGHT);
				instance.reset(LayoutKey.STREAM_AUDIO_LONG_BAR_MAX_HEIGHT);
				instance.reset(LayoutKey.STREAM_AUDIO_LONG_BAR_SHADOW_SIZE);
				instance.reset(LayoutKey.STREAM_AUDIO_LONG_BAR_INNER_MARGIN);
				instance.reset(LayoutKey.SP_AUD_TUTORIAL_SIZE);
				instance.reset(LayoutKey.WEB_NAVGATION_BAR_H);
				instance.reset(LayoutKey.WEB_CLZ_BTN_SIZE);
				instance.refresh(LayoutKey.WEB_TITLE_TX_SIZE);
				instance.reset(LayoutKey.WEB_TITLE_W);
				instance.reset(LayoutKey.WEB_TITLE_W2);
				instance.reset(LayoutKey.WEB_TITLE_MG_T);
				instance.refresh(LayoutKey.WEB_URL_TX_SIZE);
				instance.reset(LayoutKey.WEB_PROGRESS_H);
				instance.reset(LayoutKey.WEB_TITLE_MG_L);
				instance.reset(LayoutKey.WEB_DIVISION_LINE_H);
				instance.reset(LayoutKey.WEB_DIRECT_BTN_W);
				instance.reset(LayoutKey.WEB_DIRECT_BTN_H);
				instance.reset(LayoutKey.M_TAG_W);
				instance.reset(LayoutKey.MQ_TAG_H);
				instance.reset(LayoutKey.NATIVE_VIDEO_PREFETCH_HINT_TOP_MARGIN);
				instance.reset(LayoutKey.NATIVE_VIDEO_PREFETCH_HINT_RIGHT_MARGIN);
				instance.reset(LayoutKey.NATIVE_VIDEO_COUNTDOWN_MARGIN);
				instance.reset(LayoutKey.NATIVE_VIDEO_SPEAKER_SIZE);
				instance.reset(LayoutKey.NATIVE_VIDEO_SPEAKER_COUNDOWN_HEIGHT);
				instance.reset(LayoutKey.NATIVE_VIDEO_SPEAKER_COUNDOWN_LEFT_MARGIN);
				instance.reset(LayoutKey.CARD_VIDEO_HORN_SIZE);
				instance.reset(LayoutKey.CARD_VIDEO_POSTER_COUNTDOWN_SIDE_MARGIN);
				instance.reset(LayoutKey.CARD_VIDEO_POSTER_COUNTDOWN_TEXT_WIDTH);
				// The countdown text size goes through refresh, while its side margin and text
				// width next to it go through reset.
				instance.refresh(LayoutKey.CARD_VIDEO_POSTER_COUNTDOWN_TEXT_SIZE);
				instance.reset(LayoutKey.CARD_VIDEO_POSTER_MARQUEE_TEXT_WIDTH);
				instance.reset(LayoutKey.CARD_VIDEO_POSTER_MARQUEE_TAG_WIDTH);
				instance.reset(LayoutKey.CARD_VIDEO_POSTER_MARQUEE_TAG_HEIGHT);
				instance.reset(LayoutKey.CARD_VIDEO_POSTER_MARQUEE_TAG_MARGIN_LEFT);
				instance.reset(LayoutKey.CARD_VIDEO_POSTER_MARQUEE_TAG_MARGIN_TOP);
				// The marquee text size goes through refresh, while the marquee widths, heights,
				// margins and paddings around it go through reset.
				instance.refresh(LayoutKey.CARD_VIDEO_POSTER_MARQUEE_TEXT_SIZE);
				instance.reset(LayoutKey.CARD_VIDEO_POSTER_MARQUEE_PADDING);
				instance.reset(LayoutKey.CARD_VIDEO_POSTER_MARQUEE_PADDING_RIGHT);
				instance.reset(LayoutKey.CARD_VIDEO_POSTER_AUDIO_WAVE_HEIGHT);
				instance.reset(LayoutKey.CARD_VIDEO_POSTER_AUDIO_SIDE_MARGIN);
				instance.reset(LayoutKey.CARD_VIDEO_POSTER_AUDIO_MIN_HEIGHT);
				instance.reset(LayoutKey.CARD_VIDEO_POSTER_AUDIO_MAX_HEIGHT);
				instance.reset(LayoutKey.CARD_VIDEO_POSTER_AUDIO_LONG_BAR_WIDTH);
				instance.reset(LayoutKey.CARD_VIDEO_POSTER_AUDIO_SHDOW_SIZE);
				instance.reset(LayoutKey.WATCH_AGAIN_WIDTH);
				instance.reset(LayoutKey.WATCH_AGAIN_HEIGHT);
				
				instance.reset(LayoutKey.AD_ICON_SIZE);
				instance.reset(LayoutKey.AD_SPONSOR_ICON_W);
				instance.reset(LayoutKey.AD_SPONSOR_ICON_H);
				instance.reset(LayoutKey.AD_SPONSOR_ICON_MG);
				
				instance.reset(LayoutKey.VIEW_MORE_W);
				instance.reset(LayoutKey.VIEW_MORE_H);
				instance.refresh(LayoutKey.VIEW_MORE_TEXT_SIZE);
				
				instance.reset(LayoutKey.SKIPPABLE_SIZE);
				instance.reset(LayoutKey.SKIPPABLE_MARGIN);
				instance.reset(LayoutKey.SKIPPABLE_MASK_SIZE);
				// This is the last processed key. The derived sizes below must come after this
				// pass, because they read its results.
				instance.reset(LayoutKey.TOUCH_MOVING_DISTANCE);
				
				// Derived sizes from the scaled values
				int mo_bd_height = instance.readValue(LayoutKey.SCREEN_H) - instance.readValue(LayoutKey.MO_TITLE_MG_T) - instance.readValue(LayoutKey.MO_TITLE_H) - instance.readValue(LayoutKey.MO_PAGE_IDX_H);
				// The board height is the screen's long side minus the top margin, the title
				// height and the page index height. With SCREEN_H 1280 and the terms at 50, 80 and
				// 130, this gives 1020. Nothing clamps the result, so terms that add up to more
				// than SCREEN_H store a negative height.
				instance.setValue(LayoutKey.MO_BD_H, mo_bd_height);
				int so_bd_height = instance.readValue(LayoutKey.SCREEN_H) - instance.readValue(LayoutKey.SO_TITLE_MG_T) - instance.readValue(LayoutKey.SO_TITLE_H) - instance.readValue(LayoutKey.SO_BD_BTM_MG);
				// The same subtraction applies to the SO_ board, using its bottom margin in place
				// of the page index. With SCREEN_H 1280 and the terms at 90, 80 and 90, this gives
				// 1020.
				instance.setValue(LayoutKey.SO_BD_H, so_bd_height);
				int mo_bd_width = instance.readValue(LayoutKey.SCREEN_W) - instance.readValue(LayoutKey.MO_BD_SIDE_MG) * 2;
				// The width is the short side minus one side margin on each edge. With SCREEN_W
				// 720 and MO_BD_SIDE_MG 30, this gives 720 - 60 = 660.
				instance.setValue(LayoutKey.MO_BD_W, mo_bd_width);
				int so_bd_width = instance.readValue(LayoutKey.SCREEN_W) - instance.readValue(LayoutKey.SO_BD_SIDE_MG) * 2;
				// The SO_ board width follows the same rule with its own side margin. With
				// SCREEN_W 720 and SO_BD_SIDE_MG 20, this gives 680.
				instance.setValue(LayoutKey.SO_BD_W, so_bd_width);
				
				int mo_app_card_body_h = instance.readValue(LayoutKey.MO_BD_H) - instance.readValue(LayoutKey.MO_VIDEO_APPCARD_CARD_HEIGHT);
				// The app card body fills the board height left after the card strip. With MO_BD_H
				// 1020 and a card height of 170, the body is 850, replacing whatever value was
				// stored for this key earlier.
				instance.setValue(LayoutKey.MO_VIDEO_APPCARD_BODY_HEIGHT, mo_app_card_body_h);
				int so_app_card_body_h = instance.readValue(LayoutKey.SO_BD_H) - instance.readValue(LayoutKey.SO_VIDEO_APPCARD_CARD_HEIGHT);
				// The SO_ app card body is derived the same way from SO_BD_H, so its earlier
				// default and override values do not survive.
				instance.setValue(LayoutKey.SO_VIDEO_APPCARD_BODY_HEIGHT, so_app_card_body_h);
				
				int mo_synch_card_body_h = instance.readValue(LayoutKey.MO_BD_H) - instance.readValue(LayoutKey.MO_VIDEO_SYNCHCARD_CARD_HEIGHT);
				// The sync card body uses the same board-minus-card rule. Computing it from
				// MO_BD_H keeps card plus body equal to the board height.
				instance.setValue(LayoutKey.MO_VIDEO_SYNCHCARD_BODY_HEIGHT, mo_synch_card_body_h);
				int so_synch_card_body_h = instance.readValue(LayoutKey.SO_BD_H) - instance.readValue(LayoutKey.SO_VIDEO_SYNCHCARD_CARD_HEIGHT);
				instance.setValue(LayoutKey.SO_VIDEO_SYNCHCARD_BODY_HEIGHT, so_synch_card_body_h);
				
				int mo_custom_card_body_h = instance.readValue(LayoutKey.MO_BD_H) - instance.readValue(LayoutKey.MO_VIDEO_CUSTOMCARD_CARD_HEIGHT);
				// The custom card body follows the same rule. Every MO_ and SO_ body height
				// therefore ends equal to its board height minus its card height.
				instance.setValue(LayoutKey.MO_VIDEO_CUSTOMCARD_BODY_HEIGHT, mo_custom_card_body_h);
				int so_custom_card_body_h = instance.readValue(LayoutKey.SO_BD_H) - instance.readValue(LayoutKey.SO_VIDEO_CUSTOMCARD_CARD_HEIGHT);
				instance.setValue(LayoutKey.SO_VIDEO_CUSTOMCARD_BODY_HEIGHT, so_custom_card_body_h);
				
				int card_poster_left_right_padding = (instance.readValue(LayoutKey.SCREEN_W) - instance.readValue(LayoutKey.CARD_BD_W) - instance.readValue(LayoutKey.CARD_BORDER_SZ) * 2) / 2;					
				// The card padding is the space left beside the card and its two borders, split in
				// half with integer division. With SCREEN_W 720, CARD_BD_W 680 and CARD_BORDER_SZ
				// 3, the result is (720 - 680 - 6) / 2 = 17. An odd remainder such as 35 truncates
				// to 17. This replaces the design value of 18.
				instance.setValue(LayoutKey.CARD_L_R_PD, card_poster_left_right_padding);
				
			}
			
			// Returned inside the lock, so a caller waiting on the first build receives the fully
			// filled instance.
			return instance;
		}
	}
	
	/**
	 * Set once by the first getInstance call and only read or written while holding the class
	 * lock.
	 */
	private static ScreenLayout instance = null;
		
	/**
	 * The sides start at the design size so the fields hold 720 and 1280 until getInstance
	 * overwrites them with measured values.
	 */
	private ScreenLayout() {
		shortSide = 720;
		longSide = 1280;
		// One slot per LayoutKey constant, so every ordinal is a valid index. Slots that are never
		// set read as 0, Java's default for int arrays.
		sizes = new int[LayoutKey.values().length];
	}
	
	/**
	 * Returns the stored size for the key exactly as the table fill left it. It is identical to
	 * getSize.
	 */
	public final int get(LayoutKey key) {
		return readValue(key);
	}

	/**
	 * Same lookup as get, kept as a second name for the same value.
	 */
	public final int getSize(LayoutKey key) {
		return readValue(key);
	}

	/**
	 * Returns the short side in pixels, written into SCREEN_W during the build. It stays fixed, so
	 * it does not follow later rotation.
	 */
	public final int getScreenWidth() {
		return readValue(LayoutKey.SCREEN_W);
	}
	
	/**
	 * Reads the slot at the key's ordinal. The key must not be null, since reading its ordinal
	 * would throw.
	 */
	private int readValue(LayoutKey key) {
		return sizes[key.ordinal()];
	}
	
	/**
	 * Overwrites the slot at the key's ordinal. Repeated writes keep only the last value, which
	 * the ratio overrides and derived sizes rely on.
	 */
	private void setValue(LayoutKey key, int value) {
		sizes[key.ordinal()] = value;
	}
	
	/**
	 * Passes the key's ordinal to the inherited scaleSize, which works on the same sizes array by
	 * index.
	 */
	private void reset(LayoutKey key) {
		scaleSize(key.ordinal());
	}
	
	/**
	 * Passes the key's ordinal to the inherited halveSize. The text-size keys in the build are
	 * routed here.
	 */
	private void refresh(LayoutKey key) {
		halveSize(key.ordinal());
	}
}

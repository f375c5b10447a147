/*
 * Builds the main pager's fragments in order from the user's role, the loaded config and the
 * layout direction. The order is first decided as a list of page kinds, reversed for right-to-left
 * layouts, and only then turned into fragments, so each fragment gets its final position. The
 * built fragments are also held in a static list until clear() or the next build.
 */
package mobi.quarador.music.standard.util;

import android.support.v4.app.Fragment;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mobi.quarador.music.config.ConfigManager;
import mobi.quarador.music.standard.FanFeedCameraFragment;
import mobi.quarador.music.standard.MainActivity;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.mainView.ActionFragment;
import mobi.quarador.music.standard.mainView.ImageFragment;
import mobi.quarador.music.standard.mainView.NotzzFragment;
import mobi.quarador.music.standard.mainView.SocialMediaFragment;

/**
 * The pages of the main pager. Fans get the camera page at the start (at the end in right-to-left
 * layouts); the music player page shows when the config enables it.
 */
public final class MainPageContentUtil {

    /** The page names fragments carry in their "name" argument. */
    public enum MainPageEnum {
        Camera("Camera"), Notzz("Notzz"), Image("Image"), SocialMedia("SocialMedia"), Action("Action");

        public final String pageName;

        MainPageEnum(String pageName) {
            this.pageName = pageName;
        }
    }

    /**
     * createFragments replaces this list's contents and hands callers a copy, so changing the
     * returned list does not touch it.
     */
    private static final List<Fragment> fragments = new ArrayList<>();

    private MainPageContentUtil() {
    }

    public static List<Fragment> createFragments(MainActivity activity) {
        fragments.clear();
        boolean artist = SysApplication.getInstance().isArtist();
        boolean rtl = activity.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        List<MainPageEnum> pages = new ArrayList<>();
        if (!artist) {
            pages.add(MainPageEnum.Camera);
        }
        pages.add(MainPageEnum.Notzz);
        // A missing config or misc section counts as disabled; any non-zero enableMusicTab adds
        // the Image page.
        if (ConfigManager.config != null && ConfigManager.config.misc != null
                && ConfigManager.config.misc.enableMusicTab != 0) {
            pages.add(MainPageEnum.Image);
        }
        pages.add(MainPageEnum.SocialMedia);
        pages.add(MainPageEnum.Action);
        // Example: a fan with the music tab on gets Camera, Notzz, Image, SocialMedia, Action; in
        // right-to-left layouts this becomes Action, SocialMedia, Image, Notzz, Camera, so Camera
        // takes position 4.
        if (rtl) {
            Collections.reverse(pages);
        }
        // Positions are numbered after the reversal, so each fragment's number is its index in the
        // pager.
        for (int position = 0; position < pages.size(); position++) {
            switch (pages.get(position)) {
                case Camera: fragments.add(FanFeedCameraFragment.newInstance(position)); break;
                case Notzz: fragments.add(NotzzFragment.newInstance(position)); break;
                case Image: fragments.add(ImageFragment.newInstance(position)); break;
                case SocialMedia: fragments.add(SocialMediaFragment.newInstance(position)); break;
                default: fragments.add(ActionFragment.newInstance(position)); break;
            }
        }
        return new ArrayList<>(fragments);
    }

    /**
     * Drops the pages when the main screen goes away.
     */
    public static void clear() {
        fragments.clear();
    }
}

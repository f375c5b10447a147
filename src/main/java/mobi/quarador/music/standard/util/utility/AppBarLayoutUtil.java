package mobi.quarador.music.standard.util.utility;

import android.support.design.widget.AppBarLayout;

public class AppBarLayoutUtil {
    public static AppBarLayout appBarLayout;

    public static void setAppBarLayout(AppBarLayout appBarLayout) {
        AppBarLayoutUtil.appBarLayout = appBarLayout;
    }

    static final String TAG = "AppBarLayoutUtil";

    /**
     * Needs setAppBarLayout() first. Each call adds another listener, and none are removed here.
     */
    public static void addStateListener(final AppBarStateListener listener) {
        appBarLayout.addOnOffsetChangedListener(new AppBarLayoutUtil$1(listener));
    }
}

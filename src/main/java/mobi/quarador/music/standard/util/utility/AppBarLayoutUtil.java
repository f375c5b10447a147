/*
 * Keeps one shared AppBarLayout and turns its offset callbacks into expand and collapse
 * notifications. setAppBarLayout must run before addStateListener, which attaches to whatever
 * layout is stored at that moment. Each attached listener keeps its own last state, so a callback
 * fires only on entering a state, not on every scroll step.
 */
package mobi.quarador.music.standard.util.utility;

import android.support.design.widget.AppBarLayout;

public class AppBarLayoutUtil {
    public static AppBarLayout appBarLayout;

    public static void setAppBarLayout(AppBarLayout appBarLayout) {
        AppBarLayoutUtil.appBarLayout = appBarLayout;
    }

    static final String TAG = "AppBarLayoutUtil";

    public static void addStateListener(final AppBarStateListener listener) {
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // Starts null, so the first offset of 0 reports onExpanded.
            private State state;

            @Override
            public final void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                if (offset == 0) {
                    if (this.state != State.EXPANDED) {
                        if (listener != null) {
                            listener.onExpanded();
                        }
                    }

                    this.state = State.EXPANDED;
                } else if (Math.abs(offset) >= appBarLayout.getTotalScrollRange()) {
                    if (this.state != State.COLLAPSED) {
                        if (listener != null) {
                            listener.onCollapsed();
                        }
                    }

                    this.state = State.COLLAPSED;
                } else {
                    // Any offset in between sets IDLE, so coming back to either end fires its
                    // callback again.
                    this.state = State.IDLE;
                }

            }
        });
    }

    enum State {
        EXPANDED,
        COLLAPSED,
        IDLE;

    }
}

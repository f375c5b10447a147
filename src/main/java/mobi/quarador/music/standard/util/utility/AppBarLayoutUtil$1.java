package mobi.quarador.music.standard.util.utility;

import android.support.design.widget.AppBarLayout;

final class AppBarLayoutUtil$1 implements AppBarLayout.OnOffsetChangedListener {
    private AppBarLayoutUtil$State state;
    final AppBarStateListener listener;

    AppBarLayoutUtil$1(AppBarStateListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        // Offset 0 means fully expanded, and reaching the total scroll range means fully
        // collapsed. Callbacks fire only when entering a state. The state starts as null, so the
        // first full state always fires.
        if (offset == 0) {
            if (this.state != AppBarLayoutUtil$State.EXPANDED) {
                if (this.listener != null) {
                    this.listener.onExpanded();
                }
            }

            this.state = AppBarLayoutUtil$State.EXPANDED;
        } else if (Math.abs(offset) >= appBarLayout.getTotalScrollRange()) {
            if (this.state != AppBarLayoutUtil$State.COLLAPSED) {
                if (this.listener != null) {
                    this.listener.onCollapsed();
                }
            }

            this.state = AppBarLayoutUtil$State.COLLAPSED;
        } else {
            this.state = AppBarLayoutUtil$State.IDLE;
        }

    }
}

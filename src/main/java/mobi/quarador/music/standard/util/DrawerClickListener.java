package mobi.quarador.music.standard.util;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

/**
 * A click listener that triggers click events. Depending on whether the content
 * of the drawer is expanded or not, a click will either open or close the drawer.
 */
final class DrawerClickListener implements View.OnClickListener {
    final MultiDirectionSlidingDrawer drawer;

    private DrawerClickListener(MultiDirectionSlidingDrawer drawer) {
        this.drawer = drawer;
    }

    /**
     * The byte parameter is ignored; this constructor only delegates to the private one.
     */
    DrawerClickListener(MultiDirectionSlidingDrawer drawer, byte b) {
        this(drawer);
    }

    @Override
    public final void onClick(View v) {
        // A locked drawer ignores clicks completely.
        if (drawer.locked) {
            return;
        }
        if (drawer.animateOnClick) {
            if (!drawer.opened) {
                drawer.prepareContent();
                // The animation starts from the handle's current edge: its top for vertical
                // drawers, its left for horizontal ones. Only opening sends an accessibility
                // event.
                drawer.animateOpen(drawer.vertical ? drawer.handle.getTop() : drawer.handle.getLeft());
                drawer.sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
            } else {
                drawer.prepareContent();
                drawer.animateClose(drawer.vertical ? drawer.handle.getTop() : drawer.handle.getLeft());
            }
        } else {
            drawer.toggle();
        }
    }
}

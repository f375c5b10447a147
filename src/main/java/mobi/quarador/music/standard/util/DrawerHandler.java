/*
 * Runs one drawer animation step through MultiDirectionSlidingDrawer.doAnimation on the handler's
 * thread for each message whose what is 1000. Messages with any other code are ignored.
 */
package mobi.quarador.music.standard.util;

import android.os.Handler;
import android.os.Message;

/**
 * A handler that passes message 1000 on to the drawer.
 */
final class DrawerHandler extends Handler {
    final MultiDirectionSlidingDrawer drawer;

    private DrawerHandler(MultiDirectionSlidingDrawer drawer) {
        this.drawer = drawer;
    }

    DrawerHandler(MultiDirectionSlidingDrawer drawer, byte b) {
        this(drawer);
    }

    @Override
    public final void handleMessage(Message m) {

        if (m.what == 1000) {
            MultiDirectionSlidingDrawer.doAnimation(drawer);
        }
    }
}

/*
 * Tracks whether the app is in the foreground. It counts as foreground only when the count kept by
 * changeVisibleCount is non-zero and a display is on. refreshForeground recomputes that state and
 * stores it. When the state changes to background, it resets MainActivity.pendingState and flushes
 * the EventQueue. getInstance lazily creates the static instance. onCreate must run before
 * refreshForeground, because refreshForeground reads app, and context must be set before the
 * screen check uses it.
 */
package mobi.quarador.music.standard.util;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.PowerManager;
import android.view.Display;

import mobi.quarador.music.standard.MainActivity;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.eventQueue.EventQueue;

public final class ForegroundMonitor {
    public static ForegroundMonitor instance;
    public Context context;
    public SysApplication app;
    public boolean foreground;
    public int visibleCount;

    /**
     * SysApplication creates the monitor at start and hands it its context.
     */
    public static ForegroundMonitor getInstance() {
        if (instance == null) {
            instance = new ForegroundMonitor();
        }
        return instance;
    }

    /**
     * Binds the monitor to the application once it is created.
     */
    public final void onCreate() {
        this.app = SysApplication.getInstance();
    }

    /**
     * Returns the freshly computed state. The stored state is only touched when the computed value
     * differs from it.
     */
    public final boolean refreshForeground() {
        boolean foreground = !isBackground();
        new StringBuilder("isForeground: ").append(foreground).append(", lastState: ").append(this.foreground);
        if (foreground != this.foreground) {
            // This runs on a change in either direction, but only while app.running is false.
            if (!this.app.running) {
                onBackgrounded();
            }
            this.foreground = foreground;
            if (!foreground) {
                // Only a change to the background clears the pending state and flushes queued
                // events.
                MainActivity.pendingState = 0;
                EventQueue.instance.flush();
            }
        }
        return foreground;
    }

    /**
     * Each increment is meant to be matched by a decrement. A count of zero reads as nothing
     * visible.
     */
    public final void changeVisibleCount(boolean increment) {
        if (increment) {
            this.visibleCount++;
        } else {
            this.visibleCount--;
        }
    }

    private boolean isBackground() {
        return !isScreenActive() || this.visibleCount == 0;
    }

    private boolean isScreenActive() {
        // On API 20 and up, the screen is active if any display's state is not STATE_OFF. Older
        // versions ask PowerManager.isScreenOn instead.
        if (Build.VERSION.SDK_INT >= 20) {
            boolean hasOn = false;
            Display[] displays = ((DisplayManager) this.context.getSystemService(Context.DISPLAY_SERVICE)).getDisplays();
            int i = 0;
            int length = displays.length;
            while (i < length) {
                if (displays[i].getState() != Display.STATE_OFF) {
                    hasOn = true;
                }
                i++;
            }
            return hasOn;
        }
        return ((PowerManager) this.context.getSystemService(Context.POWER_SERVICE)).isScreenOn();
    }

    private void onBackgrounded() {
        if (this.app.isNetworkConnected()) {
            HelperUtil.fetchCredit(null);
        }
    }
}

/*
 * Static UI helpers: a class-name log helper, touch-area expansion through a TouchDelegate, a 150
 * dp pixel size and a 500 ms click debounce. lastClickTime is shared by all allowClick callers, so
 * one accepted click blocks every other caller for half a second.
 */
package mobi.quarador.music.standard.util;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.TouchDelegate;
import android.view.View;

import java.text.SimpleDateFormat;

public class UiUtil {

    protected final static String TAG = "ad";
    private static long lastClickTime;
    private static boolean loggingEnabled = true;

    private UiUtil() {
    }

    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static void log(final String msg) {
        if (!loggingEnabled) {
            return;
        }

        String msgHeader = "";
        if (!TextUtils.isEmpty(msg)) {
            msgHeader = msg + ":";
        }

        // Object.class has no enclosing class, so this is null and the name comes from the branch
        // below.
        Class enclosingClass = new Object().getClass().getEnclosingClass();

        if (enclosingClass != null) {
            String className = enclosingClass.getSimpleName();
            new StringBuilder().append(msgHeader).append(className);
        } else {
            // If the resolver fails, the caught exception's stack trace is used instead, taking
            // its third frame's class.
            try {
                String callerClassName = new CallerClassResolver().getCallerClassName();
                new StringBuilder().append(msgHeader).append(callerClassName);
            } catch (Exception e) {
                StackTraceElement initial = e.getStackTrace()[2];
                String stack = initial.getClassName();
                new StringBuilder().append(msgHeader).append(stack);
            }
        }
    }

    public static void expandTouchArea(final View view, int topPix, int leftPix, int bottomPix, int rightPix, Context context) {

        // Without a context the density defaults to 2.0; each side is multiplied by it, e.g. 10
        // becomes 20 pixels.
        float density = (context == null) ? (float) 2.0 : getDensity(context);

        final int top = (int) (topPix * density);
        final int left = (int) (leftPix * density);
        final int bottom = (int) (bottomPix * density);
        final int right = (int) (rightPix * density);

        // The parent must be a View. The rect is built in a posted runnable so layout has run and
        // getHitRect returns real bounds. A parent holds one TouchDelegate, so expanding a second
        // child replaces the first.
        final View parent = (View) view.getParent();
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect rect = new Rect();
                view.getHitRect(rect);

                rect.top -= top;
                rect.left -= left;
                rect.bottom += bottom;
                rect.right += right;

                parent.setTouchDelegate(new TouchDelegate(rect, view));
            }
        });
    }

    public static float get150dpInPixels(Context context) {
        // Example: density 3.0 gives 450 pixels.
        return 150 * getDensity(context);
    }

    private static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * Accepts a click only when 500 ms have passed since the last accepted one; rejected clicks do
     * not restart the window. The first call always passes, since lastClickTime starts at 0.
     */
    public static boolean allowClick() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime >= 500) {
            lastClickTime = currentTime;
            return true;
        }
        return false;
    }
}

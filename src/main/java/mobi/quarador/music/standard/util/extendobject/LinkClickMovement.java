/*
 * Link handling for a TextView in which a press and a release on a clickable span count as a click
 * only when they come less than 500 ms apart. A down over a span selects the span's text and
 * stores the time, and the following up is checked against that time. Touches that miss every span
 * clear the selection and, like move events, go on to LinkMovementMethod.
 */
package mobi.quarador.music.standard.util.extendobject;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public final class LinkClickMovement extends LinkMovementMethod {
    private static LinkClickMovement sharedInstance;
    private long lastClickTime;

    public final boolean onTouchEvent(TextView textView, Spannable spannable, MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        // Actions 1 and 0 are ACTION_UP and ACTION_DOWN. The touch point is moved into text
        // coordinates by removing padding and adding scroll, then mapped to a line and a character
        // offset.
        if (action == 1 || action == 0) {
            int x = (int) motionEvent.getX();
            int y = (int) motionEvent.getY();
            int totalPaddingLeft = x - textView.getTotalPaddingLeft();
            x = y - textView.getTotalPaddingTop();
            int scrollX = totalPaddingLeft + textView.getScrollX();
            int scrollY = x + textView.getScrollY();
            Layout layout = textView.getLayout();
            x = layout.getOffsetForHorizontal(layout.getLineForVertical(scrollY), (float) scrollX);
            ClickableSpan[] clickableSpanArr = (ClickableSpan[]) spannable.getSpans(x, x, ClickableSpan.class);
            if (clickableSpanArr.length != 0) {
                // Example: a down at 1000 ms and an up at 1400 ms give 400 < 500, which fires only
                // the first span found. An up at 1600 ms fires nothing, but the event is still
                // consumed.
                if (action == 1) {
                    long currentTimeMillis = System.currentTimeMillis();
                    long j = this.lastClickTime;
                    // Only a quick press-and-release counts as a click
                    if (currentTimeMillis - j < 500) {
                        clickableSpanArr[0].onClick(textView);
                    }
                } else if (action == 0) {
                    Selection.setSelection(spannable, spannable.getSpanStart(clickableSpanArr[0]), spannable.getSpanEnd(clickableSpanArr[0]));
                    this.lastClickTime = System.currentTimeMillis();
                }
                return true;
            }
            Selection.removeSelection(spannable);
        }
        return super.onTouchEvent(textView, spannable, motionEvent);
    }

    /**
     * Created on the first call and reused after that, so lastClickTime is shared by every
     * TextView that uses it.
     */
    public static LinkClickMovement sharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new LinkClickMovement();
        }
        return sharedInstance;
    }
}

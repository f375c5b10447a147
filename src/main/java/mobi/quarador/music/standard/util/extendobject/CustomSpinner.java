/*
 * Spinner that reports when its popup opens and when it closes to a SpinnerEventsListener.
 * performClick marks a click as pending and signals the opening. The next time the window regains
 * focus while a click is pending, that is treated as the popup closing, and onSpinnerClosed fires
 * once.
 */
package mobi.quarador.music.standard.util.extendobject;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

public class CustomSpinner extends Spinner {  
	  
    private SpinnerEventsListener listener;  
    /**
     * Pairs each reported opening with exactly one reported closing; it is set on a click and
     * cleared on the first focus regain after it.
     */
    private boolean clickPending = false;  
  
    public CustomSpinner(Context context) {  
        super(context);  
    }  
  
    public CustomSpinner(Context context, int mode) {  
        super(context, mode);  
    }  
  
    public CustomSpinner(Context context, AttributeSet attrs) {  
        super(context, attrs);  
    }  
  
    public CustomSpinner(Context context, AttributeSet attrs, int defStyle) {  
        super(context, attrs, defStyle);  
    }  
  
    public CustomSpinner(Context context, AttributeSet attrs, int defStyle,  
                         int mode) {  
        super(context, attrs, defStyle, mode);  
    }  
  
    @Override  
    public boolean performClick() {  
        clickPending = true;  
        if (listener != null)  
            listener.onSpinnerOpened();  
        // The listener hears of the opening before the base class shows the popup.
        return super.performClick();  
    }  
  
    public void setSpinnerEventsListener(  
            SpinnerEventsListener onOpenEventListener) {  
        this.listener = onOpenEventListener;  
    }  
  
    @Override  
    public void onWindowFocusChanged(boolean hasFocus) {  
        super.onWindowFocusChanged(hasFocus);  
        // The open popup holds focus away from this window, so focus returning after a click is
        // read as its dismissal.
        if (clickPending && hasFocus) {  
            clickPending = false;  
            if (listener != null)  
                listener.onSpinnerClosed();  
        }  
    }  
  
  
}

// Stand-in for Flipboard's bottomsheet library in this build: shows one sheet view at the bottom over a dimmed content.
package com.flipboard.bottomsheet;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** The content is this layout's own child; a tap on the dimmed area dismisses the sheet. */
public class BottomSheetLayout extends FrameLayout {

    private View dimView;
    private View sheetView;

    public BottomSheetLayout(Context context) {
        super(context);
    }

    public BottomSheetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomSheetLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Replaces any sheet already showing. */
    public void showWithSheetView(View sheetView) {
        removeSheet();
        dimView = new View(getContext());
        dimView.setBackgroundColor(Color.argb(0x99, 0, 0, 0));
        dimView.setOnClickListener(v -> dismissSheet(null));
        addView(dimView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.sheetView = sheetView;
        addView(sheetView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM));
    }

    /** Takes the sheet away, then runs runAfterDismiss (which may be null). */
    public void dismissSheet(Runnable runAfterDismiss) {
        // Removes the sheet at once and runs runAfterDismiss right away in this stub, unlike the
        // library, which animates the sheet down first.
        removeSheet();
        if (runAfterDismiss != null) {
            runAfterDismiss.run();
        }
    }

    private void removeSheet() {
        if (sheetView != null) {
            removeView(sheetView);
            sheetView = null;
        }
        if (dimView != null) {
            removeView(dimView);
            dimView = null;
        }
    }
}

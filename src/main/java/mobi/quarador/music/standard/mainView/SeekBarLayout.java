/*
 * Linear layout that, once bindViews runs after its children are inflated, publishes its seek bar
 * and both time labels through static fields. Other code can then reach them without a reference
 * to the layout, and an instance bound later replaces them.
 */
package mobi.quarador.music.standard.mainView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import quarador.android.a878.R;

/**
 * SeekBarLayout to represent Thumb-seekbar and time.
 *
 */
public class SeekBarLayout extends LinearLayout {

    public static SeekBar seekBar;
    public static TextView timeText;
    public static TextView totalTimeText;

    public SeekBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void bindViews() {
        seekBar = findViewById(R.id.musicPB);
        timeText = findViewById(R.id.music_time);
        totalTimeText = findViewById(R.id.music_time_total);
    }
}

/*
 * Supplies VideoControlBar with its layout resource and, after the base setup, binds
 * playPauseButton to the matching view in that layout.
 */
package mobi.quarador.music.standard.video;

import android.content.Context;

import quarador.android.a878.R;

/**
 * The control bar EMVideoManager attaches to the shared video: play/pause, mute and fullscreen
 * buttons.
 */
public class DefaultVideoControlBar extends VideoControlBar {

    public DefaultVideoControlBar(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.video_control_bar;
    }

    @Override
    public void setup(Context context) {
        super.setup(context);
        // Looked up after super.setup so the base class's setup has run first; findViewById
        // returns null if the layout lacks this id.
        playPauseButton = findViewById(R.id.control_play_pause_btn);
    }
}

package mobi.quarador.music.standard.video;

import android.content.Context;
import android.view.View;

import quarador.android.a878.R;

/**
 * The control bar EMVideoManager attaches to the shared video: play/pause, mute and fullscreen
 * buttons; it shows no time or progress.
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
    public void setPosition(long position) {
    }

    @Override
    public void setDuration(long duration) {
    }

    @Override
    public void updateProgress(long position, long duration, int bufferPercent) {
    }

    @Override
    protected void animateVisibility(boolean toVisible) {
        setVisibility(toVisible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void updateTextContainerVisibility() {
    }

    @Override
    public void showLoading(boolean initialLoad) {
    }

    @Override
    public void finishLoading() {
    }
}

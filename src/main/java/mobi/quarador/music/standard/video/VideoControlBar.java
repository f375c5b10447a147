package mobi.quarador.music.standard.video;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import quarador.android.a878.R;

/**
 * Control bar whose mute and fullscreen buttons drive the EMVideoManager singleton.
 */
public abstract class VideoControlBar extends com.devbrackets.android.exomedia.ui.widget.a_2 {

    private Context context;

    public VideoControlBar(Context context) {
        super(context);
    }

    @Override
    public void setup(Context context) {
        super.setup(context);
        this.context = context;
        ImageView muteButton = (ImageView) this.findViewById(R.id.control_mute_btn);
        muteButton.setBackgroundResource(muted ? R.drawable.ico_player_mute : R.drawable.ico_player_unmute);
        muteButton.setOnClickListener(new VideoControlBar$1(this));
        fullscreenButton = (ImageView) findViewById(R.id.control_to_fullscreen_btn);
        fullscreenButton.setOnClickListener(new VideoControlBar$2(this));

        Drawable playDrawable = getResources().getDrawable(R.drawable.ico_player_play);
        Drawable pauseDrawable = getResources().getDrawable(R.drawable.ico_player_pause);
        a(playDrawable, pauseDrawable);
    }

    private ImageView fullscreenButton;
    /**
     * Kept in step with EMVideoManager.setMuted(), which also writes it.
     */
    boolean muted;

    /**
     * Usable only after setup(), which assigns fullscreenButton. The button is hidden for square
     * videos.
     */
    public void setFullscreenIcon(boolean fullscreen) {
        fullscreenButton.setBackgroundResource(fullscreen ? R.drawable.ico_player_feed : R.drawable.ico_player_fullscreen);
        fullscreenButton.setVisibility(EMVideoManager.getOrCreateInstance().isSquare() ? View.INVISIBLE : View.VISIBLE);
    }

    boolean resumeAfterMute;
}

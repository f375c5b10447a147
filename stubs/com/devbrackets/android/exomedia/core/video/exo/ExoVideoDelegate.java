// Stand-in for ExoMedia in this build: owns the player behind a video view.
package com.devbrackets.android.exomedia.core.video.exo;

import android.content.Context;

import com.devbrackets.android.exomedia.core.exoplayer.ExoMediaPlayer;

public class ExoVideoDelegate {

    protected final ExoMediaPlayer exoMediaPlayer;

    public ExoVideoDelegate(Context context) {
        exoMediaPlayer = new ExoMediaPlayer(context);
    }

    public ExoMediaPlayer getExoMediaPlayer() {
        return exoMediaPlayer;
    }
}

// Stand-in for ExoMedia in this build: what an ExoMediaPlayer tells its listeners.
package com.devbrackets.android.exomedia.core.listener;

import com.devbrackets.android.exomedia.core.exoplayer.ExoMediaPlayer;

public interface ExoPlayerListener {
    /** States as in ExoPlayer 2: 1 idle, 2 buffering, 3 ready, 4 ended. */
    void onStateChanged(boolean playWhenReady, int playbackState);

    void onError(ExoMediaPlayer exoMediaPlayer, Exception e);

    void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees);

    void onSeekComplete();
}

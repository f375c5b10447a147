/*
 * Background task queued when a non-live video stalls: it records the current URI and shows a
 * loading toast, waits five seconds off the main thread, then reloads the same URI slightly before
 * its last position if the player is still buffering. Changing video during the wait cancels the
 * reload. The stall flag on the view is cleared elsewhere, when the player reports state 3.
 */
package mobi.quarador.music.standard.video;

import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.devbrackets.android.exomedia.core.exoplayer.ExoMediaPlayer;

import quarador.android.a878.R;

import mobi.quarador.music.standard.application.SysApplication;

final class PlaybackResumeTask extends AsyncTask<ExoMediaPlayer, Void, ExoMediaPlayer> {
    private Uri videoUri;
    final EscapeExoVideoView view;

    private PlaybackResumeTask(EscapeExoVideoView view) {
        super();
        this.view = view;
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        // Captured before the wait so the URI check after it can tell whether the video changed.
        this.videoUri = EMVideoManager.getOrCreateInstance().videoView.getVideoUri();
        Toast.makeText(SysApplication.getInstance().getApplicationContext(), R.string.list_footer_loading, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected final ExoMediaPlayer doInBackground(ExoMediaPlayer... params) {
        return waitAndReturn(params);
    }

    @Override
    protected final void onPostExecute(ExoMediaPlayer player) {
        super.onPostExecute(player);
        // Still buffering the same video: reload it slightly before the current position
        if (player.getPlaybackState() == 2) {
            if (this.videoUri != null) {
                if (this.videoUri.equals(EMVideoManager.getOrCreateInstance().videoView.getVideoUri())) {
                    // Position is read before pause and reset. Example: 30000 ms reloads and seeks
                    // to 29500.
                    long position = player.getCurrentPosition();
                    EMVideoManager.getOrCreateInstance().pause();
                    EMVideoManager.getOrCreateInstance().videoView.reset();
                    EMVideoManager.getOrCreateInstance().videoView.setVideoURI(this.videoUri);
                    EMVideoManager.getOrCreateInstance().videoUrl = this.videoUri.toString();
                    EMVideoManager.getOrCreateInstance().startTimer();
                    EMVideoManager.getOrCreateInstance().pausePlayer();
                    // The seek follows pausePlayer, which has already started playback.
                    EMVideoManager.getOrCreateInstance().videoView.seekTo(position - 500L);
                }
            }
        }

    }

    /**
     * An interrupted sleep is printed and the task continues at once; the first argument is passed
     * on.
     */
    private static ExoMediaPlayer waitAndReturn(ExoMediaPlayer... params) {
        try {
            Thread.sleep(5000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return params[0];
    }

    PlaybackResumeTask(EscapeExoVideoView view, byte ignored) {
        this(view);
    }
}

/*
 * Player control bar whose play, next, previous, sync and playlist buttons start MusicService
 * actions, open the sync dialog or call a listener. bindButtons must run on an inflated instance
 * before any tap is handled, and it also publishes the three transport buttons in static fields.
 * The static currentPage and suppressToggle let setCurrentPage log its own analytics and then
 * drive playback through playButton.performClick(); onPlayClicked skips its own logging for that
 * one click.
 */
package mobi.quarador.music.standard.mainView;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import quarador.android.a878.R;

import mobi.quarador.music.aggregate.a.PlaylistAdapter;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.event.EventType;
import mobi.quarador.music.standard.event.ScreenEvent;
import mobi.quarador.music.standard.service.MusicService;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeTracker;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayPanelLayout extends LinearLayout {

    /**
     * Static, so the last instance to run bindButtons is the one whose play button setCurrentPage
     * clicks.
     */
    public static ImageButton playButton;
    public static ImageButton nextButton;
    public static ImageButton previousButton;

    private static PlayPanelLayout.ButtonClickEnum currentPage = PlayPanelLayout.ButtonClickEnum.MainPage;
    // set when setCurrentPage() already tracked the tap that the following click performs
    private static boolean suppressToggle = false;

    private PlaylistClickListener playlistClickListener;

    public PlayPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void bindButtons() {
        playButton = findViewById(R.id.btnPlay);
        playButton.setOnClickListener(this::onPlayClicked);
        nextButton = findViewById(R.id.btnNext);
        nextButton.setOnClickListener(this::onNextClicked);
        previousButton = findViewById(R.id.btnPrevious);
        previousButton.setOnClickListener(this::onPreviousClicked);

        View mBtnSyncSong = findViewById(R.id.btnSyncSong);
        // Tints the sync button's background by multiplying it with the secondary color.
        mBtnSyncSong.getBackground().setColorFilter(getResources().getColor(R.color.secondary_color), PorterDuff.Mode.MULTIPLY);
        mBtnSyncSong.setOnClickListener(this::onSyncClicked);

        findViewById(R.id.btnPlaylist).setOnClickListener(this::onPlaylistClicked);
    }

    private void onPlayClicked(View view) {
        // Logging is skipped for the click that setCurrentPage performs, but the service action
        // below runs on every click.
        if (!suppressToggle && currentPage == ButtonClickEnum.MainPage) {
            try {
                if (SysApplication.getInstance().playMusicViewModel.isPlaying()) {
                    AmplitudeTracker.logEvent("Pause");
                    com.amplitude.api.Amplitude.getInstance().logEvent("PlayerControlPlaybackTap",
                            new JSONObject().put("onstate", "pause"),
                            false);
                } else {
                    AmplitudeTracker.logEvent("Play");
                    com.amplitude.api.Amplitude.getInstance().logEvent("PlayerControlPlaybackTap",
                            new JSONObject().put("onstate", "play"),
                            false);
                }
            } catch (JSONException e) {
                new StringBuilder("PlayerControlPlaybackTap JSONException:").append(e);
            }
        }

        // Cleared on each click, so the suppression covers only one click.
        suppressToggle = false;

        Intent musicService = new Intent(this.getContext(), MusicService.class);
        musicService.setAction("mobi.quarador.music.standard.CHANGE_PLAY");
        this.getContext().startService(musicService);
    }

    private void onNextClicked(View view) {
        // Logs only while currentPage is MainPage, then resets it so later taps count as main-page
        // taps.
        if (currentPage == ButtonClickEnum.MainPage) {
            AmplitudeTracker.logEvent("Forward");
        }
        currentPage = ButtonClickEnum.MainPage;

        Intent musicService = new Intent(this.getContext(), MusicService.class);
        musicService.setAction("mobi.quarador.music.standard.CHANGE_NEXT");
        this.getContext().startService(musicService);
    }

    private void onPreviousClicked(View view) {
        if (currentPage == ButtonClickEnum.MainPage) {
            AmplitudeTracker.logEvent("Previous");
        }
        currentPage = ButtonClickEnum.MainPage;

        Intent musicService = new Intent(this.getContext(), MusicService.class);
        musicService.setAction("mobi.quarador.music.standard.CHANGE_PREVIOUS");
        this.getContext().startService(musicService);
    }

    private void onSyncClicked(View view) {
        PlaylistAdapter.showSyncDialog(getContext());
    }

    private void onPlaylistClicked(View view) {
        if (playlistClickListener != null) {
            playlistClickListener.execute();
        }
    }

    public void setBtnPlaylistClickListener(PlaylistClickListener playlistClickListener) {
        this.playlistClickListener = playlistClickListener;
    }

    /**
     * E.g. NotzzPage while playing logs NotzzPause and a pause FeedPlayerWidgetTap, sets
     * suppressToggle, resets currentPage to MainPage and clicks playButton, whose handler then
     * skips logging and sends CHANGE_PLAY. None matches no case, so its click is logged as an
     * ordinary main-page tap.
     */
    public static void setCurrentPage(ButtonClickEnum currentPage) {
        PlayPanelLayout.currentPage = currentPage;
        switch (currentPage) {
            case MainPage: {
                AmplitudeTracker.logEvent(SysApplication.getInstance().playMusicViewModel.isPlaying() ?
                        "Pause" : "Play");
                suppressToggle = true;
            }
            break;
            case NotzzPage: {
                if (SysApplication.getInstance().playMusicViewModel.isPlaying()) {
                    try {
                        AmplitudeTracker.logEvent("NotzzPause");
                        com.amplitude.api.Amplitude.getInstance().logEvent("FeedPlayerWidgetTap",
                                new JSONObject().put("onstate", "pause"),
                                false);
                    } catch (JSONException e) {
                        new StringBuilder("FeedPlayerWidgetTap pause e = ").append(e);
                    }
                } else {
                    try {
                        // Posted only on the Notzz path when playback is not running, before the
                        // analytics calls.
                        EventBus.getDefault().post(new ScreenEvent(EventType.nativeAdMute));
                        AmplitudeTracker.logEvent("NotzzPlay");
                        com.amplitude.api.Amplitude.getInstance().logEvent("FeedPlayerWidgetTap",
                                new JSONObject().put("onstate", "play"),
                                false);
                    } catch (JSONException e) {
                        new StringBuilder("FeedPlayerWidgetTap play e = ").append(e);
                    }
                }
                suppressToggle = true;
            }
            break;
        }
        // Reset before the click, so onPlayClicked sees MainPage and only suppressToggle decides
        // whether it logs.
        PlayPanelLayout.currentPage = ButtonClickEnum.MainPage;
        // If no panel has bound its buttons, nothing is clicked and suppressToggle stays set, so
        // the next real play tap skips its logging.
        if (null != playButton) {
            playButton.performClick();
        }
    }

    public enum ButtonClickEnum {
        None,
        MainPage,
        NotzzPage
    }
}

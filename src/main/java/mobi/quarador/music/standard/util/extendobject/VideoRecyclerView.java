/*
 * A RecyclerView with header and footer support that auto-plays at most one video among its
 * visible rows. Every constructor registers a scroll listener that calls autoPlayVideo when
 * scrolling settles or slows. autoPlayVideo scans the visible positions from the top, picks the
 * first video row whose container top is on screen, and then either resumes that feed or gets a
 * VideoPlayer from EMVideoManager, moves it into the row and loads the URL. The EMVideoManager
 * singleton holds the shared playback state (feedId, URL, tracking URL), and currentHolder ties
 * the chosen row to the player's prepare and error callbacks.
 */
package mobi.quarador.music.standard.util.extendobject;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.takwolf.android.hfrecyclerview.HeaderAndFooterRecyclerView;

import mobi.quarador.music.standard.MainActivity;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.video.EMVideoManager;
import mobi.quarador.music.standard.video.VideoAdapter;
import mobi.quarador.music.standard.video.VideoHost;
import mobi.quarador.music.standard.video.VideoItem;
import mobi.quarador.music.standard.video.VideoPlayer;

public class VideoRecyclerView extends HeaderAndFooterRecyclerView {

    /**
     * Row chosen by the latest scan, or null when none qualified. The player callbacks read this
     * field when they fire, so they act on whichever row is current at that moment.
     */
    VideoHost currentHolder;
    /**
     * Reused buffer for getLocationInWindow, so the scan does not allocate for each row.
     */
    private int[] location = new int[2];

    /**
     * Guards against re-entry; every return path in autoPlayVideo clears it again.
     */
    private boolean isUpdating = false;

    /**
     * lastScrollTime and scrollCount let onScrolled estimate scroll speed across callbacks.
     */
    long lastScrollTime = 0;
    int scrollCount = 0;

    public VideoRecyclerView(Context context) {
        super(context);
        registerScrollListener();
    }

    public VideoRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        registerScrollListener();
    }

    public VideoRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        registerScrollListener();
    }

    private static boolean isVideoItem(Object item) {
        return item != null && item instanceof VideoItem;
    }

    private static boolean isVideoHolder(Object item) {
        return item != null && item instanceof VideoHost;
    }

    public final void autoPlayVideo() {
        VideoItem videoItem = null;

        if (isUpdating) return;

        isUpdating = true;
        RecyclerView.Adapter adapter = getAdapter();
        if (adapter == null) {
            isUpdating = false;
            return;
        }
        if (!(adapter instanceof VideoAdapter)) {
            isUpdating = false;
            return;
        }

        VideoAdapter videoAdapter = (VideoAdapter) adapter;

        // The layout manager must be a LinearLayoutManager, otherwise this cast throws.
        int startPosition = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
        int endPosition = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();

        // The number of visible positions; first 3 and last 6 give 4 positions to scan.
        int gap = endPosition - startPosition + 1;

        new StringBuilder().append("playVideo - gap: ").append(gap).append(", ").append("startPosition: ")
 			.append(startPosition).append(", ").append("endPosition: ").append(endPosition);

        for (int i = 0; i < gap; i++) {
            int position = startPosition + i;

            Object object = videoAdapter.getVideoItem(position);

            if (isVideoItem(object)) {
                VideoItem candidate = (VideoItem) object;

                if (!TextUtils.isEmpty(candidate.getVideoId())) {

                    // Returns null for a position that is not currently laid out, and the type
                    // check below skips it.
                    Object holder = findViewHolderForAdapterPosition(position);

                    if (isVideoHolder(holder)) {

                        VideoHost host = (VideoHost) holder;
                        host.getVideoLayout().getLocationInWindow(location);
                        new StringBuilder().append("playVideo - offset: ").append(position).append(", ").append("locationY: ").append(location[1]);

                        // only a video whose container top is on screen is played
                        if (location[1] >= 0) {
                            // The first qualifying row wins and the loop stops, so the topmost
                            // visible video is chosen. For example, with positions 3 to 6, if row
                            // 3's container top is at y = -40 and row 4's is at 500, row 4 plays.
                            currentHolder = host;
                            videoItem = candidate;
                            break;
                        }
                    }
                }
            }
        }

        // With no candidate, feedId -1 marks that nothing is selected, and the player is reset
        // only if it is actually playing.
        if (videoItem == null) {
            EMVideoManager.getInstance().feedId = -1;
            if (EMVideoManager.getInstance().videoView != null
                    && EMVideoManager.getInstance().videoView.isPlaying()) {
                EMVideoManager.getInstance().resetPlayer();
            }
            currentHolder = null;
            isUpdating = false;
            return;
        }

        long feedId = videoItem.getFeedId();
        long playId = EMVideoManager.getInstance().feedId;
        String url = videoItem.getVideoUrl();

        // The chosen feed is already the selected one, so playback resumes without reattaching or
        // reloading.
        if (feedId == playId) {
            EMVideoManager.getInstance().resumePlayback();
            isUpdating = false;
            return;
        }

        // Without a URL, the method returns before changing the manager's state, so the previously
        // selected feedId stays in place.
        if (TextUtils.isEmpty(url)) {
            isUpdating = false;
            return;
        }

        new StringBuilder().append("playVideo - url: ").append(url).append(", ").append("feedId: ").append(feedId).append(", ").append("playId: ").append(playId);

        EMVideoManager.getInstance().trackedUrl = videoItem.getTrackingUrl();

        // If the manager returns no player, nothing is attached or loaded, and the tracking URL
        // set above remains.
        final VideoPlayer player = EMVideoManager.getInstance().videoViewForFeed(feedId);

        if (player != null) {
            // The view is moved into the chosen row's container before the new URI is loaded into
            // it.
            attachVideoView(player);
            player.setVideoURI(Uri.parse(url));
            EMVideoManager.getInstance().videoUrl = url;
            player.setOnPreparedListener(new com.devbrackets.android.exomedia.listener.OnPreparedListener(){
                @Override
                public void onPrepared() {
                    // Once prepared, the video starts muted, and the current row's thumbnail and
                    // spinner are hidden while its video container is shown. Playback then resumes
                    // through the manager.
                    EMVideoManager.getInstance().playWhenReady = true;
                    player.setVolume(0.0f);
                    if (currentHolder != null) {
                        VideoHost host = currentHolder;
                        synchronized (player) {
                            if (host.getVideoThumbnail() != null) {
                                host.getVideoThumbnail().setVisibility(GONE);
                            }
                            if (host.getVideoProgressBar() != null) {
                                host.getVideoProgressBar().setVisibility(GONE);
                            }
                            if (host.getVideoLayout() != null) {
                                host.getVideoLayout().setVisibility(VISIBLE);
                            }
                        }
                    }
                    EMVideoManager.getInstance().resumePlayback();
                }
            });
            player.setOnErrorListener(new com.devbrackets.android.exomedia.listener.OnErrorListener(){
                @Override
                public boolean onError(Exception e) {

                    // On an error, the current row's video container is hidden, so the row falls
                    // back to what lies beneath it.
                    if (currentHolder != null && currentHolder.getVideoLayout() != null) {
                        currentHolder.getVideoLayout().setVisibility(GONE);
                    }
                    return false;
                }
            });
        }
        isUpdating = false;
    }

    private void attachVideoView(VideoPlayer videoPlayer) {
        // A view can have only one parent, and addView throws if it still has one, so the player
        // is first detached from its previous row. currentHolder is non-null here because it is
        // set together with the chosen item.
        ViewGroup parent = (ViewGroup) videoPlayer.getParent();
        if (parent != null) {
            parent.removeView(videoPlayer);
        }
        currentHolder.getVideoLayout().addView(videoPlayer);
    }


    /**
     * Two triggers start a scan: the scroll coming to rest, and slow or zero-distance scroll
     * callbacks.
     */
    private void registerScrollListener() {
        addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // At rest, and only while MainActivity is the current activity, the scan runs 200
                // ms later through a Handler on the calling thread.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && SysApplication.getInstance().currentActivity instanceof MainActivity) {
                    new Handler().postDelayed(this::playVisibleVideo, 200);
                }
            }

            private void playVisibleVideo() {
                autoPlayVideo();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                long time = System.currentTimeMillis();
                long span = time - lastScrollTime;
                lastScrollTime = time;


                // From the third callback on, speed is |dy| / span in pixels per millisecond. If
                // it is below 1, the count resets and a scan runs. For example, 12 px over 16 ms
                // is 0.75, which plays, while 40 px over 16 ms is 2.5, which waits for the next
                // callback. This branch does not check the current activity.
                if (3 <= ++scrollCount) {
                    if ((double) Math.abs(dy) / span < 1) {
                        scrollCount = 0;
                        autoPlayVideo();
                        return;
                    }
                }

                // RecyclerView also calls onScrolled with a dy of 0 after layout changes, and in
                // that case the scan runs at once if MainActivity is current.
                if (dy == 0 && SysApplication.getInstance().currentActivity instanceof MainActivity) {
                    scrollCount = 0;
                    autoPlayVideo();
                }
            }
        });
    }

}

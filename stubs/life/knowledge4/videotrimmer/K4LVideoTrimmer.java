// Stand-in for the K4L video trimmer in this build: plays the video in Android's VideoView and cuts the chosen range with MediaExtractor and MediaMuxer.
package life.knowledge4.videotrimmer;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Locale;

import life.knowledge4.videotrimmer.interfaces.OnK4LVideoListener;
import life.knowledge4.videotrimmer.interfaces.OnTrimVideoListener;

/**
 * Two bars choose the start and end; the range never exceeds the maximum duration. Save cuts
 * that range (from the key frame before its start) into a new MP4 in the app's cache folder.
 */
public class K4LVideoTrimmer extends FrameLayout {

    private final VideoView videoView;
    private final TextView infoView;
    private final SeekBar startBar;
    private final SeekBar endBar;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Uri source;
    private int maxDurationMs = Integer.MAX_VALUE;
    private int durationMs;
    private OnTrimVideoListener onTrimVideoListener;
    private OnK4LVideoListener onK4LVideoListener;
    /** The running cut; destroy() clears it, so a cut that ends afterwards reports nothing. */
    private Thread trimThread;

    public K4LVideoTrimmer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public K4LVideoTrimmer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Built in code from a VideoView, two plain SeekBars and buttons, unlike the library's own
        // layout, which has a thumbnail timeline and a two-thumb range bar.
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        videoView = new VideoView(context);
        column.addView(videoView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        infoView = new TextView(context);
        column.addView(infoView);
        startBar = new SeekBar(context);
        endBar = new SeekBar(context);
        column.addView(startBar);
        column.addView(endBar);
        LinearLayout buttons = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setText("Cancel");
        Button save = new Button(context);
        save.setText("Save");
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(save, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        column.addView(buttons);
        addView(column);

        SeekBar.OnSeekBarChangeListener rangeListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    keepRange(bar == startBar);
                    videoView.seekTo(startBar.getProgress());
                }
                showInfo();
            }
            @Override public void onStartTrackingTouch(SeekBar bar) { }
            @Override public void onStopTrackingTouch(SeekBar bar) { }
        };
        startBar.setOnSeekBarChangeListener(rangeListener);
        endBar.setOnSeekBarChangeListener(rangeListener);
        videoView.setOnPreparedListener(mp -> {
            durationMs = mp.getDuration();
            startBar.setMax(durationMs);
            endBar.setMax(durationMs);
            // The range starts at 0 here; for a video longer than the maximum, the library instead
            // centres a range of the maximum length.
            startBar.setProgress(0);
            endBar.setProgress(Math.min(durationMs, maxDurationMs));
            showInfo();
            if (onK4LVideoListener != null) onK4LVideoListener.onVideoPrepared();
        });
        videoView.setOnErrorListener((mp, what, extra) -> {
            if (onTrimVideoListener != null) onTrimVideoListener.onError("Cannot play this video");
            return true;
        });
        cancel.setOnClickListener(v -> {
            videoView.stopPlayback();
            if (onTrimVideoListener != null) onTrimVideoListener.cancelAction();
        });
        save.setOnClickListener(v -> trim());
    }

    /** In seconds. */
    public void setMaxDuration(int maxDuration) {
        maxDurationMs = maxDuration * 1000;
    }

    public void setOnTrimVideoListener(OnTrimVideoListener listener) {
        onTrimVideoListener = listener;
    }

    public void setOnK4LVideoListener(OnK4LVideoListener listener) {
        onK4LVideoListener = listener;
    }

    public void setVideoURI(Uri videoURI) {
        source = videoURI;
        videoView.setVideoURI(videoURI);
        videoView.requestFocus();
    }

    public void setVideoInformationVisibility(boolean visible) {
        infoView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Stops playback and any cut still running. */
    public void destroy() {
        if (trimThread != null) {
            trimThread.interrupt();
            trimThread = null;
        }
        videoView.stopPlayback();
    }

    private void keepRange(boolean startMoved) {
        int start = startBar.getProgress();
        int end = endBar.getProgress();
        if (startMoved) {
            end = Math.max(end, start);
            end = Math.min(end, start + maxDurationMs);
            endBar.setProgress(end);
        } else {
            start = Math.min(start, end);
            start = Math.max(start, end - maxDurationMs);
            startBar.setProgress(start);
        }
    }

    private void showInfo() {
        infoView.setText(String.format(Locale.US, "%s - %s of %s", time(startBar.getProgress()),
                time(endBar.getProgress()), time(durationMs)));
    }

    private static String time(int ms) {
        int seconds = ms / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Save cuts even when the whole video is chosen, unlike the library, which then passes the
     * source Uri straight to getResult without trimming.
     */
    private void trim() {
        if (source == null || trimThread != null) {
            return;
        }
        final long startUs = startBar.getProgress() * 1000L;
        final long endUs = (endBar.getProgress() > startBar.getProgress() ? endBar.getProgress() : durationMs) * 1000L;
        File dir = getContext().getExternalCacheDir() != null ? getContext().getExternalCacheDir() : getContext().getCacheDir();
        // Output always goes to a new file in the cache folder; the library writes to the path set
        // through its setDestinationPath, which this stub lacks.
        final File destination = new File(dir, "trimmed_" + System.currentTimeMillis() + ".mp4");
        videoView.pause();
        if (onTrimVideoListener != null) onTrimVideoListener.onTrimStarted();
        final Context context = getContext();
        final Thread[] self = new Thread[1];
        self[0] = new Thread(() -> {
            try {
                cut(context, source, destination, startUs, endUs);
                // Results reach the listener on the main thread here, whereas the library calls
                // getResult from its background trimming thread.
                mainHandler.post(() -> {
                    if (trimThread != self[0]) return;
                    trimThread = null;
                    if (onTrimVideoListener != null) onTrimVideoListener.getResult(Uri.fromFile(destination));
                });
            } catch (IOException | RuntimeException e) {
                destination.delete();
                mainHandler.post(() -> {
                    if (trimThread != self[0]) return;
                    trimThread = null;
                    if (onTrimVideoListener != null) onTrimVideoListener.onError("Trim failed: " + e.getMessage());
                });
            }
        });
        trimThread = self[0];
        trimThread.start();
    }

    private static void cut(Context context, Uri source, File destination, long startUs, long endUs) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(context, source, null);
            muxer = new MediaMuxer(destination.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int[] trackMap = new int[extractor.getTrackCount()];
            int bufferSize = 1 << 20;
            for (int i = 0; i < trackMap.length; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && (mime.startsWith("video/") || mime.startsWith("audio/"))) {
                    extractor.selectTrack(i);
                    trackMap[i] = muxer.addTrack(format);
                    if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                        bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                    }
                } else {
                    trackMap[i] = -1;
                }
            }
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(context, source);
                String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                if (rotation != null) muxer.setOrientationHint(Integer.parseInt(rotation));
            } finally {
                retriever.release();
            }
            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            muxer.start();
            long firstUs = -1;
            while (!Thread.currentThread().isInterrupted()) {
                info.offset = 0;
                info.size = extractor.readSampleData(buffer, 0);
                long timeUs = extractor.getSampleTime();
                if (info.size < 0 || timeUs > endUs) {
                    break;
                }
                if (firstUs < 0) firstUs = timeUs;
                info.presentationTimeUs = timeUs - firstUs;
                info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                        ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                int track = trackMap[extractor.getSampleTrackIndex()];
                if (track >= 0) muxer.writeSampleData(track, buffer, info);
                extractor.advance();
            }
            if (Thread.currentThread().isInterrupted()) {
                throw new IOException("cancelled");
            }
            muxer.stop();
        } finally {
            if (muxer != null) muxer.release();
            extractor.release();
        }
    }
}

/*
 * Player page fragment that shows one image and a lyrics text. When the current playlist has a
 * remote image, that image is shown and the lyrics are blanked; otherwise a random bundled song
 * image is shown with lyrics chosen by showLyrics. onCreate prepares the image list and loader
 * options before onCreateView uses them. onResume checks the playlist image again and logs a page
 * view only when it returns from a pause.
 */
package mobi.quarador.music.standard.mainView;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import quarador.android.a878.R;

import java.util.List;
import java.util.Map;
import java.util.Random;

import mobi.quarador.music.aggregate.playlist.Playlist;
import mobi.quarador.music.standard.MainActivity;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.MainPageContentUtil;
import mobi.quarador.music.standard.util.SongsLoader;

/**
 * Fragment to show the song's main image
 *
 */
public final class ImageFragment extends Fragment {

    private final static String pageName = MainPageContentUtil.MainPageEnum.Image.pageName;
    public int index;
    /**
     * Set by onPause and cleared by onCreateView and onResume, so only a resume that follows a
     * pause can log a page view.
     */
    private boolean wasPaused;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions displayOptions;

    private List<Map<String, Object>> drawableList;

    public NestedScrollView scrollView;
    public SimpleDraweeView imageView;
    public TextView lyricsText;

    public ImageFragment() {

    }

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static synchronized ImageFragment newInstance(int i) {
        ImageFragment fragment = new ImageFragment();
        Bundle args = new Bundle();
        // The position is read back in onResume and compared with the activity's current page; the
        // tab label, icon names and page name are only stored here.
        args.putInt("position", i);
        // add tab labels
        args.putString("tabName", SysApplication.getInstance().getString(R.string.music));
        args.putString("tabNormal", "notzz_tab_player_0");
        args.putString("tabFocus", "notzz_tab_player_1");
        args.putString("name", pageName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        SysApplication.getInstance();
        super.onCreate(savedInstanceState);

        index = SysApplication.getInstance().screenWidth;

        drawableList = SongsLoader.loadSongImages();

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        // Images are cached on disk but not in memory, and are decoded as RGB_565 with EXIF
        // orientation taken into account.
        builder.cacheInMemory(false);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        displayOptions = builder
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        SysApplication.getInstance();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        SysApplication.getInstance();
        View rootView = inflater.inflate(R.layout.image_layout_main, container, false);
        wasPaused = false;

        scrollView = rootView.findViewById(R.id.scrollview);
        scrollView.fling(0);

        imageView = rootView.findViewById(R.id.main_image);
        lyricsText = rootView.findViewById(R.id.main_text);

        // showPlaylistImage has already displayed the remote image when it returns true, so the
        // random image and lyrics are used only when there is none.
        if (!showPlaylistImage()) {
            int drawableMark = drawableList.size();
            if (drawableMark > 0) {
                // nextInt(size) yields 0 to size-1, so with 3 images it picks 0, 1 or 2; the size
                // check keeps nextInt from getting 0, which throws.
                int pos = new Random().nextInt(drawableMark);
                int resId = (Integer) drawableList.get(pos).get("resId");
                imageLoader.displayImage("drawable://" + resId,
                        imageView,
                        displayOptions);
            }

            showLyrics();
        }
        SysApplication.getInstance();
        return rootView;
    }

    @Override
    public final void onResume() {
        SysApplication.getInstance();
        super.onResume();
        // The first resume after onCreateView logs nothing, since wasPaused is still false; the
        // event is also skipped unless MainActivity is showing this fragment's position.
        if (wasPaused) {
            wasPaused = false;

            Activity activities = this.getActivity();
            if (activities instanceof MainActivity
                    && (((MainActivity) activities).getCurrentPosition() == getArguments().getInt("position"))) {
                SysApplication.getInstance().analyticsClient.logEvent("PlayerPV");
            }
        }
        // Runs on every resume, so a playlist image set while the page was away replaces the shown
        // one; without one, the view is left as it is.
        showPlaylistImage();
        SysApplication.getInstance();
    }

    private boolean showPlaylistImage() {
        String remoteSongPhoto = Playlist.peekInstance().getPlayImage();
        if (!TextUtils.isEmpty(remoteSongPhoto)) {
            imageLoader.displayImage(remoteSongPhoto, imageView, displayOptions);
            lyricsText.setText("");
            return true;
        }

        return false;
    }

    @Override
    public final void onPause() {
        wasPaused = true;
        super.onPause();
    }

    /**
     * Picks lyrics in this order: the server lyric, then a string resource whose id is stored
     * under the "lyrics" preference, then the local lyric. The result is rendered as HTML, and an
     * empty result becomes an empty text.
     */
    public final void showLyrics() {
        try {
            String lyricText = Playlist.peekInstance().getPlayingServerAddLyric();
            if (TextUtils.isEmpty(lyricText)) {

                // check for the Lyrics Resource ID from preferences
                Context context = SysApplication.getInstance();
                SharedPreferences sharedPreferences = PreferenceManager
                        .getDefaultSharedPreferences(context);
                int lyricsId = sharedPreferences.getInt("lyrics", 0);
                if (lyricsId > 0) {
                    lyricText = getString(lyricsId);
                } else {
                    lyricText = Playlist.peekInstance().getPlayingLocalLyric();
                }

                lyricsText.setText(TextUtils.isEmpty(lyricText) ? "" : Html.fromHtml(lyricText));
            } else {
                lyricsText.setText(Html.fromHtml(lyricText));
            }
        } catch (Resources.NotFoundException nfe) {
            Log.e(this.getClass().getSimpleName(), "ImageFragment - onCreateView - NotFoundException: ", nfe);
            // reset the lyrics resource ID in preferences
            SharedPreferences sharedPreferences = PreferenceManager
                    .getDefaultSharedPreferences(SysApplication.getInstance());
            sharedPreferences.edit().putInt("lyrics", 0).apply();
        } catch (Exception e) {
            Log.e(this.getClass().getSimpleName(), "ImageFragment - onCreateView - Exception: ",e);
        }
    }
}

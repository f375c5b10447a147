/*
 * Previews one chosen photo or video, with a text field limited to eight lines, and exposes the
 * final media path and text to the host. For a photo, the file is copied into app storage and
 * decoded on a background thread, downsampled and turned upright by its EXIF orientation. The
 * decoded photo is handed to a main-thread handler that sets the zoom range of a square crop view.
 * saveOutput2 later renders that view, cuts out the overlay's crop rectangle, scales it to 800x800
 * and writes it over the temp copy. For a video, a player view from EMVideoManager is attached to
 * the layout and rebuilt on errors. EventBus events, received only between onStart and onStop,
 * drive fullscreen, orientation and replay.
 */
package mobi.quarador.music.standard;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.media.ExifInterface;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.devbrackets.android.exomedia.core.video.scale.ScaleType;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.nostra13.universalimageloader.utils.IoUtils;

import quarador.android.a878.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.cropper.cropoverlay.CropOverlayView;
import mobi.quarador.music.standard.cropper.cropoverlay.edge.Edge;
import mobi.quarador.music.standard.cropper.cropoverlay.util.CropBounds;
import mobi.quarador.music.standard.cropper.photoview.ImageBoundsProvider;
import mobi.quarador.music.standard.cropper.photoview.PhotoView;
import mobi.quarador.music.standard.event.FlagCountEvent;
import mobi.quarador.music.standard.event.IndexFlagEvent;
import mobi.quarador.music.standard.util.FileUtils;
import mobi.quarador.music.standard.util.LineUtils;
import mobi.quarador.music.standard.video.EMVideoManager;
import mobi.quarador.music.standard.video.VideoPlayer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FanFeedPreviewFragment extends Fragment {
    @BindView(R.id.video_layout)
    AspectRatioFrameLayout videoLayout;
    @BindView(R.id.etInput)
    EditText etInput;
    @BindView(R.id.ivVideoPlay)
    ImageView ivVideoPlay;
    @BindView(R.id.ivLineTop)
    ImageView ivLineTop;
    @BindView(R.id.notzz_cropper_layout)
    RelativeLayout cropperView;
    @BindView(R.id.notzz_crop_photo)
    PhotoView cropPhoto;
    @BindView(R.id.rlVideoView)
    RelativeLayout rlVideoView;
    @BindView(R.id.notzz_crop_overlay)
    CropOverlayView mCropOverlayView;
    /**
     * Resolved at runtime, so a subclass logs under its own simple name.
     */
    private final String logTag = getClass().getSimpleName();
    EMVideoManager videoManager;
    VideoPlayer videoView;
    private int screenHeight, screenWidth;
    /**
     * Zoom level at which the photo's shorter side just covers the crop area; it is the minimum
     * scale, and the medium and maximum scales are multiples of it.
     */
    float baseScale = 1f;
    private boolean isVideo, isFullscreen;
    /**
     * Starts as 0x0, and a zero height means no inline size has been saved yet; the restore paths
     * check this before copying it back.
     */
    private FrameLayout.LayoutParams savedLayoutParams;
    /**
     * Stays empty when no arguments are given, and getOutputPath falls back to it when nothing was
     * cropped.
     */
    private String mediaPath = "";
    /**
     * Null until saveOutput2 succeeds; it then holds the temp file path.
     */
    private String outputPath = null;
    private boolean isPhoto;//是否是图片
    /**
     * Private copy of the chosen photo; it is both the decode source and the target that the
     * cropped JPEG overwrites, so the file at mediaPath is never written.
     */
    private File tmpFile;
    private Uri tmpUri;
    private String tmpPath;
    /**
     * Set only by the completion listener and kept for the fragment's life; it stops the prepared
     * listener from unmuting and is what lets FlagCountEvent handling run.
     */
    boolean completed;
    Uri photoUri;

    /**
     * Written by the decode thread and read by photoLoadHandler once its message arrives.
     */
    Drawable photoDrawable;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * the view calls below run there rather than on the decode thread.
     */
    Handler photoLoadHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            // A failed decode leaves a null or bitmap-less drawable, and the photo view is then
            // left empty.
            if (!(photoDrawable instanceof BitmapDrawable) || ((BitmapDrawable) photoDrawable).getBitmap() == null) {
                return;
            }
            int height = photoDrawable.getIntrinsicHeight();
            int width = photoDrawable.getIntrinsicWidth();
            float criticalH = Edge.getWidth();
            float criticalV = Edge.getHeight();
            // Scales the shorter side to one pixel past the matching crop edge. For example, a
            // 1024x768 photo with Edge.getHeight() at 599 gives baseScale = 600/768 = 0.78125.
            if (height <= width) {
                baseScale = (criticalV+1)/ (float) height;
            }else{
                if (width<height){
                    baseScale = (criticalH+1)/(float) width;
                }
            }

            // Zoom stays between 1x and 3x of the base scale, and the photo opens at the minimum,
            // so it starts fully covering the crop rectangle.
            cropPhoto.setMaximumScale(baseScale*3f);
            cropPhoto.setMediumScale(baseScale*2f);
            cropPhoto.setMinimumScale(baseScale);
            cropPhoto.setImageDrawable(photoDrawable);
            cropPhoto.setScale(baseScale);
        }
    };

    public FanFeedPreviewFragment() {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        // Only the video route creates a player; for photos, videoView stays null.
        if (isVideo && videoView != null) {
            videoView.pause();
        }
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering on start and unregistering on stop limits event delivery to the visible
        // period, so events posted while the fragment is stopped are missed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Frees the player taken from EMVideoManager so it is not kept past the fragment.
        if (isVideo && videoView != null) {
            videoView.release();
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fanfeed_preview, container, false);
        // Binding must come before any use of the @BindView fields.
        ButterKnife.bind(this, contentView);

        // The hint is one string resource formatted into another.
        etInput.setHint(String.format(getString(R.string.CToolHintText), getString(R.string.CurrencyBasic)));

        // BUNDLE_PATH is a file path for photos and is parsed as a URI for video; a missing
        // BUNDLE_IS_PHOTO reads as false and so selects the video route.
        Bundle arguments = getArguments();
        if (arguments != null) {
            mediaPath = arguments.getString("BUNDLE_PATH");
            isPhoto = arguments.getBoolean("BUNDLE_IS_PHOTO");
        }
        // Screen size is read once; the width gives the square cropper, and both values are
        // swapped when switching to landscape.
        DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;

        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The mode is chosen once the views exist; isVideo is set only here and gates pausing,
        // release and fullscreen handling.
        if (isPhoto) {
            initCropPhotoFunction(mediaPath);
        } else {
            isVideo = true;
            initVideoFunction();
        }

        etInput.setTypeface(SysApplication.typeface);
        etInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // With more than seven separators (eight lines), the text is cut back. If the
                // insertion that crossed the limit is a single line separator, for example an
                // eighth Enter press, only that insertion is removed. Otherwise, such as with
                // pasted multi-line text, everything from the newline that findNthNewline returns
                // to the end is deleted. Editing the Editable here fires the watcher again with
                // the shorter text.
                if (LineUtils.countLineSeparators(s) > 7) {
                    final int startLine = 7;
                    int index = LineUtils.findNthNewline(s.toString(), startLine);
                    if (index == -1) //no end line
                        return;

                    //NOTE: if line separator is \n
                    //so if last string is \n, we need to delete this, otherwsie the EditText will show more than 7 line separator
                    String lastString = s.subSequence(start, start + count).toString();
                    if (lastString.equals(System.getProperty("line.separator")))
                        etInput.getText().delete(start, start + count);
                    else
                        etInput.getText().delete(index, s.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Shows the photo cropper and loads a temporary copy of the photo at the given path.
     */
    private void initCropPhotoFunction(String path) {
        // The cropper is a square as wide as the screen, and the video container is hidden.
        cropperView.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, screenWidth));
        rlVideoView.setVisibility(View.GONE);
        cropperView.setVisibility(View.VISIBLE);

        // The photo view takes its image bounds from the crop overlay, tying its pan and zoom
        // limits to the overlay's rectangle.
        cropPhoto.setImageBoundsListener(new ImageBoundsProvider() {
            @Override
            public Rect getImageBounds() {
                return mCropOverlayView.getImageBounds();
            }
        });

        //region create temporary bitmap
        try {
            // The copy goes to a fixed name in the app files directory, so each call overwrites
            // the previous copy.
            tmpFile = new File(getActivity().getFilesDir(), "/tmp_notzzUploadPhoto.jpg");
            FileUtils.copyFile(new File(path), tmpFile);
        } catch (IOException e) {
            // On a failed copy, nothing is decoded, and on a first attempt tmpUri stays null, so
            // saveOutput2 later returns false.
            Log.e(logTag, "copyFileUsingFileStreams.IOException = " + e);
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // tmpFile is assigned before the copy; a failed copy returns above, so the paths only
        // point at a freshly copied tmp file.
        if (tmpFile != null) {

            tmpPath = tmpFile.getPath();
            // tmpUri is the write target for the cropped result and photoUri the decode source;
            // both name the same temp file.
            tmpUri = Uri.fromFile(new File(tmpPath));
            photoUri = Uri.fromFile(new File(tmpPath));
        }
        //endregion

        if (isAdded())
            // Create a new Thread
            new Thread(new Runnable() {
                public void run() {
                    // Decoding and rotating run off the main thread. The empty message only tells
                    // photoLoadHandler to read photoDrawable, which is assigned before the message
                    // is sent.
                    Bitmap mCropBitmap = loadBitmap(photoUri);
                    try{
                        // Fragment.getResources throws IllegalStateException once the fragment is
                        // detached; photoDrawable then keeps its previous value, which is null on
                        // the first load.
                        photoDrawable = new BitmapDrawable(getResources(), mCropBitmap);
                    }catch (IllegalStateException e){
                        e.printStackTrace();
                    }

                    Message quotationMessage = new Message();
                    photoLoadHandler.sendMessage(quotationMessage);

                }
            }).start();
    }

    /**
     * @return true if the cropped photo was saved, false otherwise
     */
    public final boolean saveOutput2() {
        // Video previews have no crop to save, so getOutputPath keeps returning the original path.
        if (!isPhoto) {
            return false;
        }
        // Bitmap.createBitmap takes width first, so the bitmap matches the view's on-screen width
        // and height. Drawing into it captures the photo at its current zoom and pan.
        int height = cropPhoto.getWidth();
        int width = cropPhoto.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(height, width, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        cropPhoto.draw(canvas);
        final Rect cropBounds = CropBounds.getBitmapRect(bitmap, cropPhoto);

        float mImageWidth = cropBounds.width();
        float mImageHeight = cropBounds.height();
        // Factors convert view pixels inside the image rectangle into bitmap pixels. With a 1080px
        // bitmap and a 540px-wide rectangle, the factor is 2.
        float scaleFactorWidth = bitmap.getWidth() / mImageWidth;
        float scaleFactorHeight = bitmap.getHeight() / mImageHeight;

        float cropLeft = Edge.LEFT.coordinate;
        float cropTop = Edge.TOP.coordinate;
        float cropWidth = Edge.getWidth();
        float cropHeight = Edge.getHeight();

        // Edge holds the overlay's crop rectangle in view coordinates, so the rectangle's top-left
        // is subtracted. For example, cropLeft 300 with left 270 gives an offset of 30, which
        // becomes x = 60 at factor 2.
        float actualCropLeft = cropLeft - cropBounds.left;
        float actualCropTop = cropTop - cropBounds.top;
        float actualCropWidth = cropWidth;
        float actualCropHeight = cropHeight;

        float croppedImageX = actualCropLeft * scaleFactorWidth;
        float croppedImageY = actualCropTop * scaleFactorHeight;
        float croppedImageWidth = actualCropWidth * scaleFactorWidth;
        float croppedImageHeight = actualCropHeight * scaleFactorHeight;

        // Each size is clamped to the bitmap's own dimension.
        Bitmap croppedImage = Bitmap.createBitmap(bitmap, (int) croppedImageX, (int) croppedImageY, (int) Math.min(bitmap.getWidth(), croppedImageWidth), (int) Math.min(bitmap.getHeight(), croppedImageHeight));

        // tmpUri is set only after a successful copy in initCropPhotoFunction.
        if (tmpUri != null) {
            OutputStream os = null;
            Bitmap cropBitmap;
            try {
                os = getActivity().getContentResolver().openOutputStream(tmpUri);
                // The result is always 800x800 without filtering, so a non-square crop is
                // stretched. It is written as JPEG at quality 90 over the temp copy.
                cropBitmap = Bitmap.createScaledBitmap(croppedImage, 800, 800, false);
                if (os != null)
                    cropBitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);

            } catch (FileNotFoundException fne) {
                Log.e(logTag, "saveOutput().FileNotFoundException: " + fne);
                // An output stream that cannot be opened fails the save, and outputPath keeps its
                // previous value.
                return false;
            } finally {
                // Runs on both the success and the failure path; closeSilently swallows close
                // errors.
                IoUtils.closeSilently(os);
            }
            cropBitmap.recycle();
            // From here on, getOutputPath returns the temp file that now holds the crop.
            outputPath = tmpPath;
            return true;
        } else {
            Log.e(logTag, "saveOutput():not defined image url");
            return false;
        }
    }


    /*
     Decodes the image at the uri, downsampled to about 1024px and rotated by its EXIF orientation
     */
    private Bitmap loadBitmap(Uri uri) {
        try {
            InputStream is = getActivity().getContentResolver().openInputStream(uri);
            BitmapFactory.Options o = new BitmapFactory.Options();
            // The first pass reads only the image dimensions, without allocating pixels.
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, o);
            if (is != null) {
                is.close();
            }
            //Find the correct scale value. It should be the power of 2.
            int scale = 1;
            // scale = 2^round(log2(maxSide/1024)), so images up to 1024px decode at full size. A
            // 3000px side gives log2(2.93) = 1.55, rounded to 2, so scale 4 and about 750px. A
            // 2800px side gives 1.45, rounded to 1, so scale 2 and 1400px. The result is only near
            // 1024.
            if (o.outHeight > 1024 || o.outWidth > 1024) {
                scale = (int) Math.pow(
                        2,
                        (int) Math.round(Math.log(1024 / (double) Math.max(
                                o.outHeight, o.outWidth))
                                / Math.log(0.5)));
            }
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            is = getActivity().getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(is, null, o2);
            if (is != null) {
                is.close();
            }
            // ExifInterface is given a filesystem path, which holds here because the URI is a file
            // URI to the temp copy.
            String src = uri.getPath();
            ExifInterface exif = new ExifInterface(src);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            Bitmap rotateBitmap = null;
            // A rotated copy replaces the decoded bitmap, which is then recycled. Mirrored and
            // unknown orientations fall to the default case and are returned unrotated.
            switch (orientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                    rotateBitmap = bitmap;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotateBitmap = rotateBitmap(bitmap, 90);
                    bitmap.recycle();
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotateBitmap = rotateBitmap(bitmap, 180);
                    bitmap.recycle();
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotateBitmap = rotateBitmap(bitmap, 270);
                    bitmap.recycle();
                    break;
                default:
                    rotateBitmap = bitmap;
            }

            return rotateBitmap;

        } catch (FileNotFoundException e) {
            // Each failure is logged and yields null, which photoLoadHandler treats as nothing to
            // show.
            Log.e(logTag, "getBitmap(uri).FileNotFoundException = " + e);
        } catch (IOException e) {
            Log.e(logTag, "getBitmap(uri).IOException = " + e);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static Bitmap rotateBitmap(Bitmap bitmap, float rotation) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        // With a rotation matrix, createBitmap sizes the result to the rotated bounds, so 90 and
        // 270 degrees swap width and height. The final true enables filtering.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
    }


    /**
     * Video function
     */
    private void initVideoFunction() {
        // Mirror image of the photo setup: the video container is shown, the cropper hidden, and
        // the play button shown until playback starts.
        rlVideoView.setVisibility(View.VISIBLE);
        cropperView.setVisibility(View.GONE);
        videoLayout.setVisibility(View.VISIBLE);

        ivVideoPlay.setVisibility(View.VISIBLE);
        isFullscreen = false;
        // Gives each setup a fresh budget of error retries.
        errorCount = 0;

        savedLayoutParams = new FrameLayout.LayoutParams(0, 0);
        // isVideo is set just before the only call, in onActivityCreated.
        if (isVideo) {
            setupVideoView();

            // This local variable shadows the field of the same name. The control bar stays hidden
            // until clickVideoPlay starts playback.
            EMVideoManager videoManager = EMVideoManager.getOrCreateInstance();
            if(videoManager != null){
                videoManager.setControlBarEnabled(true);
                videoManager.setControlBarVisible(false);
                videoManager.activity = getActivity();
                videoManager.startTimer();
            }
        }
    }

    //region Video Config
    int errorCount;

    /**
     * Used for the first setup and again from the error listener, each time with a newly created
     * view.
     */
    final void setupVideoView() {
        initVideoPlayer();
        attachVideoView(videoLayout);
    }

    private void initVideoPlayer() {
        videoManager = EMVideoManager.getOrCreateInstance();
        videoView = videoManager.recreateVideoView();
        if(videoView != null ){
            videoView.setOnPreparedListener(new OnPreparedListener() {
                @Override
                public void onPrepared() {
                    // Sound is turned on at preparation only when the app switch allows it and the
                    // clip has not yet played through.
                    if(SysApplication.switchVideoPlayOnStart && !completed ){
                        videoManager.setMuted(false); //default: not mute
                    }
                }
            });
            videoView.setOnCompletionListener(new OnCompletionListener() {
                @Override
                public void onCompletion() {
                    // Event 101 is handled by this fragment's own subscriber, which returns to
                    // portrait and the inline size when the clip ends.
                    EventBus.getDefault().post(new IndexFlagEvent(101, false));
                    videoView.stopPlayback();
                    videoView.pause();
                    // From here on, FlagCountEvent handling is active and later preparations stay
                    // muted.
                    completed = true;
                    EMVideoManager.getOrCreateInstance().fullscreen = false;
                }
            });
            videoView.setOnErrorListener(new OnErrorListener() {
                @Override
                public boolean onError(Exception e) {
                    // The post-increment allows rebuilds while the count reads 0, 1 or 2, so at
                    // most three per setup. Clearing the layout first drops the failed view before
                    // a new one is attached.
                    if(errorCount++<3){
                        videoLayout.removeAllViews();
                        setupVideoView();
                    }
                    return false;
                }
            });

            videoView.setVideoURI(Uri.parse(mediaPath));
            // In portrait, the video fills the layout and its edges are cropped.
            if (EMVideoManager.getOrCreateInstance().isPortrait()) {
                videoView.setScaleType(ScaleType.CENTER_CROP);
            }
        }
    }

    private void attachVideoView(FrameLayout videoLayout) {
        //find old video view
        //detach from old parent
        //attach to new video layout
        if (videoView == null)
            return;
        // The parameter shadows the videoLayout field; callers pass that field.
        ViewGroup oldParent = (ViewGroup) videoView.getParent();
        if (oldParent != null && oldParent == videoLayout)
            return;

        // A view that still has a parent must be removed first, or ViewGroup.addView throws
        // IllegalStateException.
        if (oldParent != null)
            oldParent.removeView(videoView);

        videoLayout.addView(videoView);
    }
    //endregion Video Config

    //region Event bus
    /**
     * Handles the fullscreen and orientation events of the video player.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IndexFlagEvent event) {
        // Event indices: 100 switches fullscreen on or off according to flag, 102 switches to
        // landscape, and 101 returns to portrait.
        switch (event.index) {
            case 100:

                // The keyboard is hidden only on entering fullscreen, so it cannot cover the
                // video.
                boolean willFullscreen = event.flag;
                if (willFullscreen) {
                    View view = getActivity().getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
                boolean fullscreen = event.flag;
                if (isVideo) {
                    isFullscreen = fullscreen;
                    EMVideoManager emVideoManager = EMVideoManager.getOrCreateInstance();
                    ViewGroup.LayoutParams params = videoLayout.getLayoutParams();
                    if (isFullscreen) {
                        etInput.setVisibility(View.GONE);
                        ivLineTop.setVisibility(View.GONE);
                        emVideoManager.updateFullscreenIcon(true);
                        // remember the inline size so it can be restored later
                        savedLayoutParams.width = params.width;
                        savedLayoutParams.height = params.height;
                        DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
                        params.width = metrics.widthPixels;
                        params.height = metrics.heightPixels;
                        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    } else {
                        etInput.setVisibility(View.VISIBLE);
                        ivLineTop.setVisibility(View.VISIBLE);
                        emVideoManager.updateFullscreenIcon(false);

                        // A zero height means nothing was saved, so the current size is kept.
                        if (savedLayoutParams.height != 0) {
                            params.width = savedLayoutParams.width;
                            params.height = savedLayoutParams.height;
                        }
                        if (getActivity() != null && getActivity().getWindow() != null) {
                            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        }
                    }
                    // The edited params object is applied back to the layout before the player
                    // view is told to refresh.
                    videoLayout.setLayoutParams(params);

                    EMVideoManager.getOrCreateInstance().exoView.refreshLayout();
                }
                break;
            case 102: {
                //region orientation to land
                /*Hide keyboard*/
                View view = getActivity().getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                etInput.setVisibility(View.GONE);
                ivLineTop.setVisibility(View.GONE);
                EMVideoManager emVideoManager = EMVideoManager.getOrCreateInstance();
                ViewGroup.LayoutParams params = videoLayout.getLayoutParams();
                emVideoManager.updateFullscreenIcon(true);

                // remember the inline size so it can be restored later
                savedLayoutParams.width = params.width;
                savedLayoutParams.height = params.height;
                // Sizes were read in portrait, so they are swapped for landscape. For example, a
                // 1080x1920 screen gives a 1920-wide, 1080-tall layout.
                params.width = screenHeight;
                params.height = screenWidth;

                //region Set the layout to full screen
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                //endregion

                break;
                //endregion
            }
            case 101: {
                //region orientation to portrait
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                // Reverses case 102: the input is shown again, the inline size restored when one
                // was saved, and fullscreen cleared.
                etInput.setVisibility(View.VISIBLE);
                ivLineTop.setVisibility(View.VISIBLE);

                EMVideoManager emVideoManager = EMVideoManager.getOrCreateInstance();
                ViewGroup.LayoutParams params = videoLayout.getLayoutParams();
                emVideoManager.updateFullscreenIcon(false);

                if (savedLayoutParams.height != 0) {
                    params.width = savedLayoutParams.width;
                    params.height = savedLayoutParams.height;
                }

                if (getActivity() != null && getActivity().getWindow() != null) {
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }

                break;
                //endregion
            }
        }
    }
    //endregion


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FlagCountEvent event) {
        // Ignored until the clip has completed at least once.
        if(!completed)
            return;

        // The play button is hidden for any count and shown again only for count 3 with flag
        // false.
        ivVideoPlay.setVisibility(View.GONE);
        if(!event.flag){
            if(event.count==1){
                // Count 1 rewinds to the start and stops playback, and the handler message adds
                // one more pause on a later pass of the message loop.
                videoView.pause();
                videoView.seekTo(0L);
                videoView.stopPlayback();

                Message quotationMessage = videoResetHandler.obtainMessage();
                videoResetHandler.sendMessage(quotationMessage);
            }else if(event.count==3){
                // Count 3 brings back the play button and hides the control bar, returning to the
                // state before playback.
                ivVideoPlay.setVisibility(View.VISIBLE);
                EMVideoManager videoManager = EMVideoManager.getOrCreateInstance();
                if(videoManager != null){
                    videoManager.setControlBarVisible(false);
                }
            }
        }
    }

    /*
    Pauses the video view
     */
    private Handler videoResetHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            // Runs after the event handler that posted it has returned, so this pause comes after
            // stopPlayback.
            videoView.pause();
        }
    };

    @OnClick(R.id.ivVideoPlay)
    public void clickVideoPlay() {
        // A tap while playing does nothing. Otherwise playback starts, the button hides, and the
        // control bar appears.
        if(!videoView.isPlaying()){
            videoView.start();
            ivVideoPlay.setVisibility(View.INVISIBLE);
            EMVideoManager videoManager = EMVideoManager.getOrCreateInstance();
            if(videoManager != null){
                videoManager.setControlBarVisible(true);
            }
        }
    }

    @OnClick(R.id.rlVideoView)
    public void clickRlVideoView() {
        // Taps on the container act as the play button only while that button is visible.
        if(ivVideoPlay.getVisibility() == View.VISIBLE){
            clickVideoPlay();
        }
    }

    public final String getOutputPath() {
        // outputPath is set only by a successful saveOutput2.
        if(outputPath != null)
            return outputPath;
        //no cropped output, so the original media path is used
        return mediaPath;
    }

    public final String getInputText() {
        // Before the views are bound, the input reads as an empty string.
        if(etInput != null){
            return etInput.getText().toString();
        }
        return "";
    }
}

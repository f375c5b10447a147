/*
 * Lets an artist compose and upload one feed post: a photo from the gallery grid or camera, a
 * sticker, or a recorded or picked video, plus text, an optional link and a visibility choice.
 * Each pick sets postType and the preview, and photos first pass through an in-place cropper that
 * overwrites a temp file. The header button runs onLeftHeaderClick, which either saves the crop or
 * validates the link and starts the upload for the current postType. Photos go to S3 and then
 * through FeedUploadTask, stickers go straight to FeedUploadTask, and videos take a storage
 * request, a file upload and a form POST. Every upload path ends in onUploadFinished, which clears
 * the uploading flag and the progress dialog and either closes the screen or shows an error.
 */
package mobi.quarador.music.standard;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.amazonaws.auth.AnonymousAWSCredentials;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.cognitoidentity.AmazonCognitoIdentityClient;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.evtelin.Property;

import quarador.android.a878.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.config.ConfigManager;
import mobi.quarador.music.escapexAPI.FeedPostType;
import mobi.quarador.music.escapexAPI.FeedUploadCallback;
import mobi.quarador.music.escapexAPI.FeedUploadTask;
import mobi.quarador.music.escapexAPI.FileUploadCallback;
import mobi.quarador.music.escapexAPI.FileUploadTask;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.articon.ArticonPopup;
import mobi.quarador.music.standard.base64.ParamCodec;
import mobi.quarador.music.standard.cropper.cropoverlay.CropOverlayView;
import mobi.quarador.music.standard.cropper.cropoverlay.edge.Edge;
import mobi.quarador.music.standard.cropper.cropoverlay.util.CropBounds;
import mobi.quarador.music.standard.cropper.photoview.PhotoView;
import mobi.quarador.music.standard.event.CountEvent;
import mobi.quarador.music.standard.mainView.NotzzFragment;
import mobi.quarador.music.standard.server.ServerEnvironment;
import mobi.quarador.music.standard.util.BoostUtils;
import mobi.quarador.music.standard.util.FileUtils;
import mobi.quarador.music.standard.util.HelperUtil;
import mobi.quarador.music.standard.util.S3Manager;
import mobi.quarador.music.standard.util.S3UploadTask;
import mobi.quarador.music.standard.util.UploadListener;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeTracker;
import mobi.quarador.music.standard.util.extendobject.ToastUtil;
import mobi.quarador.music.standard.util.fan2fan.F2FUtil;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnPreparedListener so the video preview starts playing as soon as the trimmed clip
 * set on videoPreview is ready.
 */
public class NotzzUploadActivity extends BaseHeaderActivity implements MediaPlayer.OnPreparedListener {

    private static final String TAG = "NotzzUploadActivity";

    /**
     * Key inside the "metadata" object of the storage response whose value is the link the video
     * file is uploaded to.
     */
    private static final String KEY_RES_LINK = "res_link";

    /**
     * Mode of the normal compose screen; the header button then means post.
     */
    private final int defaultMode = 0;
    /**
     * Mode set by onPhotoCaptured while the cropper is open; the header button then saves the crop
     * and the back key closes the cropper instead of the screen.
     */
    private final int articonMode = 2;

    /**
     * Read only when sizing the sticker popup in onCreate.
     */
    private int screenHeight = SysApplication.getInstance().screenHeight;
    /**
     * Either defaultMode or articonMode; onLeftHeaderClick and onBackPressed branch on it.
     */
    private int viewMode;
    /**
     * Mode saved on entering the cropper, restored by onBackPressed when the cropper is closed
     * with the back key.
     */
    private int previousMode;

    @BindView(R.id.notzz_photo_preview)
    ImageView photoPreview;
    @BindView(R.id.tvDone)
    TextView actionButton;
    @BindView(R.id.upload_edittext)
    EditText uploadEditText;
    @BindView(R.id.notzz_preview_layout)
    RelativeLayout mainViewLayout;
    @BindView(R.id.notzz_choose_photo_button)
    LinearLayout choosePhotoButton;
    @BindView(R.id.notzz_choose_articon_button)
    LinearLayout chooseArticonButton;
    @BindView(R.id.photo_gridView)
    GridView photoGridView;
    @BindView(R.id.video_preview)
    VideoView videoPreview;
    @BindView(R.id.notzz_photo_remove)
    ImageView photoRemove;
    private ArticonPopup stickerPopup;

    private ContentResolver contentResolver;
    private S3Manager s3Manager;
    /**
     * Kept so onUploadCancelClick can cancel the running S3 image upload.
     */
    private S3UploadTask imageUploadTask;
    /**
     * Kept so onUploadCancelClick can cancel the feed post of a photo or sticker.
     */
    private FeedUploadTask postTask;
    /**
     * Kept so onVideoUploadCancelClick can cancel the running video file upload.
     */
    FileUploadTask fileUploadTask;
    @BindView(R.id.deep_link_editText)
    EditText deepLinkEditText;
    @BindView(R.id.header_layout)
    View headerLayout;
    /**
     * Gallery paths shown in the grid after a leading camera tile, so grid position p maps to
     * photoList index p - 1.
     */
    private List<String> photoList = new ArrayList<>();

    @BindView(R.id.notzz_cropper_layout)
    RelativeLayout cropperView;
    @BindView(R.id.notzz_crop_photo)
    PhotoView cropPhoto;
    @BindView(R.id.notzz_crop_reset)
    ImageView ivCropToggle;
    @BindView(R.id.svContentPreview)
    View svPreview;

    /**
     * File uri that loadCropImage decodes; it points at the same temp file as photoUri.
     */
    private Uri cropSourceUri;
    @BindView(R.id.notzz_crop_overlay)
    CropOverlayView mCropOverlayView;

    /**
     * Where saveCroppedImage writes the cropped JPEG; set to the temp photo file, so the crop
     * overwrites its own source.
     */
    private Uri photoUri;
    /**
     * Working copy of the chosen photo: the camera writes straight into it and gallery picks are
     * copied into it before cropping.
     */
    private File tempPhotoFile;

    /**
     * False while the cropper limits zoom to the fill scale, true after the toggle has lowered the
     * limit to the fit scale.
     */
    private boolean cropToggled;

    /**
     * Path of the cropped photo to send to S3; only set after a successful crop.
     */
    private String photoToUpload;
    /**
     * Bare file name of the chosen sticker; it is sent as the feed resource in place of an
     * uploaded link.
     */
    private String emojiFileName;

    /**
     * True from a validated submit until onUploadFinished or a cancel; blocks a second submit
     * while one is running.
     */
    private boolean uploading;
    /**
     * Starts at the screen width, making the preview area square; setHeaderHidden restores this
     * height.
     */
    private int contentHeight = SysApplication.getInstance().screenWidth;

    /**
     * NONE means nothing is chosen, which blocks posting and skips the replace-confirmation
     * dialogs.
     */
    private FeedPostType postType;

    ProgressDialog progressDialog;
    /**
     * Set only when the screen is opened with a deep link and a user; passed to FeedUploadTask for
     * photo and sticker posts.
     */
    private JSONArray repostTargets;
    /**
     * Holds the media type label, link flag and visibility flag reported with the CreationPostTap
     * event.
     */
    NotzzUploadState postProperties;
    /**
     * True while the grid has collapsed the preview area and header to show more photos.
     */
    boolean headerHidden;

    private TextView postToText;
    private ListView postToList;
    private PopupWindow postToPopup;
    private ImageView postToArrow;
    private ArrayAdapter<String> postToAdapter;
    /**
     * "0" posts to all fans and "1" to superfans only; sent as the post visibility on every path.
     */
    private String postToVisibility = "0";

    /**
     * The link field's text as normalized at submit time; onUploadFinished reads it to decide
     * whether to post a CountEvent.
     */
    String deepLink;
    /**
     * Output file for the video camera; requestCode 106 passes it to the trimmer if the camera
     * wrote anything to it.
     */
    private File tempVideoFile;

    private InputMethodManager inputMethodManager;

    /**
     * Trimmed clip path returned by the trimmer; the video upload reads the file from here.
     */
    String videoPath;


    /**
     * Runs before onCreate and sets the compose-mode defaults with nothing chosen and posting to
     * all fans.
     */
    public NotzzUploadActivity() {
        viewMode = defaultMode;
        postType = FeedPostType.NONE;
        postToVisibility = "0";
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs a page view on every return to the foreground, not only the first start.
        SysApplication.getInstance().analyticsClient.logEvent("CreationPV");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only artist accounts may use this screen; others are sent back.
        if (!SysApplication.getInstance().isArtist()) {
            finish();
        }

        setContentView(R.layout.notzz_upload);

        ButterKnife.bind(this);

        contentResolver = getContentResolver();


        s3Manager = S3Manager.getInstance();
        // The Cognito credentials use US_EAST_1, while the S3 client is set to US_WEST_2 for
        // bucket calls. The two regions are set separately.
        // A local server set for this run (ServerEnvironment.getLocalOrigin) takes the place of
        // both Cognito and S3.
        String localOrigin = ServerEnvironment.getLocalOrigin();
        // Without a local origin the provider uses the session id with US_EAST_1; with one, it is
        // given the anonymous identity client from localIdentityClient that points at that origin.
        CognitoCachingCredentialsProvider credentialsProvider = localOrigin == null
                ? new CognitoCachingCredentialsProvider(
                this,
                S3Manager.getSessionId(),
                Regions.US_EAST_1
        ) : new CognitoCachingCredentialsProvider(this, null, S3Manager.getSessionId(), null, null,
                localIdentityClient(localOrigin), null);
        // Stored on the shared S3Manager so the S3UploadTask started for photos uses these
        // credentials and region.
        s3Manager.s3Client = new AmazonS3Client(credentialsProvider);
        s3Manager.s3Client.setRegion(Region.getRegion(Regions.US_WEST_2));
        if (localOrigin != null) {
            s3Manager.s3Client.setEndpoint(localOrigin);
            // Path-style access puts the bucket in the URL path instead of the host name, which
            // lets a single local origin serve bucket calls.
            s3Manager.s3Client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
        }


        applyHeaderTitle(R.string.menu_upload);
        // The header title is not clickable on this screen.
        findViewById(R.id.header_layout_middle).setOnClickListener(null);
        findViewById(R.id.header_layout_left).setOnClickListener(v -> onBackClick(v));
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setText(this.getResources().getText(R.string.done));
        uploadEditText.setTypeface(SysApplication.typeface);
        F2FUtil.getInstance().addTagging(uploadEditText, NotzzUploadActivity.this);

        deepLinkEditText.setTypeface(SysApplication.typeface);

        // Makes the preview area a square of screen-width sides.
        mainViewLayout.getLayoutParams().height = contentHeight;
        // The photo tab starts selected, matching the grid being visible.
        choosePhotoButton.setSelected(true);


        Intent intent = getIntent();
        if (intent != null) {
            // A deep link passed in fixes the link field: it is filled, disabled and its row
            // hidden.
            String deepLink = intent.getStringExtra("deeplink");
            if (!TextUtils.isEmpty(deepLink)) {
                deepLinkEditText.setText(deepLink);
                deepLinkEditText.setEnabled(false);
                findViewById(R.id.view_deeplink).setVisibility(View.GONE);

                long userId = intent.getLongExtra("userId", 0L);
                String userName = intent.getStringExtra("userName");
                // A repost needs a user id above 0 or a non-empty name; spaces are removed from
                // the name, so "dj x" becomes "djx", and the targets get a user tag followed by a
                // hashtag tag built from a single space.
                if (userId > 0 || !TextUtils.isEmpty(userName)) {
                    userName = (userName == null) ? "" : userName.replace(" ", "").trim();
                    repostTargets = new JSONArray();
                    repostTargets.put(F2FUtil.getInstance().buildUserTag(userName, userId));
                    repostTargets.put(F2FUtil.getInstance().buildHashtagTag(" "));

                    TextView tvFanFeedRepostPrefix = (TextView) findViewById(R.id.tvFanFeedRepostPrefix);
                    // Shows the "@name" prefix above the text to mark the post as a repost.
                    tvFanFeedRepostPrefix.setText(BoostUtils.formatMention("@" + userName));
                    tvFanFeedRepostPrefix.setVisibility(View.VISIBLE);
                }
            }
        }


        // The false flag leaves out the fast-forward and rewind buttons.
        MediaController mediaController = new MediaController(this, false);
        videoPreview.setMediaController(mediaController);
        videoPreview.setOnPreparedListener(this);

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        deepLinkEditText.setOnFocusChangeListener((v, hasFocus) -> onDeepLinkFocusChanged(v, hasFocus));

        tempPhotoFile = FileUtils.getExternalFile(this,
                ".interchan/tmp_notzzUploadPhoto.jpg");

        // Loads the gallery paths once; the adapter receives this same list.
        photoList.addAll(FileUtils.getGalleryPhotoPaths(this));

        photoGridView.setAdapter(new UploadPhotoAdapter(this, this, photoList));
        // Collapses the preview and header once the user has scrolled down past the fifth row, and
        // restores them when a scroll comes to rest at the top after moving up.
        photoGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int lastFirstVisibleItem;
            private boolean wasScrollingUp;
            private int maxScrollItem;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // State 0 is SCROLL_STATE_IDLE; maxScrollItem must be above 0, meaning at least
                // one downward step since the last reset, before the header can come back.
                if (scrollState == 0 && maxScrollItem > 0) {
                    if (headerHidden && wasScrollingUp && view.getFirstVisiblePosition() == 0) {
                        setHeaderHidden(false);
                        wasScrollingUp = false;
                        maxScrollItem = 0;
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // A lower first visible row than last time means scrolling up; a higher one means
                // down and raises the furthest row seen.
                if (firstVisibleItem < lastFirstVisibleItem) {
                    wasScrollingUp = true;
                } else if (firstVisibleItem > lastFirstVisibleItem) {
                    wasScrollingUp = false;
                    if (firstVisibleItem > maxScrollItem) {
                        maxScrollItem = firstVisibleItem;
                    }
                    // When the furthest row passes 4, the header is hidden and the counter reset,
                    // so the restore check needs fresh downward movement.
                    if (!headerHidden && maxScrollItem > 4) {
                        setHeaderHidden(true);
                        maxScrollItem = 0;
                    }
                }
                lastFirstVisibleItem = firstVisibleItem;
            }
        });

        photoGridView.setOnItemClickListener((parent, view, position, id) -> onPhotoGridItemClick(parent, view, position, id));
        // The photo view asks the overlay for the crop frame rectangle whenever it needs its
        // bounds.
        cropPhoto.setImageBoundsListener(() -> getCropBounds());

        View stickerPopupView = findViewById(R.id.main_cover_layout);
        stickerPopup = new ArticonPopup(stickerPopupView, this);
        stickerPopup.loadContent();

        // The sticker popup fills the space under the square preview: screen height minus the
        // status bar, 9% of the screen, the preview, 32dp and 1px. Example: 1920px screen, 1080px
        // width, density 3, 72px status bar gives 1920-72-172-1080-96-1 = 499px high and 1079px
        // wide.
        float density = getResources().getDisplayMetrics().density;
        int keyboardHeight = (int) (32 * density + 0.5f);
        int screenHeightParam = screenHeight;
        int heightParam = contentHeight - 1;
        int width = heightParam;
        int height = screenHeightParam;
        int result = 0;
        // The status bar height comes from the platform dimen; if the lookup fails it counts as 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        height -= result;

        height -= ((int) (screenHeightParam * 0.09));
        height -= contentHeight;
        height -= keyboardHeight;
        height -= 1;
        stickerPopup.setSize(width, height);
        // A sticker tap is routed to onEmojiSelected, which may ask before replacing the current
        // media.
        stickerPopup.clickListener = file -> onEmojiSelected(file);

        // The header's action button drives both crop saving and posting.
        actionButton.setOnClickListener(v -> onLeftHeaderClick(v));
        AmplitudeTracker.getInstance();
        AmplitudeTracker.setUserProperty("User_Type", "All_Fan");


        // The visibility dropdown exists only when subscriptions are enabled; otherwise its views
        // stay null and posts keep visibility "0".
        if (ConfigManager.config.subscription.enable) {
            FrameLayout postToFrame = (FrameLayout) findViewById(R.id.post_to_frame);

            postToText = (TextView) findViewById(R.id.post_to);
            String title = getString(R.string.to) + " " + getString(R.string.all_fans);
            postToText.setText(title);

            postToArrow = (ImageView) findViewById(R.id.post_to_button);
            postToArrow.setImageResource(R.drawable.sub_post_dropdown_1);

            if (postToList == null)
                postToList = new ListView(this);

            // The option order here fixes the list positions; selection is matched by text in
            // onPostToOptionSelected.
            final String[] visibilityArray = {getString(R.string.all_fans), getString((R.string.superfans_only))};
            if (postToAdapter == null) {

                postToAdapter = new ArrayAdapter<>(this, R.layout.post_to_list_item, visibilityArray);
            }
            postToList.setAdapter(postToAdapter);
            postToList.setBackgroundColor(Color.parseColor("#f0f0f0"));
            postToList.setDivider(null);

            postToList.setOnItemClickListener((parent, view, position, id) ->
                    onPostToOptionSelected(visibilityArray, parent, view, position, id));

            // Focusable popup at 95% of the stored screen width, created once and reused.
            if (postToPopup == null) {
                postToPopup = new PopupWindow(postToList,
                        (int) (SysApplication.getInstance().preferenceHelper.width * 0.95), ViewGroup.LayoutParams.WRAP_CONTENT, true);
            }
            // A background drawable is set together with outside-touchable so a touch outside
            // closes the popup.
            postToPopup.setBackgroundDrawable(new BitmapDrawable());
            postToPopup.setOutsideTouchable(true);
            postToPopup.getContentView().setFocusableInTouchMode(true);

            // Any dismissal, including an outside touch, resets the arrow icon.
            postToPopup.setOnDismissListener(() -> onPostToPopupDismiss());

            postToFrame.setOnClickListener(v -> onHeartLogoClick(v));
        }
        // Fresh analytics state for this screen.
        postProperties = new NotzzUploadState(this, (byte) 0);
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    private void onDeepLinkFocusChanged(View v, boolean hasFocus) {
        EditText edit = (EditText) v;
        String link = edit.getText().toString().trim();
        if (hasFocus) {
            SysApplication.getInstance().analyticsClient.logEvent("CreationLinkTap");

            if (TextUtils.isEmpty(link)) {
                String linkStart = String.format("%s", "http://");
                edit.setText(linkStart);
                edit.setSelection(7);
            }
            if (stickerPopup.isShowing()) {
                setMediaTab(0);
            }
            if (inputMethodManager != null) {
                inputMethodManager.toggleSoftInput(v.getId(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } else if ("http://".equalsIgnoreCase(link)) {
            edit.setText("");
        }
    }

    /**
     * Grid position 0 is the camera tile, so the confirmation text names capturing a photo there
     * and reselecting elsewhere.
     */
    private void onPhotoGridItemClick(AdapterView<?> parent, View view, final int position, long id) {
        if (postType != FeedPostType.NONE) {
            AlertDialog.Builder builder = new AlertDialog.Builder(NotzzUploadActivity.this);

            String msg = this.getString(R.string.feed_photo_remove_2);
            msg = String.format(msg, this.getString((position == 0) ?
                    R.string.open_photo_capture : R.string.reselect_photo));
            builder.setMessage(msg);

            // The positive button is the cancel action here; the neutral button confirms.
            builder.setPositiveButton(this.getString(R.string.upload_dialog_button_cancel), (dialog, which) -> dialog.dismiss());

            // Clears the current video or photo first so the new pick starts from postType NONE.
            builder.setNeutralButton(this.getString(R.string.upload_dialog_button_yes), (dialog, which) -> {
                if (postType == FeedPostType.VIDEO) {
                    clearVideoPreview();
                } else {
                    clearPhotoPreview();
                }
                selectPhoto(position);
            });
            builder.create().show();
        } else {
            selectPhoto(position);
        }
    }

    private Rect getCropBounds() {
        return mCropOverlayView.getImageBounds();
    }

    /**
     * Same confirmation as for a photo; on confirm, only the sticker's file name is kept for
     * posting while its full path feeds the preview.
     */
    private void onEmojiSelected(final File f) {
        if (postType != FeedPostType.NONE) {
            AlertDialog.Builder builder = new AlertDialog.Builder(NotzzUploadActivity.this);

            String msg = getResources().getString(R.string.feed_photo_remove_2);
            msg = String.format(msg, getString(R.string.reselect_emoji));
            builder.setMessage(msg);
            builder.setPositiveButton(this.getString(R.string.upload_dialog_button_cancel), (dialog, which) -> dialog.dismiss());
            builder.setNeutralButton(this.getString(R.string.upload_dialog_button_yes), (dialog, which) -> {
                if (postType == FeedPostType.VIDEO) {
                    clearVideoPreview();
                } else {
                    clearPhotoPreview();
                }
                emojiFileName = f.getName();
                showPhotoPreview(f.getPath(), FeedPostType.EMOJIS);
            });
            builder.create().show();
        } else {
            emojiFileName = f.getName();
            showPhotoPreview(f.getPath(), FeedPostType.EMOJIS);
        }
    }

    /**
     * In crop mode the button saves the crop; in compose mode it validates and starts the upload
     * for the current postType, with each branch setting its own progress dialog and cancel
     * handler.
     */
    private void onLeftHeaderClick(View v) {
        if (viewMode == defaultMode) {
            // Ignores taps while an upload is running.
            if (uploading) {
                return;
            }
            if (postType == FeedPostType.NONE) {
                ToastUtil.makeToast(NotzzUploadActivity.this, R.string.feed_upload_must, Toast.LENGTH_SHORT).show();
                return;
            }

            deepLink = deepLinkEditText.getText().toString();
            boolean readyToUpload = TextUtils.isEmpty(deepLink) || BoostUtils.isAppDeepLink(deepLink);
            if (readyToUpload) {
                // Deep link is on
            } else {
                if (deepLink.startsWith("Http")) {
                    deepLink = deepLink.replaceFirst("Http", "http");
                }
                if (!deepLink.startsWith("http://") && !deepLink.startsWith("https://")) {
                    ToastUtil.makeToast(NotzzUploadActivity.this, R.string.link_format_check, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // Set only after validation, so a refused link leaves the screen ready for another
            // try.
            uploading = true;

            // Label for analytics: stickers fall under "Unspecified".
            String type = "Unspecified";
            if (postType.equals(FeedPostType.PHOTO)) {
                type = "image";
            } else if (postType.equals(FeedPostType.VIDEO)) {
                type = "video";
            }
            postProperties.title = type;
            // This flag is set from whether a link was entered, not from the media type.
            postProperties.isPhoto = !TextUtils.isEmpty(deepLink);

            if (postType == FeedPostType.VIDEO) {
                try {
                    // The video path reports progress as 3 after the storage reply, 5 to 95 during
                    // the file upload, 99 at the post reply and 100 on success.
                    progressDialog = createProgressDialog();
                    DialogInterface.OnClickListener listener = (dialog, which) -> onVideoUploadCancelClick(dialog, which);
                    progressDialog.setButton(Dialog.BUTTON_NEGATIVE, getString(R.string.upload_dialog_button_cancel), listener);
                    progressDialog.show();

                    final String userAccount = HelperUtil.instance.getUserAccount();
                    final String packageName = getPackageName();
                    final String clientVersion = getPackageManager().getPackageInfo(packageName, 0).versionName;

                    // Asks the server for a storage slot; the query name goes through setStarsText
                    // and the JSON value through ParamCodec.encode.
                    String url = ServerEnvironment.getBaseUrl() + "/feed/resource/storage?"
                            + setStarsText("res") + "=" + ParamCodec.encode("{\"type\":1,\"metadata\":{\"res_format\":\"mp4\"}}");

                    Request request;

                    Request.Builder reqBuilder = new Request.Builder();

                    // Every request on this path carries the same four encoded headers: app
                    // version, account, converted package name and store package name.
                    reqBuilder
                            .header(setStarsText("client_version"), ParamCodec.encode(clientVersion))
                            .header(setStarsText("account"), ParamCodec.encode(userAccount))
                            .header(setStarsText("packagename"), ParamCodec.encode(ApiCenter.getInstance().getConvertPackageName()))
                            .header(setStarsText("store_package_name"), ParamCodec.encode(packageName))
                            .url(url)
                            .method("GET", null);

                    request = reqBuilder.build();

                    // OkHttp runs these callbacks off the main thread, so each UI step is posted
                    // to a main-looper handler.
                    SysApplication.getInstance().createHttpClient("").newCall(request).enqueue(new Callback() {
                        private final Handler handler = new Handler(getMainLooper());

                        @Override
                        public void onFailure(Call call, IOException e) {
                            handler.post(() -> showConnectError());
                        }

                        private void showConnectError() {
                            onUploadFinished(progressDialog, false, getResources().getString(R.string.err_feed_upload_cant_connect_server));
                        }

                        @Override
                        public void onResponse(Call call, Response response) {
                            // The body is read inside try-with-resources; only a non-empty body
                            // goes on to parsing, and a read or parse failure ends the upload with
                            // an empty message.
                            if (response.isSuccessful()) {
                                try (ResponseBody body = response.body()) {
                                    SysApplication.getInstance().analyticsClient.logEvent("CreationPostTap", new Property().withMedia(
                                            postProperties.title, postProperties.isPhoto,
                                            true, postProperties.isPublic));

                                    String result = (body == null) ? null : body.string();
                                    if (!TextUtils.isEmpty(result)) {
                                        handler.post(() -> parseUploadResponse(result));
                                    }
                                } catch (Exception e) {
                                    handler.post(() -> showResponseError());
                                    Log.e(TAG, "getUploadPath - onResponse - Exception: " + e);
                                }
                            } else {
                                handler.post(() -> reportPostFailure());
                            }
                            response.close();
                        }

                        private void reportPostFailure() {
                            SysApplication.getInstance().analyticsClient.logEvent("CreationPostTap", new Property().withMedia(
                                    postProperties.title, postProperties.isPhoto, false, postProperties.isPublic));
                            onUploadFinished(progressDialog, false, getResources().getString(R.string.err_feed_upload_cant_connect_server));
                        }

                        private void showResponseError() {
                            onUploadFinished(progressDialog, false, "");
                        }

                        // Decodes the reply, then reads res.metadata.res_link; the whole res
                        // object is kept as text to send back in the later POST.
                        private void parseUploadResponse(String responseBody) {
                            try {
                                progressDialog.setProgress(3);

                                String uploadResult = ParamCodec.decode(responseBody);

                                JSONObject response = new JSONObject(uploadResult);

                                JSONObject jsonResourceObj = null;
                                if (!response.isNull("res")) {
                                    jsonResourceObj = response.getJSONObject("res");
                                }
                                String resourceInfo = (jsonResourceObj != null) ? jsonResourceObj.toString() : "";

                                JSONObject metadata = null;
                                if ((jsonResourceObj != null) && !jsonResourceObj.isNull("metadata")) {
                                    metadata = jsonResourceObj.getJSONObject("metadata");
                                }
                                String linkUrl = (metadata != null && !metadata.isNull(KEY_RES_LINK)) ?
                                        metadata.getString(KEY_RES_LINK) : "";
                                progressDialog.setProgress(5);
                                // Captured into locals so the nested callbacks below use these
                                // values as they were at this point.
                                ProgressDialog dialog = progressDialog;
                                String resourceInfoParam = resourceInfo;
                                String visibilityValue = postToVisibility;
                                // No upload link ends the upload as failed before any file is
                                // touched.
                                if (TextUtils.isEmpty(linkUrl)) {
                                    onUploadFinished(dialog, false, "");
                                    return;
                                }

                                // The trimmed file must still exist, otherwise the upload fails
                                // with the file-missing message.
                                final File tempFile = new File(videoPath);
                                if (!tempFile.exists()) {
                                    onUploadFinished(dialog,
                                            false, getResources().getString(R.string.err_feed_upload_file_not_exist));
                                    return;
                                }

                                fileUploadTask = new FileUploadTask(tempFile, linkUrl, new FileUploadCallback() {
                                    @Override
                                    public void onProgress(Integer progress) {
                                        // Maps the file upload's 0 to 100 into 5 to 95 of the
                                        // dialog: 50 becomes 50*0.9+5 = 50 and 100 becomes 95.
                                        dialog.setProgress((int) (progress * 0.9 + 5.0));
                                    }

                                    // Once the file is stored, the post is sent as a form with the
                                    // res object, the composed text, the link if any and the
                                    // visibility, each value encoded by
                                    // ParamCodec.encodeFormValue.
                                    @Override
                                    public void onSuccess() {
                                        try {

                                            final String userAccount = HelperUtil.instance.getUserAccount();
                                            final String packageName = getPackageName();
                                            final String clientVersion = getPackageManager().getPackageInfo(packageName, 0).versionName;
                                            String longMsg = uploadEditText.getText().toString();
                                            if (!TextUtils.isEmpty(longMsg)) {
                                                // Converts the tagged text into the comment format
                                                // the server expects before it is encoded.
                                                longMsg = F2FUtil.getInstance().composeComment(longMsg).toString();
                                            }

                                            FormBody formData;
                                            FormBody.Builder formDataBuilder = new FormBody.Builder();
                                            formDataBuilder.add("res", ParamCodec.encodeFormValue(resourceInfoParam));
                                            if (!TextUtils.isEmpty(longMsg)) {
                                                formDataBuilder.add("article", ParamCodec.encodeFormValue(longMsg));
                                            }
                                            if (!TextUtils.isEmpty(deepLink)) {
                                                formDataBuilder.add("deep_link", ParamCodec.encodeFormValue(deepLink));
                                            }

                                            formDataBuilder.add("feed_permission", ParamCodec.encodeFormValue(visibilityValue));

                                            formData = formDataBuilder.build();

                                            String url = ServerEnvironment.getBaseUrl() + "/feed/video";

                                            Request request =
                                                    new Request.Builder()
                                                            .header(setStarsText("client_version"), ParamCodec.encode(clientVersion))
                                                            .header(setStarsText("account"), ParamCodec.encode(userAccount))
                                                            .header(setStarsText("packagename"), ParamCodec.encode(ApiCenter.getInstance().getConvertPackageName()))
                                                            .header(setStarsText("store_package_name"), ParamCodec.encode(packageName))
                                                            .url(url)
                                                            .method("POST", formData)
                                                            .build();


                                            SysApplication.getInstance().createHttpClient("").newCall(request).enqueue(new Callback() {
                                                private final Handler handler = new Handler(getMainLooper());

                                                @Override
                                                public void onFailure(Call call, IOException e) {
                                                    Log.e(TAG, "postVideoToServer - onFailure: " + e);
                                                    handler.post(() -> onPostFailed(dialog));
                                                }

                                                private void onPostFailed(ProgressDialog dialog) {
                                                    onUploadFinished(dialog, false, "");
                                                }

                                                @Override
                                                public void onResponse(Call call, Response response) {
                                                    if (response.isSuccessful()) {
                                                        try (ResponseBody body = response.body()) {
                                                            String result = (body == null) ? null : body.string();
                                                            if (!TextUtils.isEmpty(result)) {
                                                                String.format("postVideoToServer - result: %s", result);
                                                                handler.post(() -> parsePostResult(dialog, result));
                                                            }
                                                        } catch (Exception e) {
                                                            handler.post(() -> onPostServerError(dialog));
                                                            Log.e(TAG, "postVideoToServer - onResponse - Exception: " + e);
                                                        }
                                                    } else {
                                                        handler.post(() -> onPostResponseError(dialog));
                                                        Log.e(TAG, "postVideoToServer - onResponse not successful: " + response);
                                                    }
                                                    response.close();
                                                }

                                                private void onPostResponseError(ProgressDialog dialog) {
                                                    onUploadFinished(dialog, false, "");
                                                }

                                                private void onPostServerError(ProgressDialog dialog) {
                                                    onUploadFinished(dialog, false, "");
                                                }

                                                private void parsePostResult(ProgressDialog dialog, String result) {
                                                    try {
                                                        dialog.setProgress(99);

                                                        String decodeResult = ParamCodec.decode(result);
                                                        String.format("postVideoToServer - decodeResult: %s", decodeResult);

                                                        JSONObject response = new JSONObject(decodeResult);

                                                        // Success here is error_code -1; a missing code
                                                        // counts as 0 and fails, so {"error_code":-1} posts
                                                        // and {} does not.
                                                        int errorCode = response.isNull("error_code") ? 0 : response.getInt("error_code");
                                                        if (errorCode == -1) {
                                                            dialog.setProgress(100);
                                                            onUploadFinished(dialog, true, "");
                                                            AmplitudeTracker.getInstance();
                                                            AmplitudeTracker.setUserProperty("Feed_Video", "Success");
                                                        } else {
                                                            onUploadFinished(dialog, false, "");
                                                            AmplitudeTracker.getInstance();
                                                            AmplitudeTracker.setUserProperty("Feed_Video", "Fail");
                                                        }
                                                    } catch (Exception e) {
                                                        onUploadFinished(dialog, false, getResources()
                                                                .getString(R.string.err_feed_upload_server_response_format));
                                                        Log.e(TAG, "parserServerVideoLink - JSONException: " + e);
                                                    }
                                                }
                                            });
                                        } catch (Exception e) {
                                            // Any exception while building the POST, such as a
                                            // failed package lookup, ends the upload as failed.
                                            onUploadFinished(dialog, false, "");
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onFailure() {
                                        onUploadFinished(dialog, false, "");
                                    }
                                });
                                fileUploadTask.execute();
                            } catch (Exception e) {
                                onUploadFinished(progressDialog,
                                        false, getResources().getString(R.string.err_feed_upload_server_response_format));
                                Log.e(TAG, "parserServerVideoLink - JSONException: " + e);
                            }
                        }
                    });
                } catch (Exception e) {
                    // Failure before the request was sent, for example in the package info lookup;
                    // only the flag is reset here.
                    uploading = false;
                    e.printStackTrace();
                }
            } else {
                DialogInterface.OnClickListener listener = (dialog, which) -> onUploadCancelClick(dialog, which);

                progressDialog = createProgressDialog();
                progressDialog.setButton(Dialog.BUTTON_NEGATIVE, getString(R.string.upload_dialog_button_cancel), listener);
                progressDialog.show();
                progressDialog.setProgress(1);
                // A sticker needs no file upload: the bar jumps to 95 and the feed post is sent
                // with the sticker's file name.
                if (postType == FeedPostType.EMOJIS && !TextUtils.isEmpty(emojiFileName)) {
                    progressDialog.setProgress(95);
                    startPostFeed(progressDialog, emojiFileName, postToVisibility);
                    return;
                } else if (postType == FeedPostType.PHOTO && !TextUtils.isEmpty(photoToUpload)) {
                    String packageName = getPackageName();
                    String[] tokens = packageName.split("\\.");
                    // The S3 key is the environment key plus the last segment of the package name,
                    // so a package "a.b.c" gives "<env key>/c".
                    String developerName = tokens[tokens.length - 1];
                    String key = ServerEnvironment.getEnvKey() + "/" + developerName;
                    // The listener maps S3 progress into 0 to 95 (100 becomes 95), then hands the
                    // uploaded image link to startPostFeed.
                    s3Manager.listener = new UploadListener() {

                        @Override
                        public void onComplete(String imageLinkUrl) {
                            String.format("onCompleted - image linkUrl: %s", imageLinkUrl);
                            progressDialog.setProgress(95);
                            startPostFeed(progressDialog, imageLinkUrl, postToVisibility);
                        }

                        @Override
                        public void onProgress(Integer value) {
                            progressDialog.setProgress((int) (value * 0.95));
                        }

                        @Override
                        public void onFailure() {
                            onUploadDone(progressDialog, false);
                        }
                    };
                    // The task is kept so the dialog's cancel button can stop it; its arguments
                    // are bucket, key, a "photo" label and the local file path.
                    imageUploadTask = new S3UploadTask(s3Manager, s3Manager.listener);
                    imageUploadTask.execute("example-feed-bucket", key, "photo", photoToUpload);
                } else {
                    // Photo or sticker post types without their file reach here and end as a
                    // failed upload.
                    onUploadDone(progressDialog, false);
                }
            }
        } else if (viewMode == articonMode) {
            // On a saved crop the temp file becomes the upload source and the preview, and
            // showPhotoPreview switches back to compose mode.
            boolean success = saveCroppedImage();
            if (success) {
                photoToUpload = photoPath;
                showPhotoPreview(photoPath, FeedPostType.PHOTO);
                setCropperVisible(false);
            }
        }
    }

    /** The Cognito client sent to the local server. */
    private static AmazonCognitoIdentityClient localIdentityClient(String origin) {
        // Anonymous credentials mean requests to the local identity endpoint are not signed.
        AmazonCognitoIdentityClient client = new AmazonCognitoIdentityClient(new AnonymousAWSCredentials());
        client.setEndpoint(origin);
        return client;
    }

    /**
     * The cropper and the scrolling compose preview are swapped so only one is visible.
     */
    private void setCropperVisible(boolean visible) {
        if (visible) {
            cropperView.setVisibility(View.VISIBLE);
            svPreview.setVisibility(View.GONE);
        } else {
            cropperView.setVisibility(View.GONE);
            svPreview.setVisibility(View.VISIBLE);
        }
    }

    private void onPostToOptionSelected(String[] arratOptions, AdapterView<?> parent, View view, int position, long id) {
        // Matches by option text: the superfans option sets visibility "1" and also tags the user
        // type for analytics.
        if (getString(R.string.superfans_only).equals(arratOptions[position])) {
            postToVisibility = "1";
            AmplitudeTracker.getInstance();
            AmplitudeTracker.setUserProperty("User_Type", "Superfan");
        } else {
            postToVisibility = "0";
        }
        // isPublic is true only for the superfans option.
        postProperties.isPublic = postToVisibility.equals("1");
        String title = getString(R.string.to) + " " + arratOptions[position];
        postToText.setText(title);
        postToPopup.dismiss();
        postToArrow.setImageResource(R.drawable.sub_post_dropdown_1);
    }

    private void onPostToPopupDismiss() {
        postToArrow.setImageResource(R.drawable.sub_post_dropdown_1);
    }

    /**
     * Shows the visibility list just under the "To ..." label, using the label's screen position
     * plus its height as the y offset, and flips the arrow while it is open.
     */
    private void onHeartLogoClick(View v) {
        int[] xy = new int[2];
        postToText.getLocationOnScreen(xy);

        int y = xy[1];
        y += postToText.getHeight();

        postToPopup.setContentView(postToList);
        postToPopup.showAtLocation(postToText, Gravity.TOP, 0, y);
        postToArrow.setImageResource(R.drawable.sub_post_dropdown_0);
    }

    private void setHeaderHidden(boolean hidden) {
        // No-op when already in the requested state; hiding collapses the preview to height 0 and
        // hides the header, showing restores the square height.
        if (headerHidden != hidden) {
            this.headerHidden = hidden;
            ViewGroup.LayoutParams layoutParams = mainViewLayout.getLayoutParams();
            if (headerHidden) {
                layoutParams.height = 0;
                headerLayout.setVisibility(View.GONE);
            } else {
                layoutParams.height = contentHeight;
                headerLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the innermost layer first: the tagging list, then the cropper (restoring the
        // saved mode), and only then the screen.
        final RelativeLayout mTaggingLayout = (RelativeLayout) findViewById(R.id.tagging_layout);
        if (mTaggingLayout.isShown()) {
            mTaggingLayout.setVisibility(View.GONE);
        } else if (viewMode == articonMode) {
            setCropperVisible(false);
            viewMode = previousMode;
        } else {
            SysApplication.getInstance().analyticsClient.logEvent("CreationCancelTap");

            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Request codes: 104 photo camera, 105 video picker, 106 video camera, 107 trimmer; the
        // trimmer reports errors with result code 108.
        if (resultCode == RESULT_OK) {
            if (requestCode == 104) {
                // The camera wrote straight into tempPhotoFile through EXTRA_OUTPUT, so the
                // cropper can open it directly.
                onPhotoCaptured();
            } else if (requestCode == 105) {
                //Select from other picker;
                if ((data != null) && (data.getData() != null)) {
                    Uri uri = data.getData();
                    String mime = this.getContentResolver().getType(uri);
                    // A uri without a MIME type falls through to the cannot-retrieve-video toast.
                    if (!TextUtils.isEmpty(mime)) {
                        String filePath = life.knowledge4.videotrimmer.utils.FileUtils.getPath(NotzzUploadActivity.this, uri);
                        new StringBuilder("filePath: ").append(filePath).append(", \ntype: ").append(mime);
                        // The pick must be a video MIME type with a resolvable, non-empty local
                        // file before it goes to the trimmer.
                        if (mime.contains("video") && !TextUtils.isEmpty(filePath) &&
                                (new File(filePath).length() > 0)) {
                            openVideoTrimmer(uri);
                            return;
                        } else {
                            ToastUtil.makeToast(NotzzUploadActivity.this, R.string.ErrorMsgSelectFileFromOtherPicker, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }
                ToastUtil.makeToast(NotzzUploadActivity.this, R.string.err_feed_upload_cannot_retrieve_selected_video, Toast.LENGTH_SHORT).show();
            } else if (requestCode == 106) {
                // An empty or missing recording means the camera was left without saving.
                if ((tempVideoFile != null) && (tempVideoFile.length() > 0)) {
                    openVideoTrimmer(Uri.fromFile(tempVideoFile));
                    return;
                } else {
                    ToastUtil.makeToast(NotzzUploadActivity.this, R.string.ErrorMsgSelectFileFromOtherPicker, Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == 107) {
                // Trimmer Activity
                videoPath = data.getStringExtra("TRIMMER_VIDEO_PATH");
                // Switches the preview from image to video; setting the uri starts preparation,
                // and onPrepared starts playback.
                postType = FeedPostType.VIDEO;
                actionButton.setText(this.getResources().getText(R.string.post));
                photoPreview.setVisibility(View.GONE);
                videoPreview.setVisibility(View.VISIBLE);
                photoRemove.setVisibility(View.VISIBLE);
                videoPreview.setVideoURI(Uri.parse(videoPath));
            }
        } else if (requestCode == 107) {
            if (resultCode == 108) {
                // Trimmer Activity
                ToastUtil.makeToast(NotzzUploadActivity.this, R.string.ErrorMsgSelectFileFromOtherPicker, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onPause() {
        // Stops any pending tag lookup started from the text field.
        F2FUtil.getInstance().cancelQuery();
        super.onPause();
    }

    @Override
    public void onDestroy() {

        // Dismisses every window this screen may have opened so none outlives the activity.
        if (stickerPopup != null) {
            stickerPopup.dismiss();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (postToPopup != null) {
            postToPopup.dismiss();
        }
        super.onDestroy();
    }


    /**
     * Click handler shared by the media buttons, preview and text fields, dispatched by view id.
     * Any tap closes an open cropper without saving and returns to compose mode.
     */
    public void onClickButton(View view) {
        setHeaderHidden(false);
        if (cropperView.getVisibility() == View.VISIBLE) {
            actionButton.setText(this.getResources().getText(R.string.post));
            setCropperVisible(false);
            viewMode = defaultMode;
        }

        boolean removeFocus = true;
        switch (view.getId()) {
            // Tapping the preview hides the keyboard, then reopens the sticker tab if a sticker is
            // shown, otherwise the photo grid.
            case R.id.notzz_photo_preview: {
                if (inputMethodManager == null) {
                    inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                }
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }

            if (postType == FeedPostType.EMOJIS) {
                setMediaTab(2);
            } else {
                setMediaTab(0);
            }
            break;
            case R.id.upload_edittext: {
                SysApplication.getInstance().analyticsClient.logEvent("CreationInputTap");

                // The text fields keep focus so typing can continue; every other case clears focus
                // from both.
                removeFocus = false;
                setMediaTab(0);
            }
            break;
            case R.id.deep_link_editText: {
                SysApplication.getInstance().analyticsClient.logEvent("CreationLinkTap");
                removeFocus = false;
                setMediaTab(0);
            }
            break;
            // Confirms before removing; postType NONE leaves the message empty.
            case R.id.notzz_photo_remove: {

                AlertDialog.Builder builder = new AlertDialog.Builder(NotzzUploadActivity.this);

                String msg = "";
                switch (postType) {
                    case VIDEO:
                        msg = this.getString(R.string.upload_dialog_content_remove_video);
                        break;
                    case PHOTO:
                        msg = this.getString(R.string.upload_dialog_content_remove_photo);
                        break;
                    case EMOJIS:
                        msg = this.getString(R.string.upload_dialog_content_remove_emoji);
                        break;
                    case NONE:
                        break;

                }

                builder.setMessage(msg);
                builder.setPositiveButton(R.string.upload_dialog_button_cancel, (dialog, which) -> dialog.dismiss());
                // Video and image previews use different clear paths, since a video must stop
                // playing.
                builder.setNeutralButton(R.string.upload_dialog_button_yes, (dialog, which) -> {
                    if (postType == FeedPostType.VIDEO) {
                        clearVideoPreview();
                    } else {
                        clearPhotoPreview();
                    }
                });

                builder.create().show();
            }
            break;
            case R.id.notzz_choose_photo_button:
                SysApplication.getInstance().analyticsClient.logEvent("CreationOptionTap", new Property().addProperty("option", "album"));

                setMediaTab(0);
                break;
            case R.id.notzz_choose_articon_button:
                SysApplication.getInstance().analyticsClient.logEvent("CreationOptionTap", new Property().addProperty("option", "sticker"));

                setMediaTab(2);
                break;
            case R.id.notzz_choose_video_button: {
                SysApplication.getInstance().analyticsClient.logEvent("CreationOptionTap", new Property().addProperty("option", "roll"));
                openVideoPicker();
            }

            break;
            case R.id.notzz_choose_record_video_button: {
                SysApplication.getInstance().analyticsClient.logEvent("CreationOptionTap", new Property().addProperty("option", "camera"));

                openVideoCamera();
            }
            break;
        }
        if (removeFocus) {
            deepLinkEditText.clearFocus();
            uploadEditText.clearFocus();
        }
    }

    private void selectPhoto(int position) {
        // Every new pick restarts from the "done" label and a visible header.
        actionButton.setText(this.getResources().getText(R.string.done));
        setHeaderHidden(false);
        if (position == 0) {
            openCamera();
        } else if (position > 0) {
            int photoIdx = position - 1;
            // Positions past the end of the list are ignored.
            if (photoIdx < photoList.size()) {
                final File src = new File(photoList.get(photoIdx));
                try {
                    // The gallery file is copied into the temp file so the crop can overwrite it
                    // without touching the original.
                    FileUtils.copyFile(src, tempPhotoFile);
                } catch (IOException e) {
                    Log.e(TAG, "copyFileUsingFileStreams.IOException = " + e);
                }
                onPhotoCaptured();
            }
        }
    }

    private void onPhotoCaptured() {
        // The previous mode is saved only when entering the cropper, so a second pick while
        // cropping keeps the original mode.
        if (viewMode != articonMode) {
            previousMode = viewMode;
            viewMode = articonMode;
        }
        setCropperVisible(true);

        // The source and destination uris both name the temp file, so saving the crop replaces the
        // photo it was made from.
        photoPath = tempPhotoFile.getPath();
        photoUri = Uri.fromFile(new File(photoPath));
        cropSourceUri = Uri.fromFile(new File(photoPath));
        // Posted, so the crop frame is laid out before the scale is taken from it.
        mCropOverlayView.post(this::loadCropImage);
    }

    /**
     * Decodes the temp photo and sets the zoom limits: the fill scale makes the image's shorter
     * side cover the frame, and the fit scale shows the longer side whole but never below 70% of
     * the fill scale. Example: a 2000x1000 image with a 999x999 frame gives fill 1000/1000 = 1.0,
     * fit 1000/2000 = 0.5 raised to 0.7, medium 2.0 and maximum 3.0.
     */
    private void loadCropImage() {
        Bitmap bitmap = loadBitmap(cropSourceUri);

        Drawable drawable;

        drawable = new BitmapDrawable(getResources(), bitmap);
        int height = drawable.getIntrinsicHeight();
        int width = drawable.getIntrinsicWidth();

        float scale;
        float minScale;
        float mediumScale;
        float maxScale;

        if (height <= width) {
            scale = (Edge.getHeight() + 1.0f) / height;
            float scale2 = (Edge.getWidth() + 1.0f) / width;
            maxScale = scale * 3;
            mediumScale = scale * 2;
            if (scale2 < scale * 0.7f) {
                minScale = scale * 0.7f;
            } else {
                minScale = scale2;
            }
        } else {
            scale = (Edge.getWidth() + 1.0f) / width;
            float scale2 = (Edge.getHeight() + 1.0f) / height;
            maxScale = scale * 3;
            mediumScale = scale * 2;
            if (scale2 < scale * 0.7f) {
                minScale = scale * 0.7f;
            } else {
                minScale = scale2;
            }
        }

        cropPhoto.setMaximumScale(maxScale);
        cropPhoto.setMediumScale(mediumScale);
        cropPhoto.setImageDrawable(drawable);
        // Starts in fill mode, with the minimum zoom set to the fill scale.
        resetCropScale(scale);


        // Square images hide the toggle; others get it wired with this image's two scales.
        if (height == width) {
            ivCropToggle.setVisibility(View.GONE);
        } else {
            ivCropToggle.setVisibility(View.VISIBLE);
            ivCropToggle.setOnClickListener((v) -> onCropToggleClick(scale, minScale, v));
        }
    }

    /**
     * The first tap lowers the minimum zoom to the fit scale; the next tap restores the fill
     * scale.
     */
    private void onCropToggleClick(float scale, float minScale, View v) {
        //  Switch square or fit
        if (cropToggled) {
            resetCropScale(scale);
        } else {
            cropToggled = true;
            cropPhoto.setMinimumScale(minScale);
            cropPhoto.attacher.update();

        }
    }

    /**
     * Puts the minimum zoom back to the fill scale and refreshes the attacher.
     */
    private void resetCropScale(float scale) {
        cropToggled = false;
        cropPhoto.setMinimumScale(scale);
        cropPhoto.attacher.update();
    }


    /**
     * Sends a video to the trimmer only if it has a local path and a duration other than null or
     * "0"; every failed check shows the same toast and stops. The trimmer answers with requestCode
     * 107.
     */
    private void openVideoTrimmer(Uri uri) {
        // Trimmer Activity
        Intent intent = new Intent(this, TrimmerActivity.class);

        String path = life.knowledge4.videotrimmer.utils.FileUtils.getPath(this, uri);
        new StringBuilder("path: ").append(path).append(", \nuri: ").append(uri);

        if (TextUtils.isEmpty(path)) {
            ToastUtil.makeToast(this, R.string.ErrorMsgSelectFileFromOtherPicker, Toast.LENGTH_SHORT).show();
            return;
        }

        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        try {
            metaRetriever.setDataSource(path);
            String duration = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (duration == null || duration.equals("0")) {
                ToastUtil.makeToast(this, R.string.ErrorMsgSelectFileFromOtherPicker, Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (Exception e) {
            // Can not get the metadata infomation
            ToastUtil.makeToast(this, R.string.ErrorMsgSelectFileFromOtherPicker, Toast.LENGTH_SHORT).show();
            return;
        } finally {
            try {
                // The retriever is released whether reading the metadata succeeded or not.
                metaRetriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Trimmer Activity
        intent.putExtra("EXTRA_VIDEO_PATH", path);
        startActivityForResult(intent, 107);
    }

    private void openCamera() {
        // Without the camera permission the request uses code 103, and onRequestPermissionsResult
        // calls this method again on a grant.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.CAMERA
            }, 103);
            return;
        }

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The photo is written straight into the temp file, which onActivityResult hands to the
        // cropper under code 104.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getUriForFile(tempPhotoFile));
        startActivityForResult(cameraIntent, 104);
    }


    private void openVideoCamera() {
        // Permission code 102 leads back here on a grant.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.CAMERA
            }, 102);
            return;
        }
        // The output name is a local-time timestamp in the pattern yyyyMMdd_HHmmss under
        // DCIM/Camera, chosen before any confirmation dialog.
        String videoFileName = "DCIM/Camera/" + new SimpleDateFormat(
                "yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()) + ".mp4";
        tempVideoFile = FileUtils.getExternalFile(this, videoFileName);

        // When media is already chosen, the camera opens only after the user confirms replacing
        // it.
        if (postType != FeedPostType.NONE) {
            AlertDialog.Builder builder = new AlertDialog.Builder(NotzzUploadActivity.this);
            String msg = getResources().getString(R.string.feed_photo_remove_2);
            msg = String.format(msg, this.getString(R.string.open_video_capture));
            builder.setMessage(msg);
            builder.setPositiveButton(R.string.upload_dialog_button_cancel, (dialog, which) -> dialog.dismiss());
            builder.setNeutralButton(R.string.upload_dialog_button_yes, (dialog, which) -> {
                if (postType == FeedPostType.VIDEO) {
                    clearVideoPreview();
                } else {
                    clearPhotoPreview();
                }
                Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getUriForFile(tempVideoFile));
                startActivityForResult(intent, 106);
            });

            builder.create().show();
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getUriForFile(tempVideoFile));
        startActivityForResult(intent, 106);
    }

    /**
     * Opens the video picker; if the storage permissions are not granted, requests them first.
     */
    private void openVideoPicker() {
        // Both read and write storage permissions are needed; a request under code 101 brings the
        // flow back here on a grant.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
            if (postType != FeedPostType.NONE) {
                AlertDialog.Builder builder = new AlertDialog.Builder(NotzzUploadActivity.this);
                String msg = getResources().getString(R.string.feed_photo_remove_2);
                msg = String.format(msg, this.getString(R.string.reselect_video));
                builder.setMessage(msg);
                builder.setPositiveButton(R.string.upload_dialog_button_cancel, (dialog, which) -> dialog.dismiss());
                builder.setNeutralButton(R.string.upload_dialog_button_yes, (dialog, which) -> {
                    if (postType == FeedPostType.VIDEO) {
                        clearVideoPreview();
                    } else {
                        clearPhotoPreview();
                    }
                    startVideoPicker();
                });
                builder.create().show();
                return;
            }
            startVideoPicker();
        } else {
            String[] permissions = new String[2];
            permissions[0] = Manifest.permission.READ_EXTERNAL_STORAGE;
            permissions[1] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            String rationale = this.getString(R.string.permission_read_storage_rationale);
            requestPermissionsWithRationale(permissions, rationale);
        }
    }

    private void startVideoPicker() {
        Intent intent;
        // Below API 19 a GET_CONTENT chooser is used; from 19 on, OPEN_DOCUMENT limited to video
        // types. Both report under code 105.
        if (Build.VERSION.SDK_INT < 19) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("video/*");
            startActivityForResult(Intent.createChooser(intent,
                    "Select Video"), 105);
            return;
        }
        intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"video/*"});
        startActivityForResult(intent, 105);
    }

    /**
     * Index 0 shows the photo grid and 2 opens the sticker popup; any other index hides both.
     */
    private void setMediaTab(int index) {
        if (index == 0) {
            choosePhotoButton.setSelected(true);
            photoGridView.setVisibility(View.VISIBLE);
        } else {
            choosePhotoButton.setSelected(false);
            photoGridView.setVisibility(View.GONE);
        }
        if (index == 2) {
            chooseArticonButton.setSelected(true);
            if (!stickerPopup.isShowing()) {
                stickerPopup.showAtAnchor();
            }
        } else {
            chooseArticonButton.setSelected(false);
            if (stickerPopup.isShowing()) {
                stickerPopup.dismiss();
            }
        }
    }

    private void showPhotoPreview(String fileName, FeedPostType feedPostType) {
        // Sets postType before anything else so later taps ask for confirmation before replacing
        // this media.
        postType = feedPostType;
        photoRemove.setVisibility(View.VISIBLE);
        // Decodes the file at full size for the preview, with no downsampling.
        photoPreview.setImageBitmap(BitmapFactory.decodeFile(fileName));

        actionButton.setText(this.getResources().getText(R.string.post));
        // Returning to compose mode makes the next header tap post instead of crop.
        viewMode = defaultMode;
    }

    private void clearPhotoPreview() {
        photoRemove.setVisibility(View.GONE);
        photoPreview.setImageDrawable(null);
        postType = FeedPostType.NONE;

        actionButton.setText(this.getResources().getText(R.string.done));

        // Clears both the photo path and the sticker name, so neither can be posted after removal.
        photoToUpload = null;
        emojiFileName = photoToUpload;
    }


    private void clearVideoPreview() {
        // Playback is stopped before hiding the view; the image preview takes its place again.
        videoPreview.stopPlayback();

        videoPreview.setVisibility(View.GONE);
        photoPreview.setVisibility(View.VISIBLE);
        photoRemove.setVisibility(View.GONE);
        postType = FeedPostType.NONE;

        actionButton.setText(this.getResources().getText(R.string.done));

        // Clearing the path leaves nothing for a later video upload to send.
        videoPath = null;
    }


    @Override
    public void onPrepared(MediaPlayer mp) {
        videoPreview.start();
    }

    /**
     * Crops the visible part of the photo and writes it as JPEG to the photo uri.
     */
    private boolean saveCroppedImage() {
        // Needs a laid-out view that is not zoomed below its minimum. The view is rendered into a
        // bitmap of its own size, and the crop frame, given in view coordinates, is converted into
        // that bitmap's pixels.
        if (cropPhoto != null
                && cropPhoto.getWidth() > 0
                && cropPhoto.getHeight() > 0
                && !(cropPhoto.getScale() < cropPhoto.getMinimumScale())) {
            Bitmap screenshot = Bitmap.createBitmap(cropPhoto.getWidth(), cropPhoto.getHeight(), Bitmap.Config.RGB_565);
            Canvas c = new Canvas(screenshot);
            cropPhoto.draw(c);
            Bitmap originalBitmap = screenshot;
            Rect bounds = CropBounds.getBitmapRect(originalBitmap, cropPhoto);

            // Ratio of bitmap pixels to the image bounds: a 1080px wide bitmap over 540px wide
            // bounds gives 2.0, so a frame left at 300 with bounds left at 100 starts at
            // (300-100)*2 = 400.
            float bitmapScaleX = (float) originalBitmap.getWidth() * 1 / (float) bounds.width();
            float bitmapScaleY = (float) originalBitmap.getHeight() * 1 / (float) bounds.height();

            float cropL = Edge.LEFT.coordinate;
            float cropT = Edge.TOP.coordinate;
            float cropR = Edge.RIGHT.coordinate;
            float cropB = Edge.BOTTOM.coordinate;

            RectF imageRect = cropPhoto.getDisplayRect();
            // A frame edge outside the image is pulled to the image edge and the opposite side
            // shortened by the image offset: image left 50, frame 20 to 500 becomes 50 to 450.
            if (cropL < imageRect.left) {
                cropL = imageRect.left;
                cropR -= imageRect.left;
            }
            if (cropT < imageRect.top) {
                cropT = imageRect.top;
                cropB -= imageRect.top;
            }

            Bitmap newBitmap = Bitmap.createBitmap(originalBitmap, (int) ((cropL - bounds.left) * bitmapScaleX),
                    (int) ((cropT - bounds.top) * bitmapScaleY), (int) ((cropR - cropL) * bitmapScaleX),
                    (int) ((cropB - cropT) * bitmapScaleY));
            if (photoUri != null) {
                OutputStream out = null;
                try {
                    // Writes the crop as JPEG at quality 90 through the content resolver to
                    // photoUri; a missing target returns false and the stream is always closed.
                    out = contentResolver.openOutputStream(photoUri);

                    if (out != null) {
                        newBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    }
                } catch (FileNotFoundException e) {
                    Log.e(TAG, "saveCropImage().FileNotFoundException: " + e);
                    return false;
                } finally {
                    closeQuietly(out);
                }

                // The cropped copy is freed after the write; the preview later decodes the file
                // again.
                newBitmap.recycle();
                return true;
            } else {
                Log.e(TAG, "saveCropImage():not defined image url");
            }
        }

        return false;
    }

    /**
     * Temp photo path set by onPhotoCaptured; after a successful crop it is also the file
     * uploaded.
     */
    private String photoPath;

    /**
     * Ignores null and logs any failure on close, so cleanup never throws.
     */
    private static void closeQuietly(Closeable target) {
        if (target == null) return;
        try {
            target.close();
        } catch (Throwable throwable) {
            Log.e(TAG, "closeSilently(): Throwable error");
        }
    }

    /**
     * Decodes in two passes: first only the size, then the pixels with a power-of-two sample size,
     * then undoes the EXIF rotation. Returns null if the file cannot be opened or read.
     */
    private Bitmap loadBitmap(Uri imageUri) {
        try {
            InputStream inputStream = contentResolver.openInputStream(imageUri);
            BitmapFactory.Options option = new BitmapFactory.Options();
            option.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(inputStream, null, option);
            if (inputStream != null) {
                inputStream.close();
            }
            // Downsample images larger than MAX_SIZE
            final int MAX_SIZE = 3072;
            int scale = 1;
            // The sample size is 2 raised to the rounded log base 0.5 of 3072 over the longer
            // side: 6000px gives 0.512, exponent 1, size 2 (3000px); 12000px gives exponent 2,
            // size 4; 4000px rounds to exponent 0 and decodes at full size.
            if ((option.outHeight > MAX_SIZE) || (option.outWidth > MAX_SIZE)) {
                final double NOTZZ_IMAGE_SCALE = (double) MAX_SIZE
                        / Math.max(option.outHeight, option.outWidth);
                scale = (int) Math.pow(2, ((int) Math
                        .round(Math.log(NOTZZ_IMAGE_SCALE) / Math.log(0.5d))));
            }
            BitmapFactory.Options option2 = new BitmapFactory.Options();
            option2.inSampleSize = scale;

            inputStream = contentResolver.openInputStream(imageUri);
            Bitmap croppedBitmap = BitmapFactory.decodeStream(inputStream, null, option2);
            if (inputStream != null) {
                inputStream.close();
            }
            //Rotate image
            android.support.media.ExifInterface exif = new android.support.media.ExifInterface(imageUri.getPath());
            int orientation = exif.getAttributeInt("Orientation", android.support.media.ExifInterface.ORIENTATION_NORMAL);
            Bitmap rotateBitmap;
            // Orientation 3, 6 and 8 are rotated by 180, 90 and 270 degrees, and the unrotated
            // bitmap is freed; any other value keeps the bitmap as decoded.
            switch (orientation) {
                case 3:
                    rotateBitmap = rotateBitmap(croppedBitmap, 180);
                    croppedBitmap.recycle();
                    break;
                case 6:
                    rotateBitmap = rotateBitmap(croppedBitmap, 90);
                    croppedBitmap.recycle();
                    break;
                case 8:
                    rotateBitmap = rotateBitmap(croppedBitmap, 270);
                    croppedBitmap.recycle();
                    break;
                default:
                    rotateBitmap = croppedBitmap;
                    break;
            }

            return rotateBitmap;

        } catch (FileNotFoundException e) {
            Log.e(TAG, "getBitmap(uri).FileNotFoundException = " + e);
        } catch (IOException e) {
            Log.e(TAG, "getBitmap(uri).IOException = " + e);
        }
        return null;
    }

    private static Bitmap rotateBitmap(Bitmap bitmap, float rotate) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotate);
        // Filtering is on so the rotated copy is smoothed.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private ProgressDialog createProgressDialog() {
        // Horizontal 0 to 100 bar without the count text; back cannot close it, so the dialog's
        // cancel button is the only way out.
        ProgressDialog result = new ProgressDialog(this);
        result.setMessage(getResources().getString(R.string.uploading));
        result.setIndeterminate(false);
        result.setProgressNumberFormat(null);
        result.setCancelable(false);
        result.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        return result;
    }


    /**
     * URL-encodes a header or query name in UTF-8, returning it unchanged if encoding fails. The
     * names used here are letters and underscores, which come out as they went in.
     */
    private static String setStarsText(String key) {
        String result = key;
        try {
            result = URLEncoder.encode(result, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "getHeaderKey - UnsupportedEncodingException: " + e);
        }
        return result;
    }

    /**
     * Cancels only the file upload task and reopens the screen for a new submit.
     */
    private void onVideoUploadCancelClick(DialogInterface dialog, int which) {
        progressDialog.setMessage("Cancel...");
        if ((fileUploadTask != null) && !fileUploadTask.isCancelled()) {
            fileUploadTask.cancel(true);
        }
        uploading = false;
        dialog.dismiss();
    }


    /**
     * Cancels whichever of the S3 upload and the feed post exist and are still running.
     */
    private void onUploadCancelClick(DialogInterface dialog, int which) {
        progressDialog.setMessage("Cancel...");
        if ((imageUploadTask != null) && !imageUploadTask.isCancelled()) {
            imageUploadTask.cancel(true);
        }
        if ((postTask != null) && !postTask.isCancelled()) {
            postTask.cancel(true);
        }
        uploading = false;
        dialog.dismiss();
    }

    /**
     * Posts the feed item with the current postType, the text and link fields as they are now, the
     * visibility and any repost targets; resource is the image link or the sticker file name.
     */
    private void startPostFeed(final ProgressDialog progressDialog, String resource, String postVisibility) {
        postTask = new FeedUploadTask(postType, uploadEditText.getText().toString(), deepLinkEditText.getText().toString(), new FeedUploadCallback() {

            @Override
            public void onProgress(Integer value) {
                progressDialog.setProgress(value);
                // From 99 on, the cancel button is hidden so a nearly finished post cannot be
                // cancelled.
                if (value >= 99) {
                    progressDialog.getButton(Dialog.BUTTON_NEGATIVE).setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onSuccess() {
                // Tells the feed list to reload when it is shown again.
                NotzzFragment.needsReload = true;
                progressDialog.setProgress(100);
                onUploadDone(progressDialog, true);

                SysApplication.getInstance().analyticsClient.logEvent("CreationPostTap", new Property().withMedia(
                        postProperties.title, postProperties.isPhoto, true, postProperties.isPublic));
            }

            @Override
            public void onError(String errorMessage) {
                if (!TextUtils.isEmpty(errorMessage)) {
                    ToastUtil.makeToast(NotzzUploadActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                }
                onUploadDone(progressDialog, false);

                SysApplication.getInstance().analyticsClient.logEvent("CreationPostTap", new Property().withMedia(
                        postProperties.title, postProperties.isPhoto, false, postProperties.isPublic));
            }
        }, postVisibility, repostTargets);
        postTask.execute(resource);
    }

    /**
     * Common end of every upload path. On success it fills the bar, logs the post, flags the feed
     * reload, waits a second, posts a CountEvent for app deep links and closes the screen. On
     * failure it resets the flag, dismisses the dialog and posts the error dialog to the main
     * looper.
     */
    private void onUploadFinished(ProgressDialog progressDialog, boolean success, String msg) {

        if (success) {
            progressDialog.setProgress(100);

            AmplitudeTracker.getInstance();
            AmplitudeTracker.logEvent("Feed_Posted");
            NotzzFragment.needsReload = true;
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            uploading = false;
            progressDialog.dismiss();

            try {
                if (BoostUtils.isAppDeepLink(deepLink)) {
                    org.greenrobot.eventbus.EventBus.getDefault().post(new CountEvent(MainActivity.notzzPosition));
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e);
            }
            finish();
        } else {
            uploading = false;
            progressDialog.dismiss();
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> showUploadError(msg));
        }
    }

    private void showUploadError(String msg) {
        String message = this.getString(R.string.upload_failed);
        // A null detail shows just the base failure text; anything else is appended after a space.
        if (msg == null) {
            msg = "";
        } else {
            msg = " " + msg;
        }
        message = message + msg;
        AlertDialog.Builder builder = new AlertDialog.Builder(NotzzUploadActivity.this);
        builder.setTitle(this.getResources().getText(R.string.upload_failed_title));
        builder.setMessage(message);
        builder.setNeutralButton(getString(R.string.ok), null);
        // No dialog is shown once the activity is finishing.
        if (!isFinishing()) {
            builder.create().show();
        }
    }


    private void onUploadDone(ProgressDialog progressDialog, boolean success) {
        // Adds a 2 second wait on success before onUploadFinished's own 1 second, so a successful
        // photo or sticker post closes about 3 seconds after completing.
        if (success) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        onUploadFinished(progressDialog, success, "");
    }

    /**
     * Shows a rationale dialog explaining why the permissions are needed when one should be shown,
     * and requests the permissions once OK is pressed. Otherwise requests the permissions directly.
     */
    private void requestPermissionsWithRationale(String[] permissions, String rationale) {
        // Request code 101 is fixed here, which ties the grant back to openVideoPicker.
        if (shouldShowPermissionRationale(permissions)) {
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.permission_title_rationale));
            builder.setMessage(rationale);
            builder.setPositiveButton("OK", (dialog, which) -> requestPermissionsNow(permissions, 101, dialog, which));
            builder.setNegativeButton(getString(R.string.upload_dialog_button_cancel), null);
            builder.show();
        } else {
            ActivityCompat.requestPermissions(this, permissions, 101);
        }
    }

    private void requestPermissionsNow(String[] permissions, int requestCode, DialogInterface dialog, int which) {
        ActivityCompat.requestPermissions(NotzzUploadActivity.this, permissions, requestCode);
    }

    /**
     * Returns true if the rationale should be shown to the user for any of the given permissions.
     */
    private boolean shouldShowPermissionRationale(String[] permissions) {
        // An empty array returns false.
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(NotzzUploadActivity.this, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Resumes the action that asked for the permission once it has been granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is checked: for 101 that is read storage, the first
        // permission asked for. A denial does nothing further.
        switch (requestCode) {
            case 101:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openVideoPicker();
                }
                break;
            case 102:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openVideoCamera();
                }
                break;
            case 103:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                }
                break; // DON'T CALL SUPER
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

    }
}

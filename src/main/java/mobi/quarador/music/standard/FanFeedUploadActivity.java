/*
 * Runs a two-step flow for posting a photo or video to a fan feed: a camera fragment first, then a
 * preview fragment where a caption is entered and the header's Post button starts the upload. The
 * upload is a chain of asynchronous steps: PostClickListener, an optional quota check in
 * QuotaCallback (possibly through SubscribeActivity and request code 1001), startUpload, a
 * resource link request in ResourceLinkCallback, a FileUploadTask reporting to UploadCallback, and
 * a content post in PostContentCallback, which finishes the activity. The nested classes each hold
 * the activity and read or write its package-private fields, so uploadCancelled, progressDialog,
 * previewFragment and uploadType are state shared across the chain. currentPage and fullScreen
 * decide what back does. IndexFlagEvent messages, received only between onStart and onStop, switch
 * the full-screen layout.
 */
package mobi.quarador.music.standard;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import quarador.android.a878.R;

import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.escapexAPI.FileUploadTask;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.event.IndexFlagEvent;
import mobi.quarador.music.standard.util.DialogUtil;
import mobi.quarador.music.standard.util.FileUtils;
import mobi.quarador.music.standard.util.extendobject.CustomProgressDialog;
import mobi.quarador.music.standard.video.EMVideoManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import io.swagger.client.fanfeed.model.FanFeedQuota;
import mobi.quarador.music.api.ApiCallback;
import mobi.quarador.music.standard.subscribe.SubscribeActivity;
import android.media.MediaMetadataRetriever;
import com.evtelin.Property;
import mobi.quarador.music.config.ConfigManager;
import android.content.DialogInterface;
import android.text.TextUtils;
import io.swagger.client.fanfeed.model.FanFeedResourceLink;
import java.io.File;
import android.view.inputmethod.InputMethodManager;
import mobi.quarador.music.standard.util.TwoButtonListener;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeTracker;
import io.swagger.client.fanfeed.model.FanFeedContentRequest;
import mobi.quarador.music.escapexAPI.FileUploadCallback;
import mobi.quarador.music.standard.util.fan2fan.F2FUtil;
import mobi.quarador.music.standard.event.EventType;
import mobi.quarador.music.standard.event.FanFeedEvent;
import mobi.quarador.music.standard.util.sticker.StickerManager;
import org.json.JSONArray;
import mobi.quarador.music.standard.util.ButtonClickListener;
public class FanFeedUploadActivity extends FragmentActivity {
    final String tag;
    RelativeLayout headerRight;
    TextView doneText;
    @BindView(R.id.backpress_pagename)
    TextView backpress_pagename;
    @BindView(R.id.inHeader)
    View inHeader;
    /**
     * Set to true by CancelUploadListener and back to false by startUpload; the link and upload
     * callbacks check it and then only dismiss the progress dialog instead of going on.
     */
    boolean uploadCancelled;
    /**
     * Mirrors the last full-screen state applied by onMessageEvent; handleBack uses it to leave
     * full screen instead of offering to discard the post.
     */
    private boolean fullScreen;
    /**
     * NONE until onCreate shows the camera (CAMERA) or PreviewRunnable runs (PREVIEW).
     */
    UI_PAGE currentPage;
    private final int unsetValue;
    /**
     * 1 for video (openVideo) and 3 for photo; it is sent as the type to getResourceLink and
     * postContent and picks the metadata JSON shape. It stays 0 until one of those paths sets it.
     */
    int uploadType;
    /**
     * Captured in startUpload; its extension becomes res_format in the video metadata.
     */
    String localUploadPath;
    /**
     * Rebuilt for each upload in startUpload and shared by the later callbacks, on a 0 to 100
     * scale: 3 when shown, 5 once a link arrives, 5 to 95 during the transfer, 100 after the post.
     */
    ProgressDialog progressDialog;
    FileUploadTask uploadTask;
    /**
     * Spinner shown when Post is tapped; QuotaCallback or startUpload dismisses it, and onDestroy
     * dismisses any that is still showing.
     */
    CustomProgressDialog customProgressDialog;
    FanFeedCameraFragment cameraFragment;
    FanFeedPreviewFragment previewFragment;

    public FanFeedUploadActivity()
    {
        super();
        this.tag = this.getClass().getSimpleName();
        this.unsetValue = -1;
        this.currentPage = UI_PAGE.NONE;
    }

    /**
     * Lets PreviewRunnable swap fragments by delegating to showFragment.
     */
    static void replaceFragment(FanFeedUploadActivity activity, Fragment fragment) {
        activity.showFragment(fragment);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.fanfeed_upload);
        ButterKnife.bind(this);
        final RelativeLayout layout = (RelativeLayout) this.findViewById(R.id.rlFanfeedUpload);
        SysApplication.getInstance().setBackgroundBitmap(layout);

        this.findViewById(R.id.backpress_image_btn).setOnClickListener(new BackClickListener(this));
        this.findViewById(R.id.header_layout_left).setOnClickListener(new HeaderLeftClickListener(this));
        this.findViewById(R.id.header_layout_middle).setVisibility(View.GONE);
        LinearLayout layoutMainCover = (LinearLayout) this.findViewById(R.id.main_cover_layout);
        SysApplication.getInstance().setBackgroundBitmap(layoutMainCover);
        // The title is the CToolPostToFanFeed format string filled in with the FanFeed string.
        this.backpress_pagename.setText(String.format(this.getString(R.string.CToolPostToFanFeed), this.getString(R.string.FanFeed)));
        this.backpress_pagename.setTextSize(16f);
        this.findViewById(R.id.backpress_image_btn).setOnClickListener(new BackClickListener(this));
        this.findViewById(R.id.header_layout_left).setOnClickListener(new HeaderLeftClickListener(this));
        this.doneText = (TextView) this.findViewById(R.id.tvDone);
        this.doneText.setText(R.string.CToolPost);
        this.headerRight = (RelativeLayout) this.findViewById(R.id.header_layout_right);
        this.headerRight.setOnClickListener(new PostClickListener(this));
        // Without a BUNDLE_IS_PHOTO extra the camera is shown; with it, the activity goes straight
        // to preview with BUNDLE_PATH.
        if(this.getIntent() == null || !this.getIntent().hasExtra("BUNDLE_IS_PHOTO")) {
            if(this.cameraFragment == null) {
                this.cameraFragment = new FanFeedCameraFragment();
            }

            this.showFragment(this.cameraFragment);
            this.backpress_pagename.setVisibility(View.VISIBLE);
            this.currentPage = UI_PAGE.CAMERA;
            this.inHeader.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the header layout in place while no Post is
            // possible on the camera page.
            this.doneText.setVisibility(View.INVISIBLE);
            this.headerRight.setVisibility(View.INVISIBLE);
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // Each mode clears the opposite window flag before adding its own, so only one of the
            // pair is ever set.
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            String ext = this.getIntent().getStringExtra("BUNDLE_PATH");
            // A missing value defaults to true, so only an explicit false opens the path as a
            // video.
            boolean isPhoto = this.getIntent().getBooleanExtra("BUNDLE_IS_PHOTO", true);
            if(isPhoto) {
                this.uploadType = 3;
                this.showPreview(ext, true);
            } else {
                this.openVideo(ext);
            }
        }

    }

    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means IndexFlagEvent posts made while the
        // activity is stopped are not received.
        EventBus.getDefault().register(this);
    }

    public void onPause() {
        super.onPause();
    }

    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    public void onResume() {
        super.onResume();
    }

    public void onDestroy() {
        if(this.customProgressDialog != null){
            this.customProgressDialog.dismiss();
        }

        super.onDestroy();
    }

    private void showFragment(Fragment fragment) {
        FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
        // Replaces whatever fragment is in flMain; the camera and preview fragments never coexist
        // there.
        ft.replace(R.id.flMain, fragment);
        ft.commit();
    }

    private void openVideo(String path) {
        this.uploadType = 1;
        this.showPreview(path, false);
    }

    private void showPreview(String path, boolean isPhoto) {
        // runOnUiThread runs at once when already on the main thread and otherwise queues the
        // work, so callers on any thread can use this.
        this.runOnUiThread(new PreviewRunnable(this, path, isPhoto));
    }

    final void showUploadError() {
        // The OK button's listener does nothing, so after an error the user stays on the preview
        // and can tap Post again.
        DialogUtil.showConfirmDialog(this, this.getResources().getString(R.string.CToolUpdateErrorDBTitle), this.getResources().getString(R.string.CToolUpdateErrorDBBody), this.getResources().getString(R.string.ok), new ErrorDialogListener(this));

    }

    /**
     * Camera page or NONE finishes at once. In preview, full screen is left by posting
     * IndexFlagEvent 100/false if the player is portrait, or 101 otherwise; onMessageEvent
     * receives it and restores the header. Otherwise a discard dialog is shown whose right button
     * finishes.
     */
    final void handleBack() {
        switch (this.currentPage) {
            case CAMERA:
                this.finish();
                break;
            case PREVIEW:
                if(this.fullScreen) {
                    if(EMVideoManager.getOrCreateInstance().isPortrait()) {
                        EventBus.getDefault().post(new IndexFlagEvent(100, false));
                    } else {
                        EventBus.getDefault().post(new IndexFlagEvent(101, false));
                    }

                    // The video manager keeps its own full-screen flag, so it is cleared here as
                    // well as through the event.
                    EMVideoManager.getOrCreateInstance().fullscreen = false;
                } else {
                    DialogUtil.showTwoButtonDialog(this, "", this.getResources().getString(R.string.CToolDiscardPostAlert), this.getResources().getString(R.string.upload_dialog_button_cancel), this.getResources().getString(R.string.upload_dialog_button_yes), new DiscardPostListener(this));
                }
                break;
            default:
                this.finish();
        }

    }

    /**
     * Does nothing without a preview fragment. Expects customProgressDialog to be set, which
     * PostClickListener does before any path that reaches here, including the return from
     * SubscribeActivity with code 1001.
     */
    final void startUpload() {
        if(this.previewFragment != null) {
            // The preview must write its output before getOutputPath is read, because that file is
            // what gets uploaded.
            this.previewFragment.saveOutput2();
            this.localUploadPath = this.previewFragment.getOutputPath();
            new StringBuilder("mLocalUploadPath = ").append(this.localUploadPath);
            new StringBuilder("ext = ").append(FileUtils.getExtension(this.localUploadPath));
            // The content type, not the extension, is what the resource link request is given.
            String ext = FileUtils.getContentType(this.localUploadPath);
            // Reset so that a cancel from an earlier attempt does not stop this one.
            this.uploadCancelled = false;
            this.customProgressDialog.dismiss();
            this.progressDialog = new ProgressDialog(this);
            this.progressDialog.setTitle(this.getResources().getString(R.string.CToolUpdateDBTitle));
            this.progressDialog.setMessage(this.getResources().getString(R.string.CToolUpdateDBBody));
            this.progressDialog.setIndeterminate(false);
            // A null format hides the "current/max" counter, so only the percentage bar shows.
            this.progressDialog.setProgressNumberFormat((String)null);
            // Not cancelable by back or outside taps, so the Cancel button, which sets
            // uploadCancelled, is the only way out.
            this.progressDialog.setCancelable(false);
            // Style 1 is ProgressDialog.STYLE_HORIZONTAL; button -2 is
            // DialogInterface.BUTTON_NEGATIVE.
            this.progressDialog.setProgressStyle(1);
            this.progressDialog.setButton(-2, this.getString(R.string.upload_dialog_button_cancel), new CancelUploadListener(this));
            this.progressDialog.show();
            this.progressDialog.setProgress(3);
            Integer fanFeedType = Integer.valueOf(this.uploadType);
            // The reply goes to ResourceLinkCallback, which starts the actual file transfer.
            ApiCenter.getInstance().getPlaylistApi().getResourceLink(fanFeedType.intValue(), ext, new ResourceLinkCallback(this));
        }

    }

    public void onBackPressed() {
        this.handleBack();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1001 comes back from the subscribe page and starts the upload; 1002 must
        // carry TRIMMER_VIDEO_PATH in data, which is read without a null check.
        if(resultCode == RESULT_OK) {
            if(requestCode == 1001) {
                this.startUpload();
            } else if(requestCode == 1002) {
                new StringBuilder("video path = ").append(data.getStringExtra("TRIMMER_VIDEO_PATH"));
                this.openVideo(data.getStringExtra("TRIMMER_VIDEO_PATH"));
            } else if(this.cameraFragment != null) {
                this.cameraFragment.onActivityResult(requestCode, resultCode, data);
            }
        } else if(resultCode == RESULT_CANCELED) {
            // A cancelled trim (1002) is dropped; every other cancelled result, 1001 included,
            // goes to the camera fragment.
            if(requestCode != 1002 && this.cameraFragment != null) {
                this.cameraFragment.onActivityResult(requestCode, resultCode, data);
            }
        }

    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(this.cameraFragment != null) {
            // Permission results are handled only by the camera fragment.
            this.cameraFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    /**
     * Only changes the layout and window flags; callers must update the fullScreen field
     * themselves.
     */
    private void setFullScreen(boolean fullScreen) {
        if(fullScreen) {
            this.inHeader.setVisibility(View.GONE);
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            this.inHeader.setVisibility(View.VISIBLE);
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }

    }

    /**
     * Runs on the main thread. Index 100 applies event.flag, 101 forces full screen off, 102
     * forces it on, and any other index is ignored. For example, handleBack's (100, false) shows
     * the header and clears fullScreen, so the next back shows the discard dialog.
     */
    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void onMessageEvent(IndexFlagEvent event) {
        new StringBuilder("[Receive] PlayerOrientationEvent, event.action = ").append(event.index);
        switch(event.index) {
            case 100:
                this.setFullScreen(event.flag);
                this.fullScreen = event.flag;
                break;
            case 101:
                this.setFullScreen(false);
                this.fullScreen = false;
                break;
            case 102:
                this.setFullScreen(true);
                this.fullScreen = true;
                break;
            default:
                break;
        }

    }

    /**
     * Decides whether a non-subscribed user may post. A remaining quota of -1 uploads at once.
     * Zero or below opens SubscribeActivity on page 2 with quota 0, and a positive count, say 3,
     * opens page 1 with 3. Both use request code 1001, so a RESULT_OK there comes back through
     * onActivityResult to startUpload. A reply that is not a FanFeedQuota shows the upload error.
     */
    static final class QuotaCallback implements ApiCallback {
        final PostClickListener clickListener;

        QuotaCallback(PostClickListener clickListener) {
            this.clickListener = clickListener;
        }

        public final void onSuccess(Object result) {
            String tag = this.clickListener.activity.tag;
            new StringBuilder("onSuccess = ").append(String.valueOf(result));
            // The spinner is dismissed before any branch, so it never stays up behind
            // SubscribeActivity or the error dialog.
            this.clickListener.activity.customProgressDialog.dismiss();
            if(result instanceof FanFeedQuota) {
                FanFeedQuota quota = (FanFeedQuota)result;
                tag = this.clickListener.activity.tag;
                new StringBuilder("fanFeedQuota.getRemainQuota() = ").append(quota.getRemainQuota());
                tag = this.clickListener.activity.tag;
                new StringBuilder("fanFeedQuota.getIsSuperFan() = ").append(quota.getIsSuperFan());
                Intent intent;
                if(quota.getRemainQuota().intValue() == -1) {
                    this.clickListener.activity.startUpload();
                } else if(quota.getRemainQuota().intValue() <= 0) {
                    intent = new Intent();
                    intent.setClass(this.clickListener.activity, SubscribeActivity.class);
                    intent.putExtra("INTENT_EXTRA_PAGE", 2);
                    intent.putExtra("INTENT_EXTRA_REMAIN_QUOTA", 0);
                    this.clickListener.activity.startActivityForResult(intent, 1001);
                } else {
                    intent = new Intent();
                    intent.setClass(this.clickListener.activity, SubscribeActivity.class);
                    intent.putExtra("INTENT_EXTRA_PAGE", 1);
                    intent.putExtra("INTENT_EXTRA_REMAIN_QUOTA", quota.getRemainQuota().intValue());
                    this.clickListener.activity.startActivityForResult(intent, 1001);
                }
            } else {
                this.clickListener.activity.showUploadError();
            }

        }

        public final void onError(Object error) {
            String tag = this.clickListener.activity.tag;
            this.clickListener.activity.customProgressDialog.dismiss();
            this.clickListener.activity.showUploadError();
        }
    }

    static final class PostClickListener implements View.OnClickListener {
        final FanFeedUploadActivity activity;

        PostClickListener(FanFeedUploadActivity activity) {
            this.activity = activity;
        }

        /**
         * Logs an analytics event when a preview exists, shows the spinner, then checks the quota
         * only when the fanFeedQuota config flag is on and the user is not subscribed; otherwise
         * it uploads at once.
         */
        public final void onClick(View v) {
            if (this.activity.previewFragment != null) {
                // This value becomes the "context" property: true when a caption has been typed.
                boolean context = !this.activity.previewFragment.getInputText().isEmpty();
                if(this.activity.uploadType == 1) {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(this.activity.previewFragment.getOutputPath());
                    // Key 9 is MediaMetadataRetriever.METADATA_KEY_DURATION in milliseconds;
                    // dividing by 1000 gives whole seconds, for example 12345 becomes 12.
                    long duration = Long.parseLong(retriever.extractMetadata(9)) / 1000L;
                    SysApplication.getInstance().analyticsClient.track("FanPreviewPostTap", (new Property()).addProperty("type", "video").addProperty("length", duration).addProperty("context", context));
                } else {
                    SysApplication.getInstance().analyticsClient.track("FanPreviewPostTap", (new Property()).addProperty("type", "image").addProperty("context", context));
                }
            }

            this.activity.customProgressDialog = CustomProgressDialog.showProgressDialog(this.activity, "");
            if(ConfigManager.config.misc.fanFeedQuota && !SysApplication.getInstance().isSubscribed()) {
                ApiCenter.getInstance().getPlaylistApi().getQuota(new QuotaCallback(this));
            } else {
                this.activity.startUpload();
            }

        }
    }

    static final class CancelUploadListener implements DialogInterface.OnClickListener {
        final FanFeedUploadActivity activity;

        CancelUploadListener(FanFeedUploadActivity activity) {
            this.activity = activity;
        }

        /**
         * The resource link request itself cannot be stopped, so its callback checks
         * uploadCancelled instead. A transfer already running is cancelled with interruption
         * allowed.
         */
        public final void onClick(DialogInterface dialog, int whichButton) {
            this.activity.uploadCancelled = true;
            this.activity.progressDialog.setMessage("Cancel...");
            if(this.activity.uploadTask != null && !this.activity.uploadTask.isCancelled()) {
                this.activity.uploadTask.cancel(true);
            }

            dialog.dismiss();
        }
    }

    static final class ResourceLinkCallback implements ApiCallback {
        final FanFeedUploadActivity activity;

        ResourceLinkCallback(FanFeedUploadActivity activity) {
            this.activity = activity;
        }

        /**
         * If cancelled, it only dismisses the dialog. Otherwise it moves to 5%, checks that a link
         * came back with a non-empty URL and that the preview's output file exists, then starts
         * the transfer. With no preview fragment the path stays "", the file does not exist and
         * the error is shown.
         */
        public final void onSuccess(Object t) {
            String tag = this.activity.tag;
            if(this.activity.uploadCancelled) {
                tag = this.activity.tag;
                this.activity.progressDialog.dismiss();
            } else {
                this.activity.progressDialog.setProgress(5);
                FanFeedResourceLink fanFeedResourceLink = (FanFeedResourceLink)t;
                if(fanFeedResourceLink != null) {
                    String url = fanFeedResourceLink.getUrl();
                    if(TextUtils.isEmpty(url)) {
                        this.activity.showUploadError();
                    } else {
                        String outputPath = "";
                        if(this.activity.previewFragment != null) {
                            outputPath = this.activity.previewFragment.getOutputPath();
                        }

                        File file = new File(outputPath);
                        if(!file.exists()) {
                            this.activity.showUploadError();
                        } else {
                            // Stored on the activity so CancelUploadListener can cancel the
                            // running task.
                            this.activity.uploadTask = new FileUploadTask(file, url, new UploadCallback(this.activity, this.activity.progressDialog, url));
                            this.activity.uploadTask.execute();
                        }
                    }
                } else {
                    this.activity.progressDialog.dismiss();
                    this.activity.showUploadError();
                }
            }

        }

        /**
         * After a cancel the failure is expected, so no error dialog is shown.
         */
        public final void onError(Object error) {
            String tag = this.activity.tag;
            if(this.activity.uploadCancelled) {
                tag = this.activity.tag;
                this.activity.progressDialog.dismiss();
            } else {
                this.activity.progressDialog.dismiss();
                this.activity.showUploadError();
            }

        }
    }

    static final class DiscardPostListener implements TwoButtonListener {
        final FanFeedUploadActivity activity;

        DiscardPostListener(FanFeedUploadActivity activity) {
            this.activity = activity;
        }

        /**
         * Choosing cancel keeps the user on the preview.
         */
        public final void onLeftClick() {
        }

        public final void onRightClick() {
            // The soft keyboard is hidden through the focused view's window token before
            // finishing, so it does not stay open after the activity closes.
            View view = this.activity.getCurrentFocus();
            if(view != null) {
                ((InputMethodManager)this.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            this.activity.finish();
        }
    }

    static final class BackClickListener implements View.OnClickListener {
        final FanFeedUploadActivity activity;

        BackClickListener(FanFeedUploadActivity activity) {
            this.activity = activity;
        }

        /**
         * Logs Upload_Back and then goes through onBackPressed, so handleBack decides the result.
         * HeaderLeftClickListener does the same.
         */
        public final void onClick(View v) {
            AmplitudeTracker.getInstance();
            AmplitudeTracker.logEvent("Upload_Back");
            this.activity.onBackPressed();
        }
    }

    static final class PreviewRunnable implements Runnable {
        final boolean isPhoto;
        final String path;
        final FanFeedUploadActivity activity;

        PreviewRunnable(FanFeedUploadActivity activity, String path, boolean isPhoto) {
            this.activity = activity;
            this.path = path;
            this.isPhoto = isPhoto;
        }

        /**
         * Builds a new preview fragment each time with the path and photo flag as arguments, marks
         * the page PREVIEW, leaves full screen and shows the header with the Post button.
         */
        public final void run() {
            this.activity.backpress_pagename.setVisibility(View.INVISIBLE);
            Bundle arg = new Bundle();
            arg.putString("BUNDLE_PATH", this.path);
            arg.putBoolean("BUNDLE_IS_PHOTO", this.isPhoto);
            this.activity.previewFragment = new FanFeedPreviewFragment();
            this.activity.previewFragment.setArguments(arg);
            FanFeedUploadActivity.replaceFragment(this.activity, this.activity.previewFragment);
            this.activity.currentPage = UI_PAGE.PREVIEW;
            this.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            this.activity.inHeader.setVisibility(View.VISIBLE);
            this.activity.doneText.setVisibility(View.VISIBLE);
            this.activity.headerRight.setVisibility(View.VISIBLE);
            if (this.activity.cameraFragment != null) {
                this.activity.cameraFragment.skipNextResume = false;
            }
        }
    }

    static final class HeaderLeftClickListener implements View.OnClickListener {
        final FanFeedUploadActivity activity;

        HeaderLeftClickListener(FanFeedUploadActivity activity) {
            this.activity = activity;
        }

        public final void onClick(View v) {
            AmplitudeTracker.getInstance();
            AmplitudeTracker.logEvent("Upload_Back");
            this.activity.onBackPressed();
        }
    }

    static final class UploadCallback implements FileUploadCallback {
        final ProgressDialog dialog;
        /**
         * Holds the upload URL given to the constructor, not a file path.
         */
        final String path;
        final FanFeedUploadActivity activity;

        UploadCallback(FanFeedUploadActivity activity, ProgressDialog dialog, String url) {
            this.activity = activity;
            this.dialog = dialog;
            this.path = url;
        }

        /**
         * Maps the task's 0 to 100 onto 5 to 95 of the dialog: 5 + 0.9 × p, so 50 gives 50 and 100
         * gives 95.
         */
        public final void onProgress(Integer p) {
            this.dialog.setProgress((int)(5.0D + 0.9D * (double)p.intValue()));
        }

        /**
         * After a cancel it only dismisses the dialog. Otherwise it builds the content request and
         * posts it, with PostContentCallback handling the reply.
         */
        public final void onSuccess() {
            String tag = this.activity.tag;
            if(this.activity.uploadCancelled) {
                this.activity.progressDialog.dismiss();
            } else {
                String inputText = "";
                if(this.activity.previewFragment != null) {
                    inputText = this.activity.previewFragment.getInputText();
                }

                String metadata = "";
                String format = FileUtils.getExtension(this.activity.localUploadPath);
                String u = this.path;
                // Strip the query part from the uploaded file's link
                if(u.contains("?")) {
                    // For example, ".../a.mp4?sig=x" becomes ".../a.mp4".
                    u = u.split("\\?")[0];
                }

                // Video metadata is {"res_format": extension, "res_link": link} and photo metadata
                // is {"photo": link}; any other type leaves it as "". The values are joined as
                // plain text, not through a JSON library.
                if(this.activity.uploadType == 1) {
                    metadata = "{\"res_format\": \"" + format + "\",\"res_link\":\"" + u + "\"}";
                } else if(this.activity.uploadType == 3) {
                    metadata = "{\"photo\":\"" + u + "\"}";
                }

                FanFeedContentRequest request = new FanFeedContentRequest();
                // The caption goes through F2FUtil's composeComment before being sent as the
                // article.
                request.setArticle(F2FUtil.getInstance().composeComment(inputText).toString());
                request.setDeeplink("string");
                request.setType(this.activity.uploadType);
                request.setMetadata(metadata);
                new StringBuilder("fanFeedContentRequest = ").append(request.toString());
                ApiCenter.getInstance().getPlaylistApi().postContent(request, new PostContentCallback(this.activity));
            }

        }

        /**
         * Dismisses the dialog this callback was built with, which is the one startUpload created.
         */
        public final void onFailure() {
            String tag = this.activity.tag;
            this.dialog.dismiss();
            this.activity.showUploadError();
        }
    }

    static final class PostContentCallback implements ApiCallback {
        final FanFeedUploadActivity activity;

        PostContentCallback(FanFeedUploadActivity activity) {
            this.activity = activity;
        }

        /**
         * Records the post time, completes and dismisses the dialog, tells other EventBus
         * subscribers that a post was created, and closes the activity.
         */
        public final void onSuccess(Object o) {
            String unusedString = this.activity.tag;
            // Remember the time of this upload in the stored list
            StickerManager manager = StickerManager.getInstance();
            long currentTimeMillis = System.currentTimeMillis();
            JSONArray array = manager.getFanFeedUploads();
            new StringBuilder("storeFanFeedUploads before jsonArray.length() = ").append(array.length());
            array.put(currentTimeMillis);
            new StringBuilder("storeFanFeedUploads after jsonArray.length() = ").append(array.length());
            // commit() writes the preference synchronously; the list is stored under
            // FANFEED_UPLOAD as the array's JSON text.
            manager.editor.putString("FANFEED_UPLOAD", array.toString()).commit();
            this.activity.progressDialog.setProgress(100);
            this.activity.progressDialog.dismiss();
            EventBus.getDefault().post(new FanFeedEvent(EventType.createPostSuccess));
            this.activity.finish();
        }

        public final void onError(Object error) {
            String unusedString = this.activity.tag;
            this.activity.progressDialog.dismiss();
            this.activity.showUploadError();
        }
    }

    static final class ErrorDialogListener implements ButtonClickListener {
        final FanFeedUploadActivity activity;

        ErrorDialogListener(FanFeedUploadActivity activity) {
            this.activity = activity;
        }

        /**
         * Does nothing, so the activity stays open after an error.
         */
        public final void onButtonClick() {
        }
    }

    /**
     * Which step the screen shows; NONE is the state before onCreate picks one, and handleBack
     * treats it like CAMERA.
     */
    enum UI_PAGE {
        CAMERA,
        PREVIEW,
        NONE;

    }
}

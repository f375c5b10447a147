package mobi.quarador.music.standard;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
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

/**
 * Hosts the fan feed post flow: a camera page, then a preview page whose post button may check
 * quota, then fetches an upload link, uploads the file and posts the content. The bar shows 3,
 * then 5, then 5 to 95 during upload, then 100.
 */
public class FanFeedUploadActivity extends FragmentActivity {
    final String tag;
    RelativeLayout headerRight;
    TextView doneText;
    @BindView(R.id.backpress_pagename)
    TextView backpress_pagename;
    @BindView(R.id.inHeader)
    View inHeader;
    /**
     * Set by the progress dialog's Cancel button and reset at each upload start; the link and
     * upload callbacks check it before going on.
     */
    boolean uploadCancelled;
    private boolean fullScreen;
    FanFeedUploadActivity$UI_PAGE currentPage;
    private final int unsetValue;
    /**
     * 1 for video (openVideo), 3 for photo; sent as the post type and used to pick the metadata
     * shape.
     */
    int uploadType;
    String localUploadPath;
    ProgressDialog progressDialog;
    FileUploadTask uploadTask;
    CustomProgressDialog customProgressDialog;
    FanFeedCameraFragment cameraFragment;
    FanFeedPreviewFragment previewFragment;

    public FanFeedUploadActivity()
    {
        super();
        this.tag = this.getClass().getSimpleName();
        this.unsetValue = -1;
        this.currentPage = FanFeedUploadActivity$UI_PAGE.NONE;
    }

    /**
     * Lets the separate runnable class reach the private showFragment.
     */
    static void replaceFragment(FanFeedUploadActivity activity, Fragment fragment) {
        activity.showFragment(fragment);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.fanfeed_upload);
        // Must come after setContentView, because the bound views live in that layout and are used
        // further down.
        ButterKnife.bind(this);
        final RelativeLayout layout = (RelativeLayout) this.findViewById(R.id.rlFanfeedUpload);
        SysApplication.getInstance().setBackgroundBitmap(layout);

        this.findViewById(R.id.backpress_image_btn).setOnClickListener(new FanFeedUploadActivity$13(this));
        this.findViewById(R.id.header_layout_left).setOnClickListener(new FanFeedUploadActivity$2(this));
        this.findViewById(R.id.header_layout_middle).setVisibility(8);
        LinearLayout layoutMainCover = (LinearLayout) this.findViewById(R.id.main_cover_layout);
        SysApplication.getInstance().setBackgroundBitmap(layoutMainCover);
        this.backpress_pagename.setText(String.format(this.getString(R.string.CToolPostToFanFeed), this.getString(R.string.FanFeed)));
        this.backpress_pagename.setTextSize(16f);
        this.findViewById(R.id.backpress_image_btn).setOnClickListener(new FanFeedUploadActivity$6(this));
        this.findViewById(R.id.header_layout_left).setOnClickListener(new FanFeedUploadActivity$7(this));
        this.doneText = (TextView) this.findViewById(R.id.tvDone);
        this.doneText.setText(R.string.CToolPost);
        this.headerRight = (RelativeLayout) this.findViewById(R.id.header_layout_right);
        this.headerRight.setOnClickListener(new FanFeedUploadActivity$8(this));
        // With no BUNDLE_IS_PHOTO extra the flow starts on the camera page; with it, the
        // BUNDLE_PATH file goes straight to preview.
        if(this.getIntent() == null || !this.getIntent().hasExtra("BUNDLE_IS_PHOTO")) {
            if(this.cameraFragment == null) {
                this.cameraFragment = new FanFeedCameraFragment();
            }

            this.showFragment(this.cameraFragment);
            this.backpress_pagename.setVisibility(0);
            this.currentPage = FanFeedUploadActivity$UI_PAGE.CAMERA;
            this.inHeader.setVisibility(8);
            // INVISIBLE rather than GONE, so the header keeps its layout.
            this.doneText.setVisibility(4);
            this.headerRight.setVisibility(4);
            // The camera page is portrait only and fullscreen: FORCE_NOT_FULLSCREEN is cleared so
            // FULLSCREEN can take effect.
            this.setRequestedOrientation(1);
            this.getWindow().clearFlags(2048);
            this.getWindow().addFlags(1024);
        } else {
            String ext = this.getIntent().getStringExtra("BUNDLE_PATH");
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
        EventBus.getDefault().a(this);
    }

    public void onPause() {
        super.onPause();
    }

    public void onStop() {
        EventBus.getDefault().c(this);
        super.onStop();
    }

    public void onResume() {
        super.onResume();
    }

    public void onDestroy() {
        // Closes the spinner if it is still showing, so it does not outlive the window.
        if(this.customProgressDialog != null){
            this.customProgressDialog.dismiss();
        }

        super.onDestroy();
    }

    private void showFragment(Fragment fragment) {
        FragmentTransaction ft = this.getSupportFragmentManager().a();
        ft.b(R.id.flMain, fragment);
        ft.d();
    }

    private void openVideo(String path) {
        this.uploadType = 1;
        this.showPreview(path, false);
    }

    private void showPreview(String path, boolean isPhoto) {
        // runOnUiThread runs at once when already on the UI thread and queues otherwise, so
        // callers on any thread get the same fragment change.
        this.runOnUiThread(new FanFeedUploadActivity$1(this, path, isPhoto));
    }

    final void showUploadError() {
        DialogUtil.showConfirmDialog(this, this.getResources().getString(R.string.CToolUpdateErrorDBTitle), this.getResources().getString(R.string.CToolUpdateErrorDBBody), this.getResources().getString(R.string.ok), new FanFeedUploadActivity$9(this));

    }

    final void handleBack() {
        // NONE falls to the default and finishes like CAMERA.
        switch (this.currentPage) {
            case CAMERA:
                this.finish();
                break;
            case PREVIEW:
                // In fullscreen, back leaves fullscreen instead of the page: 100 (portrait) or 101
                // (landscape) with flag false are the cases onMessageEvent handles by clearing
                // fullScreen.
                if(this.fullScreen) {
                    if(EMVideoManager.getOrCreateInstance().isPortrait()) {
                        EventBus.getDefault().d(new IndexFlagEvent(100, false));
                    } else {
                        EventBus.getDefault().d(new IndexFlagEvent(101, false));
                    }

                    EMVideoManager.getOrCreateInstance().fullscreen = false;
                } else {
                    // Outside fullscreen the user must confirm discarding the post; only the right
                    // button finishes.
                    DialogUtil.showTwoButtonDialog(this, "", this.getResources().getString(R.string.CToolDiscardPostAlert), this.getResources().getString(R.string.upload_dialog_button_cancel), this.getResources().getString(R.string.upload_dialog_button_yes), new FanFeedUploadActivity$12(this));
                }
                break;
            default:
                this.finish();
        }

    }

    /**
     * Does nothing without a preview fragment. Relies on the post button having created
     * customProgressDialog, since it is dismissed here without a null check.
     */
    final void startUpload() {
        if(this.previewFragment != null) {
            // Output is saved before its path is read, so the path points at the finished file.
            this.previewFragment.saveOutput2();
            this.localUploadPath = this.previewFragment.getOutputPath();
            new StringBuilder("mLocalUploadPath = ").append(this.localUploadPath);
            new StringBuilder("ext = ").append(FileUtils.getExtension(this.localUploadPath));
            String ext = FileUtils.getContentType(this.localUploadPath);
            this.uploadCancelled = false;
            this.customProgressDialog.dismiss();
            this.progressDialog = new ProgressDialog(this);
            this.progressDialog.setTitle(this.getResources().getString(R.string.CToolUpdateDBTitle));
            this.progressDialog.setMessage(this.getResources().getString(R.string.CToolUpdateDBBody));
            this.progressDialog.setIndeterminate(false);
            // Null hides the current/max count text under the bar.
            this.progressDialog.setProgressNumberFormat((String)null);
            // Back and outside touches do not close it; only the Cancel button stops the upload.
            this.progressDialog.setCancelable(false);
            this.progressDialog.setProgressStyle(1);
            this.progressDialog.setButton(-2, this.getString(R.string.upload_dialog_button_cancel), new FanFeedUploadActivity$10(this));
            this.progressDialog.show();
            // 3 marks the link request; the link callback moves it to 5.
            this.progressDialog.setProgress(3);
            Integer fanFeedType = Integer.valueOf(this.uploadType);
            ApiCenter.getInstance().getPlaylistApi().getResourceLink(fanFeedType.intValue(), ext, new FanFeedUploadActivity$11(this));
        }

    }

    public void onBackPressed() {
        this.handleBack();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK. Code 1001 comes back from the subscribe page and starts the upload; 1002 must
        // carry TRIMMER_VIDEO_PATH in data, which is read without a null check.
        if(resultCode == -1) {
            if(requestCode == 1001) {
                this.startUpload();
            } else if(requestCode == 1002) {
                new StringBuilder("video path = ").append(data.getStringExtra("TRIMMER_VIDEO_PATH"));
                this.openVideo(data.getStringExtra("TRIMMER_VIDEO_PATH"));
            } else if(this.cameraFragment != null) {
                this.cameraFragment.onActivityResult(requestCode, resultCode, data);
            }
        } else if(resultCode == 0) {
            if(requestCode != 1002 && this.cameraFragment != null) {
                this.cameraFragment.onActivityResult(requestCode, resultCode, data);
            }
        }

    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(this.cameraFragment != null) {
            this.cameraFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    private void setFullScreen(boolean fullScreen) {
        // FULLSCREEN and FORCE_NOT_FULLSCREEN are swapped, one cleared before the other is added,
        // so both are never set at once.
        if(fullScreen) {
            this.inHeader.setVisibility(8);
            this.getWindow().clearFlags(2048);
            this.getWindow().addFlags(1024);
        } else {
            this.inHeader.setVisibility(0);
            this.getWindow().clearFlags(1024);
            this.getWindow().addFlags(2048);
        }

    }

    /**
     * Runs on the main thread because it changes views and window flags.
     */
    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void onMessageEvent(IndexFlagEvent event) {
        new StringBuilder("[Receive] PlayerOrientationEvent, event.action = ").append(event.index);
        // 100 follows event.flag, 101 forces fullscreen off and 102 forces it on. fullScreen is
        // kept in step for handleBack. Other indices are ignored.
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
}

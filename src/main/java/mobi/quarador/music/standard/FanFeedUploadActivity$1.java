package mobi.quarador.music.standard;

import android.os.Bundle;

final class FanFeedUploadActivity$1 implements Runnable {
    final boolean isPhoto;
    final String path;
    final FanFeedUploadActivity activity;

    FanFeedUploadActivity$1(FanFeedUploadActivity activity, String path, boolean isPhoto) {
        this.activity = activity;
        this.path = path;
        this.isPhoto = isPhoto;
    }

    /**
     * Always builds a new preview fragment for the path, so a second call replaces the first. Sets
     * PREVIEW so back asks before discarding, and leaves fullscreen to show the header and post
     * button.
     */
    public final void run() {
        this.activity.backpress_pagename.setVisibility(4);
        Bundle arg = new Bundle();
        arg.putString("BUNDLE_PATH", this.path);
        arg.putBoolean("BUNDLE_IS_PHOTO", this.isPhoto);
        this.activity.previewFragment = new FanFeedPreviewFragment();
        this.activity.previewFragment.setArguments(arg);
        FanFeedUploadActivity.replaceFragment(this.activity, this.activity.previewFragment);
        this.activity.currentPage = FanFeedUploadActivity$UI_PAGE.PREVIEW;
        this.activity.getWindow().clearFlags(1024);
        this.activity.getWindow().addFlags(2048);
        this.activity.inHeader.setVisibility(0);
        this.activity.doneText.setVisibility(0);
        this.activity.headerRight.setVisibility(0);
        if (this.activity.cameraFragment != null) {
            this.activity.cameraFragment.skipNextResume = false;
        }
    }
}

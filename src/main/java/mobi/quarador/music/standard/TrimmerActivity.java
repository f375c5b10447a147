/*
 * Lets the user trim the video whose path arrives in the EXTRA_VIDEO_PATH extra, capping its
 * length by the user's role, and returns the trimmed file's path to the caller. The
 * K4LVideoTrimmer view runs the trim and calls back here. A non-cancelable progress dialog exists
 * only between onStart and onStop, which is why each callback checks it for null.
 */
package mobi.quarador.music.standard;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import quarador.android.a878.R;

import life.knowledge4.videotrimmer.K4LVideoTrimmer;
import life.knowledge4.videotrimmer.interfaces.OnK4LVideoListener;
import life.knowledge4.videotrimmer.interfaces.OnTrimVideoListener;

import mobi.quarador.music.config.ConfigManager;
import mobi.quarador.music.standard.application.SysApplication;

/**
 * Receives the trimmer's callbacks (start, result, cancel, error) and always finishes with a
 * result for the caller.
 */
public class TrimmerActivity extends AppCompatActivity
		implements OnTrimVideoListener, OnK4LVideoListener {

	private K4LVideoTrimmer videoTrimmer;
	private ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trimmer);

		String path = "";
		Intent extraIntent = getIntent();
		if (extraIntent != null) {
			path = extraIntent.getStringExtra("EXTRA_VIDEO_PATH");
		}

		videoTrimmer = findViewById(R.id.timeLine);
		if (videoTrimmer != null) {
			// Artists are capped by the misc video upload duration, everyone else by the fan feed
			// upload seconds.
			if (SysApplication.getInstance().isArtist()) {
				videoTrimmer.setMaxDuration(ConfigManager.config.misc.videoUploadDuration);
			} else {
				videoTrimmer.setMaxDuration(ConfigManager.config.fanfeed.videoUploadSec);
			}
			videoTrimmer.setOnTrimVideoListener(this);
			videoTrimmer.setOnK4LVideoListener(this);
			videoTrimmer.setVideoURI(Uri.parse(path));
			videoTrimmer.setVideoInformationVisibility(true);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Built once per visible period; onStop dismisses and clears it, so a restart builds a
		// fresh one.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(false);
			progressDialog.setMessage(getString(R.string.trimming_progress));
		}
	}

	@Override
	public void onStop() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		super.onStop();
	}

	@Override
	public final void onTrimStarted() {
		if (progressDialog != null)
			progressDialog.show();
	}

	@Override
	public final void getResult(Uri uri) {
		if (progressDialog != null)
			progressDialog.cancel();
		// Reuses the launching intent, so the caller gets back its original extras plus
		// TRIMMER_VIDEO_PATH holding the trimmed file's path.
		Intent intent = getIntent();
		intent.putExtra("TRIMMER_VIDEO_PATH", uri.getPath());
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public final void cancelAction() {
		if (progressDialog != null)
			progressDialog.cancel();
		videoTrimmer.destroy();
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public final void onError(String message) {
		if (progressDialog != null)
			progressDialog.cancel();
		videoTrimmer.destroy();
		// Code 108 lets the caller tell this exit apart from the RESULT_CANCELED set in cancelAction().
		setResult(108);
		finish();
	}

	/**
	 * The trimmer shows the video itself once it is ready; nothing more is needed here.
	 */
	@Override
	public final void onVideoPrepared() {
	}
}

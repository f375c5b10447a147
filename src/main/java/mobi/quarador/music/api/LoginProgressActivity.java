/*
 * Shows a login progress screen while an account migration request runs. When it ends, the screen
 * either asks the user to retry or cancel, or moves on to the login screen. onCreate parses the
 * "MigrationInput" JSON extra into a MigrationRequest and enqueues it. The callback records the
 * outcome in migrationStatus and sets migrationDone. A background thread raises the bar by 20 each
 * second up to 80 while it waits, and reads the stopped and destroyed flags set by the lifecycle
 * methods to pause or end its loop. When the migration is done, it posts 100% and half a second
 * later shows the failure dialog, or on success marks the user logged out and opens LoginActivity.
 */
package mobi.quarador.music.api;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import quarador.android.a878.R;

import io.swagger.client.membership.model.MigrationRequest;

import mobi.quarador.music.standard.LoginActivity;
import mobi.quarador.music.standard.application.SysApplication;

import retrofit2.Call;

public class LoginProgressActivity extends AppCompatActivity {

    ProgressBar progressBar;
    TextView progressText;

    private DisplayImageOptions displayOptions;

    /**
     * Changed only by the progress thread: 20, 40, 60, 80, then it holds at 80 until the result
     * arrives.
     */
    int progress = 0;
    Handler handler = new Handler();
    /**
     * Set in onStop and cleared in onResume.
     */
    boolean stopped;
    boolean destroyed;
    boolean migrationDone;
    /**
     * 0 after a successful migration and 1 after a failed one; it means nothing until
     * migrationDone is true.
     */
    int migrationStatus;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_progress);

        progressBar = (ProgressBar) findViewById(R.id.login_progress_bar);
        progressText = (TextView) findViewById(R.id.login_progress_text);

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        // The user icon is drawn round, cached on disk but not in memory, and decoded as RGB_565.
        displayOptions = builder.displayer(new CircleBitmapDisplayer()).cacheInMemory(false).cacheOnDisk(true).considerExifParams(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).resetViewBeforeLoading(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        ImageLoader.getInstance().displayImage("drawable://2131231204", (ImageView) findViewById(R.id.login_progress_user_icon), displayOptions);

        stopped = false;

        migrationDone = false;
        // start the account migration
        final String info = getIntent().getStringExtra("MigrationInput");
        // With a missing or empty "MigrationInput" extra no request is sent, so migrationDone
        // stays false and the progress thread runs until onDestroy sets destroyed.
        if (!TextUtils.isEmpty(info)) {
            MigrationRequest request = new Gson().fromJson(info, MigrationRequest.class);
            if (request != null) {
                ApiCenter apiCenter = ApiCenter.getInstance();
                final MembershipLoginManager membershipLogin = apiCenter.getMembershipLogin();
                Call call = membershipLogin.getServiceTicketApi().membershipStV1StMigrationPost(request);
                // Both callbacks only set fields; the progress thread notices the change on its
                // next one-second pass.
                call.enqueue(new MembershipLoginManager.CallAdapter(new ApiCallback() {
                    @Override
                    public void onSuccess(final Object result) {
                        migrationStatus = 0;
                        migrationDone = true;
                    }

                    @Override
                    public void onError(final Object error) {
                        migrationStatus = 1;
                        migrationDone = true;
                    }
                }));
            }
        }

        // update progress
        final Runnable runnable = new Runnable() {
            public void run() {
                // The loop ends only when a callback has set migrationDone and the activity is not
                // stopped, or when the activity is destroyed.
                while (!destroyed && (!migrationDone || stopped)) {
                    // Example: after four passes progress is 80, and later passes only sleep
                    // without posting.
                    if (progress < 80) {
                        progress += 20;
                        handler.post(new ProgressUpdate(LoginProgressActivity.this, progress));
                    }
                    SystemClock.sleep(1000);
                }
                new StringBuilder("migrationDone: ").append(migrationDone).append(", migrationStatus: ").append(migrationStatus);
                // If the activity was destroyed, no dialog or navigation follows.
                if (migrationDone && !destroyed) {
                    // The jump to 100% is posted through the main-thread handler, because views
                    // can only be touched there.
                    handler.post(new ProgressUpdate(LoginProgressActivity.this, 100));
                    // Waits 500 ms after the 100% update before showing the dialog or leaving the
                    // screen.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (migrationStatus == 1) {
                                // Any exception while building or showing the dialog is logged and
                                // otherwise ignored, which leaves the screen at 100%.
                                try {
                                    new AlertDialog.Builder(LoginProgressActivity.this)
                                            .setCancelable(false).setMessage(getString(R.string.MigrationTimeout))
                                            .setPositiveButton(getString(R.string.MigrationTimeoutRetry), LoginProgressActivity.this::onRetryClick)
                                            .setNegativeButton(getString(R.string.MigrationTimeoutCancel), LoginProgressActivity.this::onCancelClick)
                                            .create().show();
                                } catch (Exception e) {
                                    Log.e("LoginProgressActivity", "showDialog Exception e: " + e);
                                }
                            }
                            else {
                                // On success the logged-in flag is cleared and LoginActivity is
                                // opened with action "finish" before this screen closes.
                                SysApplication.getInstance().setLoggedIn(false);
                                Intent intent = new Intent(LoginProgressActivity.this, LoginActivity.class);
                                intent.putExtra("action", "finish");
                                startActivity(intent);
                                finish();
                            }
                        }
                    }, 500);
                }
            }
        };

        Thread thread = new Thread(runnable);
        thread.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        stopped = false;
    }

    @Override
    public void onStop() {
        // Holds the progress thread in its loop until the activity comes back.
        stopped = true;
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    /**
     * Sends the migration again from a fresh start of this screen.
     */
    private void onRetryClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // recreate destroys this instance, which ends its thread through destroyed, and builds a
        // new one. The new onCreate reads the same intent and starts again from 0%.
        recreate();
    }

    private void onCancelClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Closes the screen without resending the migration.
        finish();
    }

    /**
     * Shows a progress value (0 to 100) on the bar and as "N%" in the text.
     */
    private static final class ProgressUpdate implements Runnable {
        final LoginProgressActivity activity;
        final int progress;

        ProgressUpdate(LoginProgressActivity activity, int progress) {
            this.activity = activity;
            this.progress = progress;
        }

        @Override
        public void run() {
            // Runs on the main thread because it is always posted through the activity's handler.
            activity.progressBar.setProgress(progress);
            activity.progressText.setText(progress + "%");
        }
    }

}

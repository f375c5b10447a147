/*
 * Launch screen that first checks whether an app update is required or offered, then opens
 * MainActivity, either directly or after an intro video. onCreate records analytics and any web
 * deep link. onResume compares the built-in version with the configured must and newest versions,
 * then shows the mandatory dialog or the optional dialog, or posts a SignalEvent directly. The
 * event is received on the main thread while registered between onStart and onStop; it logs
 * notification-open analytics, then sends logged-in users straight on and gives others the video
 * with a five-second timeout. Skip, completion, error and timeout all end in startMainActivity,
 * which finishes this activity.
 */
package mobi.quarador.music.standard.util.reminder;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.evtelin.Property;

import quarador.android.a878.R;

import io.fabric.sdk.android.Fabric;

import mobi.quarador.music.config.ConfigManager;
import mobi.quarador.music.standard.MainActivity;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.event.SignalEvent;
import mobi.quarador.music.standard.util.CloseAppBroadcastReceiver;
import mobi.quarador.music.standard.util.MusicNotificationManager;
import mobi.quarador.music.standard.util.deeplink.DeepLinkBean;
import mobi.quarador.music.standard.util.deeplink.DeepLinkUtil;
import mobi.quarador.music.standard.video.EMVideoManager;
import mobi.quarador.music.standard.video.VideoPlayer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SplashActivity extends AppCompatActivity {
    public static String label;
    private String videoUri;
    /**
     * The user's mute choice, reapplied to the player manager in onResume.
     */
    private boolean muted;
    private VideoPlayer videoPlayer;
    private ImageView muteButton;
    private TextView skipButton;
    private View backgroundView;
    private AspectRatioFrameLayout videoLayout;
    /**
     * Created during construction on the main thread, so the timeout runs on the main looper.
     */
    private Handler handler = new Handler();
    /**
     * Set only in onVideoPrepared; it gates start and pause in onResume and onPause and whether
     * onMessageEvent arms the timeout.
     */
    private boolean videoReady;
    /**
     * Kept as one instance because removeCallbacks matches by identity; a fresh method reference
     * would not cancel an already-posted timeout.
     */
    private Runnable timeoutRunnable = this::onTimeout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SysApplication.getInstance();

        Fabric.with(this, new Crashlytics());

        setContentView(R.layout.activity_splash);

        // AppBegin is logged only while isPremium is false, and the flag is set right after, so
        // later onCreate calls skip the event while it stays true.
        if (!SysApplication.getInstance().isPremium) {
            SysApplication.getInstance().analyticsClient.logEvent("AppBegin");
            SysApplication.getInstance().isPremium = true;
        }

        SysApplication.getInstance().loadUserAccountTask();

        // handle deeplink from web browser
        Uri data = getIntent().getData();
        new StringBuilder("data = ").append(data).toString();

        if (data != null) {
            DeepLinkBean appStateHelper = DeepLinkUtil.parseLink(data.toString());
            // Stored on SysApplication for later screens; a notification deep link in
            // onMessageEvent overwrites the same field.
            SysApplication.getInstance().appStateHelper = appStateHelper;
        }

        // A sibling app that launches this one names the song to play (AggregateManager
        // .gotoOtherMusicApp); MainActivity reads it on start.
        SysApplication.assignedSongName = getIntent().getStringExtra("AssignedSongName");

        SysApplication.getInstance();
    }

    @Override
    public void onStart() {
        super.onStart();

        Intent intent = new Intent(getApplicationContext(), CloseAppBroadcastReceiver.class).setAction("mobi.quarador.music.standard.CLOSEAPP").putExtra("packageName", getPackageName()).addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        try {
            // A NullPointerException from cancel is printed and swallowed so start-up continues;
            // onPause and onStop repeat the same guard.
            MusicNotificationManager.getInstance().cancel();
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        }

        // Registration must precede onResume, which can post the SignalEvent synchronously; events
        // posted after onStop unregisters are not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            ReminderUtil reminderUtil = ReminderUtil.getInstance();
            SysApplication.getInstance();
            boolean checkVersion = SysApplication.getInstance().isVersionCheckEnabled();
            // Dots are stripped and the digits are compared as one number: "1.9332.0001" becomes
            // 193320001, and a config value of "1.9333.0000" becomes 193330000, which is greater.
            // A null or non-numeric config value throws here, and the outer catch posts the
            // SignalEvent without showing a dialog.
            long currentVersion = Long.parseLong("1.9332.0001".replace(".", ""));
            long mustVersion = Long.parseLong(ConfigManager.config.checkVersion.android.must.replace(".", ""));
            long optionalVersion = Long.parseLong(ConfigManager.config.checkVersion.android.newest.replace(".", ""));
            if (checkVersion) {
                // The mandatory check wins: if must and newest are both above the built-in number,
                // only the mandatory dialog appears. If the activity is destroyed or finishing at
                // that point, neither a dialog nor a SignalEvent follows.
                if (mustVersion > currentVersion) {
                    if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !isDestroyed()) && !isFinishing()) {
                        // schedule mandatory Notification
                        if (!SysApplication.getInstance().preferenceHelper.preferences.getBoolean("MANDATORY_NOTIFICATION", false)) {
                            // Same loop as ReminderUtil.optionalDialog but bounded by
                            // mustMaxPeriod. Ids are shared, so these alarms replace any optional
                            // ones with the same id.
                            for (int id = 0; id < ReminderUtil.FIBONACCI_LENGTH; id++) {
                                ReminderUtil.scheduleNotification(ReminderUtil.buildNotification(id, "MANDATORY_NOTIFICATION", this), id, this);
                                if (ReminderUtil.FIBONACCI_ARRAY[id].equals(ConfigManager.config.checkVersion.android.mustMaxPeriod)) {
                                    new StringBuilder("break - MANDATORY -- ConfigManager.config.getCheckVersion().getAndroid().getMustMaxPeriod() = ").append(ConfigManager.config.checkVersion.android.mustMaxPeriod).toString();
                                    break;
                                }
                            }
                            // Clearing the optional flag lets a later optional check schedule its
                            // series again.
                            reminderUtil.preferences.edit().putBoolean("MANDATORY_NOTIFICATION", true).putBoolean("OPTIONAL_NOTIFICATION", false).commit();
                        }

                        try {
                            // Not cancelable and with a single button, so leaving this dialog goes
                            // through MandatoryUpdateClickListener, which opens the store and
                            // finishes this activity; no SignalEvent is posted on this path.
                            new AlertDialog.Builder(this).setCancelable(false).setTitle(getString(R.string.reminder_mandatory_dialog_title)).setMessage(getString(R.string.reminder_mandatory_dialog_message)).setPositiveButton(getString(R.string.reminder_mandatory_dialog_btn_update), new MandatoryUpdateClickListener(reminderUtil, this)).show();
                        } catch (Exception ex) {
                            Log.e("ReminderUtil", "mandatoryDialog Exception e = " + ex);
                        }
                    }
                } else if (optionalVersion > currentVersion) {
                    reminderUtil.optionalDialog(this);
                } else {
                    ReminderUtil.postReminderEvent();
                }
            } else {
                ReminderUtil.postReminderEvent();
            }
            SysApplication.getInstance();
        } catch (Exception ex) {
            new StringBuilder("onResume Exception e = ").append(ex).toString();
            // Any failure above still posts the event, so the splash flow continues without a
            // dialog.
            ReminderUtil.postReminderEvent();
        }

        // Resumes only a prepared video; a player that is still preparing starts itself in
        // onVideoPrepared.
        if (videoPlayer != null && videoReady) {
            videoPlayer.start();

            // resume muted state
            EMVideoManager.getInstance().setMuted(muted);
        }
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);

        try {
            MusicNotificationManager.getInstance().cancel();
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        }

        super.onStop();
    }

    @Override
    public void onPause() {
        // Stops a pending timeout from opening MainActivity while paused; the next SignalEvent
        // posts it again if the video is still not ready.
        handler.removeCallbacks(timeoutRunnable);

        try {
            MusicNotificationManager.getInstance().cancel();
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        }

        if (videoPlayer != null && videoReady) {
            videoPlayer.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Undoes the forced fullscreen that getVideoView sets on the shared manager.
        EMVideoManager.getInstance().forceFullscreen = false;

        // Closes the optional dialog from ReminderUtil.optionalDialog and clears the static field,
        // which would otherwise keep referring to it after this activity is gone.
        if (ReminderUtil.dialog != null) {
            ReminderUtil.dialog.dismiss();
            ReminderUtil.dialog.cancel();
            ReminderUtil.dialog = null;
        }

        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SignalEvent event) {
        SysApplication.getInstance();

        Intent intent = getIntent();
        // Applies only to launches with the NOTIFICATION action. Each extra is removed after use
        // and the action is cleared, so a later SignalEvent from the next onResume does not log
        // the same notification open twice.
        if (intent != null && "NOTIFICATION".equals(intent.getAction())) {
            String messageId = intent.getStringExtra("MESSAGE_ID");
            String deepLink = intent.getStringExtra("DEEP_LINK_SCHEME");
            String context = intent.getStringExtra("CONTEXT");
            Property prop = new Property();
            if (messageId != null) {
                prop.addProperty("messageid", messageId);
                intent.removeExtra("MESSAGE_ID");
            }
            if (deepLink != null) {
                prop.addProperty("deeplink", deepLink);
                // A notification deep link replaces any deep link stored from the launch URI in
                // onCreate.
                DeepLinkBean appStateHelper = DeepLinkUtil.parseLink(deepLink);
                SysApplication.getInstance().appStateHelper = appStateHelper;
                intent.removeExtra("DEEP_LINK_SCHEME");
            }
            if (context != null) {
                prop.addProperty("context", context);
                intent.removeExtra("CONTEXT");
            }
            SysApplication.getInstance().analyticsClient.logEvent("Notification", prop);
            intent.setAction(null);
        }

        if (SysApplication.loggedIn) {
            startMainActivity();
        } else {
            if (!videoReady) {
                // Repeated events before preparation queue the same runnable again;
                // removeCallbacks later removes every queued copy.
                handler.postDelayed(timeoutRunnable, 5000);
            }
            if (videoPlayer == null) {
                // The player is built once; later events only re-arm the timeout.
                getVideoView();
            }
        }
    }

    private void startMainActivity() {
        final Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);

        SysApplication.getInstance();
        // Finishing removes the splash screen from the back stack, so Back from MainActivity does
        // not return here.
        finish();
    }

    private void getVideoView() {
        // Looks up a string resource named "intro_" plus shortPackageName, for example intro_abc
        // for "abc". A result of 0 means no such resource exists, so the video is skipped.
        int id = getResources().getIdentifier("intro_" + SysApplication.shortPackageName, "string", getPackageName());
        if (id == 0) {
            startMainActivity();
            return;
        }
        videoUri = getString(id);

        new StringBuilder("getVideoView(), videoUri = ").append(videoUri).toString();

        backgroundView = findViewById(R.id.vBg);
        muteButton = (ImageView) findViewById(R.id.ivMute);
        skipButton = (TextView) findViewById(R.id.tvSkip);
        videoLayout = (AspectRatioFrameLayout) findViewById(R.id.video_layout);

        muteButton.setOnClickListener(this::onMuteClicked);
        skipButton.setOnClickListener(this::onSkipClicked);

        EMVideoManager.getInstance().setContext(this.getApplicationContext());

        // force fullscreen
        EMVideoManager.getInstance().forceFullscreen = true;

        videoPlayer = EMVideoManager.getInstance().createVideoView();

        if (videoPlayer != null) {
            videoPlayer.setOnPreparedListener(this::onVideoPrepared);
            videoPlayer.setOnCompletionListener(this::onVideoCompleted);
            videoPlayer.setOnErrorListener(this::onVideoError);
            videoPlayer.setVideoURI(Uri.parse(videoUri));
        }

        // createVideoView may return null, in which case the video is skipped entirely.
        if (videoPlayer == null) {
            startMainActivity();
            return;
        }

        FrameLayout playerLayout = videoLayout;

        ViewGroup parent = (ViewGroup) videoPlayer.getParent();
        // A view can have only one parent, so a player still attached elsewhere is detached before
        // being added to this layout; one already in videoLayout is left in place.
        if (parent == null || parent != playerLayout) {
            if (parent != null) {
                parent.removeView(videoPlayer);
            }
            playerLayout.addView(videoPlayer);
        }

        EMVideoManager manager = EMVideoManager.getInstance();
        if (manager != null) {
            manager.setControlBarEnabled(true);
            manager.setControlBarVisible(false);
            manager.activity = this;
            manager.startTimer();
        }
    }

    private void onMuteClicked(View v) {
        // Toggles from the manager's current mute state, not from the field, then saves the result
        // so onResume can restore it.
        muted = !EMVideoManager.getInstance().muted;
        EMVideoManager.getInstance().setMuted(muted);
        if (muted) {
            muteButton.setBackgroundResource(R.drawable.ico_player_mute);
        } else {
            muteButton.setBackgroundResource(R.drawable.ico_player_unmute);
        }
    }

    private void onSkipClicked(View v) {
        EMVideoManager.getInstance().resetPlayer();
        startMainActivity();
    }

    private void onVideoPrepared() {
        // Preparation beat the five-second timeout, so the pending fallback is cancelled before
        // the video is shown.
        handler.removeCallbacks(timeoutRunnable);

        videoReady = true;

        backgroundView.setVisibility(View.VISIBLE);
        muteButton.setVisibility(View.VISIBLE);
        skipButton.setVisibility(View.VISIBLE);
        videoLayout.setVisibility(View.VISIBLE);

        // fade in animation
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(2000);
        alphaAnimation.setFillAfter(true);

        // Alpha is forced to 1 so the views' own alpha cannot hide the 0-to-1 fade; setFillAfter
        // keeps them fully visible once the two-second animation ends.
        backgroundView.setAlpha(1.0f);
        backgroundView.setAnimation(alphaAnimation);

        muteButton.setAlpha(1.0f);
        muteButton.setAnimation(alphaAnimation);

        skipButton.setAlpha(1.0f);
        skipButton.setAnimation(alphaAnimation);

        videoLayout.setAlpha(1.0f);
        videoLayout.setAnimation(alphaAnimation);

        alphaAnimation.start();

        // start video
        videoPlayer.start();
    }

    private void onVideoCompleted() {
        startMainActivity();
    }

    private boolean onVideoError(Exception e) {
        startMainActivity();
        return false;
    }

    private void onTimeout() {
        if (videoPlayer != null) {
            // Clears the callbacks so a late prepare, completion or error cannot start playback or
            // call startMainActivity a second time.
            videoPlayer.setOnPreparedListener(null);
            videoPlayer.setOnCompletionListener(null);
            videoPlayer.setOnErrorListener(null);
        }
        startMainActivity();
    }
}

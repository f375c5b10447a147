/*
 * Shows the settings screen: three preference fragments, the signed-in user's avatar and nickname,
 * and an edit icon that lets phone-login users replace their avatar. Tapping the avatar or the
 * edit icon opens login when signed out. For phone logins it checks storage permissions and opens
 * a crop screen, whose result reaches onActivityResult; a worker thread then hashes the file, asks
 * ApiCenter for an upload link, runs a FileUploadTask to that link and calls updateUserIcon. A
 * shared ProgressDialog and the isUploading flag tie these stages together, with progress stepping
 * from 1 to 34, up to 64, then 67, and 100 when an OptionFlags event reports the update. EventBus
 * events, received between onCreate and onDestroy, refresh the profile or reopen login.
 */
package mobi.quarador.music.standard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.evtelin.Property;

import quarador.android.a878.R;

import io.swagger.client.membership.model.Body1;
import io.swagger.client.membership.model.MemberMeUploadLink;

import java.io.File;
import java.util.List;

import mobi.quarador.music.aggregate.PermissionHelper;
import mobi.quarador.music.aggregate.PermissionRequest;
import mobi.quarador.music.aggregate.PlaylistCallback;
import mobi.quarador.music.api.ApiCallback;
import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.api.ApiCenter.EntryType;
import mobi.quarador.music.api.ApiErrorInfo;
import mobi.quarador.music.api.LoginType;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.event.ActiveFlagEvent;
import mobi.quarador.music.standard.event.LoadingEvent;
import mobi.quarador.music.standard.util.ColorTintUtil;
import mobi.quarador.music.standard.util.UiUtil;
import mobi.quarador.music.standard.util.account.AvatarCropActivity;
import mobi.quarador.music.standard.util.account.AvatarManager;
import mobi.quarador.music.standard.util.account.FileUploadTask;
import mobi.quarador.music.standard.util.account.OptionFlags;
import mobi.quarador.music.standard.util.account.UploadCallback;
import mobi.quarador.music.standard.util.extendobject.ToastUtil;
import mobi.quarador.music.standard.util.preferencesettings.AccountPreferenceFragment;
import mobi.quarador.music.standard.util.preferencesettings.AutoplayPreferenceFragment;
import mobi.quarador.music.standard.util.preferencesettings.NotifyPreferenceFragment;
import mobi.quarador.music.standard.util.frequency.FreqUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingsActivity extends BaseHeaderActivity implements PlaylistCallback{

    /**
     * Decoding options built in onCreate: disk cache only, sampled down by powers of two and
     * stored as RGB_565 to keep bitmaps small.
     */
    private DisplayImageOptions contentImageOptions;
    /**
     * Same decoding as the content options, but drawn through a CircleBitmapDisplayer and falling
     * back to default_avatar when loading fails.
     */
    private DisplayImageOptions avatarImageOptions;
    private ImageLoader imageLoader;
    private ImageView avatarView;
    private ImageView editIconView;
    private TextView userNameView;
    /**
     * Path of the cropped image returned by the crop screen under the "image-path" extra; the
     * upload thread reads it when it starts.
     */
    String avatarFilePath;
    /**
     * The upload currently or last started; the cancel button on the progress dialog cancels it.
     */
    FileUploadTask uploadTask;
    /**
     * Set on the upload thread once the dialog is posted, and cleared on every success, failure or
     * cancel path, so a second crop result that arrives while it is true is dropped.
     */
    boolean isUploading;
    /**
     * MD5 of the avatar file; it goes both to the upload-link request and to the FileUploadTask,
     * so both see the same value.
     */
    String contentMd5;
    /**
     * Progress dialog shared by every upload stage and by the OptionFlags handler; each dismissal
     * also sets it back to null.
     */
    ProgressDialog progressDialog;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before the fragment containers and avatar views below can be
        // found.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preference_activity);
        setHeaderTitle(R.string.menu_settings);

        LinearLayout settingsLayout = (LinearLayout)findViewById(R.id.llSettings);
        SysApplication.getInstance().setBackgroundBitmap(settingsLayout);

        // Each fragment replaces the content of its own container, so recreating the activity does
        // not stack duplicate fragments.
        getFragmentManager().beginTransaction().replace(R.id.llAccount, new AccountPreferenceFragment()).commit();
        getFragmentManager().beginTransaction().replace(R.id.llAutoPlay, new AutoplayPreferenceFragment()).commit();
        getFragmentManager().beginTransaction().replace(R.id.llNotify, new NotifyPreferenceFragment()).commit();

        imageLoader = ImageLoader.getInstance();
        if(contentImageOptions==null){
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.cacheInMemory(false);
            builder.cacheOnDisk(true);
            builder.resetViewBeforeLoading(true);
            builder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
            builder.considerExifParams(true);
            contentImageOptions = builder.bitmapConfig(Bitmap.Config.RGB_565).build();
        }

        if (avatarImageOptions == null) {
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.showImageOnFail(R.drawable.default_avatar);
            builder.displayer(new CircleBitmapDisplayer());
            builder.cacheInMemory(false);
            builder.cacheOnDisk(true);
            builder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
            builder.considerExifParams(true);
            avatarImageOptions = builder.bitmapConfig(Bitmap.Config.RGB_565).build();
        }

        avatarView = (ImageView) findViewById(R.id.ivAvatar);
        editIconView = (ImageView) findViewById(R.id.ivEditIcon);
        userNameView = (TextView) findViewById(R.id.tvUserName);

        // The profile is shown only when signed in and an icon URL exists; otherwise a fixed
        // drawable URI is shown with an empty name. refreshProfile repeats this same check on
        // every resume.
        if(TextUtils.isEmpty(SysApplication.getInstance().getMyIconUrl()) || !SysApplication.loggedIn){
            imageLoader.displayImage("drawable://2131230969", avatarView, avatarImageOptions);
            userNameView.setText("");
        }else {
            imageLoader.displayImage(SysApplication.getInstance().getMyIconUrl(), avatarView, avatarImageOptions);
            userNameView.setText(SysApplication.getInstance().getMyNickName());
        }

        // Only phone-login accounts get the tinted edit icon, which matches the only case in which
        // requestAvatarEdit opens the picker.
        if(SysApplication.loggedIn && ApiCenter.getInstance().getMembershipLogin().loginType.equals(LoginType.TYPE_PHONE)){
            ColorTintUtil.tintImageView(editIconView);
            editIconView.setVisibility(View.VISIBLE);
        }else {
            editIconView.setVisibility(View.GONE);
        }

        // Checking first stops EventBus from rejecting a second register call for the same
        // subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        if(SysApplication.getInstance().compactLayout){
            // shrink the container of the autoplay section to two thirds of its height
            View autoPlay = findViewById(R.id.llAutoPlay);
            View parentView = (View)autoPlay.getParent();
            ViewGroup.LayoutParams lp = parentView.getLayoutParams();
            // Integer arithmetic truncates toward zero; for example, a height of 301 becomes 602 /
            // 3 = 200.
            lp.height =lp.height*2/3;
            parentView.setLayoutParams(lp);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The profile is refreshed on every resume, so a login finished in LoginActivity shows up
        // when the user returns here.
        refreshProfile();
        // Resets the browse counter stored under key 1 in FreqUtil to zero each time this screen
        // comes to the front.
        FreqUtil.getInstance().browseTimes.put(1, 0);

        // Widens the tap target of the small avatar by 33 on each side; the listener is attached
        // again on each resume.
        UiUtil.expandTouchArea(avatarView, 33, 33, 33, 33, this);
        avatarView.setOnClickListener(this::onLeftHeaderClick);

        UiUtil.expandTouchArea(editIconView, 33, 33, 33, 33, this);
        editIconView.setOnClickListener(this::onHeartLogoClick);
    }

    /**
     * Both click handlers call the same edit flow, so tapping the avatar and tapping the edit icon
     * behave the same.
     */
    private void onLeftHeaderClick(View view){
        requestAvatarEdit();
    }

    private void onHeartLogoClick(View view){
        requestAvatarEdit();
    }

    private void requestAvatarEdit() {
        new StringBuilder("onClick - ApiCenter.getInstance().Membership_getLastLoginType().equals(LoginType.TYPE_PHONE) = ")
                .append(ApiCenter.getInstance().getMembershipLogin().loginType.equals(LoginType.TYPE_PHONE));
        // Signed-out users go to login. Signed-in users who did not log in by phone get no action
        // at all, because the avatar can only be edited for phone accounts.
        if (SysApplication.loggedIn) {
            if (ApiCenter.getInstance().getMembershipLogin().loginType.equals(LoginType.TYPE_PHONE)) {
                 checkWriteExternalStorage();
            }
        } else {
            navigateToLogin();
        }
    }

    /**
     * The extras tell LoginActivity where it came from: to finish when done, the menu-login entry
     * type as an ordinal, and "SettingsActivity" as the next page.
     */
    private void navigateToLogin() {
        Intent loginIntent = new Intent(SettingsActivity.this, LoginActivity.class);
        loginIntent.putExtra("nav_login", "nav_login");
        loginIntent.putExtra("action", "finish");
        loginIntent.putExtra("EXTRA_ENTRY_TYPE", EntryType.TYPE_MENU_LOGIN.ordinal());
        loginIntent.putExtra("nextPage", "SettingsActivity");
        startActivity(loginIntent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to PermissionHelper, which reports back through onItemsInserted and
        // onItemsChanged on this activity.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * A granted result does nothing here; the user has to tap the avatar again to reach the
     * picker.
     */
    @Override
    public final void onItemsInserted(int requestCode, List<String> allowed_list) {
    }

    @Override
    public final void onItemsChanged(int requestCode, List<String> denied_list) {
        // Only a denial for request code 100 is sent to analytics as a false "state"; denials for
        // other codes are ignored.
        if (requestCode == 100) {
            SysApplication.getInstance().analyticsClient.trackEvent("SettingPermissionGrant", new Property().addProperty("state", Boolean.FALSE));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one passed to startActivityForResult by checkWriteExternalStorage,
        // so only crop results are handled here.
        switch (requestCode) {
            case 1: {
                if (resultCode == Activity.RESULT_OK) {
                    avatarFilePath = data.getStringExtra("image-path");
                    // The upload runs on a new thread because computing the MD5 reads the whole
                    // file; any UI work is posted back with runOnUiThread or a main-looper
                    // Handler.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final File file = new File(avatarFilePath);
                            // Drops this result if an upload is already in flight, so at most one
                            // FileUploadTask runs at a time.
                            if (isUploading) {
                                new StringBuilder("upload - isUloading = ").append(isUploading);
                                return;
                            }

                            if (uploadTask != null && uploadTask.isCancelled()) {
                                uploadTask.cancel(true);
                            }

                            try {
                                // The dialog is built on the UI thread while this thread goes on,
                                // so the later progress calls depend on progressDialog having been
                                // assigned by then.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ProgressDialog dialog = new ProgressDialog(SettingsActivity.this);
                                        dialog.setTitle(getResources().getString(R.string.uploading));
                                        dialog.setMessage(getResources().getString(R.string.AvatarUploadingText));
                                        dialog.setIndeterminate(false);

                                        // A null number format hides the "x/y" counter, so the
                                        // dialog shows only the bar and the percentage.
                                        dialog.setProgressNumberFormat(null);
                                        dialog.setCancelable(true);
                                        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                        // Cancelling clears isUploading and cancels the task. It
                                        // does nothing before the upload task has been created,
                                        // while the upload link is still being fetched.
                                        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.AvatarUploadingCancel),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        if (uploadTask != null) {
                                                            isUploading = false;
                                                            uploadTask.cancel(true);
                                                        }
                                                    }
                                                });
                                        progressDialog = dialog;
                                        progressDialog.show();
                                        progressDialog.setProgress(1);//1-34
                                    }
                                });

                                // Marked as uploading before the hash and network work start, so
                                // the guard above rejects any crop result that arrives meanwhile.
                                isUploading = true;
                                contentMd5 = AvatarManager.computeMd5(file);
                                new StringBuilder("contentMd5 = ").append(contentMd5);

                                // Asks the membership API for an avatar upload link for this MD5.
                                // The link is then used both as the upload target and as the new
                                // icon address.
                                ApiCenter.getInstance().getAvatarUploadLink(AvatarManager.getInstance().getBearerToken(),
                                        contentMd5,
                                        new Body1().resourceType(Body1.ResourceTypeEnum.AVATAR),
                                        new ApiCallback() {
                                            @Override
                                            public void onSuccess(Object o) {
                                                new StringBuilder("getAvatarUploadLink - onSuccess o = ").append(o);
                                                try {
                                                    // Having the link completes the first third of the
                                                    // bar; the file transfer will fill the next stretch.
                                                    progressDialog.setProgress(34);//1-34 ->34-67
                                                    final String uploadLink = ((MemberMeUploadLink) o).getUploadLink();
                                                    String bearerToken = AvatarManager.getInstance().getBearerToken();
                                                    new StringBuilder("uploadAvatarToS3 - file = ").append(String.valueOf(file));
                                                    // Uploads only when a link came back and the cropped
                                                    // file still exists; otherwise the flag is cleared
                                                    // and the dialog closed without an error message.
                                                    if (!TextUtils.isEmpty(uploadLink) && file.exists()) {
                                                        uploadTask = new FileUploadTask(bearerToken,
                                                                contentMd5,
                                                                file,
                                                                uploadLink,
                                                                new UploadCallback() {
                                                                    @Override
                                                                    public void onProgress(Integer progress) {
                                                                        // upload progress mapped onto 34-64
                                                                        progressDialog.setProgress((int)(progress * 0.3 + 34.0));
                                                                    }

                                                                    @Override
                                                                    public void onSuccess() {
                                                                        new StringBuilder("onComplete responseCode = ").append(AvatarManager.getInstance().responseCode);
                                                                        // Success is decided by the response code that
                                                                        // AvatarManager stores, not by this callback itself.
                                                                        // A 200 moves the bar to 67 and tells the server to
                                                                        // use the uploaded link as the user icon; any other
                                                                        // code closes the dialog and shows a server-failure
                                                                        // toast.
                                                                        if (AvatarManager.getInstance().responseCode == 200) {
                                                                            progressDialog.setProgress(67);
                                                                            ApiCenter.getInstance().updateUserIcon(uploadLink, null);
                                                                        } else {
                                                                            if (progressDialog != null) {
                                                                                runOnUiThread(new Runnable() {
                                                                                    @Override
                                                                                    public void run() {
                                                                                        progressDialog.dismiss();
                                                                                        progressDialog = null;
                                                                                    }
                                                                                });
                                                                            }
                                                                            ToastUtil.makeToast(SettingsActivity.this, R.string.err_login_server_fail, Toast.LENGTH_SHORT).show();
                                                                        }
                                                                        // Cleared on both branches, so a failed response
                                                                        // code still allows a new upload.
                                                                        isUploading = false;
                                                                    }

                                                                    @Override
                                                                    public void onError(final String errorMessage) {
                                                                        isUploading = false;
                                                                        isUploading = false;
                                                                        progressDialog.dismiss();
                                                                        // The alert is posted to the main looper because
                                                                        // this callback may not run on the UI thread.
                                                                        final Handler handler = new Handler(Looper.getMainLooper());
                                                                        handler.post(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                String message = getString(R.string.upload_failed) + (errorMessage == null ? "" : (" " + errorMessage));
                                                                                AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
                                                                                builder.setTitle(getResources().getText(R.string.upload_failed_title));
                                                                                builder.setMessage(message);
                                                                                builder.setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                                                    @Override
                                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                                    }
                                                                                });
                                                                                // Skips the alert when the activity is finishing,
                                                                                // because a dialog cannot be shown on a window that
                                                                                // is going away.
                                                                                if (!isFinishing()) {
                                                                                    builder.create().show();
                                                                                }
                                                                            }
                                                                        });
                                                                    }
                                                                });

                                                        // Starts the upload; its progress and result arrive
                                                        // through the UploadCallback above.
                                                        uploadTask.execute();
                                                    } else {
                                                        isUploading = false;
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if (progressDialog != null) {
                                                                    progressDialog.dismiss();
                                                                    progressDialog = null;
                                                                }
                                                            }
                                                        });
                                                    }
                                                } catch (Exception e) {
                                                    new StringBuilder("getAvatarUploadLink - onSuccess JSONException e = ").append(e);
                                                    return;
                                                }
                                            }

                                            // A link-request failure is treated like an upload
                                            // failure: the flag is cleared, the dialog closed and
                                            // an alert shown with the server message after "Fail,
                                            // ".
                                            @Override
                                            public void onError(Object o) {
                                                new StringBuilder("getAvatarUploadLink - onFail o = ").append(String.valueOf(o));
                                                isUploading = false;
                                                // Casting to ApiErrorInfo assumes the API always
                                                // reports errors with that type; any other object
                                                // would throw here.
                                                final String errorMessage = "Fail, " + ((ApiErrorInfo)o).message;
                                                isUploading = false;
                                                progressDialog.dismiss();
                                                final Handler handler = new Handler(Looper.getMainLooper());
                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        String message = getString(R.string.upload_failed) + (errorMessage == null ? "" : (" " + errorMessage));
                                                        AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
                                                        builder.setTitle(getResources().getText(R.string.upload_failed_title));
                                                        builder.setMessage(message);
                                                        builder.setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                            }
                                                        });
                                                        if (!isFinishing()) {
                                                            builder.create().show();
                                                        }
                                                    }
                                                });
                                            }
                                        });
                            } catch (Exception e) {
                                // Only exceptions thrown on this worker thread land here, mainly
                                // from hashing the file; the flag is cleared so another upload can
                                // start.
                                isUploading = false;
                                new StringBuilder("upload - Exception e = ").append(e);
                            }
                        }
                    }).start();
                }
            }
            break;
        }
    }

    /**
     * Request code 200 ties the permission request made below to the result that PermissionHelper
     * passes back.
     */
    @PermissionRequest(requestCode = 200)
    private void checkWriteExternalStorage() {
        String[] permissions = {
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE",
        };

        // Without both storage permissions the request is made and the method returns, so the
        // picker is not opened in that same call.
        if (!PermissionHelper.hasPermissions(this, permissions)) {
            PermissionHelper.requestPermissions(this, 200, permissions);
            return;
        }

        // Opens the crop screen in gallery mode; its result comes back to onActivityResult under
        // request code 1.
        Intent intent = new Intent(this, AvatarCropActivity.class);
        intent.putExtra("ACTION", "action-gallery");
        startActivityForResult(intent, 1);
    }

    /**
     * Brings avatar, nickname and edit icon in line with the current login state. It is called on
     * resume and by the EventBus handlers below.
     */
    private void refreshProfile() {
        new StringBuilder("TextUtils.isEmpty(SysApplication.getInstance().getMyIcon()) = ").append(TextUtils.isEmpty(SysApplication.getInstance().getMyIconUrl()));
        new StringBuilder("SysApplication.isLogin = ").append(SysApplication.loggedIn);
        if(TextUtils.isEmpty(SysApplication.getInstance().getMyIconUrl()) || !SysApplication.loggedIn){
            imageLoader.displayImage("drawable://2131230969", avatarView, avatarImageOptions);
            userNameView.setText("");
        }else {
            imageLoader.displayImage(SysApplication.getInstance().getMyIconUrl(), avatarView, avatarImageOptions);
            userNameView.setText(SysApplication.getInstance().getMyNickName());
            new StringBuilder("SysApplication.getInstance().getMyIcon() = ").append(SysApplication.getInstance().getMyIconUrl());
        }

        if(SysApplication.loggedIn && ApiCenter.getInstance().getMembershipLogin().loginType.equals(LoginType.TYPE_PHONE)){
            ColorTintUtil.tintImageView(editIconView);
            editIconView.setVisibility(View.VISIBLE);
        }else {
            editIconView.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ActiveFlagEvent flag) {
        // A false active flag triggers a profile refresh; a true flag is ignored.
        if(!flag.active){
            refreshProfile();
        }
    }

    /**
     * Receives the update signal that closes the upload flow: it refreshes the profile, fills the
     * bar to 100 and dismisses the dialog two seconds later.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(OptionFlags flag) {
        if(flag.updated){
            refreshProfile();
            // Assumes an upload dialog is still open whenever an updated flag arrives.
            progressDialog.setProgress(100);
            // The two-second delay leaves the full bar visible before the dialog closes; the null
            // check skips dismissal if another path already closed it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                        });
                    }
                }
            }, 2000);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoadingEvent event) {
        new StringBuilder("EventBus - LoginEvent: ").append(event.loading).append(", SysApplication.isLogin: ")
                .append(SysApplication.loggedIn);
        // Posting defers the navigation until the current main-thread event has finished
        // dispatching.
        Handler handler = new Handler();
        handler.post(() -> handleLoginEvent(event));
    }

    private void handleLoginEvent(LoadingEvent event) {
        // A loading value of false is taken as the signal to open the login screen again.
        if (!event.loading) {
            navigateToLogin();
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering on destroy stops events from reaching a destroyed activity and its views.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}

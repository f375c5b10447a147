/*
 * Runs a two-stage account setup screen after phone sign-in. First the user types a nickname,
 * which is filtered live against forbidden characters, and Continue sends it through
 * MembershipLoginManager.updateMemberMe while a progress dialog waits. A successful OptionFlags
 * event from the EventBus switches the screen to the avatar stage. There a cropped image from
 * AvatarCropActivity is previewed, its MD5 and the bearer token fetch an upload link, and a
 * FileUploadTask sends the file there. The flags isAppLogin, isUploading and avatarSaved carry
 * this progress between callbacks and decide what onDestroy reports and whether it signs out of
 * AccountKit.
 */
package mobi.quarador.music.standard.util.account;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.accountkit.AccountKit;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import quarador.android.a878.R;

import io.swagger.client.membership.model.Body1;
import io.swagger.client.membership.model.MemberMeUploadLink;
import io.swagger.client.membership.model.UpdateMemberMe;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mobi.quarador.music.aggregate.PermissionHelper;
import mobi.quarador.music.aggregate.PermissionRequest;
import mobi.quarador.music.aggregate.PlaylistCallback;
import mobi.quarador.music.api.ApiCallback;
import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.api.ApiErrorInfo;
import mobi.quarador.music.api.MembershipLoginManager;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.event.ActiveFlagEvent;
import mobi.quarador.music.standard.event.LoadingEvent;
import mobi.quarador.music.standard.event.ResetEvent;
import mobi.quarador.music.standard.util.UiUtil;
import mobi.quarador.music.standard.util.extendobject.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EnterUserNameActivtiy extends Activity implements PlaylistCallback {
    private Button cancelButton;
    private TextView descriptionView;
    private ImageView avatarView;
    EditText nameInput;
    Button continueButton;
    String avatarPath;
    ProgressDialog progressDialog;
    FileUploadTask uploadTask;
    String contentMd5;
    /**
     * A character class that matches one forbidden character at a time; afterTextChanged removes
     * each match as it appears.
     */
    String invalidCharPattern = "[`~!@#$%^&*()+={}\\[\\]\\\\|:;\"/?><,]";// invalid
    // characters
    // regular
    // expression
    private boolean isAppLogin = false;
    /**
     * Blocks a second call to upload. It is cleared on every failure path, and also as soon as the
     * upload task has been started.
     */
    boolean isUploading = false;
    /**
     * Set when the skip button or a 200 upload response has already called fetchUserData, so that
     * onDestroy does not call it again.
     */
    boolean avatarSaved = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activty_enter_user_name);

        // Registered before Continue can send the nickname update, so the OptionFlags event that
        // follows reaches onMessageEvent.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // build the avatar display options once
        AvatarManager avatarManager = AvatarManager.getInstance();
        // Both option sets live on the singleton, so the first instance of this screen in the
        // process builds them and later instances reuse them.
        if (avatarManager.avatarOptions == null) {
            DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
            optionsBuilder.cacheInMemory(false);
            optionsBuilder.cacheOnDisk(true);
            optionsBuilder.resetViewBeforeLoading(true);
            // IN_SAMPLE_INT downscales by a whole-number sample factor while decoding. RGB_565
            // stores 2 bytes per pixel, where ARGB_8888 uses 4.
            optionsBuilder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
            optionsBuilder.considerExifParams(true);
            avatarManager.avatarOptions = optionsBuilder.bitmapConfig(Bitmap.Config.RGB_565).build();
        }
        if (avatarManager.defaultAvatarOptions == null) {
            DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
            // Unlike avatarOptions, this set draws the image as a circle and falls back to
            // default_avatar when loading fails; it is the set used for the picked-image preview.
            optionsBuilder.showImageOnFail(R.drawable.default_avatar);
            optionsBuilder.displayer(new CircleBitmapDisplayer());
            optionsBuilder.cacheInMemory(false);
            optionsBuilder.cacheOnDisk(true);
            optionsBuilder.resetViewBeforeLoading(true);
            optionsBuilder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
            optionsBuilder.considerExifParams(true);
            avatarManager.defaultAvatarOptions = optionsBuilder.bitmapConfig(Bitmap.Config.RGB_565).build();
        }
        descriptionView = (TextView) findViewById(R.id.tvPhoneLoginDescription);
        nameInput = (EditText) findViewById(R.id.etEnterName);
        continueButton = (Button) findViewById(R.id.btnContinue);
        // Stays disabled until afterTextChanged sees non-empty text.
        continueButton.setEnabled(false);
        continueButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View paramView) {
                String loadingContent = getResources().getString(R.string.loading_content);
                // The dialog cannot be cancelled. It is closed below when nothing is sent, or
                // later by onMessageEvent when the update result arrives.
                progressDialog = ProgressDialog.show(EnterUserNameActivtiy.this, "", loadingContent,
                        false);
                boolean NETWORK_TYPE = SysApplication.getInstance().isNetworkConnected();
                if (NETWORK_TYPE) {
                    View currentFocus = getCurrentFocus();
                    if (currentFocus != null) {
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        if (inputMethodManager != null) {
                            inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                        }
                    }
                    new StringBuilder("etEnterName.getText() = ").append(nameInput.getText());
                    ApiCenter center = ApiCenter.getInstance();
                    // The input is trimmed, so an all-space entry, which still enables the button,
                    // sends nothing and only closes the dialog.
                    String nickName = nameInput.getText().toString().trim();
                    MembershipLoginManager membershipLogin = center.getMembershipLogin();
                    if (!TextUtils.isEmpty(nickName)) {
                        UpdateMemberMe updateMemberMe = new UpdateMemberMe();
                        updateMemberMe.setNickName(nickName);
                        // No callback is passed, so the outcome comes back only as an OptionFlags
                        // event.
                        membershipLogin.updateMemberMe(updateMemberMe, null);
                    } else {
                        dismissProgressDialog();
                    }
                } else {
                    // Without a network, the dialog is closed again and a long toast explains why.
                    dismissProgressDialog();
                    ToastUtil
                            .makeToast(
                                    SysApplication.getInstance().getApplicationContext(),
                                    getResources().getString(
                                            R.string.Live_Streaming_No_Internet), Toast.LENGTH_LONG)
                            .show();
                }
            }
        });
        nameInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                Pattern p = Pattern.compile(invalidCharPattern);
                Matcher m = p.matcher(s);
                // Deleting from the Editable fires this watcher again, so each pass removes the
                // first remaining bad character; for example, "a#b!" becomes "ab!" and then "ab".
                // Returning here leaves the button update to the nested pass, which sees the final
                // text.
                if (m.find()) {
                    s.delete(m.start(), m.end());
                    return;
                }
                // The button's enabled state and colours follow whether any text remains.
                if (TextUtils.isEmpty(s)) {
                    continueButton.setEnabled(false);
                    continueButton.setTextColor(getResources().getColor(
                            R.color.phone_login_text_color_before));
                    continueButton.setBackgroundColor(getResources().getColor(
                            R.color.phone_login_button_color_before));
                } else {
                    continueButton.setEnabled(true);
                    continueButton.setTextColor(getResources().getColor(
                            R.color.phone_login_text_color_after));
                    continueButton.setBackgroundColor(getResources().getColor(
                            R.color.phone_login_button_color_after));
                }
            }
        });
        cancelButton = (Button) findViewById(R.id.btnCancel);
        avatarView = (ImageView) findViewById(R.id.ivPhoneLoginAvatar);
        avatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the avatar opens the picker, behind the storage permission check.
                checkWriteExternalStorage();
            }
        });
    }

    /**
     * Checks for null because the dialog only exists once Continue has been tapped or an upload
     * has begun.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        // A user who never reached a successful login is signed out of AccountKit, so the phone
        // session does not outlast the abandoned setup.
        if (!isAppLogin) {
            AccountKit.logOut();
        }
        // LoadingEvent, the application's logged-in flag and ActiveFlagEvent all report the
        // outcome of setup; ActiveFlagEvent carries the inverse of isAppLogin.
        EventBus.getDefault().post(new LoadingEvent(isAppLogin));
        SysApplication.getInstance().setLoggedIn(isAppLogin);
        ActiveFlagEvent activeFlagEvent = new ActiveFlagEvent();
        activeFlagEvent.active = !isAppLogin;
        EventBus.getDefault().post(activeFlagEvent);
        // Both avatar-save paths already call fetchUserData and set avatarSaved, so this call only
        // covers leaving after login without saving an avatar.
        if (isAppLogin && !avatarSaved) {
            SysApplication.getInstance().fetchUserData();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * Runs on the main thread for every OptionFlags post. A failed login only closes the progress
     * dialog and leaves the nickname stage in place.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(OptionFlags flagEvent) {
        dismissProgressDialog();
        if (flagEvent.isLoginSuccess) {
            avatarView.setVisibility(View.VISIBLE);
            // Enlarges the avatar's tap area by 33 on each side.
            UiUtil.expandTouchArea(avatarView, 33, 33, 33, 33, this);
            nameInput.setVisibility(View.GONE);
            String source = getString(R.string.AccountCreateAvatarUpload);
            String name = SysApplication.getInstance().getMyNickName();
            int length = name.length();
            new StringBuilder("name = ").append(SysApplication.getInstance().getMyNickName());
            // Replaces the %@ placeholder with the nickname. The bold span runs from index 2 to
            // the name length plus 3, computed from the name length alone; a three-letter name
            // gives indices 2 to 6.
            String text = source.replace("%@", name);
            SpannableString spannableString = new SpannableString(text);
            StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
            spannableString.setSpan(styleSpan, 2, length + 3, 0);
            descriptionView.setText(spannableString);
            // This is the only place isAppLogin becomes true, which changes what onDestroy does.
            isAppLogin = flagEvent.isLoginSuccess;
            continueButton.setText(getResources().getString(R.string.phonelogin_upload));
            // In the second stage the main button opens the picker instead of sending a nickname.
            continueButton.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View v) {
                    checkWriteExternalStorage();
                }
            });
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(new OnClickListener() {
                // Skipping the avatar still refreshes user data and sets avatarSaved, so onDestroy
                // will not fetch again.
                public final void onClick(View v) {
                    SysApplication.getInstance().fetchUserData();
                    avatarSaved = true;
                    EventBus.getDefault().post(new ResetEvent());
                    EnterUserNameActivtiy.this.finish();
                }
            });
        }
    }

    /**
     * Because super is not called, the back key does not close this screen; it closes only through
     * finish.
     */
    @Override
    public void onBackPressed() {
        new StringBuilder("mIsAppLogin = ").append(isAppLogin);
    }

    @Override
    protected void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent) {
        super.onActivityResult(paramInt1, paramInt2, paramIntent);
        // Request code 1 is the one checkWriteExternalStorage uses. Any other result, or a
        // cancelled crop, leaves the screen unchanged.
        if (paramInt1 == 1 && paramInt2 == Activity.RESULT_OK) {
            // The path of the cropped image, returned by AvatarCropActivity under the "image-path"
            // extra.
            avatarPath = paramIntent.getStringExtra("image-path");
            AvatarManager avatarManager = AvatarManager.getInstance();
            ImageView imageView = avatarView;
            if (avatarPath != null) {
                Bitmap bitmap = BitmapFactory.decodeFile(avatarPath);
                Context context = getApplicationContext();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                String imageUri = String.valueOf(Uri.parse(MediaStore.Images.Media.insertImage(
                        context.getContentResolver(), bitmap, "Title", null)));
                // The decoded bitmap is inserted into the MediaStore, and the returned URI string
                // is displayed with the circular defaultAvatarOptions.
                avatarManager.imageLoader.displayImage(imageUri, imageView,
                        avatarManager.defaultAvatarOptions);
                // Removes the tap handler, so the image itself no longer offers a new pick.
                imageView.setOnClickListener(null);
            }
            continueButton.setText(getResources().getString(R.string.Continue));
            // From here Continue uploads the picked file, and the skip button is hidden.
            continueButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View paramView) {
                    upload(new File(avatarPath));
                }
            });
            cancelButton.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onItemsChanged(int index, List<String> items) {

    }

    @Override
    public final void onItemsInserted(int index, List<String> items) {
        new StringBuilder("onPermissionsGranted:").append(index).append(":")
                .append(items.size());
    }

    /**
     * =====================================================================================
     * ===================== Permission-START
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are forwarded to PermissionHelper with this activity as the callback.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Request code 200 matches the one passed to PermissionHelper.requestPermissions below.
     */
    @PermissionRequest(value = 200)
    final void checkWriteExternalStorage() {
        // request for runtime permission
        String[] permissions = new String[] {
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
        };
        // Both storage permissions must be held. The crop screen then opens in gallery mode with
        // request code 1, which onActivityResult checks.
        if (PermissionHelper.hasPermissions(this, permissions)) {
            Intent intent = new Intent(this, AvatarCropActivity.class);
            intent.putExtra("ACTION", "action-gallery");
            startActivityForResult(intent, 1);
        } else {
            PermissionHelper.requestPermissions(this, 200, permissions);
        }
    }

    /**
     * ===================== Permission-END
     * =====================================================================================
     */

    private void upload(final File file) {
        // A second tap while the upload link is being requested is ignored.
        if (isUploading) {
            new StringBuilder("upload - isUloading = ").append(isUploading);
            return;
        }
        // An earlier task that is still running is cancelled with interruption before a new
        // request starts.
        if (uploadTask != null && !uploadTask.isCancelled()) {
            uploadTask.cancel(true);
        }
        try {
            // The progress dialog is created and shown on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog = createUploadProgressDialog();
                    progressDialog.show();
                }
            });
            isUploading = true;
            // The MD5 is computed on the calling thread before the link request. An IOException or
            // a missing algorithm lands in the catch below, which clears isUploading.
            contentMd5 = AvatarManager.computeMd5(file);
            new StringBuilder("contentMd5 = ").append(contentMd5);
            ApiCenter center = ApiCenter.getInstance();
            // The link request carries the bearer token, the Base64 MD5 and resource type AVATAR.
            // Its callback either starts the file upload or shows the failure alert.
            center.getAvatarUploadLink(AvatarManager.getInstance().getBearerToken(), contentMd5,
                    new Body1().resourceType(Body1.ResourceTypeEnum.AVATAR), new ApiCallback() {

                        @Override
                        public void onSuccess(Object o) {
                            new StringBuilder("getAvatarUploadLink - onSuccess o = ")
                                    .append(o);
                            try {
                                // The result is cast to MemberMeUploadLink. A failed cast, or any
                                // exception while starting the upload, is caught and only logged.
                                String uploadLink = ((MemberMeUploadLink) o)
                                        .getUploadLink();
                                uploadAvatarToS3(AvatarManager.getInstance().getBearerToken(),
                                        contentMd5, file, uploadLink);
                            } catch (Exception e) {
                                new StringBuilder(
                                        "getAvatarUploadLink - onSuccess JSONException e = ")
                                        .append(e);
                            }
                            // This clears the flag once the task has started, not when it ends. A
                            // later upload call then relies on the cancel step above to stop the
                            // running task.
                            isUploading = false;
                        }

                        @Override
                        public void onError(Object o) {
                            new StringBuilder("getAvatarUploadLink - onFail o = ").append(o);
                            isUploading = false;
                            // The error object is cast to ApiErrorInfo, and its message is
                            // appended to the failure text.
                            ApiErrorInfo errorInfo = (ApiErrorInfo) o;
                            uploadBitmapOnFail(progressDialog, "Fail, " + errorInfo.message);
                        }
                    });
        } catch (Exception e) {
            isUploading = false;
            new StringBuilder("upload - Exception e = ").append(e);
        }
    }

    private void uploadAvatarToS3(String bearerToken, String md5, File file, final String uploadLink) {
        new StringBuilder("uploadAvatarToS3 - file = ").append(String.valueOf(file));
        // Nothing starts when the link is empty or the file no longer exists.
        if (!TextUtils.isEmpty(uploadLink) && file.exists()) {
            uploadTask = new FileUploadTask(bearerToken, md5, file, uploadLink,
                    new UploadCallback() {
                        @Override
                        public final void onProgress(Integer progress) {
                            new StringBuilder("onProgressUpdate - progress = ").append(progress);
                            // Progress values drive the horizontal bar of the upload dialog.
                            progressDialog.setProgress(progress);
                        }

                        @Override
                        public final void onSuccess() {
                            new StringBuilder("onComplete responseCode = ")
                                    .append(AvatarManager.getInstance().responseCode);
                            // Success counts only when the shared responseCode is 200. The user
                            // icon is then set from the upload link, user data is refreshed,
                            // avatarSaved is set so onDestroy skips its own refresh, and a
                            // ResetEvent is posted.
                            if (AvatarManager.getInstance().responseCode == 200) {
                                ApiCenter.getInstance().updateUserIcon(uploadLink,
                                        EnterUserNameActivtiy.this);
                                isUploading = false;
                                SysApplication.getInstance().fetchUserData();
                                avatarSaved = true;
                                EventBus.getDefault().post(new ResetEvent());
                            }
                        }

                        @Override
                        public final void onError(String errorMessage) {
                            isUploading = false;
                            uploadBitmapOnFail(progressDialog,
                                    "Fail, ".concat(String.valueOf(errorMessage)));
                        }
                    });
            // Starts the task; progress and the outcome arrive through the callbacks above.
            uploadTask.execute();
        }
    }

    /**
     * Clears isUploading and closes the given dialog. The alert is then posted to the main looper,
     * so it is built on the main thread whichever thread reports the failure.
     */
    private void uploadBitmapOnFail(ProgressDialog dialog, final String message) {
        isUploading = false;
        dialog.dismiss();
        // show the failure dialog on the main thread
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The text is the upload_failed string, a space, then the message; for example,
                // "Fail, timeout" is appended as " Fail, timeout", and a null message adds
                // nothing.
                String text = new StringBuilder().append(getString(R.string.upload_failed))
                        .append(message == null ? "" : " " + message).toString();
                AlertDialog.Builder builder = new AlertDialog.Builder(EnterUserNameActivtiy.this);
                builder.setTitle(getResources().getText(R.string.upload_failed_title));
                builder.setMessage(text);
                builder.setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                });
                // No alert is shown once the activity is finishing.
                if (!isFinishing()) {
                    builder.create().show();
                }
            }
        });
    }

    /**
     * Builds a determinate horizontal dialog for upload progress; a null progress number format
     * hides the current/max count.
     */
    private ProgressDialog createUploadProgressDialog() {
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setTitle(getResources().getString(R.string.uploading));
        dialog.setMessage(getResources().getString(R.string.AvatarUploadingText));
        dialog.setIndeterminate(false);
        dialog.setProgressNumberFormat(null);
        // The dialog can be cancelled. Back dismisses only the dialog, while the negative button
        // also cancels uploadTask with interruption.
        dialog.setCancelable(true);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.AvatarUploadingCancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (uploadTask != null) {
                            uploadTask.cancel(true);
                        }
                        dialogInterface.dismiss();
                    }
                });
        return dialog;
    }

}

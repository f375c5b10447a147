/*
 * Drives the fan-feed capture screen, inside a host that supplies its views and the CameraView. On
 * each visible resume, checkPermissions chooses camera, gallery or settings mode from the storage,
 * camera and audio grants. showCameraMode starts the camera through the handler and binds the
 * listeners in setup. In camera mode a tap goes through CaptureClickListener to PhotoSaveTask. A
 * held press lets RecordRunnable start recording, and a thread feeds progress messages to the
 * handler until release. Picked or recorded media ends in FanFeedUploadActivity; a picked video is
 * trimmed first.
 */
package mobi.quarador.music.standard;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurgle.camerakit.CameraView;

import quarador.android.a878.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import mobi.quarador.music.aggregate.PermissionHelper;
import mobi.quarador.music.aggregate.PlaylistCallback;
import mobi.quarador.music.config.ConfigManager;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.MainPageContentUtil;
import mobi.quarador.music.standard.util.TouchDelegateGroup;
import mobi.quarador.music.standard.util.UiUtil;
import mobi.quarador.music.standard.util.UserPrefs;
import mobi.quarador.music.standard.util.extendobject.CircleBitmapDrawable;
import mobi.quarador.music.standard.util.extendobject.CustomProgress;
import mobi.quarador.music.standard.util.extendobject.ToastUtil;
import mobi.quarador.music.standard.util.sticker.StickerManager;

import android.view.animation.AnimationUtils;
import mobi.quarador.music.standard.util.DialogUtil;
import mobi.quarador.music.standard.util.TwoButtonListener;
import android.media.MediaMetadataRetriever;
import com.flurgle.camerakit.CameraListener;
import mobi.quarador.music.standard.util.TextStyler;
/**
 * Fragment behind the camera page. It shows one of three modes (camera, gallery or settings),
 * depending on which permissions are held. A tap takes a photo and a press held for 300 ms records
 * video. The views are not inflated here: setCameraLayout and setCameraView must run before
 * checkPermissions or any show method.
 */
@SuppressWarnings("ResultOfMethodCallIgnored")
public final class FanFeedCameraFragment extends Fragment
    implements PlaylistCallback
{
  /**
   * Log tag used by the MediaStore queries and the bitmap loader.
   */
  private final String tag = "FanFeedCameraFragment";

  @SuppressLint("StaticFieldLeak")
  static com.flurgle.camerakit.CameraView cameraView = null;
  /**
   * True from the moment showCameraMode sends message 201 until onPause sends 202;
   * VideoResultListener also checks it before handing a video to upload.
   */
  boolean cameraStarted;
  private int flashMode;
  private boolean frontFacing;
  /**
   * Set when a photo capture starts and cleared by PhotoSaveTask; while set, both a second capture
   * and the delayed recording start are blocked.
   */
  boolean capturing;
  /**
   * True while a held-press recording runs; cleared on release, on cancel, in showCameraMode and
   * after an unusable video result.
   */
  static boolean recording;
  static CustomProgress progressBar;
  // one progress step every 10 ms while recording
  /** Progress steps for one recording (one per 10 ms): the configured record length plus one second. */
  static int maxProgress() {
    // With videoRecordSec of 10 this gives (10 + 1) * 100 = 1100 steps, about 11 s. A missing
    // config or a value of zero or less falls back to 15, giving 1600.
    int seconds = ConfigManager.config != null && ConfigManager.config.fanfeed != null
        ? ConfigManager.config.fanfeed.videoRecordSec : 0;
    return ((seconds > 0 ? seconds : 15) + 1) * 100;
  }
  /**
   * Set in onPause and cleared on the next full onResume, which is when the page-view event is
   * logged. onCreateView clears it, so the first resume logs nothing, while a skipped resume
   * leaves it set for the one after.
   */
  private boolean paused;

  ImageView galleryImage;
  RelativeLayout galleryLayout;
  Button flashButton;
  Button switchButton;
  TextView descriptionText;
  TextView settingsText;
  RelativeLayout controlLayout;
  RelativeLayout cameraLayout;

  @SuppressWarnings("FieldCanBeLocal")
  private static final String cameraPageName = MainPageContentUtil.MainPageEnum.Camera.pageName;

  @Override
  public void onResume()
  {
    super.onResume();

    if (getActivity() == null) return;

    // Set by onActivityResult, so returning from the picker neither re-runs the permission check
    // nor logs a page view; it is cleared here, so only one resume is skipped.
    if (skipNextResume) { skipNextResume = false; return; }

    boolean isVisibleOnScreen = false;
    if (getActivity() != null)
    {
      // Only the page currently selected in MainActivity re-checks permissions, so a resumed page
      // that is off screen never prompts.
      isVisibleOnScreen = "Camera".equalsIgnoreCase(MainActivity.currentPageName);
    }
    if (isVisibleOnScreen)
    {
      checkPermissions();
    }
    if (paused)
    {
      paused = false;

      SysApplication.getInstance().analyticsClient.logEvent("FanCreationPV");
    }
  }

  @Override
  public void onPause()
  {
    paused = true;

    // Message 202 pairs with the 201 sent in showCameraMode; clearing cameraStarted makes the next
    // showCameraMode send 201 again.
    if (cameraStarted)
    {
      cameraStarted = false;
      Message msg = new Message();
      msg.what = 202;
      handler.sendMessage(msg);
    }

    // Ends the progress thread. The loop checks the interrupt flag on each step, and an interrupt
    // during its sleep ends it through the catch.
    if (recordThread != null) recordThread.interrupt();
    super.onPause();
  }

  @Override
  public void onStart()
  {
    super.onStart();
  }

  @Override
  public void onStop()
  {
    super.onStop();
  }

  @Override
  public void onDestroyView()
  {
    super.onDestroyView();
  }

  @Override
  public void onDestroy()
  {
    // After a denial or the audio grant has been reported, writes false under
    // firstTimeAskPermission in the default preferences; commit writes it synchronously before the
    // fragment goes.
    if (firstTimeAskPermission)
    {
      SharedPreferences prefsPrivate = PreferenceManager.getDefaultSharedPreferences(getActivity());
      SharedPreferences.Editor prefsPrivateEditor = prefsPrivate.edit();
      prefsPrivateEditor.putBoolean("firstTimeAskPermission", false).commit();
    }
    super.onDestroy();
  }

  /**
   * Bundles the tab position, the localized label, the normal and focused icon names and the
   * Camera page name as arguments.
   */
  public static synchronized FanFeedCameraFragment newInstance(final int position)
  {
    FanFeedCameraFragment f = new FanFeedCameraFragment();
    Bundle args = new Bundle();
    args.putInt("position", position);
    args.putString("tabName", SysApplication.getInstance().getString(R.string.NavigatorUpload));
    args.putString("tabNormal", "notzz_tab_camera_0");
    args.putString("tabFocus", "notzz_tab_camera_1");
    args.putString("name", cameraPageName);
    f.setArguments(args);
    return f;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // Reset here so the first onResume after creation logs no page view.
    paused = false;
    // No view of its own is returned; the host passes the layout to setCameraLayout instead.
    return null;
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser)
  {
    super.setUserVisibleHint(isVisibleToUser);
  }

  /**
   * Must run before setup or any mode method, because they all dereference these fields.
   * progressBar is static, so the last layout bound is used by every instance.
   */
  public void setCameraLayout(View view)
  {
    galleryImage = (ImageView) view.findViewById(R.id.ivGallery);
    galleryLayout = (RelativeLayout) view.findViewById(R.id.rlGallery);
    flashButton = (Button) view.findViewById(R.id.btnFlash);
    switchButton = (Button) view.findViewById(R.id.btnCameraSwitch);
    progressBar = (CustomProgress) view.findViewById(R.id.customProgress);
    descriptionText = (TextView) view.findViewById(R.id.tvDes);
    settingsText = (TextView) view.findViewById(R.id.tvSettings);
    controlLayout = (RelativeLayout) view.findViewById(R.id.rlControl);
    cameraLayout = (RelativeLayout) view.findViewById(R.id.rlCamera);
  }

  /**
   * Returning false leaves the long press unconsumed, so the view's own click handling on release
   * is not suppressed.
   */
  private static boolean onCameraLongClick(View v)
  {
    return false;
  }

  public static void setCameraView(final CameraView cView)
  {
    cameraView = cView;
  }

  /**
   * This runs on every showCameraMode. CameraView keeps a single listener: VideoResultListener handles recorded
   * video, and the click handler swaps in PhotoSaveTask before each photo.
   */
  @SuppressLint("ClickableViewAccessibility")
  public void setup()
  {
    // A click takes a photo, and the touch listener times the 300 ms hold for video. The touch
    // listener returns false, so the click listener still receives the tap.
    cameraLayout.setOnClickListener(new CaptureClickListener(this));
    cameraLayout.setOnLongClickListener(FanFeedCameraFragment::onCameraLongClick);
    cameraLayout.setOnTouchListener(this::onTouch);

    // Resets the listener to video on every setup, undoing the PhotoSaveTask swap made by the last
    // tap.
    cameraView.setCameraListener(new VideoResultListener(this));

    galleryLayout.setOnClickListener(this::pickMedia);

    switchButton.setOnClickListener(this::switchCamera);

    flashButton.setOnClickListener(this::toggleFlash);

    settingsText.setOnClickListener(this::onSettingsClick);
  }

  private boolean onTouch(View v, MotionEvent event)
  {
    switch (event.getAction())
    {
      case MotionEvent.ACTION_DOWN:
        // Recording starts only if the finger stays down for 300 ms; for a shorter tap the pending
        // runnable is removed on ACTION_UP before it runs.
        handler.postDelayed(recordRunnable, 300);
        break;
      case MotionEvent.ACTION_UP:
        handler.removeCallbacks(recordRunnable);
        // Release ends the progress thread and, if RecordRunnable had started a recording, stops
        // it so that VideoResultListener receives the file.
        if (recordThread != null) recordThread.interrupt();
        if (recording)
        {
          recording = false;
          cameraView.stopRecordingVideo();
        }
        break;
      // Cancel is handled exactly like release, so a recording cannot outlive the touch.
      case MotionEvent.ACTION_CANCEL:
        handler.removeCallbacks(recordRunnable);
        if (recordThread != null) recordThread.interrupt();
        if (recording)
        {
          recording = false;
          cameraView.stopRecordingVideo();
        }
        break;
      default:
        break;
    }
    return false;
  }

  private void pickMedia(View view)
  {
    // Before API 19 a GET_CONTENT chooser with a combined type is used; from 19 on, OPEN_DOCUMENT
    // with EXTRA_MIME_TYPES accepts both images and videos. Both use request code 504, which
    // onActivityResult handles.
    if (Build.VERSION.SDK_INT < 19)
    {
      Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
      intent.setType("image/* video/*");
      startActivityForResult(Intent.createChooser(intent, "select_picture"), 504);
    } else
    {
      Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
      intent.addCategory(Intent.CATEGORY_OPENABLE);
      intent.setType("image/*");
      intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
      startActivityForResult(intent, 504);
    }
  }

  private void switchCamera(View view)
  {
    // Does nothing unless UiUtil.allowClick returns true.
    if (UiUtil.allowClick())
    {
      // frontFacing drives whether the flash button is shown. The CameraView facing swaps 0 and 1,
      // and updateFlashIcon later reads facing 1 as front.
      frontFacing = !frontFacing;
      switch (cameraView.getFacing())
      {
        case 0:
          cameraView.setFacing(1);
          break;
        case 1:
          cameraView.setFacing(0);
          break;
        default:
          break;
      }

      cameraView.getFacing();

      setControlsVisible(!frontFacing);
    }
  }

  private void toggleFlash(View view)
  {
    // Cycles 0 to 1 to 2 and back to 0, with icons for off, on and auto that match
    // updateFlashIcon's mapping; any other stored value leaves the flash unchanged.
    switch (flashMode)
    {
      case 2:
        flashMode = 0;
        flashButton.setBackgroundResource(R.drawable.fanfeed_camera_flash_off);
        cameraView.setFlash(0);
        break;
      case 1:
        flashMode = 2;
        cameraView.setFlash(2);
        flashButton.setBackgroundResource(R.drawable.fanfeed_camera_flash_auto);
        break;
      case 0:
        flashMode = 1;
        cameraView.setFlash(1);
        flashButton.setBackgroundResource(R.drawable.fanfeed_camera_flash);
        break;
    }
  }

  private void onSettingsClick(View view)
  {
    openAppSettings();
  }

  private TouchDelegateGroup touchDelegateHelper;
  private TouchDelegate touchDelegate;
  private void initTouchDelegate()
  {
    // The helper wraps controlLayout. The delegates are built in a posted runnable so that they
    // are created after the pending layout pass.
    touchDelegateHelper = new TouchDelegateGroup(controlLayout);
    controlLayout.post(this::applyTouchDelegate);
  }

  private void applyTouchDelegate()
  {
    // Only the flash delegate is kept in touchDelegate, so setControlsVisible can remove and
    // re-add it as the flash button hides and shows. The gallery gets 50 and the others 100.
    int slop = 100;
    // for flashButton TouchDelegate
    touchDelegate = touchDelegateHelper.createDelegate(flashButton, slop);

    // for galleryButton TouchDelegate
    touchDelegateHelper.createDelegate(galleryLayout, 50);

    // for switchButton TouchDelegate
    touchDelegateHelper.createDelegate(switchButton, slop);

    // for cameraBtn TouchDelegate
    touchDelegateHelper.createDelegate(cameraLayout, slop);

    controlLayout.setTouchDelegate(touchDelegateHelper);
  }

  private void addTouchDelegate()
  {
    // Re-adds the flash delegate that removeTouchDelegate took out; does nothing until
    // initTouchDelegate has created the helper.
    if (touchDelegateHelper != null) {touchDelegateHelper.addDelegate(touchDelegate);}
  }

  private void removeTouchDelegate()
  {
    if (touchDelegateHelper != null && touchDelegate != null) {touchDelegateHelper.delegates.remove(touchDelegate);}
  }

  private void updateFlashIcon()
  {
    if (cameraView != null)
    {
      // Reads flash and facing back from CameraView so that the icon and flash visibility match
      // the camera's state; facing 1 counts as front.
      flashMode = cameraView.getFlash();
      frontFacing = cameraView.getFacing() == 1;
    }
    switch (flashMode)
    {
      case 0:
        flashButton.setBackgroundResource(R.drawable.fanfeed_camera_flash_off);
        break;
      case 1:
        flashButton.setBackgroundResource(R.drawable.fanfeed_camera_flash);
        break;
      case 2:
        flashButton.setBackgroundResource(R.drawable.fanfeed_camera_flash_auto);
        break;
    }

    setControlsVisible(!frontFacing);
  }

  /**
   * Hiding the flash button also drops its enlarged touch area, so taps near the hidden button are
   * not routed to it.
   */
  private void setControlsVisible(final boolean visible)
  {
    if (visible)
    {
      flashButton.setVisibility(View.VISIBLE);
      addTouchDelegate();
    }
    else
    {
      flashButton.setVisibility(View.GONE);
      removeTouchDelegate();
    }
  }

  /**
   * Set by every denial report and by the 503 grant; persisted in onDestroy.
   */
  private boolean firstTimeAskPermission = false;

  /**
   * Progress thread of the current recording; replaced on each RecordRunnable run and interrupted
   * on release, cancel and pause.
   */
  Thread recordThread = null;
  /**
   * Receives message 200, which carries a progress value in arg1, as well as 201 and 202; it also
   * delays recordRunnable by the hold time.
   */
  final FanFeedCameraHandler handler = new FanFeedCameraHandler(this);
  final Runnable recordRunnable = new RecordRunnable(this);

  /**
   * Current screen state; only Mode.camera lets a tap capture and RecordRunnable record.
   */
  Mode mode = Mode.none;

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                         int[] grantResults)
  {
    // Passes the results to PermissionHelper with this fragment as the callback.
    PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
  }

  /**
   * Set on any denial and consumed by requestCameraPermissions, so the request that follows a
   * denial is skipped once.
   */
  private boolean permissionDenied;
  void openAppSettings()
  {
    // Opens this app's details page in the system settings, where the denied permissions can be
    // granted by hand.
    Intent intent = new Intent(android.provider.Settings
        .ACTION_APPLICATION_DETAILS_SETTINGS,
        Uri.fromParts("package", getActivity().getPackageName(), null));
    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    startActivity(intent);
  }

  public void checkPermissions()
  {
    // When StickerManager.canPost is false, all capture controls are hidden and no permission is
    // requested.
    if (!StickerManager.getInstance().canPost())
    {
      hideCameraViews();
      return;
    }
    // A first-time user is walked through the request chain; on later visits the state is only
    // checked and a mode chosen, without prompting.
    if (UserPrefs.isFirstTimeAskPermission(getActivity()))
    {
      requestCameraPermissions();
    } else
    {
      checkPermissionsState();
    }
  }

  @Override
  public void onItemsInserted(int permissionRequestCode, List<String> permissions)
  {
    onPermissionsGranted(permissionRequestCode, permissions);
  }

  @Override
  public void onItemsChanged(int permissionRequestCode, List<String> permissions)
  {
    onPermissionsDenied(permissionRequestCode, permissions);
  }

  /** PermissionHelper (through onItemsInserted) and MainActivity report granted permissions here. */
  public void onPermissionsGranted(int permissionRequestCode, List<String> permissions)
  {
    switch (permissionRequestCode)
    {
      // Granting storage (501) or camera (502) changes nothing here; the chain moves on to the
      // next missing permission only when checkPermissions runs again.
      case 501:
        return;
      case 502:
        return;
      case 503:
        firstTimeAskPermission = true;
        break;
    }
  }

  /** PermissionHelper (through onItemsChanged) and MainActivity report denied permissions here. */
  public void onPermissionsDenied(int permissionRequestCode, List<String> permissions)
  {
    // Denying storage (501) shows settings mode; denying camera (502) or audio (503) shows gallery
    // mode, which checkPermissionsState also allows with storage alone.
    permissionDenied = true;

    switch (permissionRequestCode)
    {
      case 501:
        firstTimeAskPermission = true;
        showSettingsMode();
        return;
      case 502:
        firstTimeAskPermission = true;
        showGalleryMode();
        return;
      case 503:
        firstTimeAskPermission = true;
        showGalleryMode();
        break;
    }
  }

  private void requestCameraPermissions()
  {
    // skip the request once right after a denial
    if (permissionDenied)
    {
      permissionDenied = false;
      return;
    }
    // Asks for one group at a time, in the order storage (501), camera (502), audio (503). Each
    // call makes at most one request, and camera mode is shown only once all four are granted.
    int storageCheck = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
    int storage2Check = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
    if (storageCheck != PackageManager.PERMISSION_GRANTED
        || storage2Check != PackageManager.PERMISSION_GRANTED)
    {
      ActivityCompat.requestPermissions(
          getActivity(),
          new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 501);
    } else
    {
      int cameraCheck = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
      if (cameraCheck != PackageManager.PERMISSION_GRANTED)
      {
        ActivityCompat.requestPermissions(getActivity(), new String[] {Manifest.permission.CAMERA}, 502);
      } else
      {
        int audioCheck = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO);
        if (audioCheck != PackageManager.PERMISSION_GRANTED)
        {
          ActivityCompat.requestPermissions(
              getActivity(),
              new String[] {Manifest.permission.RECORD_AUDIO}, 503);
        } else
        {
          showCameraMode();
        }
      }
    }
  }

  private void checkPermissionsState()
  {
    // Without prompting: all four granted gives camera mode, storage alone gives gallery mode and
    // missing storage gives settings mode.
    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
    {
      if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
          && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)
      {
        showCameraMode();
      } else
      {
        showGalleryMode();
      }
    } else
    {
      showSettingsMode();
    }
  }

  private void hideCameraViews()
  {
    // Hides the hint texts and every control; the CameraView itself is left untouched.
    mode = Mode.camera;
    descriptionText.setVisibility(View.GONE);
    settingsText.setVisibility(View.GONE);
    cameraLayout.setVisibility(View.GONE);
    progressBar.setVisibility(View.GONE);
    galleryLayout.setVisibility(View.GONE);
    switchButton.setVisibility(View.GONE);
    flashButton.setVisibility(View.GONE);
    switchButton.setVisibility(View.GONE);
  }

  private void showCameraMode()
  {
    // When not logged in, the views stay as they were and nothing is started.
    if (!SysApplication.loggedIn) return;

    // The touch delegates are rebuilt on every call.
    initTouchDelegate();

    mode = Mode.camera;
    descriptionText.setVisibility(View.GONE);
    settingsText.setVisibility(View.GONE);
    cameraLayout.setVisibility(View.VISIBLE);
    progressBar.setVisibility(View.VISIBLE);
    galleryLayout.setVisibility(View.VISIBLE);
    switchButton.setVisibility(View.VISIBLE);

    // clear all old progress, capturing, recording states
    progressBar.setProgress(0);
    recording = false;
    capturing = false;
    // Message 200 with arg1 0 resets the progress the handler shows, matching the setProgress(0)
    // above.
    Message msg = new Message();
    msg.what = 200;
    msg.arg1 = 0;
    handler.sendMessage(msg);

    // The start message 201 is sent only while cameraStarted is false, so repeated resumes in
    // camera mode do not send it again; onPause clears the flag.
    if (!cameraStarted)
    {
      cameraView.setVisibility(View.VISIBLE);
      cameraStarted = true;
      msg = new Message();
      msg.what = 201;
      handler.sendMessage(msg);
      updateFlashIcon();
    }

    // The teaching toast appears on the first three camera-mode entries: stored counts 0, 1 and 2
    // become 1, 2 and 3, then it stops.
    int count = UserPrefs.getCameraToastCount(getActivity());
    if (count < 3)
    {
      UserPrefs.setCameraToastCount(getActivity(), count + 1);
      ToastUtil.makeToast(getActivity(), R.string.CToolCameraButtonTeachingToast, Toast.LENGTH_LONG).show();
    }

    updateGalleryThumbnail();

    if (cameraView != null)
    {
      // Listeners are bound last, after the mode and the visibility are set.
      setup();
    }
  }

  private void showGalleryMode()
  {
    // The capture area stays visible, so a tap brings up CaptureClickListener's settings dialog,
    // while the gallery picker still works.
    mode = Mode.gallery;
    descriptionText.setVisibility(View.VISIBLE);
    descriptionText.setText(R.string.CToolPermissionHintCameraAndMicrophone);
    settingsText.setVisibility(View.GONE);
    cameraLayout.setVisibility(View.VISIBLE);
    progressBar.setVisibility(View.VISIBLE);
    galleryLayout.setVisibility(View.VISIBLE);

    flashButton.setVisibility(View.GONE);
    switchButton.setVisibility(View.GONE);

    updateGalleryThumbnail();
  }

  private void showSettingsMode()
  {
    // Only the hint and the settings link remain; every control that needs storage or the camera
    // is hidden.
    mode = Mode.settings;
    descriptionText.setVisibility(View.VISIBLE);
    descriptionText.setText(R.string.CToolPermissionHint);
    settingsText.setVisibility(View.VISIBLE);
    cameraLayout.setVisibility(View.GONE);
    progressBar.setVisibility(View.GONE);
    galleryLayout.setVisibility(View.GONE);

    flashButton.setVisibility(View.GONE);
    switchButton.setVisibility(View.GONE);
  }

  private void updateGalleryThumbnail()
  {
    // When a query finds nothing, its path stays empty and that file does not exist, so the code
    // falls through to the default icon.
    String lastImage = getLastImagePath();
    String lastVideo = getLastVideoPath();
    File imageFile = new File(lastImage);
    File videoFile = new File(lastVideo);

    Bitmap bm = null;

    // The newer of the latest image and the latest video wins; an image modified at 1000 ms and a
    // video at 2000 ms give the video thumbnail, and a tie also picks the video.
    if (imageFile.exists() && videoFile.exists())
    {
      if (imageFile.lastModified() > videoFile.lastModified())
      {
        File file = new File(lastImage);
        Uri uri = Uri.fromFile(file);
        bm = loadBitmap(uri);
      } else
      {
        // Kind 1 is MINI_KIND in MediaStore thumbnails.
        bm = ThumbnailUtils.createVideoThumbnail(lastVideo, 1);
      }
    } else if (imageFile.exists())
    {
      File file = new File(lastImage);
      Uri uri = Uri.fromFile(file);
      bm = loadBitmap(uri);
    } else if (videoFile.exists())
    {
      bm = ThumbnailUtils.createVideoThumbnail(lastVideo, 1);
    }

    if (bm != null)
    {
      galleryImage.setImageDrawable(new CircleBitmapDrawable(bm, SysApplication.getInstance().dpToPx(7)));
    } else
    {
      galleryImage.setImageResource(R.drawable.fanfeedgalleryicon2);
    }
  }

  private String getLastImagePath()
  {
    final String[] projection = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.MIME_TYPE };
    // Sorting newest first by DATE_TAKEN makes the first row the most recent photo; only its DATA
    // path is read.
    final String orderBy = MediaStore.Images.Media.DATE_TAKEN + " DESC";
    String imagePath = "";
    try
    {
      Cursor cursor = getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, orderBy);
      if (cursor != null && cursor.moveToFirst())
      {
        int image_path_col = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        imagePath = cursor.getString(image_path_col);
        cursor.close();
      }
    } catch (Exception e)
    {
      // Any failure, such as missing storage access, is logged, and the empty path is returned.
      Log.e(tag, "getLastImage - Exception: " + e);
    }
    return imagePath;
  }

  private String getLastVideoPath()
  {
    final String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DATE_TAKEN, MediaStore.Video.Media.MIME_TYPE};
    final String orderBy = MediaStore.Video.Media.DATE_TAKEN + " DESC";
    String videoPath = "";
    try
    {
      Cursor cursor = getContext().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, orderBy);
      // No cursor or no rows returns the empty path, and any exception leaves it empty as well.
      if (cursor == null || !cursor.moveToFirst()) return videoPath;
      int video_path_col = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
      videoPath = cursor.getString(video_path_col);
      cursor.close();
    } catch (Exception e)
    {
      Log.e(tag, "getLastVideo - Exception: " + e);
    }

    return videoPath;
  }

  boolean skipNextResume;
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    if (resultCode == Activity.RESULT_OK)
    {
      if (504 == requestCode)
      {
        // Set before any early return. The invalid-file branch below calls checkPermissions itself
        // instead.
        skipNextResume = true;
        Uri selectedMediaUri = data.getData();
        String path = life.knowledge4.videotrimmer.utils.FileUtils.getPath(getActivity(), selectedMediaUri);
        // A URI that cannot be resolved to a path, or that points to an empty file, shows an error
        // toast.
        if (selectedMediaUri == null || TextUtils.isEmpty(path) || (new File(path)).length() == 0)
        {
          ToastUtil.makeToast(SysApplication.getInstance(), R.string.ErrorMsgSelectFileFromOtherPicker, Toast.LENGTH_SHORT).show();
          checkPermissions();
          return;
        }

        new StringBuilder("selectedMediaUri = ").append(selectedMediaUri.toString());
        if (getActivity() == null) return;

        // The MIME type chooses the route: images go straight to upload, videos go first to
        // TrimmerActivity under request 1002, and an empty type does nothing.
        String type = getActivity().getContentResolver().getType(selectedMediaUri);
        if (TextUtils.isEmpty(type)) { return; }
        if (type.contains("image"))
        {
          Bundle pathBundle = new Bundle();
          pathBundle.putString("BUNDLE_PATH", path);
          pathBundle.putBoolean("BUNDLE_IS_PHOTO", true);
          Intent intent = new Intent();
          intent.setClass(getActivity(), FanFeedUploadActivity.class);
          intent.putExtras(pathBundle);
          startActivity(intent);
        } else if (type.contains("video"))
        {
          Intent intent = new Intent(getActivity(), TrimmerActivity.class);
          intent.putExtra("EXTRA_VIDEO_PATH", path);
          startActivityForResult(intent, 1002);
        }
      } else if (1002 == requestCode)
      {
        // The trimmer returns its output path in TRIMMER_VIDEO_PATH, and that file is uploaded as
        // a video.
        String path = data.getStringExtra("TRIMMER_VIDEO_PATH");
        new StringBuilder("video path = ").append(path);

        Bundle pathBundle = new Bundle();
        pathBundle.putString("BUNDLE_PATH", path);
        pathBundle.putBoolean("BUNDLE_IS_PHOTO", false);
        if (getActivity() == null) { return; }
        Intent intent = new Intent();
        intent.setClass(getActivity(), FanFeedUploadActivity.class);
        intent.putExtras(pathBundle);
        startActivity(intent);
      }
    }
  }

  /**
   * Decodes twice: first only the bounds, then the pixels with a power-of-two sample size, and
   * finally applies the EXIF rotation.
   */
  private Bitmap loadBitmap(Uri imageUri)
  {
    Bitmap bm = null;
    BitmapFactory.Options options;
    int sampleSize = 1;
    try
    {
      InputStream imageStream = getActivity().getContentResolver().openInputStream(imageUri);
      options = new BitmapFactory.Options();
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeStream(imageStream, null, options);
      if (imageStream != null) imageStream.close();

      // For a longest side of 4000 px, scale = 1024 / 4000 = 0.256 and log(0.256) / log(0.5) is
      // about 1.97, which rounds to 2, giving inSampleSize 4 (about 1000 px). For 1500 px, 0.683
      // gives 0.55, which rounds to 1, giving 2.
      if (options.outHeight > 1024 || options.outWidth > 1024)
      {
        int max = Math.max(options.outHeight, options.outWidth);
        double max_d = max;
        double scale = 1024.0 / max_d;
        sampleSize = (int) Math.pow(2, (int) Math.round(Math.log(scale) / Math.log(0.5)));
      }

      options = new BitmapFactory.Options();
      options.inSampleSize = sampleSize;

      imageStream = getActivity().getContentResolver().openInputStream(imageUri);
      bm = BitmapFactory.decodeStream(imageStream, null, options);
      if (imageStream != null) imageStream.close();

      // rotate
      android.support.media.ExifInterface ei = new android.support.media.ExifInterface(imageUri.getPath());
      int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

      // The decoded bitmap is recycled only when a rotated copy replaces it; for any other
      // orientation it is returned as it is.
      Bitmap original = bm;
      switch (orientation)
      {
        case ExifInterface.ORIENTATION_ROTATE_90:
          bm = rotateBitmap(original, 90);
          original.recycle();
          break;
        case ExifInterface.ORIENTATION_ROTATE_180:
          bm = rotateBitmap(original, 180);
          original.recycle();
          break;
        case ExifInterface.ORIENTATION_ROTATE_270:
          bm = rotateBitmap(original, 270);
          original.recycle();
          break;
      }
      return bm;
    } catch (FileNotFoundException e)
    {
      Log.e(tag, "getBitmap(uri).FileNotFoundException = " + e);
    } catch (IOException e)
    {
      Log.e(tag, "getBitmap(uri).IOException = " + e);
    }
    // Returns null after an open or decode failure, and updateGalleryThumbnail then falls back to
    // the default icon.
    return null;
  }

  private static Bitmap rotateBitmap(Bitmap bitmap, float orientation)
  {
    Matrix matrix = new Matrix();
    matrix.postRotate(orientation);
    // With filtering on, the rotated pixels are smoothed; the result is a new bitmap, and the
    // input is left to the caller.
    return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
  }

  static final class CaptureClickListener implements View.OnClickListener
  {
    final FanFeedCameraFragment fragment;

    CaptureClickListener(final FanFeedCameraFragment fragment) { this.fragment = fragment; }

    @Override
    public final void onClick(View view)
    {
      // Outside camera mode a tap shows a dialog: the right button opens the app settings and the
      // left one only closes it.
      if (fragment.mode != Mode.camera)
      {
        DialogUtil.showTwoButtonDialog(fragment.getActivity(), "", fragment.getResources().getString(R.string.CToolPermissionCameraOrMicrophoneNotEnabled), fragment.getResources().getString(R.string.cancel), fragment.getResources().getString(R.string.CToolPermissionSettings), new TwoButtonListener()
        {
          @Override
          public final void onRightClick()
          {
            fragment.openAppSettings();
          }

          @Override
          public final void onLeftClick()
          {
          }
        });
        return;
      }

      fragment.cameraLayout.startAnimation(AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.alpha_effect));

      // Replaces the video listener set in setup, so this listener receives the photo result.
      FanFeedCameraFragment.cameraView.setCameraListener(new PhotoSaveTask(this));

      // A tap during a pending capture or a running recording only plays the animation and swaps
      // the listener.
      if (!fragment.capturing && !FanFeedCameraFragment.recording)
      {
        fragment.capturing = true;
        FanFeedCameraFragment.cameraView.captureImage();
      }
    }
  }

  /**
   * Camera result for held-press video, set in setup.
   */
  static final class VideoResultListener extends CameraListener {
    final FanFeedCameraFragment fragment;

    VideoResultListener(final FanFeedCameraFragment fragment) { this.fragment = fragment; }

    @Override
    public final void onVideoTaken(File video) {
      super.onVideoTaken(video);
      new StringBuilder("video.path = ").append(video.getAbsolutePath());
      MediaMetadataRetriever retriever = new MediaMetadataRetriever();
      try
      {
        // A file the retriever cannot open is dropped after its stack trace is printed.
        retriever.setDataSource(fragment.getActivity(), Uri.fromFile(video));
      } catch (Exception e)
      {
        e.printStackTrace();
        return;
      }
      String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
      // A non-numeric or zero duration clears recording and replays a tap on the capture area,
      // which then attempts a photo instead.
      if (!TextStyler.isNumeric(durationStr))
      {
        FanFeedCameraFragment.recording = false;
        fragment.cameraLayout.performClick();
        return;
      }
      long durationInMillisec = Long.parseLong(durationStr);
      try
      {
        retriever.release();
      } catch (IOException e)
      {
        e.printStackTrace();
      }

      if (durationInMillisec > 0)
      {
        // Only a camera that is still started hands the file to upload, so a result that arrives
        // after onPause is dropped.
        if (fragment.cameraStarted)
        {
          String path = video.getAbsolutePath();

          Bundle bundle = new Bundle();
          bundle.putString("BUNDLE_PATH", path);
          bundle.putBoolean("BUNDLE_IS_PHOTO", false);
          Intent intent = new Intent();
          intent.setClass(fragment.getActivity(), FanFeedUploadActivity.class);
          intent.putExtras(bundle);
          fragment.startActivity(intent);
        }
      } else
      {
        FanFeedCameraFragment.recording = false;
        fragment.cameraLayout.performClick();
      }
    }

    @Override
    public final void onCameraOpened()
    {
      super.onCameraOpened();
    }

    @Override
    public final void onCameraClosed()
    {
      super.onCameraClosed();
    }
  }

  /**
   * Posted by onTouch 300 ms after ACTION_DOWN and removed if the finger lifts sooner.
   */
  static final class RecordRunnable implements Runnable
  {
    final FanFeedCameraFragment fragment;

    RecordRunnable(final FanFeedCameraFragment fragment)
    {
      this.fragment = fragment;
    }

    @Override
    public final void run()
    {
      if (fragment.mode != Mode.camera) return;

      if (fragment.capturing || FanFeedCameraFragment.recording) return;

      FanFeedCameraFragment.recording = true;
      FanFeedCameraFragment.cameraView.startRecordingVideo();
      // The progress total matches the thread's step count, so the bar fills at the record length
      // plus one second.
      FanFeedCameraFragment.progressBar.setmTotalProgress(FanFeedCameraFragment.maxProgress());
      // Sends message 200 with arg1 set to the step number after each sleep of at least 10 ms, so
      // the real pace can only be slower than 10 ms per step.
      fragment.recordThread = new Thread(() -> {
          try
          {
            for (int i = 1; i <= FanFeedCameraFragment.maxProgress(); i++)
            {
              if (Thread.interrupted())
              {
                return;
              }
              Thread.sleep(10);

              Message msg = new Message();
              msg.what = 200;
              msg.arg1 = i;
              fragment.handler.sendMessage(msg);
            }
          } catch (InterruptedException e)
          {
            // An interrupt during the sleep lands here, and the thread ends.
            e.printStackTrace();
          }
        });
      fragment.recordThread.start();
    }
  }

  /**
   * none is the state before any mode method has run; toString returns the lowercase label.
   */
  enum Mode
  {
    camera("camera"), gallery("gallery"), settings("settings"), none("none");

    private final String label;
    Mode(String l)
    {
      label = l;
    }

    @Override
    public final String toString() { return label; }
  }
}

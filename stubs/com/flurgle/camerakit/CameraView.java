// Stand-in for CameraKit in this build: a camera preview handed on to Android's Camera and MediaRecorder.
package com.flurgle.camerakit;

import android.content.Context;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Facing 0 back, 1 front; flash 0 off, 1 on, 2 auto. Without a camera of the asked facing, start()
 * leaves the view closed and captures do nothing.
 */
public class CameraView extends FrameLayout {

    private static final String TAG = "CameraView";

    private final SurfaceView preview;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private CameraListener listener = new CameraListener() { };
    private Camera camera;
    private int cameraId = -1;
    private int facing;
    private int flash;
    private MediaRecorder recorder;
    private File videoFile;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        preview = new SurfaceView(context);
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setCameraListener(CameraListener listener) {
        this.listener = listener == null ? new CameraListener() { } : listener;
    }

    public synchronized void start() {
        if (camera != null) {
            return;
        }
        cameraId = findCamera(facing);
        if (cameraId < 0) {
            Log.w(TAG, "no camera facing " + facing);
            return;
        }
        try {
            camera = Camera.open(cameraId);
            applyFlash();
            // This stub sets no display orientation, so the preview may show rotated, unlike
            // CameraKit, which turns it to match the display.
            camera.setPreviewDisplay(preview.getHolder());
            camera.startPreview();
            mainHandler.post(() -> listener.onCameraOpened());
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "start - " + e);
            releaseCamera();
        }
    }

    public synchronized void stop() {
        if (recorder != null) {
            stopRecordingVideo();
        }
        if (camera != null) {
            releaseCamera();
            mainHandler.post(() -> listener.onCameraClosed());
        }
    }

    public synchronized int getFacing() {
        return facing;
    }

    /** Switching facing while open reopens the camera on the other side. */
    public synchronized void setFacing(int facing) {
        if (this.facing == facing) {
            return;
        }
        this.facing = facing;
        if (camera != null) {
            stop();
            start();
        }
    }

    public synchronized int getFlash() {
        return flash;
    }

    public synchronized void setFlash(int flash) {
        this.flash = flash;
        applyFlash();
    }

    public synchronized void captureImage() {
        if (camera == null) {
            return;
        }
        try {
            camera.takePicture(null, null, (data, cam) -> {
                try {
                    cam.startPreview();
                } catch (RuntimeException e) {
                    Log.e(TAG, "restart preview - " + e);
                }
                mainHandler.post(() -> listener.onPictureTaken(data));
            });
        } catch (RuntimeException e) {
            Log.e(TAG, "captureImage - " + e);
        }
    }

    public synchronized void startRecordingVideo() {
        if (camera == null || recorder != null) {
            return;
        }
        File dir = getContext().getExternalFilesDir(null);
        videoFile = new File(dir != null ? dir : getContext().getFilesDir(), "video.mp4");
        try {
            camera.unlock();
            recorder = new MediaRecorder();
            recorder.setCamera(camera);
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setProfile(CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_HIGH));
            recorder.setOutputFile(videoFile.getPath());
            recorder.setPreviewDisplay(preview.getHolder().getSurface());
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "startRecordingVideo - " + e);
            releaseRecorder();
        }
    }

    /** The recorded file goes to onVideoTaken. */
    public synchronized void stopRecordingVideo() {
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            Log.e(TAG, "stopRecordingVideo - " + e);
        }
        releaseRecorder();
        final File video = videoFile;
        mainHandler.post(() -> listener.onVideoTaken(video));
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        if (camera != null) {
            try {
                camera.lock();
            } catch (RuntimeException e) {
                Log.e(TAG, "lock - " + e);
            }
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            try {
                camera.stopPreview();
            } catch (RuntimeException e) {
                Log.e(TAG, "stopPreview - " + e);
            }
            camera.release();
            camera = null;
        }
    }

    private void applyFlash() {
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            String mode = flash == 1 ? Camera.Parameters.FLASH_MODE_ON
                    : flash == 2 ? Camera.Parameters.FLASH_MODE_AUTO : Camera.Parameters.FLASH_MODE_OFF;
            List<String> supported = parameters.getSupportedFlashModes();
            if (supported != null && supported.contains(mode)) {
                parameters.setFlashMode(mode);
                camera.setParameters(parameters);
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "flash - " + e);
        }
    }

    private static int findCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                return id;
            }
        }
        return -1;
    }
}

/*
 * Binds FanFeedPreviewFragment's views and its two click handlers. The constructor stores each
 * view in the fragment's fields; for rlVideoView and ivVideoPlay it also keeps the found view in a
 * handle field and sets a listener that calls the fragment's click method. unbind nulls the
 * fragment fields, removes both listeners through the handles and then drops the handles. A second
 * unbind throws because target is already null.
 */
package mobi.quarador.music.standard;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.exoplayer.AspectRatioFrameLayout;

import quarador.android.a878.R;

import mobi.quarador.music.standard.cropper.cropoverlay.CropOverlayView;
import mobi.quarador.music.standard.cropper.photoview.PhotoView;

public class FanFeedPreviewFragment_ViewBinding implements Unbinder {
    private FanFeedPreviewFragment target;

    /**
     * Kept so that unbind can detach the click listeners after the fragment's own fields are
     * nulled.
     */
    private View rlVideoViewHandle;
    private View ivVideoPlayHandle;

    public FanFeedPreviewFragment_ViewBinding(FanFeedPreviewFragment target, View source) {
        this.target = target;
        // The view is found untyped first, so the same instance can be cast into the field and
        // also kept as the listener handle; the message names both the field and the method it
        // serves.
        View view = Utils.findRequiredView(source, R.id.rlVideoView, "field 'rlVideoView' and method 'clickRlVideoView'");
        target.rlVideoView = Utils.castView(view, R.id.rlVideoView, "field 'rlVideoView'", RelativeLayout.class);
        rlVideoViewHandle = view;
        // DebouncingOnClickListener ignores further clicks until its re-enable post runs on the
        // main thread, so a quick double tap calls clickRlVideoView once.
        rlVideoViewHandle.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.clickRlVideoView();
            }
        });
        view = Utils.findRequiredView(source, R.id.ivVideoPlay, "field 'ivVideoPlay' and method 'clickVideoPlay'");
        target.ivVideoPlay = Utils.castView(view, R.id.ivVideoPlay, "field 'ivVideoPlay'", ImageView.class);
        ivVideoPlayHandle = view;
        ivVideoPlayHandle.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public  void doClick(View clicked) {
                target.clickVideoPlay();
            }
        });
        // The remaining views have no handlers and are looked up with a type check directly.
        target.cropPhoto = Utils.findRequiredViewAsType(source, R.id.notzz_crop_photo, "field 'cropPhoto'", PhotoView.class);
        target.mCropOverlayView = Utils.findRequiredViewAsType(source, R.id.notzz_crop_overlay, "field 'mCropOverlayView'", CropOverlayView.class);
        target.cropperView = Utils.findRequiredViewAsType(source, R.id.notzz_cropper_layout, "field 'cropperView'", RelativeLayout.class);
        target.etInput = Utils.findRequiredViewAsType(source, R.id.etInput, "field 'etInput'", EditText.class);
        target.ivLineTop = Utils.findRequiredViewAsType(source, R.id.ivLineTop, "field 'ivLineTop'", ImageView.class);
        target.videoLayout = Utils.findRequiredViewAsType(source, R.id.video_layout, "field 'videoLayout'", AspectRatioFrameLayout.class);

    }

    @Override
    public void unbind() {
        FanFeedPreviewFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rlVideoView = null;
        target.ivVideoPlay = null;
        target.cropPhoto = null;
        target.mCropOverlayView = null;
        target.cropperView = null;
        target.etInput = null;
        target.ivLineTop = null;
        target.videoLayout = null;

        // The anonymous listeners capture target, so removing them stops the views from reaching
        // the fragment after unbind.
        rlVideoViewHandle.setOnClickListener(null);
        rlVideoViewHandle = null;

        ivVideoPlayHandle.setOnClickListener(null);
        ivVideoPlayHandle = null;

    }
}

/*
 * Fills 16 NotzzUploadActivity fields from the upload screen's inflated layout and clears them
 * again in unbind. No click listeners are attached here, so the binder keeps no view references of
 * its own, only the target. The constructor must run after the layout is inflated. It throws on
 * the first id that is missing or that has an unexpected class.
 */
package mobi.quarador.music.standard;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import quarador.android.a878.R;

import mobi.quarador.music.standard.cropper.cropoverlay.CropOverlayView;
import mobi.quarador.music.standard.cropper.photoview.PhotoView;

public class NotzzUploadActivity_ViewBinding implements Unbinder {
    /**
     * The only state this binder holds. unbind nulls it first, so later calls do nothing.
     */
    private NotzzUploadActivity target;

    public NotzzUploadActivity_ViewBinding(NotzzUploadActivity target, View source) {
        this.target = target;
        // headerLayout and svPreview are bound as plain View without a class check. Every other
        // lookup also casts, and names the quoted field in its exception if the id is absent or
        // has another class.
        target.headerLayout = Utils.findRequiredView(source, R.id.header_layout, "field 'headerLayout'");
        target.choosePhotoButton = Utils.findRequiredViewAsType(source, R.id.notzz_choose_photo_button, "field 'choosePhotoButton'", LinearLayout.class);
        target.chooseArticonButton = Utils.findRequiredViewAsType(source, R.id.notzz_choose_articon_button, "field 'chooseArticonButton'", LinearLayout.class);
        target.photoGridView = Utils.findRequiredViewAsType(source, R.id.photo_gridView, "field 'photoGridView'", GridView.class);
        target.mainViewLayout = Utils.findRequiredViewAsType(source, R.id.notzz_preview_layout, "field 'mainViewLayout'", RelativeLayout.class);
        target.svPreview = Utils.findRequiredView(source, R.id.svContentPreview, "field 'svPreview'");
        target.uploadEditText = Utils.findRequiredViewAsType(source, R.id.upload_edittext, "field 'uploadEditText'", EditText.class);
        target.deepLinkEditText = Utils.findRequiredViewAsType(source, R.id.deep_link_editText, "field 'deepLinkEditText'", EditText.class);
        target.photoPreview = Utils.findRequiredViewAsType(source, R.id.notzz_photo_preview, "field 'photoPreview'", ImageView.class);
        target.videoPreview = Utils.findRequiredViewAsType(source, R.id.video_preview, "field 'videoPreview'", VideoView.class);
        target.photoRemove = Utils.findRequiredViewAsType(source, R.id.notzz_photo_remove, "field 'photoRemove'", ImageView.class);
        target.cropperView = Utils.findRequiredViewAsType(source, R.id.notzz_cropper_layout, "field 'cropperView'", RelativeLayout.class);
        // cropPhoto and mCropOverlayView are cast to the app's own PhotoView and CropOverlayView
        // classes. The views at these ids must be instances of those classes or their subclasses.
        target.cropPhoto = Utils.findRequiredViewAsType(source, R.id.notzz_crop_photo, "field 'cropPhoto'", PhotoView.class);
        target.mCropOverlayView = Utils.findRequiredViewAsType(source, R.id.notzz_crop_overlay, "field 'mCropOverlayView'", CropOverlayView.class);
        target.ivCropToggle = Utils.findRequiredViewAsType(source, R.id.notzz_crop_reset, "field 'ivCropToggle'", ImageView.class);
        // The id tvDone is bound into actionButton as a TextView.
        target.actionButton = Utils.findRequiredViewAsType(source, R.id.tvDone, "field 'actionButton'", TextView.class);
    }

    @Override
    public void unbind() {
        // All 16 fields are nulled in binding order. Because nothing is detached, unbind does not
        // touch the views themselves.
        NotzzUploadActivity target = this.target;
        if(target != null) {
            this.target = null;
            target.headerLayout = null;
            target.choosePhotoButton = null;
            target.chooseArticonButton = null;
            target.photoGridView = null;
            target.mainViewLayout = null;
            target.svPreview = null;
            target.uploadEditText = null;
            target.deepLinkEditText = null;
            target.photoPreview = null;
            target.videoPreview = null;
            target.photoRemove = null;
            target.cropperView = null;
            target.cropPhoto = null;
            target.mCropOverlayView = null;
            target.ivCropToggle = null;
            target.actionButton = null;
        }
    }
}

package mobi.quarador.music.standard;

import android.media.MediaMetadataRetriever;
import android.view.View;

import com.evtelin.Property;

import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.config.ConfigManager;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.extendobject.CustomProgressDialog;

final class FanFeedUploadActivity$8 implements View.OnClickListener {
    final FanFeedUploadActivity activity;

    FanFeedUploadActivity$8(FanFeedUploadActivity activity) {
        this.activity = activity;
    }

    /**
     * Post button. Tracks the tap with the type, whether a caption was typed and, for video, its
     * length in seconds.
     */
    public final void onClick(View v) {
        if (this.activity.previewFragment != null) {
            boolean context = !this.activity.previewFragment.getInputText().isEmpty();
            if(this.activity.uploadType == 1) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(this.activity.previewFragment.getOutputPath());
                // Key 9 is the duration in milliseconds; dividing by 1000 gives whole seconds, so
                // 12,345 ms gives 12.
                long duration = Long.parseLong(retriever.extractMetadata(9)) / 1000L;
                SysApplication.getInstance().analytics.track("FanPreviewPostTap", (new Property()).addProperty("type", "video").addProperty("length", duration).addProperty("context", context));
            } else {
                SysApplication.getInstance().analytics.track("FanPreviewPostTap", (new Property()).addProperty("type", "image").addProperty("context", context));
            }
        }

        this.activity.customProgressDialog = CustomProgressDialog.showProgressDialog(this.activity, "");
        // Quota is checked only when the feature flag is on and the user isn't subscribed;
        // otherwise the upload starts directly. Both paths rely on the spinner created above.
        if(ConfigManager.current.FeatureFlags.fanFeedQuota && !SysApplication.getInstance().isSubscribed()) {
            ApiCenter.getInstance().getPlaylistApi().getQuota(new FanFeedUploadActivity$8$1(this));
        } else {
            this.activity.startUpload();
        }

    }
}

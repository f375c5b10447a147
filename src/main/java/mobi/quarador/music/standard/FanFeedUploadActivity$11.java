package mobi.quarador.music.standard;

import android.text.TextUtils;

import io.swagger.client.fanfeed.model.FanFeedResourceLink;

import java.io.File;

import mobi.quarador.music.api.ApiCallback;
import mobi.quarador.music.escapexAPI.FileUploadTask;

/**
 * Handles the upload link request. A cancel while waiting only closes the progress dialog;
 * otherwise the file goes to the returned link.
 */
final class FanFeedUploadActivity$11 implements ApiCallback {
    final FanFeedUploadActivity activity;

    FanFeedUploadActivity$11(FanFeedUploadActivity activity) {
        this.activity = activity;
    }

    public final void onSuccess(Object t) {
        String tag = this.activity.tag;
        if(this.activity.uploadCancelled) {
            tag = this.activity.tag;
            this.activity.progressDialog.dismiss();
        } else {
            // 5 marks the link as received; upload progress continues from here.
            this.activity.progressDialog.setProgress(5);
            FanFeedResourceLink fanFeedResourceLink = (FanFeedResourceLink)t;
            if(fanFeedResourceLink != null) {
                String url = fanFeedResourceLink.getUrl();
                // An empty link or a missing output file reports an error instead of uploading.
                if(TextUtils.isEmpty(url)) {
                    this.activity.showUploadError();
                } else {
                    String outputPath = "";
                    if(this.activity.previewFragment != null) {
                        outputPath = this.activity.previewFragment.getOutputPath();
                    }

                    // The path is read again from the preview fragment, not from localUploadPath.
                    File file = new File(outputPath);
                    if(!file.exists()) {
                        this.activity.showUploadError();
                    } else {
                        // The task is kept on the activity so the Cancel button can stop it.
                        this.activity.uploadTask = new FileUploadTask(file, url, new FanFeedUploadActivity$3(this.activity, this.activity.progressDialog, url));
                        this.activity.uploadTask.execute();
                    }
                }
            } else {
                this.activity.progressDialog.dismiss();
                this.activity.showUploadError();
            }
        }

    }

    public final void onError(Object error) {
        String tag = this.activity.tag;
        if(this.activity.uploadCancelled) {
            tag = this.activity.tag;
            this.activity.progressDialog.dismiss();
        } else {
            this.activity.progressDialog.dismiss();
            this.activity.showUploadError();
        }

    }
}

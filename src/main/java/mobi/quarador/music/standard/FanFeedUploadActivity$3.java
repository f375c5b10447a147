package mobi.quarador.music.standard;

import android.app.ProgressDialog;

import io.swagger.client.fanfeed.model.FanFeedContentRequest;

import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.escapexAPI.FileUploadCallback;
import mobi.quarador.music.standard.util.FileUtils;
import mobi.quarador.music.standard.util.fan2fan.F2FUtil;

/**
 * Upload task callback: success builds and sends the fan feed post, failure closes the dialog and
 * reports an error. path holds the upload link, not a file path.
 */
final class FanFeedUploadActivity$3 implements FileUploadCallback {
    final ProgressDialog dialog;
    final String path;
    final FanFeedUploadActivity activity;

    FanFeedUploadActivity$3(FanFeedUploadActivity activity, ProgressDialog dialog, String url) {
        this.activity = activity;
        this.dialog = dialog;
        this.path = url;
    }

    public final void onProgress(Integer p) {
        // Maps upload progress into 5 to 95 of the bar: 0 gives 5, 50 gives 50, 100 gives 95.
        this.dialog.setProgress((int)(5.0D + 0.9D * (double)p.intValue()));
    }

    public final void onSuccess() {
        String tag = this.activity.tag;
        // A cancel during upload skips the post and only closes the dialog.
        if(this.activity.uploadCancelled) {
            this.activity.progressDialog.dismiss();
        } else {
            String inputText = "";
            if(this.activity.previewFragment != null) {
                inputText = this.activity.previewFragment.getInputText();
            }

            String metadata = "";
            String format = FileUtils.getExtension(this.activity.localUploadPath);
            String u = this.path;
            // Strip the query part from the uploaded file's link
            if(u.contains("?")) {
                // Keeps the text before the first "?": "clip.mp4?x=1" gives "clip.mp4".
                u = u.split("\\?")[0];
            }

            // Video metadata carries the file extension and link, photo metadata only the link;
            // any other type posts empty metadata.
            if(this.activity.uploadType == 1) {
                metadata = "{\"res_format\": \"" + format + "\",\"res_link\":\"" + u + "\"}";
            } else if(this.activity.uploadType == 3) {
                metadata = "{\"photo\":\"" + u + "\"}";
            }

            FanFeedContentRequest request = new FanFeedContentRequest();
            request.setArticle(F2FUtil.getInstance().buildArticle(inputText).toString());
            request.setDeeplink("string");
            request.setType(this.activity.uploadType);
            request.setMetadata(metadata);
            new StringBuilder("fanFeedContentRequest = ").append(request.toString());
            ApiCenter.getInstance().getPlaylistApi().postContent(request, new FanFeedUploadActivity$4(this.activity));
        }

    }

    public final void onFailure() {
        String tag = this.activity.tag;
        this.dialog.dismiss();
        this.activity.showUploadError();
    }
}

package mobi.quarador.music.standard;

import mobi.quarador.music.api.ApiCallback;
import mobi.quarador.music.standard.event.EventType;
import mobi.quarador.music.standard.event.FanFeedEvent;
import mobi.quarador.music.standard.util.prefs.StickerManager;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;

/**
 * Handles the post result. Success records the upload time, completes the bar and closes the page;
 * failure reports an error and stays.
 */
final class FanFeedUploadActivity$4 implements ApiCallback {
    final FanFeedUploadActivity activity;

    FanFeedUploadActivity$4(FanFeedUploadActivity activity) {
        this.activity = activity;
    }

    public final void onSuccess(Object o) {
        String unusedString = this.activity.tag;
        // Remember the time of this upload in the stored list
        StickerManager manager = StickerManager.getInstance();
        long currentTimeMillis = System.currentTimeMillis();
        JSONArray array = manager.getFanFeedUploads();
        new StringBuilder("storeFanFeedUploads before jsonArray.length() = ").append(array.length());
        array.put(currentTimeMillis);
        new StringBuilder("storeFanFeedUploads after jsonArray.length() = ").append(array.length());
        // The whole list is rewritten as one JSON string under FANFEED_UPLOAD, each entry a
        // millisecond timestamp.
        manager.editor.putString("FANFEED_UPLOAD", array.toString()).commit();
        this.activity.progressDialog.setProgress(100);
        this.activity.progressDialog.dismiss();
        EventBus.getDefault().d(new FanFeedEvent(EventType.createPostSuccess));
        // Finish comes last, after the dialog is dismissed.
        this.activity.finish();
    }

    public final void onError(Object error) {
        String unusedString = this.activity.tag;
        this.activity.progressDialog.dismiss();
        this.activity.showUploadError();
    }
}

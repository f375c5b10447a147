package mobi.quarador.music.standard;

import android.content.Intent;

import io.swagger.client.fanfeed.model.FanFeedQuota;

import mobi.quarador.music.api.ApiCallback;
import mobi.quarador.music.standard.subscribe.SubscribeActivity;

final class FanFeedUploadActivity$8$1 implements ApiCallback {
    final FanFeedUploadActivity$8 clickListener;

    FanFeedUploadActivity$8$1(FanFeedUploadActivity$8 clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Any result that is not a FanFeedQuota reports an error.
     */
    public final void onSuccess(Object result) {
        String tag = this.clickListener.activity.tag;
        new StringBuilder("onSuccess = ").append(String.valueOf(result));
        // The spinner is closed in every branch before the next step.
        this.clickListener.activity.customProgressDialog.dismiss();
        if(result instanceof FanFeedQuota) {
            FanFeedQuota quota = (FanFeedQuota)result;
            tag = this.clickListener.activity.tag;
            new StringBuilder("fanFeedQuota.getRemainQuota() = ").append(quota.getRemainQuota());
            tag = this.clickListener.activity.tag;
            new StringBuilder("fanFeedQuota.getIsSuperFan() = ").append(quota.getIsSuperFan());
            Intent intent;
            // A remaining quota of -1 uploads at once. Zero or less opens the subscribe page as
            // page 2 with quota 0; a positive count opens page 1 with that count. Both return
            // through request 1001, which uploads on RESULT_OK.
            if(quota.getRemainQuota().intValue() == -1) {
                this.clickListener.activity.startUpload();
            } else if(quota.getRemainQuota().intValue() <= 0) {
                intent = new Intent();
                intent.setClass(this.clickListener.activity, SubscribeActivity.class);
                intent.putExtra("INTENT_EXTRA_PAGE", 2);
                intent.putExtra("INTENT_EXTRA_REMAIN_QUOTA", 0);
                this.clickListener.activity.startActivityForResult(intent, 1001);
            } else {
                intent = new Intent();
                intent.setClass(this.clickListener.activity, SubscribeActivity.class);
                intent.putExtra("INTENT_EXTRA_PAGE", 1);
                intent.putExtra("INTENT_EXTRA_REMAIN_QUOTA", quota.getRemainQuota().intValue());
                this.clickListener.activity.startActivityForResult(intent, 1001);
            }
        } else {
            this.clickListener.activity.showUploadError();
        }

    }

    public final void onError(Object error) {
        String tag = this.clickListener.activity.tag;
        this.clickListener.activity.customProgressDialog.dismiss();
        this.clickListener.activity.showUploadError();
    }
}

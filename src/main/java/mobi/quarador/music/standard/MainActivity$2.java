package mobi.quarador.music.standard;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Shows the lock-screen bitmap after both successful and failed loads, so a failed image still
 * reveals it. Cancelled loads are not handled here.
 */
final class MainActivity$2 extends SimpleImageLoadingListener {
    final MainActivity activity;

    MainActivity$2(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadingComplete(final String s, final View view, final Bitmap bitmap) {
        super.onLoadingComplete(s, view, bitmap);
        activity.showLockScreenBitmap(true);
    }

    @Override
    public void onLoadingFailed(final String s, final View view, final FailReason failReason) {
        super.onLoadingFailed(s, view, failReason);
        activity.showLockScreenBitmap(true);
    }
}

/*
 * Shows the bound BoostHolder's progress bar while an image loads and hides it when loading fails
 * or completes. Cancellation is not overridden, so a cancelled load leaves the bar as it was.
 */
package mobi.quarador.music.standard.mainView.viewHolder;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;

public final class BoostHolderImageListener extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener {

    /**
     * The listener is tied to one holder and writes straight to that holder's progressBar field.
     */
    final BoostHolder holder;

    public BoostHolderImageListener(BoostHolder holder) {
        super();
        this.holder = holder;
    }

    @Override
    public final void onLoadingStarted(String imageUri, View imageAware) {
        holder.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        holder.progressBar.setVisibility(View.GONE);
    }

    @Override
    public final void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        holder.progressBar.setVisibility(View.GONE);
    }
}

/*
 * Holds the views of one native ad row in a RecyclerView list, finding each child once by id in
 * the constructor so that the code binding an ad can fill these public fields directly.
 */
package mobi.quarador.music.standard.mainView.viewHolder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.MediaView;

import quarador.android.a878.R;

public final class AdViewHolder extends RecyclerView.ViewHolder {

    public LinearLayout adUnit;
    public MediaView nativeAdMedia;
    public RelativeLayout adImageLayout;
    public ImageView adIcon;
    public TextView adTitle;
    public TextView adSubtitle;
    public TextView sponsoredText;
    public Button callToActionButton;

    /**
     * The layout passed in must contain every id looked up here: a missing id leaves its field
     * null, and a view of a different type makes its cast throw ClassCastException.
     */
    public AdViewHolder(View itemView) {
        super(itemView);
        adUnit = (LinearLayout) itemView.findViewById(R.id.ad_unit);
        nativeAdMedia = (MediaView) itemView.findViewById(R.id.native_ad_media);
        adImageLayout = (RelativeLayout) itemView.findViewById(R.id.ad_image_layout);
        adIcon = (ImageView) itemView.findViewById(R.id.native_ad_icon);
        adTitle = (TextView) itemView.findViewById(R.id.native_ad_title);
        adSubtitle = (TextView) itemView.findViewById(R.id.native_ad_subtitle);
        sponsoredText = (TextView) itemView.findViewById(R.id.sponsored_text);
        callToActionButton = (Button) itemView.findViewById(R.id.native_ad_call_to_action);
    }
}

/*
 * Caches the child views of one native ad row so the adapter can fill them without searching the
 * layout again on every bind. All lookups run once, in the constructor. Each cast expects the row
 * layout to hold that id with that view type; an id missing from the layout leaves its field null.
 */
package mobi.quarador.music.standard.mainView.viewHolder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import quarador.android.a878.R;

/**
 * Holds the views of one in-house (torrobex) native ad row of the artist feed; the adapter binds
 * them directly. The media view goes into torrobexMainLayout, the icon, title and call to action
 * sit in torrobexSecondaryLayout.
 */
public final class FeedTorrobexAdViewHolder extends RecyclerView.ViewHolder {

    public LinearLayout ad_unit;
    public RelativeLayout torrobexMainLayout;
    public RelativeLayout torrobexSecondaryLayout;
    public ImageView native_ad_icon;
    public TextView native_ad_title;
    public Button native_ad_call_to_action;

    public FeedTorrobexAdViewHolder(View itemView) {
        super(itemView);
        ad_unit = (LinearLayout) itemView.findViewById(R.id.ad_unit);
        torrobexMainLayout = (RelativeLayout) itemView.findViewById(R.id.torrobexMainLayout);
        torrobexSecondaryLayout = (RelativeLayout) itemView.findViewById(R.id.torrobexSecondaryLayout);
        native_ad_icon = (ImageView) itemView.findViewById(R.id.native_ad_icon);
        native_ad_title = (TextView) itemView.findViewById(R.id.native_ad_title);
        native_ad_call_to_action = (Button) itemView.findViewById(R.id.native_ad_call_to_action);
    }
}

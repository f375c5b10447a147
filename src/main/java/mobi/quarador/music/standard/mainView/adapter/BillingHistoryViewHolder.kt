/*
 * Holds the title, time and credit TextViews of one billing history row; they are found once when
 * the holder is built and reused on each bind.
 */
package mobi.quarador.music.standard.mainView.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import quarador.android.a878.R

class BillingHistoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val titleView: TextView = itemView.findViewById(R.id.tvTitle)
    val timeView: TextView = itemView.findViewById(R.id.tvTime)
    val creditView: TextView = itemView.findViewById(R.id.tvCredit)
}

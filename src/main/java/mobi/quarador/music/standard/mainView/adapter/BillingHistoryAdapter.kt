/*
 * Shows a list of BillingBill records as RecyclerView rows. onCreateViewHolder inflates
 * billing_history_item into a BillingHistoryViewHolder, and onBindViewHolder fills its title,
 * credit and time from the bill at that position. The adapter keeps the passed list itself, so the
 * row count follows the list's current size.
 */
package mobi.quarador.music.standard.mainView.adapter

import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import quarador.android.a878.R

import io.swagger.client.billing.model.BillingBill

import java.text.SimpleDateFormat
import java.util.Locale

class BillingHistoryAdapter(private val bills: ArrayList<BillingBill>) : RecyclerView.Adapter<BillingHistoryViewHolder>() {
    override fun onBindViewHolder(holder: BillingHistoryViewHolder, i: Int) {
        if (i < itemCount) {
            val bill = bills[i]
            bill.billDescription.let {
                // TextUtils.isEmpty is also true for null, so a missing or empty description hides
                // the title row.
                holder.titleView.visibility = if (TextUtils.isEmpty(it)) View.GONE else View.VISIBLE
                holder.titleView.text = it
            }
            holder.creditView.text = bill.product?.productCredit?.toString() ?: ""
            var dateTime = ""
            try {
                // DateFormat.format rejects a null createdAt with an exception. The catch swallows
                // it, so the time shows as empty text.
                SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(bill.createdAt?.millis).let {
                    dateTime = it
                }
            } catch (throwable: Exception){

            }
            holder.timeView.text = dateTime
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BillingHistoryViewHolder {
        return BillingHistoryViewHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.billing_history_item, parent, false))
    }

    override fun getItemCount(): Int = bills.size
}

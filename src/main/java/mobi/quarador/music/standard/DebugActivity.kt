/*
 * Builds a list screen of diagnostic key/value rows from preferences, the application singleton,
 * Firebase and string resources. Any row can be copied, and two rows open further tools. Rows live
 * in the shared items list as TITLE/SUBTITLE maps. The adapter renders that list and both
 * listeners index it by position, so list order and row order must stay equal. After the list is
 * shown, a PubNub push-provision audit answers asynchronously, splices extra channel rows in
 * before the last two entries, then refreshes the adapter.
 */
package mobi.quarador.music.standard

import android.app.ListActivity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.SimpleAdapter
import android.widget.TextView
import android.widget.Toast
import com.google.firebase.iid.FirebaseInstanceId
import com.pubnub.api.callbacks.PNCallback
import com.pubnub.api.models.consumer.PNStatus
import com.pubnub.api.models.consumer.push.PNPushListProvisionsResult
import quarador.android.a878.R
import mobi.quarador.music.channel.ChannelSync
import mobi.quarador.music.standard.application.SysApplication
import mobi.quarador.music.standard.util.HelperUtil
import mobi.quarador.music.standard.util.extendobject.ToastUtil

class DebugActivity : ListActivity() {
    /**
     * Backing rows for the list; the adapter, both listeners and the audit callback all read or
     * mutate this one instance, so positions handed to listeners index straight into it.
     */
    private val items = ArrayList<HashMap<String, String>>()
    private lateinit var defaultSharedPrefs: SharedPreferences
    private lateinit var configFileMeta: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        defaultSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this)
        // Missing keys fall back to "N/A", so before any timestamp is stored the app config row
        // reads "General: N/A" and "PerApp: N/A" on two lines.
        val configTsText = defaultSharedPrefs.getString("last_config_ts_general", "N/A")
        val configTsAppPerText = defaultSharedPrefs.getString("last_config_ts_general_perapp", "N/A")

        configFileMeta = "General: $configTsText\n" + "PerApp: $configTsAppPerText"

        /* show debug info */
        with ( items ) {
            add(createItem("packageName", SysApplication.getInstance().appPackageName))
            add(createItem("versionName", "1.9332.0001"))
            add(createItem("gitHash", "abf37970d46209526c1c68291d01451e5a6757af"))
            add(createItem("buildType", "release_india_env"))
            // An absent userId is shown as 0, because the Long default goes through createItem's
            // toString.
            add(createItem("userId", defaultSharedPrefs.getLong("userId", 0L)))
            add(createItem("memberCode", HelperUtil.getInstance().userAccount))
            add(createItem("deviceUdid", SysApplication.getInstance().appId))
            add(createItem("displayName", SysApplication.getInstance().myNickName))
            // A null token becomes the literal text "null", the same text createItem would give a
            // null value.
            add(createItem("FCMToken", FirebaseInstanceId.getInstance().token ?: "null"))
            add(createItem("crystalId", getString(R.string.crystal_id)))
            add(createItem("accountKit", getString(R.string.account_kit_client_token)))
            add(createItem("amplitudeKey", SysApplication.amplitudeApiKey))
            // These two rows must stay last: the adapter colours them by title, the click listener
            // opens screens by title, and the audit callback inserts above them by counting back
            // from the end.
            add(createItem("app config", configFileMeta))
            add(createItem("deeplink tool", ""))
        }

        listView.adapter = HighlightAdapter(
                this,
                this,
                items,
                arrayOf("TITLE", "SUBTITLE"),
                intArrayOf(android.R.id.text1, android.R.id.text2))

        // The long-press listener returns true, which marks the press as handled.
        listView.onItemLongClickListener = ClipboardLongClickListener(this)
        listView.onItemClickListener = ItemClickListener(this)

        // The reply comes later, so its rows appear only once the callback has changed items and
        // notified the adapter.
        ChannelSync.auditPushChannels(RealtimeStatusListener(this), MainActivity.getInstanceToken())

        SysApplication.getInstance().debugOverride = true
    }

    internal class HighlightAdapter(private val activity: DebugActivity, context: Context,
                                    data: MutableList<out MutableMap<String, *>>?, from: Array<String>?,
                                    to: IntArray?) : SimpleAdapter(context, data, android.R.layout.simple_list_item_2, from, to) {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val view = super.getView(position, convertView, parent)
            val tv1 = view.findViewById<View>(android.R.id.text1) as TextView

            // The colour is chosen from the rendered title text on every call, so a recycled view
            // that was blue is reset to black for any other title.
            when (tv1.text) {
                "app config",
                "deeplink tool" -> tv1.setTextColor(Color.BLUE)
                else -> tv1.setTextColor(Color.BLACK)
            }

            return view
        }
    }

    internal class ItemClickListener(private val activity: DebugActivity) : AdapterView.OnItemClickListener {
        override fun onItemClick(adapterView: AdapterView<*>?, view: View?, i: Int, l: Long) {
            // Position i maps directly into items because the adapter renders this same list;
            // titles other than the two tool rows do nothing.
            when (activity.items[i]["TITLE"]) {
                "app config" -> activity.startActivity(Intent().setClass(activity, DebugSettingActivity::class.java))
                "deeplink tool" -> activity.startActivity(Intent().setClass(activity, DeepLinkTesterActivity::class.java))
            }
        }
    }

    internal class ClipboardLongClickListener(private val activity: DebugActivity) : AdapterView.OnItemLongClickListener {
        override fun onItemLongClick(adapterView: AdapterView<*>?, view: View?, i: Int, l: Long): Boolean {
            val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip: ClipData
            val item = activity.items[i]

            // The copied text joins both columns, e.g. "userId - 0".
            clip = ClipData.newPlainText("Data", item["TITLE"] + " - " + item["SUBTITLE"])

            clipboard.setPrimaryClip(clip)
            ToastUtil.makeToast(activity, "Copy to clipboard", Toast.LENGTH_LONG).show()

            return true
        }
    }

    internal class RealtimeStatusListener(private val activity: DebugActivity) : PNCallback<PNPushListProvisionsResult> {
        override fun onResponse(o: PNPushListProvisionsResult?, status: PNStatus) {
            val pn = o

            // PubNub answers on its own thread; the list's rows change only on the UI thread
            activity.runOnUiThread {
            // new rows go above the trailing "app config" and "deeplink tool" entries
            activity.items.add(activity.items.size - 2, createItem("Real-time channels", ChannelSync.getPushChannels()))
            // With a null result only the real-time row is added; every invocation inserts fresh
            // rows without removing ones added earlier.
            if (pn != null) {
                // size - 2 is taken after the previous insert, so this row lands below the
                // real-time row and still above the two tool rows.
                activity.items.add(activity.items.size - 2, createItem("GCM channels", pn.channels))
            }

            (activity.listView.adapter as SimpleAdapter).notifyDataSetChanged()
            }
        }
    }

    companion object {
        /**
         * Stores the value's toString text, so numbers, booleans and collections all become
         * display strings and a null value becomes "null".
         */
        fun <T> createItem(title: String, value: T): HashMap<String, String> {
            val hashMap = HashMap<String, String>()

            hashMap["TITLE"] = title
            hashMap["SUBTITLE"] = value.toString()

            return hashMap
        }
    }
}

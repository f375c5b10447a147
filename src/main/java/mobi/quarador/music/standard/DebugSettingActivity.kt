/*
 * Flattens the loaded ConfigManager and AdConfigManager objects into label/value rows, grouped by
 * config section, and hands them to a two-line SimpleAdapter. Every value passes through
 * createItem, which keeps only its toString text, so the screen shows values as they stood when it
 * was created and does not follow later config changes. Ad placements come after a blank separator
 * row. Each placement expands to a header row, one row per field, and one row per network and per
 * type entry. The long-press listener indexes the same items list the adapter renders, so a
 * pressed position maps directly to its row.
 */
package mobi.quarador.music.standard

import android.app.ListActivity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.View
import android.widget.AdapterView
import android.widget.SimpleAdapter
import android.widget.Toast
import mobi.quarador.music.config.AdConfigManager
import mobi.quarador.music.config.ConfigManager
import mobi.quarador.music.standard.application.SysApplication
import mobi.quarador.music.standard.util.extendobject.ToastUtil

/**
 * Read-only dump of the current ConfigManager and AdConfigManager values, one row per field.
 * Long-pressing a row copies it, and taps do nothing.
 */
class DebugSettingActivity : ListActivity() {
    /**
     * Filled once in onCreate and never changed afterwards, so positions passed to the long-press
     * listener stay valid for the life of the screen.
     */
    private val items = ArrayList<HashMap<String, String>>()
    private lateinit var defaultPrefs: SharedPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this)

        // All sections are read from this one config object; row labels are hand-written strings,
        // so they do not follow renamed config fields.
        val config = ConfigManager.config
        val misc = config.misc

        items.add(createItem("misc - enable_location_permission", misc.enableLocationPermission))
        items.add(createItem("misc - spotify_client_id", misc.spotifyClientId))
        items.add(createItem("misc - auto_play_music", misc.autoPlayMusic))
        items.add(createItem("misc - auto_play_video", misc.autoPlayVideo))
        items.add(createItem("misc - autoPlayMusicSwitchEndtime", misc.autoPlayMusicSwitchEndtime))
        items.add(createItem("misc - goLiveEnable", misc.goLiveEnable))
        items.add(createItem("misc - videoUploadDuration", misc.videoUploadDuration))
        items.add(createItem("misc - is_show_iap_confirm_dialog", misc.isShowIapConfirmDialog))
        items.add(createItem("misc - enable_music_tab", misc.enableMusicTab))

        val fanfeed = config.fanfeed
        // Each label starts with its section name and a dash, so a section's rows read as one
        // group in the flat list.
        items.add(createItem("fanfeed - video_record_sec", fanfeed.videoRecordSec))
        items.add(createItem("fanfeed - video_upload_sec", fanfeed.videoUploadSec))

        val postInterval = config.postInterval
        items.add(createItem("post_interval - cool_down_time", postInterval.coolDownTime))
        items.add(createItem("post_interval - content_limit", postInterval.contentLimit))
        items.add(createItem("post_interval - content_limit_cooling_time", postInterval.contentLimitCoolingTime))

        val emoji = config.emoji
        items.add(createItem("emoji - is_open", emoji.isOpen))
        items.add(createItem("emoji - widget_link", emoji.widgetLink))

        val subscription = config.subscription
        items.add(createItem("subscription - enable", subscription.isEnable))
        items.add(createItem("subscription - subsSku", subscription.subsSku))
        items.add(createItem("subscription - enable_subscription_button", subscription.isEnableSubscriptionButton))

        val commentInterval = config.commentInterval
        items.add(createItem("comment_interval - cool_down_time", commentInterval.coolDownTime))
        items.add(createItem("comment_interval - content_limit", commentInterval.contentLimit))
        items.add(createItem("comment_interval - same_content_time", commentInterval.sameContentTime))
        items.add(createItem("comment_interval - content_limit_cooling_time", commentInterval.contentLimitCoolingTime))

        val checkVersion = config.checkVersion
        val androidPolicy = checkVersion.android
        // Only the android policy of check_version is listed, with its seven values in the order
        // written here.
        items.add(createItem("check_version - master", androidPolicy.master))
        items.add(createItem("check_version - newest", androidPolicy.newest))
        items.add(createItem("check_version - must", androidPolicy.must))
        items.add(createItem("check_version - optional_start_period", androidPolicy.optionalStartPeriod))
        items.add(createItem("check_version - optional_max_period", androidPolicy.optionalMaxPeriod))
        items.add(createItem("check_version - must_start_period", androidPolicy.mustStartPeriod))
        items.add(createItem("check_version - must_max_period", androidPolicy.mustMaxPeriod))

        val notification = config.notification
        items.add(createItem("notification - is_pubnub", notification.isPubnub))
        items.add(createItem("notification - publishKey", notification.publishKey))
        items.add(createItem("notification - subscribeKey", notification.subscribeKey))
        // These two values come from the application instance rather than from config, placed
        // right after the notification section's own keys.
        items.add(createItem("PN - PKey", SysApplication.getInstance().pubnubPublishKey))
        items.add(createItem("PN - SKey", SysApplication.getInstance().pubnubSubscribeKey))

        val promotion = config.promotion
        items.add(createItem("promotion - campaign", promotion.campaign))
        items.add(createItem("promotion - start_time", promotion.startTime))
        items.add(createItem("promotion - end_time", promotion.endTime))
        items.add(createItem("promotion - url", promotion.url))

        val store = config.store
        items.add(createItem("store - is_enable_widget", store.isEnableWidget))
        items.add(createItem("store - is_enable_menu", store.isEnableMenu))
        items.add(createItem("store - url", store.url))

        val translation = config.translation
        items.add(createItem("translation - feedPostEnable", translation.isFeedPostEnable))
        items.add(createItem("translation - feedCommentEnable", translation.isFeedCommentEnable))
        items.add(createItem("translation - fanFeedPostEnable", translation.isFanFeedPostEnable))
        items.add(createItem("translation - fanFeedCommentEnable", translation.isFanFeedCommentEnable))

        // Login options are shown in their toString form, whatever their type.
        items.add(createItem("login - login_options", config.login.loginOptions))

        // A blank separator row with empty title and value; copying it yields just " - ".
        items.add(createItem("", ""))
        val adConfig = AdConfigManager.adConfig
        // Each placement adds a header plus five fixed rows, then one row per network and per type
        // entry; a placement with two networks and one type adds 9 rows.
        for ((index, adPlacement) in adConfig.placements.withIndex()) {
            items.add(createItem("Ad Configuration", "placement [$index]"))
            val placement = adConfig.placements[index]
            items.add(createItem("pid", placement.pid))
            items.add(createItem("uiid", placement.uiid))
            items.add(createItem("start", placement.start))
            items.add(createItem("freq", placement.freq))
            items.add(createItem("rate", adPlacement.rate))
            // Lists are expanded one entry per row rather than printed whole, so each network
            // entry can be copied on its own.
            adPlacement.network.forEach {
                items.add(createItem("network", it))
            }
            adPlacement.type.forEach {
                items.add(createItem("type", it))
            }
        }

        // The adapter maps TITLE to the first text line and SUBTITLE to the second of the
        // platform's two-line item layout.
        listView.adapter = SimpleAdapter(
                this,
                items,
                android.R.layout.simple_list_item_2,
                arrayOf("TITLE", "SUBTITLE"),
                intArrayOf(android.R.id.text1, android.R.id.text2))

        listView.onItemLongClickListener = ClipboardLongClickListener(this)

        // As in DebugActivity, the flag is set each time this screen is created.
        SysApplication.getInstance().debugOverride = true
    }

    internal class ClipboardLongClickListener(private val activity: DebugSettingActivity) : AdapterView.OnItemLongClickListener {
        override fun onItemLongClick(adapterView: AdapterView<*>?, view: View?, i: Int, l: Long): Boolean {
            val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val item = activity.items[i]
            // The copied text is title and value joined by " - ", e.g. "freq - " followed by that
            // placement's freq value.
            val clip = ClipData.newPlainText("Data", item["TITLE"] + " - " + item["SUBTITLE"])
            clipboard.setPrimaryClip(clip)
            ToastUtil.makeToast(activity, "Copy to clipboard", Toast.LENGTH_LONG).show()
            return true
        }
    }

    companion object {
        /**
         * Private copy of DebugActivity's helper; a null value is stored as the text "null".
         */
        private fun <T> createItem(title: String, value: T): HashMap<String, String> {
            val hashMap = HashMap<String, String>()
            hashMap["TITLE"] = title
            hashMap["SUBTITLE"] = value.toString()
            return hashMap
        }
    }
}

/*
 * Searches in-memory comment, reply and BoostEntry authors for names that match a typed prefix,
 * and turns each hit into an F2FBean. updateData sets the base items and super users, and
 * appendData adds more items on top of that base. fetchData merges both sources, drops duplicate
 * ids and sorts by nickname. All state lives in this singleton, so every caller sees the last data
 * set.
 */
package mobi.quarador.music.standard.util.fan2fan.usertagging

import android.util.Log

import io.swagger.client.fanfeed.model.FanFeedComment
import io.swagger.client.fanfeed.model.FanFeedReply
import io.swagger.client.feed.model.FeedComment
import io.swagger.client.feed.model.FeedReply

import java.security.InvalidParameterException
import java.util.regex.Pattern

import mobi.quarador.music.standard.model.BoostEntry
import mobi.quarador.music.standard.util.fan2fan.F2FBean

object UserTaggingLocal : IUserTagging {
    private val TAG = "UserTaggingLocal"
    private var itemList: List<Any> = ArrayList()
    private var oriItemList: List<Any> = ArrayList()
    private var superList: List<BoostEntry> = ArrayList()

    /**
     * The cont flag plays no part here. An empty name skips item authors but still lists super
     * users, because an empty prefix matches every non-empty name. For a non-empty name, item
     * users come first, so distinctBy keeps the item entry when the same id is also a super user.
     */
    override fun fetchData(name: String, cont: Boolean): List<F2FBean> {
        return if (name.isEmpty()) {
            getLocalSuperUsers(name).sortedBy { it.nick_name }
        } else {
            (getLocalItemUsers(name) + getLocalSuperUsers(name))
                    .distinctBy { it.user_id }
                    .sortedBy { it.nick_name }
        }
    }
    fun updateData(itemList: List<Any>, superList: List<BoostEntry>) {
        this.itemList = itemList
        this.superList = superList
        // Remembering the base lets appendData rebuild from it: after updateData([A]),
        // appendData([B]) gives [A, B], and a later appendData([C]) gives [A, C], not [A, B, C].
        oriItemList = itemList
        clearResult()
    }
    fun appendData(itemList: List<Any>) {
        this.itemList = oriItemList + itemList
        clearResult()
    }
    override fun clearResult() {

    }
    /**
     * Lowercases both sides, anchors the query at the start and tests it against each
     * space-separated word, so "jo" matches "Mary Jones" but not "Major". A query that is not a
     * valid regex throws inside the try, which logs the error and returns false.
     */
    private fun findNameInLocal(last: String, name: String?): Boolean {
        if (name?.isNotEmpty() == true) {
            try {
                val pattern = Pattern.compile("^" + last.toLowerCase())
                for (key in name.toLowerCase().split(" ")) {
                    val matcher = pattern.matcher(key)
                    if (matcher.find())
                        return true
                }
            } catch (e: Exception) {
                Log.e(TAG, "findNameInLocal - e: ${e}")
            }
        }
        return false
    }
    private fun getLocalItemUsers(s: String): List<F2FBean> {
        // find
        val dataItems = itemList.filter {
            // Only these four types yield a name. Any other item gets null, fails the match and is
            // dropped, so the map below never sees a type it cannot convert.
            var displayName: String? = when (it) {
                is FeedComment -> it.author.displayName
                is FanFeedComment -> it.user.displayName
                is FeedReply -> it.author.displayName
                is FanFeedReply -> it.user.displayName
                else -> null
            }
            findNameInLocal(s, displayName)
        }
        // make
        val dataItems2: List<F2FBean> = dataItems.map { t ->
            F2FBean().also {
                when (t) {
                    is FeedComment -> {
                        it.user_id = t.author.userId
                        it.account_type = 0
                        it.nick_name = t.author.displayName
                        it.user_icon = t.author.portraitUrl
                    }
                    is FanFeedComment -> {
                        it.user_id = t.user.memberAppProfileId
                        it.account_type = 0
                        it.nick_name = t.user.displayName
                        it.user_icon = t.user.userIcon
                    }
                    is FeedReply -> {
                        it.user_id = t.author.userId
                        it.account_type = 0
                        it.nick_name = t.author.displayName
                        it.user_icon = t.author.portraitUrl
                    }
                    is FanFeedReply -> {
                        it.user_id = t.user.memberAppProfileId
                        it.account_type = 0
                        it.nick_name = t.user.displayName
                        it.user_icon = t.user.userIcon
                    }
                    else -> throw InvalidParameterException()
                }
            }
        }
        StringBuilder().append("getLocalItemUsers").append(" - len: ").append(dataItems2.size).append(" ,dataItems: ").append(dataItems2)
        return dataItems2
    }
    private fun getLocalSuperUsers(s: String): List<F2FBean> {
        // find
        val dataSuper = superList.filter { findNameInLocal(s, it.displayName) }
        // make
        val dataSuper2 = dataSuper.map {
            F2FBean().also { f2fBean ->
                f2fBean.user_id = it.userId
                f2fBean.account_type = 0
                f2fBean.nick_name = it.displayName
                f2fBean.user_icon = it.portraitUrl
            }
        }
        StringBuilder().append("len: ").append(dataSuper2.size).append(" ,dataSuper: ").append(dataSuper2)
        return dataSuper2
    }
}

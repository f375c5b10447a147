/*
 * Holds the fan feed list and the currently selected feed as LiveData, along with paging fields
 * that callers read and write directly. updateFanFeed and removeFanFeed change the list object the
 * LiveData already holds and then post that same object again. findFanFeed checks the selected
 * feed first and then searches the list. Selection changes use postValue, so observers see them
 * later, except in removeFanFeed, which clears the selection at once with setValue.
 */
package mobi.quarador.music.standard.architecture

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import mobi.quarador.music.standard.model.FanFeedBean

class FanFeedListViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The init block sets this to an empty list, so reads stay non-null unless the fanFeeds setter
     * posts null.
     */
    val fanFeedsLiveData = MutableLiveData<List<FanFeedBean>>()
    val selectedFanFeedLiveData = MutableLiveData<FanFeedBean>()

    /**
     * updateFanFeed sets this to 3 or 0, the fanFeeds setter sets it to 1, and removeFanFeed sets
     * it to 4.
     */
    var loadState: Int = 0
    var loadFlag: Int = 0
    var pageNumber = 0
    var pageSize = 0
    var lastRefreshTime: Long = 0
    var selectedIndex = 0

    /** Id of the comment just posted on the open feed; 0 when there is none. */
    @JvmField
    var lastCommentId: Long = 0

    init {
        if (fanFeedsLiveData.getValue() == null) {
            fanFeedsLiveData.setValue(emptyList())
        }
    }

    /**
     * The argument is always posted as the selection, so passing null clears it. A feed in the
     * list with the same id is then replaced at its index, and the list is posted again so
     * observers redraw.
     */
    fun updateFanFeed(fanFeed: FanFeedBean?) {
        selectedFanFeedLiveData.postValue(fanFeed)
        if (fanFeed == null) {
            return
        }
        // The value depends only on pageSize: a pageSize of 0 gives 3, and any other value gives
        // 0.
        if (pageSize == 0) {
            loadState = 3
        } else {
            loadState = 0
        }
        if (fanFeedsLiveData.getValue() != null) {
            val list = fanFeedsLiveData.getValue()!!
            var fanFeedIndex = 0
            for (oldFanFeed in list) {
                if (oldFanFeed.id == fanFeed.id) {
                    (fanFeedsLiveData.getValue()!! as ArrayList<FanFeedBean>).set(fanFeedIndex, fanFeed) // replace item with new data
                    fanFeedsLiveData.postValue(fanFeedsLiveData.getValue())
                    break
                }
                fanFeedIndex += 1
            }
        }
    }

    var fanFeeds: List<FanFeedBean>?
        get() = fanFeedsLiveData.getValue()
        set(listFanFeed) {
            loadState = 1
            fanFeedsLiveData.postValue(listFanFeed)
        }

    /**
     * If the selected feed has this id, it is returned without scanning the list. Otherwise the
     * first list item with the id becomes the selection through an asynchronous post.
     */
    fun findFanFeed(id: Long): FanFeedBean? {
        if (selectedFanFeedLiveData.getValue() != null && selectedFanFeedLiveData.getValue()!!.id == id) {
            return selectedFanFeedLiveData.getValue()
        }
        if (fanFeedsLiveData.getValue() == null) {
            return null
        }
        val list = fanFeedsLiveData.getValue()!!
        for (fanFeed in list) {
            if (fanFeed.id == id) {
                selectedFanFeedLiveData.postValue(fanFeed)
                return fanFeed
            }
        }
        return null
    }

    /**
     * If the ids are [7, 9, 12] and 9 is removed, selectedIndex becomes 1 and the list becomes [7,
     * 12]. If the id is absent, indexOfFirst makes selectedIndex -1 and the list is left
     * unchanged.
     */
    fun removeFanFeed(fanFeedBean: FanFeedBean) {
        loadState = 4
        selectedFanFeedLiveData.setValue(null)
        val list = fanFeedsLiveData.getValue()!!
        selectedIndex = list.indexOfFirst { it.id == fanFeedBean.id }
        for (oldFanFeed in list) {
            if (oldFanFeed.id == fanFeedBean.id) {
                (fanFeedsLiveData.getValue()!! as ArrayList<FanFeedBean>).remove(oldFanFeed)
                fanFeedsLiveData.postValue(fanFeedsLiveData.getValue())
                break
            }
        }
    }
}

/*
 * Tracks which fan ids are hidden. The set is loaded once at construction from the "hideFans" JSON
 * string in the default SharedPreferences and falls back to an empty HashSet. hideFan and showFan
 * change the current set in place. saveHiddenFans then posts the set and writes it back as JSON,
 * so the LiveData and the stored preference stay in step.
 */
package mobi.quarador.music.standard.architecture

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import android.preference.PreferenceManager
import android.text.TextUtils

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class HideFansViewModel(application: Application) : AndroidViewModel(application) {

    val hiddenFansLiveData = MutableLiveData<Set<Long>>()

    init {
        val preferenceManager = PreferenceManager.getDefaultSharedPreferences(application)
        val hiddenFansStr = preferenceManager.getString("hideFans", null)
        if (!TextUtils.isEmpty(hiddenFansStr)) {
            hiddenFansLiveData.setValue(Gson().fromJson(hiddenFansStr, object : TypeToken<Set<Long>>() {
            }.type))
        }
        if (hiddenFansLiveData.getValue() == null) {
            hiddenFansLiveData.setValue(HashSet())
        }
    }

    /**
     * This is non-null because init always leaves a set in the LiveData.
     */
    val hiddenFans: Set<Long>
        get() = hiddenFansLiveData.getValue()!!

    /**
     * A null set is ignored. apply() writes the preference asynchronously.
     */
    private fun saveHiddenFans(hideFans: Set<Long>?) {
        if (hideFans == null) {
            return
        }
        hiddenFansLiveData.postValue(hideFans)

        val preferenceManager = PreferenceManager.getDefaultSharedPreferences(getApplication())
        preferenceManager.edit()
                .putString("hideFans", Gson().toJson(hideFans))
                .apply()
    }

    fun hideFan(fanId: Long) {
        // Ids of zero or below are ignored here and in showFan.
        if (fanId <= 0) {
            return
        }
        // The set inside the LiveData is changed in place. Adding an id that is already present
        // leaves the set as it was, but it is still posted and saved again.
        var hideFans: MutableSet<Long> = hiddenFans as MutableSet<Long>? ?: HashSet()
        hideFans.add(fanId)
        saveHiddenFans(hideFans)
    }

    fun showFan(fanId: Long) {
        if (fanId <= 0) {
            return
        }
        val hideFans = hiddenFans as MutableSet<Long>? ?: return
        hideFans.remove(fanId)
        saveHiddenFans(hideFans)
    }
}

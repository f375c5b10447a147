/*
 * Declares the search contract that UserTaggingLocal and UserTaggingServer implement. It also has
 * a helper that runs a continued search on a background thread and hands the results to a ListView
 * on the UI thread.
 */
package mobi.quarador.music.standard.util.fan2fan.usertagging

import android.widget.ListView

import mobi.quarador.music.standard.util.fan2fan.F2FBean
import mobi.quarador.music.standard.util.fan2fan.FanListAdapter

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

interface IUserTagging {
    fun fetchData(name: String, cont: Boolean): List<F2FBean>
    fun clearResult()

    companion object {
        fun continueFetchData(queryText: String, byServer: Boolean, view: ListView) {
            doAsync {
                val data = if (byServer) UserTaggingServer.fetchData(queryText, true) else UserTaggingLocal.fetchData(queryText, true)
                uiThread {
                    // An empty page leaves the adapter's current fans in place instead of clearing
                    // the list.
                    if (data.isNotEmpty()) {
                        // The list's adapter must be a FanListAdapter or this cast throws.
                        val adapter = view.adapter as FanListAdapter
                        adapter.setFans(data)
                        adapter.notifyDataSetChanged()
                    }
                }
            }
        }
    }
}

/*
 * Searches users on the server's baboon endpoint page by page and collects the hits as F2FBean
 * rows. fetchData first calls fetchResult, which posts a query at currentOffset, keeps the
 * response in searchBean and advances the offset. fetchData then maps that response into the
 * shared searchResult list. clearResult resets both the offset and the list for a new search.
 */
package mobi.quarador.music.standard.util.fan2fan.usertagging

import android.util.Log

import quarador.android.a878.R

import io.swagger.client.baboon.api.BaboonApi
import io.swagger.client.baboon.model.BaboonSearchQuery
import io.swagger.client.baboon.model.BaboonSearchResult
import io.swagger.client.baboon.model.BaboonUser

import retrofit2.Converter
import retrofit2.Retrofit

import mobi.quarador.music.api.ApiCenter
import mobi.quarador.music.standard.application.SysApplication
import mobi.quarador.music.standard.server.ServerEnvironment
import mobi.quarador.music.standard.util.fan2fan.F2FBean

object UserTaggingServer : IUserTagging {
    private val TAG = "UserTaggingServer"
    private var retrofit: Retrofit? = null
    private var baboonApi: BaboonApi? = null
    // paging
    private var currentOffset: Int = 0
    private val DEFAULT_LIMIT = 20
    private var searchBean: BaboonSearchResult? = null
    private val searchResult: MutableList<F2FBean> = ArrayList()

    private fun setClientTicket() {
        val ticket = ApiCenter.getInstance().clientTicket
        createRetrofit(ticket)
    }
    private fun createRetrofit(ticket: String) {
        val builder = Retrofit.Builder()
        builder.baseUrl("${ServerEnvironment.getApiUrl()}/baboon/v1/")
        retrofit = builder.addConverterFactory(SysApplication.getGsonConverterFactory() as Converter.Factory)
                .client(SysApplication.getInstance().getOkHttpClient(ticket)).build()
    }
    /**
     * Built lazily on first use with the client ticket current at that moment; later calls reuse
     * the same client.
     */
    private fun getBaboonApi(): BaboonApi? {
        if (baboonApi == null) {
            if (retrofit == null) {
                setClientTicket()
            }
            baboonApi = retrofit?.create(BaboonApi::class.java)
        }
        return baboonApi
    }

    /**
     * Runs the request synchronously, so it must be called off the main thread. An empty first
     * page (cont false) replaces the list with one placeholder whose id is -1 and whose name is
     * the TaggingNoResult text; otherwise hits are appended. The shared list itself is returned,
     * so later fetches change what the caller holds.
     */
    override fun fetchData(name: String, cont: Boolean): List<F2FBean> {
        StringBuilder().append("fetchData - name: ").append(name).append(", cont: ").append(cont)
        fetchResult(name)
        try {
            val items:  List<BaboonUser>? = searchBean?.getResults()

            if (items != null && items.isEmpty() && !cont) {
                val user = F2FBean()
                user.user_id = -1
                user.account_type = 0
                user.nick_name = SysApplication.getInstance().getString(R.string.TaggingNoResult)
                user.user_icon = ""
                user.isSuperFan = false
                searchResult.clear()
                searchResult.add(user)
                StringBuilder().append("fetchData - res: ").append(user)
            } else {
                val result: List<F2FBean>? = items?.map {
                    F2FBean().also { user ->
                        user.user_id = it.userId
                        user.account_type = 0
                        user.nick_name = it.displayName
                        user.user_icon = it.portraitUrl
                        user.isSuperFan = it.isSuperFan
                    }
                }
                if (result != null) {
                    searchResult.addAll(result)
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "fetchData - ex: $e")
        }
        return searchResult
    }
    override fun clearResult() {
        currentOffset = 0
        searchResult.clear()
    }

    private fun fetchResult(pattern: String, limit: Int = DEFAULT_LIMIT) {
        BaboonSearchQuery().apply {
            this.pattern(pattern).limit(limit).forumId(SysApplication.shortPackageName).offset(currentOffset)
        }.let {
            getBaboonApi()?.searchPost(it)?.execute()?.body()
        }.also {
            searchBean = it
        }?.let {
            currentOffset += limit
        }
    }
}

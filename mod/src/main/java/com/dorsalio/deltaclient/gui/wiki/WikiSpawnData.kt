package com.dorsalio.deltaclient.gui.wiki

import com.google.gson.Gson
import com.dorsalio.deltaclient.network.wiki.WikiSpawnInfo

object WikiSpawnData {

    private val gson  = Gson()
    private val cache = HashMap<String, WikiSpawnInfo?>()

    /** Returns the spawn info for [pageId], or null if no file exists or it can't be parsed. Non-null results are cached. */
    fun get(pageId: String): WikiSpawnInfo? = cache.getOrPut(pageId) {
        val path = "/assets/delta/wiki/spawninfo/$pageId.json"
        val stream = javaClass.getResourceAsStream(path) ?: return@getOrPut null
        runCatching {
            // `use` closes the reader and the stream; any parse exception becomes a null result
            // instead of propagating.
            stream.bufferedReader().use { gson.fromJson(it, WikiSpawnInfo::class.java) }
        }.getOrNull()
    }
}

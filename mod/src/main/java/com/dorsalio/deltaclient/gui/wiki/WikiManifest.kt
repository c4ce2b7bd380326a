package com.dorsalio.deltaclient.gui.wiki

import com.google.gson.Gson

/**
 * Wiki image manifest. Maps image keys to their content-hash, byte size,
 * and pixel dimensions.
 */
data class WikiManifest(
    val version: Int = 0,
    val baseUrl: String = "",
    val images: Map<String, Entry> = emptyMap(),
) {
    /**
     * Defaults let entries missing fields still deserialize.
     */
    data class Entry(
        val sha256: String = "",
        val bytes: Long = 0,
        val w: Int = 0,
        val h: Int = 0,
    )

    companion object {
        private val gson = Gson()
        val EMPTY = WikiManifest()

        /**
         * Any parse failure, including malformed JSON, yields null rather than throwing; a "null"
         * JSON literal also gives null.
         */
        fun fromJson(json: String): WikiManifest? = runCatching {
            gson.fromJson(json, WikiManifest::class.java)
        }.getOrNull()
    }
}

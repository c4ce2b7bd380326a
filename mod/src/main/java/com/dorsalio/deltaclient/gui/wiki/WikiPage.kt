/*
 * Turns JSON text into a wiki page made of a hero, a list of sections and optional tips, using one
 * shared Gson instance.
 */
package com.dorsalio.deltaclient.gui.wiki

import com.google.gson.Gson
import com.google.gson.GsonBuilder

data class WikiPage(
    val hero: WikiHero = WikiHero(),
    val sections: List<WikiSection> = emptyList(),
    val tips: List<String>? = null,
) {
    companion object {
        private val gson: Gson = GsonBuilder().create()

        /**
         * Exceptions thrown while parsing are caught and become null, so callers get null for
         * malformed JSON instead of a crash.
         */
        fun fromJson(json: String): WikiPage? = runCatching {
            gson.fromJson(json, WikiPage::class.java)
        }.getOrNull()
    }
}

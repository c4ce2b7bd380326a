/*
 * Holds one wiki page, a hero and its ordered sections, decoded from JSON by fromJson.
 */
package com.dorsalio.deltaclient.gui.wiki

import com.google.gson.GsonBuilder

data class WikiPage(
    val hero: WikiHero = WikiHero(),
    val sections: List<WikiSection> = emptyList(),
) {
    companion object {
        private val gson = GsonBuilder().create()

        /**
         * Any exception Gson throws while parsing is caught, and null is returned.
         */
        fun fromJson(json: String): WikiPage? = runCatching {
            gson.fromJson(json, WikiPage::class.java)
        }.getOrNull()
    }
}

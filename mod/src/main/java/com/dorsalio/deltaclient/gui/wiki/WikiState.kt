package com.dorsalio.deltaclient.gui.wiki

import com.google.gson.Gson
import com.dorsalio.deltaclient.network.wiki.WikiDungeonBosses
import com.dorsalio.deltaclient.network.wiki.WikiDungeonLoot
import com.dorsalio.deltaclient.network.wiki.WikiExtraLoot
import com.dorsalio.deltaclient.network.wiki.WikiPageInfo
import com.dorsalio.deltaclient.network.wiki.WikiRaidBosses

object WikiState {
    private val gson = Gson()

    var registry: List<WikiPageInfo> = emptyList()
        private set
    var currentPage: WikiPage? = null
        private set

    /** pageId matching currentPage */
    var currentPageId: String? = null
        private set

    /** null if no dungeon loot data was given for this page or it couldn't be parsed */
    var currentLoot: WikiDungeonLoot? = null
        private set
    /** null if no boss data was given for this page or it couldn't be parsed */
    var currentBosses: WikiDungeonBosses? = null
        private set
    /** null if no raid boss data was given for this page or it couldn't be parsed */
    var currentRaidBosses: WikiRaidBosses? = null
        private set
    /** null if no extra loot data was given for this page or it couldn't be parsed */
    var currentExtraLoot: WikiExtraLoot? = null
        private set

    var onUpdate: (() -> Unit)? = null

    fun updateRegistry(entries: List<WikiPageInfo>) {
        registry = entries
        // The list is replaced whole; the listener runs after the new registry is visible.
        onUpdate?.invoke()
    }

    /**
     * Every field is overwritten on each call, so a null or unparseable JSON argument clears the
     * previous page's data instead of keeping it.
     */
    fun updatePage(
        pageId: String,
        pageJson: String,
        dungeonLootJson: String?,
        dungeonBossesJson: String?,
        raidBossesJson: String? = null,
        extraLootJson: String? = null
    ) {
        currentPageId    = pageId
        currentPage      = WikiPage.fromJson(pageJson)
        // A malformed optional section becomes null here and never stops the rest of the page from
        // loading.
        currentLoot      = dungeonLootJson?.let {
            runCatching { gson.fromJson(it, WikiDungeonLoot::class.java) }.getOrNull()
        }
        currentBosses      = dungeonBossesJson?.let {
            runCatching { gson.fromJson(it, WikiDungeonBosses::class.java) }.getOrNull()
        }
        currentRaidBosses  = raidBossesJson?.let {
            runCatching { gson.fromJson(it, WikiRaidBosses::class.java) }.getOrNull()
        }
        currentExtraLoot   = extraLootJson?.let {
            runCatching { gson.fromJson(it, WikiExtraLoot::class.java) }.getOrNull()
        }
        // Fires once, after every field is assigned, so the listener sees the new page's data
        // together.
        onUpdate?.invoke()
    }
}

/*
 * Builds the loot sections of a wiki screen as a flat list of rows that the caller lays out top to
 * bottom by each row's height. Each builder reads sub-tables from getExtraLoot() and appends
 * spacer, note, button, header and entry rows to the caller's list. Two maps outlive a single
 * build: openLootCategories decides which headers show their entries, and extraLootSel remembers
 * the chosen sub-table or region per loot type. Button callbacks only change this state, so a
 * change becomes visible once the rows are built again.
 */
package com.dorsalio.deltaclient.gui.wiki

import com.dorsalio.deltaclient.network.wiki.WikiLootEntry
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

open class WikiScreen : class_437(class_2561.method_43473()) {

    /** Category keys the player expanded under the loot lists. */
    private val openLootCategories: HashSet<String> = HashSet()

    /** Selected sub-table per extra-loot type. */
    private val extraLootSel: HashMap<String, String> = HashMap()

    // ---- rows ---------------------------------------------------------------------------------

    protected abstract inner class Row {
        abstract val height: Int
        open val navigationKeys: List<String> = emptyList()
        abstract fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int)
        open fun click(mouseX: Int, mouseY: Int, x: Int, y: Int, width: Int): Boolean = false
    }

    /**
     * Draws nothing; the builders use it with height 2 or 3 to space out blocks.
     */
    private inner class GapRow(override val height: Int) : Row() {
        override fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int) {}
    }

    /**
     * Gray single-line message whose text is also its only navigation key.
     */
    private inner class NoteRow(val text: String) : Row() {
        override val navigationKeys = listOf(text)
        override val height = getLineH()
        override fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int) {
            drawScaled(g, text, x, y, 0xFF8A8A8A.toInt())
        }
    }

    // ---- loot ---------------------------------------------------------------------------------

    private fun addExtraLootRows(rows: ArrayList<Row>, colW: Int, type: String, heading: String) {
        // A null loot source and a null or empty table both end in the same notice.
        val sub = getExtraLoot()?.table(type)
        if (sub.isNullOrEmpty()) {
            rows.add(GapRow(2))
            rows.add(NoteRow("No loot data available."))
            return
        }
        rows.add(GapRow(2))
        val keys = sub.keys.toList()
        // A single sub-table needs no selector buttons.
        val selKey = if (keys.size == 1) {
            keys[0]
        } else {
            val remembered = extraLootSel[type]
            // A remembered key that is no longer present is replaced by the first key and written
            // back, so keys [A, B] with a stored C select A.
            val selected = if (remembered == null || remembered !in keys) {
                keys.first().also { extraLootSel[type] = it }
            } else {
                remembered
            }
            // The callback only records the key; the highlighted button and the listed odds change
            // on the next build.
            val buttons = keys.map { key -> BtnSpec(key, key == selected) { extraLootSel[type] = key } }
            wrapButtons(buttons, colW).forEach { rows.add(ButtonsRow(it)) }
            rows.add(GapRow(2))
            selected
        }
        // A selected key with no table yields an empty list, giving a header that reads "(0)".
        val odds = DungeonLootFormatter.odds(sub[selKey].orEmpty())
        val key = "extraLoot/$type/$selKey"
        val open = key in openLootCategories
        rows.add(CategoryHeaderRow(key, "$heading (${odds.size})", open))
        if (open) {
            for (odd in odds) rows.add(OddRow(odd.name, odd.percent, odd.iconItem, odd.iconData, odd.species, odd.aspects))
        }
        rows.add(GapRow(2))
    }

    /**
     * Gives every sub-table its own collapsible header with no selector; with weighted false,
     * entries are listed by name without a percentage.
     */
    private fun addStackedLootRows(rows: ArrayList<Row>, colW: Int, type: String, weighted: Boolean = true) {
        val tables = getExtraLoot()?.table(type)
        if (tables.isNullOrEmpty()) {
            rows.add(GapRow(2))
            rows.add(NoteRow("No loot data available."))
            return
        }
        rows.add(GapRow(2))
        for ((subKey, entries) in tables) {
            val children = if (weighted) {
                DungeonLootFormatter.odds(entries).map { odd ->
                    OddRow(odd.name, odd.percent, odd.iconItem, odd.iconData, odd.species, odd.aspects)
                }
            } else {
                entries.map { entry ->
                    OddRow(DungeonLootFormatter.entryName(entry), null, entry.iconItem, entry.iconData, entry.species, entry.aspects)
                }
            }
            val key = "extraLoot/$type/$subKey"
            val open = key in openLootCategories
            rows.add(CategoryHeaderRow(key, "$subKey (${children.size})", open))
            if (open) {
                // An expanded but empty category shows a dash so it does not look broken.
                if (children.isEmpty()) rows.add(NoteRow("—"))
                else children.forEach { rows.add(it) }
            }
            rows.add(GapRow(2))
        }
    }

    /**
     * Groups dowsing sub-tables by region, shows one region at a time through buttons, and gives
     * each entity within it a header.
     */
    private fun addDowsingLootRows(rows: ArrayList<Row>, colW: Int) {
        val type = "dowsingLoot"
        val tables = getExtraLoot()?.table(type)
        if (tables.isNullOrEmpty()) {
            rows.add(GapRow(2))
            rows.add(NoteRow("No dowsing loot data available."))
            return
        }
        // Sub-table keys are "region|category"; keys without both parts are skipped.
        val regions = LinkedHashMap<String, MutableMap<String, List<WikiLootEntry>>>()
        for ((key, entries) in tables) {
            val separator = key.indexOf('|')
            // "A|B" splits into region A and entity B; keys with no bar (-1), a leading bar (0) or
            // a trailing bar (last index) are skipped.
            if (separator <= 0 || separator == key.lastIndex) continue
            val region = key.substring(0, separator)
            val entity = key.substring(separator + 1)
            // Keys sharing a region merge into one map, and insertion order fixes the order of
            // buttons and headers.
            regions.getOrPut(region) { LinkedHashMap() }[entity] = entries
        }
        if (regions.isEmpty()) {
            rows.add(GapRow(2))
            rows.add(NoteRow("No dowsing loot data available."))
            return
        }
        // Only the part before '|' is compared, so a stored "region|entity" also selects its
        // region; an unknown region falls back to the first and is stored.
        val selectedRegion = extraLootSel[type]
            ?.substringBefore('|')
            ?.takeIf { it in regions }
            ?: regions.keys.first().also { extraLootSel[type] = it }

        rows.add(GapRow(2))
        // With a single region, no selector buttons are shown.
        if (regions.size > 1) {
            val buttons = regions.keys.map { region -> BtnSpec(region, region == selectedRegion) { extraLootSel[type] = region } }
            wrapButtons(buttons, colW).forEach { rows.add(ButtonsRow(it)) }
            rows.add(GapRow(3))
        }
        for ((entity, entries) in regions[selectedRegion].orEmpty()) {
            val odds = DungeonLootFormatter.odds(entries)
            // The region is part of the key, so the same entity keeps separate open state in each
            // region.
            val key = "extraLoot/$type/$selectedRegion|$entity"
            val open = key in openLootCategories
            rows.add(CategoryHeaderRow(key, "$entity (${odds.size})", open))
            if (open) {
                if (odds.isEmpty()) {
                    rows.add(NoteRow("—"))
                } else {
                    for (odd in odds) rows.add(OddRow(odd.name, odd.percent, odd.iconItem, odd.iconData, odd.species, odd.aspects))
                }
            }
            rows.add(GapRow(2))
        }
    }

    /**
     * Current fishing location, set by a location button or taken from a stored selection when a
     * build starts.
     */
    private var fishingLocation: String = ""

    private fun addFishingOddsRows(rows: ArrayList<Row>, colW: Int) {
        val tables = getExtraLoot()?.table("fishingOdds")
        if (tables.isNullOrEmpty()) {
            rows.add(GapRow(2))
            rows.add(NoteRow("No fishing odds available."))
            return
        }
        // A stored selection wins only when its part before '|' is a known location; the buttons
        // remove it so it cannot undo a newer pick on the next build.
        extraLootSel["fishingOdds"]?.substringBefore('|')?.takeIf { it in fishingLocations }?.let { fishingLocation = it }
        rows.add(GapRow(2))
        val locations = fishingLocations.map { location ->
            BtnSpec(location, location == fishingLocation) {
                fishingLocation = location
                extraLootSel.remove("fishingOdds")
            }
        }
        wrapButtons(locations, colW).forEach { rows.add(ButtonsRow(it)) }
        rows.add(GapRow(3))
        // Rods are shown in fishingRods order, and a rod with no odds at this location gets no
        // header.
        for (rod in fishingRods) {
            // Sub-table keys are "<location>|<rod>", for example "Kuudra|Magma Rod".
            val subKey = "$fishingLocation|$rod"
            val odds = DungeonLootFormatter.odds(tables[subKey].orEmpty())
            if (odds.isEmpty()) continue
            val key = "extraLoot/fishingOdds/$subKey"
            val open = key in openLootCategories
            rows.add(CategoryHeaderRow(key, "$rod (${odds.size})", open))
            if (open) {
                for (odd in odds) rows.add(OddRow(odd.name, odd.percent, odd.iconItem, odd.iconData, odd.species, odd.aspects))
            }
            rows.add(GapRow(2))
        }
    }

    /**
     * These fixed lists set the button order and which rod sub-tables are looked up; table keys
     * built from other names are never shown.
     */
    companion object {
        private val fishingLocations = listOf(
            "Farming Islands", "Jerry's Workshop", "Spooky Festival", "Winter Island",
            "Backwater Bayou", "Lava Springs", "Deep Caverns", "Jungle Temple",
            "Crystal Hollows", "Kuudra", "Spider's Den",
        )

        private val fishingRods = listOf("Fishing Rod", "Grappling Hook", "Magma Rod", "Challenging Rod")
    }
}

/*
 * Turns the loot tables returned by getExtraLoot() into a flat list of Row objects for the Wiki
 * screen. Each add*Rows method appends gap, note, button, header and odds rows to the list the
 * caller passes in. The methods share three pieces of state: openLootCategories, which records
 * which headers are expanded; extraLootSel, which records the chosen sub table or region for each
 * table type; and fishingLocation. Button callbacks only change this state, so the new choice
 * shows up only after the caller rebuilds the rows.
 */
package com.dorsalio.deltaclient.gui.wiki

import com.dorsalio.deltaclient.network.wiki.WikiLootEntry
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

class WikiScreen() : class_437(class_2561.method_43470("Wiki")) {
    /**
     * Holds header keys of the form "extraLoot/<type>/<subKey>". Headers are only ever looked up
     * here, so any key not in the set is shown collapsed.
     */
    private val openLootCategories: HashSet<String> = hashSetOf()

    /**
     * Maps a table type to its chosen sub key, or to the chosen region for dowsingLoot. Button
     * callbacks write it, and a stored value that no longer matches the data is replaced.
     */
    private val extraLootSel: HashMap<String, String> = hashMapOf()

    /**
     * Starts at "Flowers Island" and changes through the location buttons or through a stored
     * fishingOdds selection.
     */
    private var fishingLocation: String = fishingLocations[0]

    private companion object {
        val fishingLocations = listOf("Flowers Island", "Kuudra", "Lynn River")
        /**
         * The order of this list sets the order of the rod headers on the fishing odds page.
         */
        val fishingRods = listOf("Basic Rod", "Grappling Hook (Damage)", "Grappling Hook (Defense)",
        "Grappling Hook (Utility)", "Grappling Hook (Shiny)", "Divan Drill Rod", "Dance Club", "Zoo Spatula", "Zoo Quarium", "Zoo Kite")
    }

    private fun addExtraLootRows(rows: ArrayList<Row>, colW: Int, type: String, heading: String) {
        val extraLoot = getExtraLoot()
        val sub = extraLoot?.table(type)

        if (sub.isNullOrEmpty()) {
            rows.add(GapRow(2))
            rows.add(NoteRow("No loot data available."))
            return
        }

        rows.add(GapRow(2))
        val keys = sub.keys.toList()

        // With a single key, no buttons are drawn and nothing is stored. With keys ["A","B"] and a
        // stored "C", "A" is chosen and saved.
        val selKey = if (keys.size == 1) {
            keys[0]
        } else {
            var chosen = extraLootSel[type]
            if (chosen == null || !keys.contains(chosen)) {
                chosen = keys.first()
                extraLootSel[type] = chosen
            }

            val btnRows = wrapButtons(
                keys.map { k ->
                    BtnSpec(k, k == chosen) {
                        // This only updates the map; the rows show the new sub table once they are
                        // built again.
                        extraLootSel[type] = k
                    }
                },
                colW
            )

            for (br in btnRows) rows.add(ButtonsRow(br))
            rows.add(GapRow(2))
            chosen
        }

        val list = sub[selKey] ?: emptyList()
        val odds = DungeonLootFormatter.odds(list)

        // The key includes selKey, so each sub table remembers its own open or closed state.
        run {
            val key = "extraLoot/$type/$selKey"
            val open = openLootCategories.contains(key)
            rows.add(CategoryHeaderRow(key, "$heading (${odds.size})", open))
            if (open) {
                for (e in odds) rows.add(OddRow(e.name, e.percent, e.iconItem, e.iconData, e.species, e.aspects))
            }
        }

        rows.add(GapRow(2))
    }

    /**
     * Lists every sub table of the type one after another, each under its own header. When
     * weighted is false, rows show only the entry name, with a null percent.
     */
    private fun addStackedLootRows(rows: ArrayList<Row>, colW: Int, type: String, weighted: Boolean = true) {
        val extraLoot = getExtraLoot()
        val tables = extraLoot?.table(type)

        if (tables.isNullOrEmpty()) {
            rows.add(GapRow(2))
            rows.add(NoteRow("No loot data available."))
            return
        }

        rows.add(GapRow(2))

        for ((subKey, entries) in tables) {
            val lines = if (weighted) {
                DungeonLootFormatter.odds(entries).map { e ->
                    OddRow(e.name, e.percent, e.iconItem, e.iconData, e.species, e.aspects)
                }
            } else {
                entries.map { le ->
                    OddRow(DungeonLootFormatter.entryName(le), null, le.iconItem, le.iconData, le.species, le.aspects)
                }
            }

            run {
                val key = "extraLoot/$type/$subKey"
                val open = openLootCategories.contains(key)
                rows.add(CategoryHeaderRow(key, "$subKey (${lines.size})", open))
                if (open) {
                    // An expanded header with no entries gets a dash row so it does not look
                    // empty.
                    if (lines.isEmpty()) {
                        rows.add(NoteRow("—"))
                    } else {
                        for (l in lines) rows.add(l)
                    }
                }
            }

            rows.add(GapRow(2))
        }
    }

    private fun addDowsingLootRows(rows: ArrayList<Row>, colW: Int) {
        val type = "dowsingLoot"
        val extraLoot = getExtraLoot()
        val tables = extraLoot?.table(type)

        if (tables.isNullOrEmpty()) {
            rows.add(GapRow(2))
            rows.add(NoteRow("No dowsing loot data available."))
            return
        }

        // Sub keys have the form "region|category"; anything else is skipped.
        val byRegion = LinkedHashMap<String, MutableMap<String, List<WikiLootEntry>>>()
        for ((subKey, entries) in tables) {
            val sep = subKey.indexOf('|')
            // indexOf returns -1 when there is no '|', and sep 0 means an empty region; sep at
            // lastIndex means an empty category. For example, "North|Gems" gives sep 5, region
            // "North" and category "Gems", while "|Gems" is skipped.
            if (sep <= 0 || sep == subKey.lastIndex) continue
            val region = subKey.substring(0, sep)
            val category = subKey.substring(sep + 1)
            // LinkedHashMap keeps regions and categories in the order they are first seen, which
            // is also the button and header order.
            byRegion.getOrPut(region) { LinkedHashMap() }[category] = entries
        }

        if (byRegion.isEmpty()) {
            rows.add(GapRow(2))
            rows.add(NoteRow("No dowsing loot data available."))
            return
        }

        // substringBefore takes the region whether the stored value is "North" or "North|Gems".
        var chosenRegion = extraLootSel[type]?.substringBefore('|')
        if (chosenRegion == null || !byRegion.containsKey(chosenRegion)) {
            chosenRegion = byRegion.keys.first()
            extraLootSel[type] = chosenRegion!!
        }
        val selectedRegion = chosenRegion!!

        rows.add(GapRow(2))
        // Region buttons appear only when there is more than one region to choose from.
        if (byRegion.size > 1) {
            val btnRows = wrapButtons(
                byRegion.keys.map { region ->
                    BtnSpec(region, region == selectedRegion) {
                        extraLootSel[type] = region
                    }
                },
                colW
            )
            for (row in btnRows) rows.add(ButtonsRow(row))
            rows.add(GapRow(3))
        }

        for ((category, entries) in byRegion[selectedRegion] ?: emptyMap()) {
            val odds = DungeonLootFormatter.odds(entries)
            // The full "region|category" is rebuilt so that each header key is unique across
            // regions.
            val subKey = "$selectedRegion|$category"
            val key = "extraLoot/$type/$subKey"
            val open = openLootCategories.contains(key)
            rows.add(CategoryHeaderRow(key, "$category (${odds.size})", open))
            if (open) {
                if (odds.isEmpty()) rows.add(NoteRow("—"))
                else for (e in odds) rows.add(OddRow(e.name, e.percent, e.iconItem, e.iconData, e.species, e.aspects))
            }
            rows.add(GapRow(2))
        }
    }

    private fun addFishingOddsRows(rows: ArrayList<Row>, colW: Int) {
        val extraLoot = getExtraLoot()
        val tables = extraLoot?.table("fishingOdds")

        if (tables.isNullOrEmpty()) {
            rows.add(GapRow(2))
            rows.add(NoteRow("No fishing odds available."))
            return
        }

        // A stored value replaces fishingLocation only if it names a known location. For example,
        // "Kuudra|Basic Rod" sets Kuudra, while "Unknown" is ignored.
        val sel = extraLootSel["fishingOdds"]?.substringBefore('|')
        if (sel != null && fishingLocations.contains(sel)) {
            fishingLocation = sel
        }

        rows.add(GapRow(2))
        val locBtnRows = wrapButtons(
            fishingLocations.map { loc ->
                BtnSpec(loc, loc == fishingLocation) {
                    fishingLocation = loc
                    // Removing the stored value stops the lookup at the top of this method from
                    // overwriting the location that was just clicked.
                    extraLootSel.remove("fishingOdds")
                }
            },
            colW
        )
        for (r in locBtnRows) rows.add(ButtonsRow(r))
        rows.add(GapRow(3))

        for (rod in fishingRods) {
            val subKey = "$fishingLocation|$rod"
            val list = tables[subKey] ?: emptyList()
            val odds = DungeonLootFormatter.odds(list)

            // A rod with no odds at this location gets no header at all.
            if (odds.isEmpty()) continue

            run {
                val key = "extraLoot/fishingOdds/$subKey"
                val open = openLootCategories.contains(key)
                rows.add(CategoryHeaderRow(key, "$rod (${odds.size})", open))
                if (open) {
                    for (e in odds) rows.add(OddRow(e.name, e.percent, e.iconItem, e.iconData, e.species, e.aspects))
                }
            }

            rows.add(GapRow(2))
        }
    }

    /**
     * Each row reports its height and is drawn at the position it is given. By default, click
     * returns false and navigationKeys is empty.
     */
    private abstract inner class Row {
        open val navigationKeys: List<String> = emptyList()
        abstract val height: Int
        abstract fun draw(g: class_332, x: Int, y: Int, w: Int, mouseX: Int, mouseY: Int)
        open fun click(mouseX: Int, mouseY: Int, x: Int, y: Int, w: Int): Boolean = false
    }

    /**
     * Adds only vertical space and draws nothing.
     */
    private inner class GapRow(override val height: Int) : Row() {
        override fun draw(g: class_332, x: Int, y: Int, w: Int, mouseX: Int, mouseY: Int) {}
    }

    /**
     * Draws gray text in a row 7 high and exposes that text as its navigation key.
     */
    private inner class NoteRow(val text: String) : Row() {
        override val navigationKeys = listOf(text)
        override val height = 7
        override fun draw(g: class_332, x: Int, y: Int, w: Int, mouseX: Int, mouseY: Int) {
            drawScaled(g, text, x, y, 0xFF8A8A8A.toInt())
        }
    }
}

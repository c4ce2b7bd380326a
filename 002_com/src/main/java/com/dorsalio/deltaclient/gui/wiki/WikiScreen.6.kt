/*
 * Builds the scrolling content of the wiki screen as a flat list of rows, each with a height, a
 * draw routine and an optional click handler. buildRows walks a section in a fixed order (blocks
 * or description, call-to-action, tiers, portraits, spoilers, module references, items) and adds
 * spacer rows between the parts. The dungeon-loot module reads the screen's selection fields
 * (mode, dungeon, opened categories) to choose which buttons are highlighted and which categories
 * are expanded. Block buttons send their action string to the server through Fabric client
 * networking.
 */
package com.dorsalio.deltaclient.gui.wiki

import com.dorsalio.deltaclient.network.wiki.WikiActionPacket
import com.dorsalio.deltaclient.network.wiki.WikiDropTable
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_407
import net.minecraft.class_437

class WikiScreen : class_437(class_2561.method_43470("DeltaClient Wiki")) {

    // Selected tab of the dungeon-loot viewer: one of the data's mode keys, or "normal" / "hard"
    // when the data defines no modes.
    private var lootMode: String = "normal"

    // Which dungeon is selected in the loot browser.
    private var lootDungeon: String? = null

    // Loot-browser category sections the user opened (collapsed by default), stored as
    // "<mode>/<dungeon>/<category>" so each dungeon and tab remembers its own layout.
    private val openLootCategories: HashSet<String> = HashSet()

    /**
     * Spacer row: it draws nothing and only adds its height to the layout, which is how buildRows
     * spaces every part.
     */
    private inner class GapRow(override val height: Int) : Row() {
        override fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int) {
        }
    }

    /**
     * Small grey line of text with a fixed height of 7; its own text is its only navigation key.
     */
    private inner class NoteRow(val text: String) : Row() {
        override val navigationKeys: List<String> = listOf(text)
        override val height: Int = 7

        override fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int) {
            drawScaled(g, text, x, y, 0xFF8A8A8A.toInt())
        }
    }

    /**
     * Common contract for every row. The layout stacks rows by height, so height must match what
     * draw paints. click returns false by default, meaning the click was not handled.
     */
    private abstract inner class Row {
        abstract val height: Int

        open val navigationKeys: List<String> = emptyList()

        abstract fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int)

        open fun click(mouseX: Int, mouseY: Int, x: Int, y: Int, width: Int): Boolean = false
    }

    /**
     * Produces the rows for one section, always starting with a 3-pixel gap and ending with a
     * 5-pixel gap. Parts whose data is null, empty or blank are skipped entirely, together with
     * the gaps that would surround them.
     */
    private fun buildRows(section: WikiSection, colW: Int): List<Row> {
        val rows = ArrayList<Row>()
        rows.add(GapRow(3))
        val blocks = section.blocks
        // Structured blocks replace the plain description. A section with any blocks never shows
        // its description.
        if (!blocks.isNullOrEmpty()) {
            blocks.forEach { block ->
                block.heading?.takeIf { it.isNotBlank() }?.let {
                    rows.add(SubHeaderRow(it, iconStack(block.icon, block.iconData)))
                    rows.add(GapRow(1))
                }
                addParagraphs(rows, block.text, colW)
                block.button?.takeIf { it.label.isNotBlank() }?.let { btn ->
                    rows.add(ButtonsRow(listOf(BtnSpec(btn.label, false) { sendWikiAction(btn.action) })))
                    rows.add(GapRow(1))
                }
                block.portraits?.takeIf { it.isNotEmpty() }?.let {
                    rows.add(PortraitGridRow(it, colW))
                    rows.add(GapRow(2))
                }
                block.items?.takeIf { it.isNotEmpty() }?.let { items ->
                    block.itemsHeading?.takeIf { it.isNotBlank() }?.let {
                        rows.add(SubHeaderRow(it, null))
                        rows.add(GapRow(2))
                    }
                    rows.add(ItemGridRow(items, colW))
                    rows.add(GapRow(2))
                }
                block.spoilers?.takeIf { it.isNotEmpty() }?.let {
                    // Spoiler keys are prefixed with section title and block heading so that
                    // identical spoiler titles in different blocks stay distinct.
                    addSpoilers(rows, it, "${section.title}/${block.heading}", colW, 0)
                }
                rows.add(GapRow(3))
            }
        } else {
            // Description text is scaled to 0.9 for sections that sectionHasSearch reports as
            // searchable, otherwise to 0.75.
            addParagraphs(rows, section.description, colW, if (sectionHasSearch(section)) 0.9f else 0.75f)
        }
        // The call-to-action button appears only when both label and href are non-blank. Its click
        // passes href to class_407.method_49623 with this screen.
        section.cta?.takeIf { it.label.isNotBlank() && it.href.isNotBlank() }?.let { cta ->
            rows.add(ButtonsRow(listOf(BtnSpec(cta.label, false) { class_407.method_49623(this, cta.href) })))
            rows.add(GapRow(2))
        }
        section.tiers?.takeIf { it.isNotEmpty() }?.let { tiers ->
            rows.add(GapRow(3))
            addTierRows(rows, tiers, colW)
        }
        section.portraits?.takeIf { it.isNotEmpty() }?.let { portraits ->
            rows.add(GapRow(3))
            rows.add(PortraitGridRow(portraits, colW))
        }
        section.spoilers?.takeIf { it.isNotEmpty() }?.let { spoilers ->
            rows.add(GapRow(3))
            addSpoilers(rows, spoilers, section.title, colW, 0)
        }
        // Each module reference expands into its own data-driven block of rows.
        section.modules?.forEach { module ->
            when {
                // Type matching ignores case, so "DungeonLoot" and "dungeonloot" both select this
                // branch. Any type not listed falls through and adds no rows.
                module.type.equals("dungeonLoot", ignoreCase = true) -> addDungeonLootRows(rows, colW)
                module.type.equals("dungeonBosses", ignoreCase = true) -> addDungeonBossRows(rows, colW)
                module.type.equals("raidBosses", ignoreCase = true) -> addRaidBossRows(rows, colW)
                module.type.equals("spawnInfo", ignoreCase = true) -> addSpawnInfoRows(rows, colW)
                module.type.equals("titanLoot", ignoreCase = true) ->
                    addExtraLootRows(rows, colW, "titanLoot", "Loot Table")
                module.type.equals("megaRaids", ignoreCase = true) ->
                    addExtraLootRows(rows, colW, "megaRaids", "Reward Loot Table")
                module.type.equals("supplyDrops", ignoreCase = true) ->
                    addExtraLootRows(rows, colW, "supplyDrops", "Loot Table")
                module.type.equals("ultraLoot", ignoreCase = true) ->
                    addExtraLootRows(rows, colW, "ultraLoot", "Loot Table")
                module.type.equals("ultraNestRewards", ignoreCase = true) ->
                    addExtraLootRows(rows, colW, "ultraNestRewards", "Nest Loot")
                module.type.equals("raidTierLoot", ignoreCase = true) ->
                    addStackedLootRows(rows, colW, "raidTierLoot")
                module.type.equals("hideoutTierLoot", ignoreCase = true) ->
                    addStackedLootRows(rows, colW, "hideoutTierLoot")
                module.type.equals("driflootLoot", ignoreCase = true) ->
                    addStackedLootRows(rows, colW, "driflootLoot")
                module.type.equals("researchMilestones", ignoreCase = true) ->
                    addStackedLootRows(rows, colW, "researchMilestones", false)
                module.type.equals("trialLoot", ignoreCase = true) ->
                    addExtraLootRows(rows, colW, "trialLoot", "Loot Pool")
                module.type.equals("undergroundMineLoot", ignoreCase = true) ->
                    addUndergroundMineLootRows(rows, colW)
                module.type.equals("undergroundRaidLoot", ignoreCase = true) ->
                    addExtraLootRows(rows, colW, "undergroundRaidLoot", "Raid Loot Pool")
                module.type.equals("undergroundEvoTradeLoot", ignoreCase = true) ->
                    addExtraLootRows(rows, colW, "undergroundEvoTradeLoot", "Evolution Stone Trade Loot Pool")
                module.type.equals("dowsingLoot", ignoreCase = true) -> addDowsingLootRows(rows, colW)
                module.type.equals("pokeStops", ignoreCase = true) ->
                    addExtraLootRows(rows, colW, "pokeStops", "Loot Pool")
                module.type.equals("fishingOdds", ignoreCase = true) -> addFishingOddsRows(rows, colW)
            }
        }
        section.items?.takeIf { it.isNotEmpty() }?.let { items ->
            rows.add(GapRow(3))
            section.itemsHeading?.takeIf { it.isNotBlank() }?.let {
                rows.add(SubHeaderRow(it, null))
                rows.add(GapRow(2))
            }
            rows.add(ItemGridRow(items, colW))
        }
        rows.add(GapRow(5))
        return rows
    }

    private fun addDungeonLootRows(rows: ArrayList<Row>, colW: Int) {
        val data = getLoot()
        // Missing or empty loot data still produces a visible note, so the section is never
        // silently blank.
        if (data == null || data.isEmpty()) {
            rows.add(GapRow(2))
            rows.add(NoteRow("No loot data available."))
            return
        }
        val modes = data.modes ?: emptyList()
        val source: Map<String, WikiDropTable>
        rows.add(GapRow(2))
        if (modes.isNotEmpty()) {
            // A stored mode that the data does not define falls back to the first mode. For
            // example, the initial "normal" with modes ["easy","hard"] becomes "easy". This
            // fallback also keeps the first { } call below from throwing.
            if (modes.none { it.key == lootMode }) {
                lootMode = modes.first().key
            }
            source = modes.first { it.key == lootMode }.drops
            val modeButtons = modes.map { mode ->
                BtnSpec(mode.label, lootMode == mode.key) { setLootMode(mode.key) }
            }
            wrapButtons(modeButtons, colW).forEach { rows.add(ButtonsRow(it)) }
        } else {
            // Without explicit modes, offer the fixed Normal / Hard Mode pair.
            source = if (lootMode == "hard") data.hardModeDrops else data.drops
            rows.add(
                ButtonsRow(
                    listOf(
                        BtnSpec("Normal", lootMode == "normal") { setLootMode("normal") },
                        BtnSpec("Hard Mode", lootMode == "hard") { setLootMode("hard") }
                    )
                )
            )
        }
        rows.add(GapRow(3))
        val keys = lootKeys(source.keys)
        // The selected dungeon is reset to the first key whenever it is unset or absent from the
        // current mode's tables. If there are no keys, it becomes null.
        if (lootDungeon == null || lootDungeon !in keys) {
            lootDungeon = keys.firstOrNull()
        }
        val typeButtons = keys.map { key ->
            BtnSpec(DungeonLootFormatter.formatEntryName(key), key == lootDungeon) { lootDungeon = key }
        }
        wrapButtons(typeButtons, colW).forEach { rows.add(ButtonsRow(it)) }
        rows.add(GapRow(3))
        // With no dungeon selected (no keys), or no table for it, the buttons stay but no
        // categories follow.
        val table = source[lootDungeon] ?: return
        // The second argument is true only in the fixed Normal/Hard layout, so the formatter can
        // treat the two data shapes differently.
        DungeonLootFormatter.categories(table, modes.isEmpty()).forEach { category ->
            val key = "$lootMode/$lootDungeon/${category.label}"
            val open = openLootCategories.contains(key)
            // The header shows the entry count even when the category is collapsed, e.g. "Rare
            // (4)" for four odds.
            rows.add(CategoryHeaderRow(key, "${category.label} (${category.odds.size})", open))
            if (open) {
                if (category.odds.isEmpty()) {
                    // An opened category with no entries shows a single dash instead of nothing.
                    rows.add(NoteRow("\u2014"))
                } else {
                    category.odds.forEach {
                        rows.add(OddRow(it.name, it.percent, it.iconItem, it.iconData, it.species, it.aspects))
                    }
                }
            }
            rows.add(GapRow(2))
        }
    }

    /**
     * Fire-and-forget. A blank action is ignored, and the packet is sent only when the client can
     * send WikiActionPacket.ID. Otherwise the action is dropped without feedback.
     */
    private fun sendWikiAction(action: String) {
        if (action.isBlank()) return
        if (ClientPlayNetworking.canSend(WikiActionPacket.ID)) {
            ClientPlayNetworking.send(WikiActionPacket(action))
        }
    }
}

/*
 * Builds the scrolling content of a wiki section screen. buildRows turns a section's blocks,
 * call-to-action, tiers, portraits, spoilers, modules and items into a flat list of Row objects.
 * Each row reports its height, draws itself at a given position and may consume clicks. Module
 * entries are routed by type name to row builders such as the dungeon loot table. That table reads
 * the screen's own selection fields (loot mode, chosen dungeon, expanded categories) each time
 * buildRows runs, so those fields decide which buttons are highlighted and which odds appear.
 */
package com.dorsalio.deltaclient.gui.wiki

import com.dorsalio.deltaclient.network.wiki.WikiActionPacket
import com.dorsalio.deltaclient.network.wiki.WikiDropTable
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_407
import net.minecraft.class_437

open class WikiScreen : class_437(class_2561.method_43470("Example Wiki")) {

    /**
     * Selected loot mode key. When the loot data has modes, this is replaced by the first mode key
     * whenever it matches none of them; otherwise only "normal" and "hard" are offered.
     */
    private var lootMode: String = "normal"
    /**
     * Dungeon id whose drop table is shown. It is null until a dungeon list is built, and it is
     * reset to the first available id when missing from the current drops.
     */
    private var lootDungeon: String? = null
    /**
     * Keys of expanded loot categories in the form mode/dungeon/label, so a category expanded
     * under one mode or dungeon stays collapsed under another.
     */
    private val openLootCategories: HashSet<String> = HashSet()
    /**
     * Shoulder-effect filter text; while blank, buildRows shows every spoiler of a
     * shoulder-effects section unfiltered.
     */
    private var searchQuery: String = ""

    /** One row of wiki content. */
    protected abstract inner class Row {
        abstract val height: Int
        /** Draw the row with its top-left at [x], [y] within [width]. */
        abstract fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int)
        /** Handle a click; return true if consumed. */
        open fun click(mouseX: Int, mouseY: Int, x: Int, y: Int, width: Int): Boolean = false
        /** Navigation keys for this row. */
        open val navigationKeys: List<String> = emptyList()
    }

    /** Empty vertical space. */
    private inner class GapRow(override val height: Int) : Row() {
        /**
         * Draws nothing; the row only adds its height as spacing.
         */
        override fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int) {
        }
    }

    /** Builds the content rows for a section. */
    protected fun buildRows(section: WikiSection, colW: Int): List<Row> {
        // Rows are appended in a fixed order: a leading gap, the blocks or else the description,
        // then the call-to-action, tiers, portraits, shoulder search and spoilers, modules, items
        // and a trailing gap.
        val rows = ArrayList<Row>()
        rows.add(GapRow(3))

        // Blocks take precedence, so a section with any blocks never renders its description.
        if (!section.blocks.isNullOrEmpty()) {
            for (b in section.blocks) {
                if (!b.heading.isNullOrBlank()) {
                    rows.add(SubHeaderRow(b.heading, iconStack(b.icon, b.iconData)))
                    rows.add(GapRow(1))
                }
                addParagraphs(rows, b.text, colW)
                // A block button is added only for a non-blank label; clicking it passes its
                // action to sendWikiAction, which drops blank actions.
                b.button?.takeIf { it.label.isNotBlank() }?.let { btn ->
                    rows.add(ButtonsRow(listOf(BtnSpec(btn.label, false) { sendWikiAction(btn.action) })))
                    rows.add(GapRow(1))
                }
                if (!b.portraits.isNullOrEmpty()) {
                    rows.add(PortraitGridRow(b.portraits, colW))
                    rows.add(GapRow(2))
                }
                if (!b.items.isNullOrEmpty()) {
                    if (!b.itemsHeading.isNullOrBlank()) {
                        rows.add(SubHeaderRow(b.itemsHeading, null))
                        rows.add(GapRow(2))
                    }
                    rows.add(ItemGridRow(b.items, colW))
                    rows.add(GapRow(2))
                }
                if (!b.spoilers.isNullOrEmpty()) {
                    // The path argument joins the section title and block heading with a slash; a
                    // null heading is concatenated as the text null.
                    addSpoilers(
                        rows, b.spoilers, section.title + "/" + b.heading,
                        colW, 0, b.indentNestedSpoilers,
                    )
                }
                rows.add(GapRow(3))
            }
        } else {
            // Without blocks, the description is drawn at subheadScale when the section has
            // search, otherwise at textScale.
            addParagraphs(rows, section.description, colW, scale = if (sectionHasSearch(section)) subheadScale else textScale)
        }

        // The button appears only when both label and href are non-blank; on click it passes this
        // screen and the href to class_407.method_49623.
        section.cta?.takeIf { it.label.isNotBlank() && it.href.isNotBlank() }?.let { cta ->
            rows.add(ButtonsRow(listOf(BtnSpec(cta.label, false) {
                class_407.method_49623(this, cta.href)
            })))
            rows.add(GapRow(2))
        }

        section.tiers?.takeIf { it.isNotEmpty() }?.let { tiers ->
            rows.add(GapRow(3))
            addTierRows(rows, tiers, colW)
        }

        section.portraits?.takeIf { it.isNotEmpty() }?.let {
            rows.add(GapRow(3))
            rows.add(PortraitGridRow(it, colW))
        }

        val sectionSpoilers = section.spoilers.orEmpty()
        // The search row exists only for shoulder-effect sections, even when they have no
        // spoilers.
        if (section.hasShoulderEffects) {
            rows.add(GapRow(3))
            rows.add(ShoulderSearchRow())
        }
        // Filtering applies only with a non-blank query. For example, a query matching none of 10
        // spoilers yields an empty list, and the not-found note below is shown instead.
        val displaySpoilers = if (section.hasShoulderEffects && searchQuery.isNotBlank()) {
            matchingShoulderEffects(sectionSpoilers)
        } else {
            sectionSpoilers
        }
        if (displaySpoilers.isNotEmpty()) {
            rows.add(GapRow(3))
            // cycleHabitatBlocks is true only for the habitats section of the daycare page.
            addSpoilers(
                rows, displaySpoilers, section.title, colW, 0,
                cycleHabitatBlocks = WikiState.currentPageId == "daycare" && section.id == "habitats",
            )
        } else if (section.hasShoulderEffects && searchQuery.isNotBlank()) {
            addParagraphs(rows, "No shoulder effects found for that Pokemon.", colW)
        }

        // Types are compared ignoring case, so "DungeonLoot" and "dungeonloot" both reach
        // addDungeonLootRows; an unknown type matches no branch and adds nothing.
        section.modules?.forEach { module ->
            when {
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
                // Only research milestones pass weighted = false; the other stacked tables keep
                // the default.
                module.type.equals("researchMilestones", ignoreCase = true) ->
                    addStackedLootRows(rows, colW, "researchMilestones", weighted = false)
                module.type.equals("trialLoot", ignoreCase = true) ->
                    addExtraLootRows(rows, colW, "trialLoot", "Loot Pool")
                module.type.equals("undergroundMineLoot", ignoreCase = true) ->
                    addUndergroundMineLootRows(rows, colW)
                module.type.equals("undergroundRaidLoot", ignoreCase = true) ->
                    addExtraLootRows(rows, colW, "undergroundRaidLoot", "Raid Loot Pool")
                module.type.equals("undergroundEvoTradeLoot", ignoreCase = true) ->
                    addExtraLootRows(rows, colW, "undergroundEvoTradeLoot", "Evolution Stone Trade Loot Pool")
                module.type.equals("dowsingLoot", ignoreCase = true) ->
                    addDowsingLootRows(rows, colW)
                module.type.equals("pokeStops", ignoreCase = true) ->
                    addExtraLootRows(rows, colW, "pokeStops", "Loot Pool")
                module.type.equals("fishingOdds", ignoreCase = true) ->
                    addFishingOddsRows(rows, colW)
            }
        }
        section.items?.takeIf { it.isNotEmpty() }?.let {
            rows.add(GapRow(3))
            if (!section.itemsHeading.isNullOrBlank()) {
                rows.add(SubHeaderRow(section.itemsHeading, null))
                rows.add(GapRow(2))
            }
            rows.add(ItemGridRow(it, colW))
        }
        rows.add(GapRow(5))
        return rows
    }

    /**
     * Single-line text row whose text doubles as its only navigation key.
     */
    private inner class NoteRow(val text: String) : Row() {
        override val height = lineH
        override val navigationKeys = listOf(text)
        override fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int) {
            drawScaled(g, text, x, y, -7697782)
        }
    }

    private fun addDungeonLootRows(rows: ArrayList<Row>, colW: Int) {
        // Reads loot once into a local, so the null and empty checks and all later uses see the
        // same value.
        val data = loot
        if (data == null || data.isEmpty) {
            rows.add(GapRow(2)); rows.add(NoteRow("No loot data available."))
            return
        }
        val modes = data.modes.orEmpty()
        val activeDrops: Map<String, WikiDropTable>
        rows.add(GapRow(2))
        // With a mode list, the mode buttons come from the data. Without one, a fixed Normal/Hard
        // Mode pair is shown, and any mode other than "hard" reads the normal drops.
        if (modes.isNotEmpty()) {
            // Falling back to the first mode guarantees the first { } lookup on the next line
            // finds a match.
            if (modes.none { it.key == lootMode }) lootMode = modes.first().key
            activeDrops = modes.first { it.key == lootMode }.drops
            val modeButtons = modes.map { mode ->
                BtnSpec(mode.label, lootMode == mode.key) { setLootMode(mode.key) }
            }
            wrapButtons(modeButtons, colW).forEach { rows.add(ButtonsRow(it)) }
        } else {
            activeDrops = if (lootMode == "hard") data.hardModeDrops else data.drops
            rows.add(ButtonsRow(listOf(
                BtnSpec("Normal", lootMode == "normal") { setLootMode("normal") },
                BtnSpec("Hard Mode", lootMode == "hard") { setLootMode("hard") },
            )))
        }
        rows.add(GapRow(3))
        val dungeons = lootKeys(activeDrops.keys)
        // For example, switching to a mode whose drops lack the selected dungeon resets it to the
        // first listed id, or to null when that mode has no dungeons.
        if (lootDungeon == null || lootDungeon !in dungeons) lootDungeon = dungeons.firstOrNull()
        val dungeonButtons = dungeons.map { id ->
            BtnSpec(dungeonName(id), id == lootDungeon) { lootDungeon = id }
        }
        wrapButtons(dungeonButtons, colW).forEach { rows.add(ButtonsRow(it)) }
        rows.add(GapRow(3))
        // Stops after the dungeon buttons when no table exists for the selection, including when
        // lootDungeon is null.
        val table = activeDrops[lootDungeon] ?: return
        // The second argument is true only when the data has no mode list.
        DungeonLootFormatter.categories(table, modes.isEmpty()).forEach { category ->
            val key = lootMode + "/" + lootDungeon + "/" + category.label
            val expanded = key in openLootCategories
            rows.add(CategoryHeaderRow(key, "${category.label} (${category.odds.size})", expanded))
            if (expanded) {
                // An expanded but empty category shows a single dash note rather than no rows at
                // all.
                if (category.odds.isEmpty()) rows.add(NoteRow("\u2014"))
                else category.odds.forEach { entry ->
                    rows.add(OddRow(entry.name, entry.percent, entry.iconItem, entry.iconData, entry.species, entry.aspects))
                }
            }
            rows.add(GapRow(2))
        }
    }

    private fun sendWikiAction(action: String) {
        // Sends only non-blank actions, and only when the packet can be sent on the current
        // connection; otherwise the click does nothing.
        if (action.isNotBlank() && ClientPlayNetworking.canSend(WikiActionPacket.ID)) {
            ClientPlayNetworking.send(WikiActionPacket(action))
        }
    }
}

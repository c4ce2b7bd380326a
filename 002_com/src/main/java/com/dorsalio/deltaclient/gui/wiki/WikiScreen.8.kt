/*
 * Builds the wiki screen's body as a list of Row objects: each add*Rows method appends rows for
 * one kind of data (mine loot, dungeon and raid bosses, spawns, tiers) to a caller-supplied list.
 * Expand and selection state lives in string-keyed sets and maps on the screen, so the add*Rows
 * methods read them and a rebuild reflects any change. Each Row reports its own height, draws at
 * coordinates it is given and may handle clicks, so rows of different heights stack in order. Boss
 * portraits keep per-key FloatingState across frames.
 */
package com.dorsalio.deltaclient.gui.wiki

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.client.gui.drawProfilePokemon
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.cobblemon.mod.common.pokemon.RenderablePokemon
import com.cobblemon.mod.common.util.math.fromEulerXYZDegrees
import com.dorsalio.deltaclient.network.wiki.WikiBoss
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_5481
import org.joml.Quaternionf
import org.joml.Vector3f

class WikiScreen(
    private val parent: class_437? = null,
    private val initialDeepLink: WikiDeepLink? = null,
) : class_437(class_2561.method_43471("wiki.screen.title")) {

    /**
     * Holds the keys of expanded loot categories, such as
     * "extraLoot/undergroundMineLoot/<mine>/<num>"; a key's presence means open.
     */
    private val openLootCategories = HashSet<String>()
    /**
     * Selected option per extra-loot table; under "undergroundMineLoot" it stores the chosen mine
     * name.
     */
    private val extraLootSel = HashMap<String, String>()
    private val openSpawnTypes = HashSet<String>()
    /**
     * Keys here have the form "<type>/<mon>", so the same Pokémon under two spawn types expands
     * independently.
     */
    private val openSpawnMons = HashSet<String>()
    private val openBossDungeons = HashSet<String>()
    /**
     * Compared against lowercased dungeon keys, so entries must be lowercase to match.
     */
    private val hiddenBossDungeons: Set<String> = HashSet()
    /**
     * One FloatingState per portrait key, created on first render and then reused, so model state
     * carries over between frames.
     */
    private val bossStates = HashMap<String, FloatingState>()
    /**
     * Holds tier keys whose open state is the inverse of the tier's default expanded flag.
     */
    private val tierToggles = HashSet<String>()

    /** One body row; height may differ between rows. */
    private abstract inner class Row {
        abstract val height: Int
        open val navigationKeys: List<String> = emptyList()
        abstract fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int)
        // Returns whether the click was handled; rows that ignore input keep the false default.
        open fun click(mouseX: Int, mouseY: Int, x: Int, y: Int, width: Int): Boolean = false
    }

    private val nestedLootSel = HashMap<String, String>()
    companion object {
        // Used after lowercasing, so "Mr. Mime" becomes "mrmime" before species lookup.
        private val NORM_ID = Regex("[^a-z0-9]")

        /** Open the wiki on top of [parent]. */
        fun open(parent: class_437?) {
            // Opens with no deep link, so the wiki starts at its default view.
            class_310.method_1551().method_1507(WikiScreen(parent))
        }
    }

    private fun addUndergroundMineLootRows(
        rows: ArrayList<Row>,
        colW: Int,
    ) {
        val sub = getExtraLoot()?.table("undergroundMineLoot")

        if (sub.isNullOrEmpty()) {
            rows.add(GapRow(2))
            rows.add(NoteRow("No mining loot data available."))
            return
        }

        // key format: <MINE>|<NUMBER>
        val mines = LinkedHashMap<String, MutableMap<Int, List<*>>>()

        // Splits at the last '|', so "Deep Mine|3" gives mine "Deep Mine" and tier 3; a later
        // duplicate mine/number pair overwrites the earlier list.
        sub.forEach { (key, v) ->

            val parts = key.lastIndexOf('|')

            // Skips keys with no '|' (-1) or with '|' first (0), since those have no mine name.
            if (parts <= 0) return@forEach

            val mine = key.substring(0, parts)
            val num = key.substring(parts + 1).toIntOrNull() ?: return@forEach
            val list = v

            mines.getOrPut(mine) { LinkedHashMap() }[num] = list
        }

        // Checked again because every key may have been malformed and skipped above.
        if (mines.isEmpty()) {
            rows.add(GapRow(2))
            rows.add(NoteRow("No mining loot data available."))
            return
        }

        // Falls back to the first mine in data order and stores it, so a vanished selection resets
        // to a valid one.
        val selectedMine = extraLootSel["undergroundMineLoot"]
            ?.takeIf { mines.containsKey(it) }
            ?: mines.keys.first().also {
                extraLootSel["undergroundMineLoot"] = it
            }

        rows.add(GapRow(2))

        val mineButtons = mines.keys.map { mine ->

            BtnSpec(
                mine,
                mine == selectedMine
            ) {

                // Only updates the selection; the rows below show the new mine once rows are built
                // again.
                extraLootSel["undergroundMineLoot"] = mine
            }
        }

        wrapButtons(mineButtons, colW).forEach {
            rows.add(ButtonsRow(it))
        }

        rows.add(GapRow(3))

        val selectedMineTables =
            mines[selectedMine] ?: emptyMap()

        // Sorting by the Int key puts tier 10 after tier 2, not after tier 1.
        selectedMineTables
            .toSortedMap()
            .forEach { (num, list) ->

                val odds =
                    DungeonLootFormatter.odds(list)

                // Including the mine in the key keeps each mine's tier expansion separate.
                val key =
                    "extraLoot/undergroundMineLoot/$selectedMine/$num"

                val open =
                    key in openLootCategories

                rows.add(
                    CategoryHeaderRow(
                        key,
                        "Tier $num (${odds.size})",
                        open
                    )
                )

                if (open) {

                    odds.forEach { o ->

                        rows.add(
                            OddRow(
                                o.name,
                                o.percent,
                                o.iconItem,
                                o.iconData,
                                o.species, o.aspects
                            )
                        )
                    }
                }

                rows.add(GapRow(2))
            }
    }

    private fun addDungeonBossRows(rows: ArrayList<Row>, colW: Int) {
        val data = getBosses()
        if (data == null || data.isEmpty) {
            rows.add(GapRow(2)); rows.add(NoteRow("No boss data available.")); return
        }
        rows.add(GapRow(2))
        // A single dungeon with no hard mode: show its grid directly.
        val single = data.dungeons.values.singleOrNull()
        // With one dungeon and no hard-mode bosses, the header and sub-headers are skipped and the
        // grid goes straight into the list.
        if (single != null && single.hard.isEmpty()) {
            rows.add(BossGridRow(single.regular, data.dungeons.keys.first() + "/reg", colW)); rows.add(GapRow(2)); return
        }
        // Dungeons whose lowercased key is in the hidden set are left out before sorting.
        sortDungeons(data.dungeons.keys.filter { it.lowercase() !in hiddenBossDungeons }).forEach { key ->
            val set = data.dungeons[key] ?: return@forEach
            val open = key in openBossDungeons
            rows.add(BossDungeonHeaderRow(key, DungeonLootFormatter.formatEntryName(key), open))
            if (open) {
                rows.add(GapRow(2))
                rows.add(SubHeaderRow("Regular Bosses", null))
                // The "/reg" and "/hard" suffixes give the two grids of one dungeon distinct keys,
                // and so distinct portrait states.
                rows.add(GapRow(1)); rows.add(BossGridRow(set.regular, "$key/reg", colW))
                rows.add(GapRow(3))
                rows.add(SubHeaderRow("Hard Mode Bosses", null))
                rows.add(GapRow(1)); rows.add(BossGridRow(set.hard, "$key/hard", colW))
            }
            rows.add(GapRow(2))
        }
    }

    private fun addRaidBossRows(rows: ArrayList<Row>, colW: Int) {
        val data = getRaidBosses()
        if (data == null || data.isEmpty) {
            rows.add(GapRow(2)); rows.add(NoteRow("No boss data available.")); return
        }
        rows.add(GapRow(2))
        rows.add(SubHeaderRow("Raid Bosses", null))
        rows.add(GapRow(1))
        // Raid bosses have no toggle: the grid is always shown under one fixed key.
        rows.add(BossGridRow(data.bosses, "raid", colW))
    }

    private fun addSpawnInfoRows(rows: ArrayList<Row>, colW: Int) {
        val data = getSpawnInfo()
        if (data == null || data.isEmpty) {
            rows.add(GapRow(2)); rows.add(NoteRow("No spawn data available.")); return
        }
        rows.add(GapRow(2))
        data.types.forEach { (type, mons) ->
            val typeOpen = type in openSpawnTypes
            rows.add(SpawnTypeRow(type, "${DungeonLootFormatter.formatEntryName(type)} (${mons.size})", typeOpen))
            if (typeOpen) {
                // Only expanded types list their Pokémon, and only expanded Pokémon list biomes.
                mons.forEach { (mon, biomes) ->
                    val key = "$type/$mon"
                    val open = key in openSpawnMons
                    rows.add(SpawnMonRow(key, DungeonLootFormatter.formatEntryName(mon), open))
                    if (open) {
                        val text = if (biomes.isEmpty()) "Spawns: Unknown"
                                   else "Spawns: " + biomes.joinToString(", ")
                        // Wraps the biome text to the column less 16 px, and each wrapped line
                        // becomes its own 7 px row.
                        font.method_1728(class_2561.method_43470(text), wrapWidth(colW - 16))
                            .forEach { rows.add(SpawnBiomeRow(it)) }
                    }
                }
                // The trailing gap is added only after an expanded type, so collapsed types stack
                // tightly.
                rows.add(GapRow(2))
            }
        }
    }

    /**
     * Render the boss model inside its cell: scissor to the cell, translate to
     * its center, set the size, then call drawProfilePokemon in the current pose.
     * [poseScale] is the push scale and [modelScale] the profile-render size.
     */
    private fun renderBossPortrait(
        g: class_332, boss: WikiBoss, x: Int, y: Int,
        size: Int, key: String,
        poseScale: Float = 2.5f, topOffset: Float = 2f, modelScale: Float = 4.5f,
    ) {
        // An unknown species returns before the scissor and pose push, so nothing is drawn and no
        // state is created.
        val id = boss.species.lowercase().replace(Regex("[^a-z0-9]"), "")
        val species = PokemonSpecies.getByName(id) ?: return
        val state = bossStates.getOrPut(key) { FloatingState() }

        // Insets the clip by 1 px on each side so the model never covers the cell border.
        enableLayoutScissor(g, x + 1, y + 1, x + size - 1, y + size - 1)

        val pose = g.method_51448()
        pose.method_22903()
        pose.method_22904(x + size / 2.0, y.toDouble() + topOffset, 0.0)
        pose.method_22905(poseScale, poseScale, 1f)
        // Swallowing render failures keeps the pose pop and scissor call below always running,
        // which keeps push/pop balanced.
        runCatching {
            drawProfilePokemon(
                RenderablePokemon(species, boss.aspects.toSet()),
                pose,
                fromEulerXYZDegrees(Quaternionf(), Vector3f(13f, 35f, 0f)),
                state = state,
                partialTicks = lastPartialTick,
                scale = modelScale,
            )
        }
        pose.method_22909()

        // Paired with the scissor enabled above; leaving it out would clip everything drawn
        // afterwards.
        g.method_44380()
    }

    /**
     * Display name for a Pokémon species id: the game's translated species name,
     * or the given id itself when the species is unknown.
     */
    private fun displayNameFor(species: String): String {
        // For example "Mr. Mime" is looked up as "mrmime"; if no species matches, the raw input is
        // returned unchanged.
        val id = species.lowercase().replace(NORM_ID, "")
        return PokemonSpecies.getByName(id)?.translatedName?.string ?: species
    }

    /**
     * "#FF8800" becomes 0xFFFF8800 with alpha forced opaque; null input, bad digits, or eight
     * digits such as "80FF0000" that overflow Int all give the fallback.
     */
    private fun parseColor(hex: String?, fallback: Int): Int =
        hex?.removePrefix("#")?.let { runCatching { (0xFF000000.toInt()) or it.toInt(16) }.getOrNull() }
            ?: fallback

    /**
     * Passed as partialTicks to every boss portrait drawn.
     */
    private var lastPartialTick: Float = 0f

    /**
     * XOR with the default: a tier expanded by default whose key is toggled shows closed, and
     * toggling again reopens it.
     */
    private fun tierOpen(tier: WikiTier, key: String): Boolean =
        tier.expanded xor (key in tierToggles)

    private fun addTierRows(rows: ArrayList<Row>, tiers: List<WikiTier>, colW: Int) {
        // While searching, toggles are ignored: a tier is open only if some of its Pokémon match,
        // and its header count shows the matches only.
        val searching = isSearching()
        tiers.forEachIndexed { i, tier ->
            val key = "tier/$i"
            val mons = if (searching) tier.pokemon.filter { matchesSearch(it) } else tier.pokemon
            val open = if (searching) mons.isNotEmpty() else tierOpen(tier, key)
            rows.add(TierHeaderRow(key, "${tier.name} (${mons.size})", open,
                parseColor(tier.color, -10576332)))
            if (open) {
                rows.add(GapRow(2))
                rows.add(TierGridRow(mons, key, colW))
            }
            rows.add(GapRow(3))
        }
    }

    /**
     * Draws nothing; it only adds vertical space.
     */
    private inner class GapRow(override val height: Int) : Row() {
        override fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int) {}
    }

    private inner class NoteRow(val text: String) : Row() {
        /**
         * Exposes its text as its only navigation key.
         */
        override val navigationKeys: List<String> = listOf(text)
        override val height: Int = 7
        override fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int) {
            drawScaled(g, text, x, y, -7697782)
        }
    }

    private inner class SpawnBiomeRow(val line: class_5481) : Row() {
        override val height: Int = 7
        override fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int) {
            // Indented 14 px so wrapped biome lines sit under their Pokémon row.
            drawScaled(g, line, x + 14, y, -7697782)
        }
    }

}

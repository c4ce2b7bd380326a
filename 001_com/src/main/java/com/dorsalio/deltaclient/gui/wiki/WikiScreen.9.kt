/*
 * Builds the wiki screen's pages as flat lists of Row objects, each of which draws itself at a
 * given position and may handle clicks. Each page builder appends spacers, headers and detail rows
 * to a shared list. It checks the open-state sets first, so a collapsed header adds only itself
 * and an expanded one also adds its children. Open states, the selected mine and per-portrait
 * model states live in fields, so they carry over every time a page's rows are built again. Boss
 * portraits draw species models inside a clipped, translated and scaled pose.
 */
package com.dorsalio.deltaclient.gui.wiki

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.client.gui.drawProfilePokemon
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.cobblemon.mod.common.pokemon.RenderablePokemon
import com.cobblemon.mod.common.util.math.fromEulerXYZDegrees
import com.dorsalio.deltaclient.network.wiki.WikiBoss
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_5481
import org.joml.Quaternionf
import org.joml.Vector3f

/** Wiki screen; its pages are built as lists of [Row]s. */
open class WikiScreen : class_437(class_2561.method_43470("Wiki")) {

  companion object {
    /**
     * Matches every character outside lowercase letters and digits; callers lowercase first, so
     * "Mr. Mime" becomes "mrmime" before the species lookup.
     */
    private val NORM_ID = Regex("[^a-z0-9]")
  }
  /**
   * Holds the keys of expanded tier categories, shaped
   * "extraLoot/undergroundMineLoot/<mine>/<tier>".
   */
  private val openLootCategories = HashSet<String>()
  private val extraLootSel = HashMap<String, String>() // table -> selected entry

  private val openBossDungeons = HashSet<String>()
  private val bossStates = HashMap<String, FloatingState>() // portrait key -> model state
  private val tierToggles = HashSet<String>() // tier keys flipped from their default
  private var lastPartialTick = 0f // partial tick passed to model rendering
  private val openSpawnTypes = HashSet<String>()
  /**
   * Keys are "type/mon", so the same species listed under two spawn types expands independently.
   */
  private val openSpawnMons = HashSet<String>()
  private val hiddenBossDungeons: Set<String> = emptySet() // lowercase dungeon ids left off the boss page

  /**
   * Spacer row of the given height that draws nothing.
   */
  private inner class GapRow(override val height: Int) : Row() {
    override fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int) {}
  }

  private inner class NoteRow(val text: String) : Row() {
    override val navigationKeys = listOf(text)
    override val height = lineH
    override fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int) {
      drawScaled(g, text, x, y, 0xFF8A8A8A.toInt())
    }
  }

  /** One row of a page: draws itself and may handle [click] inside its own bounds. */
  protected abstract inner class Row {
    abstract val height: Int
    open val navigationKeys: List<String> = emptyList()
    abstract fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int)
    /**
     * The default returns false, meaning the click was not handled by this row.
     */
    open fun click(mouseX: Int, mouseY: Int, x: Int, y: Int, width: Int): Boolean = false
  }

  /** Render one wrapped spawn-biome line, indented under its Pokémon. */
  private inner class SpawnBiomeRow(val line: class_5481) : Row() {
    override val height = lineH
    override fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int) {
      // Indented 14 px so biome lines sit under their Pokémon row.
      drawScaled(g, line, x + 14, y, 0xFF8A8A8A.toInt())
    }
  }

  /** Mining loot: one button per mine, then a collapsible category per tier of the selected mine. */
  private fun addUndergroundMineLootRows(rows: ArrayList<Row>, colW: Int) {
    val data = extraLoot?.table("undergroundMineLoot")
    if (data.isNullOrEmpty()) {
      rows.add(GapRow(2))
      rows.add(NoteRow("No mining loot data available."))
      return
    }
    val overall = LinkedHashMap<String, MutableMap<Int, List<Any?>>>()
    for ((k, raw) in data) {
      // Keys are "mine|tier", split at the last bar, so a mine name may contain '|'. A key with no
      // bar or an empty mine name (sep <= 0) is skipped, and so is a non-integer tier; "deep|3"
      // gives mine "deep", tier 3.
      val sep = k.lastIndexOf('|')
      if (sep <= 0) continue
      val mine = k.substring(0, sep)
      val tier = k.substring(sep + 1).toIntOrNull() ?: continue
      // LinkedHashMap keeps mines in first-seen order, which fixes the button order and the
      // default selection.
      overall.getOrPut(mine) { LinkedHashMap() }[tier] = raw
    }
    if (overall.isEmpty()) {
      rows.add(GapRow(2))
      rows.add(NoteRow("No mining loot data available."))
      return
    }
    val prefix = "extraLoot/undergroundMineLoot"
    // The stored selection is reused only while that mine still exists; otherwise the first mine
    // is chosen and stored so later builds agree.
    val mine = extraLootSel["undergroundMineLoot"]?.takeIf { it in overall }
        ?: overall.keys.first().also { extraLootSel["undergroundMineLoot"] = it }
    rows.add(GapRow(2))
    // one button per mine, wrapped into rows
    val btns = overall.keys.map { m ->
      BtnSpec(m, m == mine) {
        // The click only records the selection; the highlighted button and tier list follow it
        // when rows are built again.
        extraLootSel["undergroundMineLoot"] = m
      }
    }
    for (line in wrapButtons(btns, colW)) rows.add(ButtonsRow(line))
    rows.add(GapRow(3))
    // toSortedMap orders tiers numerically, so tier 10 comes after tier 2 rather than after 1.
    for ((tier, list) in (overall[mine] ?: emptyMap()).toSortedMap()) {
      val odds = DungeonLootFormatter.odds(list)
      val key = "$prefix/$mine/$tier"
      val open = key in openLootCategories
      // The header count is the number of odds entries, shown whether or not the category is open.
      rows.add(CategoryHeaderRow(key, "Tier $tier (${odds.size})", open))
      if (open) {
        for (o in odds) rows.add(OddRow(o.name, o.percent, o.iconItem, o.iconData, o.species, o.aspects))
      }
      rows.add(GapRow(2))
    }
  }

  private fun addDungeonBossRows(rows: ArrayList<Row>, colW: Int) {
    val bosses = bosses
    if (bosses == null || bosses.isEmpty()) {
      rows.add(GapRow(2))
      rows.add(NoteRow("No boss data available."))
      return
    }
    rows.add(GapRow(2))
    // A lone "legendary" set without hard bosses: one plain grid, no dungeon headers.
    val flat =
        bosses.dungeons.entries.singleOrNull()?.takeIf {
          it.key == "legendary" && it.value.hard.isEmpty()
        }
    if (flat != null) {
      rows.add(BossGridRow(flat.value.regular, "${flat.key}/reg", colW))
      rows.add(GapRow(2))
      return
    }
    // The comparison is lowercase, and hiddenBossDungeons is empty here, so no dungeon is filtered
    // out.
    val keys = bosses.dungeons.keys.filter { it.lowercase() !in hiddenBossDungeons }
    for (dungeon in sortDungeons(keys)) {
      val tiers = bosses.dungeons[dungeon] ?: continue
      val open = dungeon in openBossDungeons
      rows.add(BossDungeonHeaderRow(dungeon, dungeonName(dungeon), open))
      if (open) {
        rows.add(GapRow(2))
        rows.add(SubHeaderRow("Regular Bosses", null))
        rows.add(GapRow(1))
        // Regular and hard grids get different keys ("<dungeon>/reg" and "<dungeon>/hard"),
        // keeping their portrait keys apart.
        rows.add(BossGridRow(tiers.regular, "$dungeon/reg", colW))
        rows.add(GapRow(3))
        rows.add(SubHeaderRow("Hard Mode Bosses", null))
        rows.add(GapRow(1))
        rows.add(BossGridRow(tiers.hard, "$dungeon/hard", colW))
      }
      rows.add(GapRow(2))
    }
  }

  private fun addRaidBossRows(rows: ArrayList<Row>, colW: Int) {
    val bosses = raidBosses
    if (bosses == null || bosses.isEmpty()) {
      rows.add(GapRow(2))
      rows.add(NoteRow("No boss data available."))
      return
    }
    rows.add(GapRow(2))
    rows.add(SubHeaderRow("Raid Bosses", null))
    rows.add(GapRow(1))
    rows.add(BossGridRow(bosses.bosses, "raid", colW))
  }

  /** Add the spawn-info table as collapsible, wrapped rows. */
  private fun addSpawnInfoRows(rows: ArrayList<Row>, colW: Int) {
    val spawn = spawnInfo
    if (spawn == null || spawn.isEmpty()) {
      rows.add(GapRow(2))
      rows.add(NoteRow("No spawn data available."))
      return
    }
    rows.add(GapRow(2))
    for ((type, mons) in spawn.types) {
      val open = type in openSpawnTypes
      rows.add(SpawnTypeRow(type, "${DungeonLootFormatter.formatEntryName(type)} (${mons.size})", open))
      if (!open) continue
      for ((mon, biomes) in mons) {
        val k = "$type/$mon"
        val mOpen = k in openSpawnMons
        rows.add(SpawnMonRow(k, DungeonLootFormatter.formatEntryName(mon), mOpen))
        if (!mOpen) continue
        // An empty biome list still yields one line, "Spawns: Unknown", so an opened Pokémon never
        // shows nothing.
        val text = if (biomes.isEmpty()) "Spawns: Unknown" else "Spawns: " + biomes.joinToString(", ")
        // Wraps 16 px narrower than the column to leave room for the 14 px indent of
        // SpawnBiomeRow.
        for (ln in font.method_1728(class_2561.method_43470(text), wrapWidth(colW - 16))) {
          rows.add(SpawnBiomeRow(ln))
        }
      }
      rows.add(GapRow(2))
    }
  }

  /**
   * Species-render a [boss] portrait clipped inside the [size] square at [x],[y], keeping one
   * [FloatingState] per [key] in [bossStates].
   */
  private fun renderBossPortrait(
      g: class_332,
      boss: WikiBoss,
      x: Int,
      y: Int,
      size: Int,
      key: String,
      poseScale: Float = 2.5f,
      topOffset: Float = 2f,
      modelScale: Float = 4.5f,
  ) {
    // An unknown species returns here, before the scissor is enabled or the pose pushed, so there
    // is nothing to undo.
    val id = NORM_ID.replace(boss.species.lowercase(), "")
    val species = PokemonSpecies.getByName(id) ?: return
    // One state per key lets each portrait keep its own model state from frame to frame.
    val state = bossStates.getOrPut(key) { FloatingState() }
    // Inset by 1 px on every side so the model is clipped inside the square's border.
    enableLayoutScissor(g, x + 1, y + 1, x + size - 1, y + size - 1)
    val ms = g.method_51448()
    ms.method_22903()
    // The model is anchored at the horizontal centre of the square, topOffset pixels below its top
    // edge.
    ms.method_22904(x + size / 2.0, y.toDouble() + topOffset, 0.0)
    ms.method_22905(poseScale, poseScale, 1f)
    // runCatching swallows any rendering failure, so the pose pop and scissor disable below always
    // run.
    runCatching {
      drawProfilePokemon(
          RenderablePokemon(species, boss.aspects.toSet()),
          ms,
          Quaternionf().fromEulerXYZDegrees(Vector3f(13f, 35f, 0f)),
          state = state,
          partialTicks = lastPartialTick,
          scale = modelScale,
      )
    }
    ms.method_22909()
    disableLayoutScissor(g)
  }

  /** Resolve a species id to its translated display name (falls back to the raw id). */
  protected fun displayNameFor(species: String): String {
    // Same normalization as the portrait lookup, so both resolve a given id to the same species.
    val norm = species.lowercase().replace(NORM_ID, "")
    return PokemonSpecies.getByName(norm)?.translatedName?.string ?: species
  }

  /** Parse a `#RRGGBB` colour as opaque ARGB, falling back to [default]. */
  private fun parseColor(hex: String?, default: Int): Int {
    if (hex == null) return default
    val h = hex.removePrefix("#")
    // Parses the hex as an Int and ORs in full alpha: "#FF8800" gives 0xFFFF8800. A missing value,
    // non-hex text or digits beyond the Int range throw and fall back to default.
    return runCatching { (0xFF000000 or h.toInt(16).toLong()).toInt() }.getOrDefault(default)
  }

  /** Whether a tier is open: its default state, flipped when [key] is in [tierToggles]. */
  private fun tierOpen(t: WikiTier, key: String): Boolean =
      t.expanded xor (key in tierToggles)

}

/*
 * Builds the Info pane of a wiki screen for one Pokémon form as a flat list of Row objects:
 * section headers, spacer gaps, type, ability and stat lines, and move categories that can be
 * expanded. Clicks are resolved by rebuilding that list for the selected portrait and summing row
 * heights from the scrolled top until the row under the cursor is found. The scrollbar fields and
 * infoScroll are shared by the drag methods, and the geometry fields must hold a positive
 * infoSbMax before a drag can start. The file also switches loot modes and packs buttons into rows
 * that fit a column.
 */
package com.dorsalio.deltaclient.gui.wiki

import com.cobblemon.mod.common.api.moves.MoveTemplate
import com.cobblemon.mod.common.api.moves.Moves
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.api.pokemon.stats.Stats
import com.cobblemon.mod.common.pokemon.FormData
import com.cobblemon.mod.common.pokemon.Species
import com.cobblemon.mod.common.pokemon.abilities.HiddenAbility
import com.cobblemon.mod.common.util.asTranslated
import com.dorsalio.deltaclient.pokedex.PokedexData
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

class WikiScreen : class_437(class_2561.method_43470("Deltech Wiki")) {

    // ── Navigation ─────────────────────────────────────────────────────────
    private var lootMode: String = ""
    /**
     * Null when the current mode's drop map is missing or lootKeys yields no keys.
     */
    private var lootDungeon: String? = null
    /**
     * While this is null, startInfoScrollDrag refuses to begin a drag.
     */
    private var selectedMon: WikiPortrait? = null

    // ── Info pane scroll ───────────────────────────────────────────────────
    private var infoScroll: Int = 0

    /** Move categories expanded in the Info pane (by title). */
    private val openMoveCats = HashSet<String>()

    // ── Info pane: scrollbar hit area ──────────────────────────────────────
    private var infoSbX = 0
    /**
     * Top, visible height and thumb height of the scrollbar; infoSbMax is the largest allowed
     * infoScroll, and the drag math reads all of them.
     */
    private var infoSbTop = 0
    private var infoSbViewH = 0
    private var infoSbThumbH = 0
    private var infoSbMax = 0
    /**
     * infoScrollGrab is the cursor's offset inside the thumb, kept for the whole drag so the thumb
     * does not jump under the cursor.
     */
    private var infoScrollDragging = false
    private var infoScrollGrab = 0

    /** Blank vertical space in the Info pane. */
    private inner class GapRow(override val height: Int) : Row() {
        override fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int) {}
    }

    /** Section banner. */
    private inner class InfoHeaderRow(val title: String) : Row() {
        /**
         * The bar fills 9 of the 10 pixels, leaving a one-pixel gap below each banner.
         */
        override val height = 10
        override fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int) {
            g.method_25294(x, y, x + width, y + 9, 0xFF5E9E34.toInt())
            drawScaled(g, title, x + 4, y + 2, -1, 0.62f)
        }
    }

    /** A small muted line of body copy (notes, empty states). */
    private inner class InfoNoteRow(val text: String) : Row() {
        override val height = 7
        override fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int) {
            drawScaled(g, text, x + 2, y, 0xFF555555.toInt())
        }
    }

    /** One line of the Info pane; clickable rows override [click]. */
    private abstract inner class Row {
        /**
         * handleInfoClick hit-tests with this height, so it must match the space the row takes up
         * on screen.
         */
        abstract val height: Int
        open val navigationKeys: List<String> = emptyList()
        abstract fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int)
        open fun click(mouseX: Int, mouseY: Int, x: Int, y: Int, width: Int): Boolean = false
    }

    // ── Info pane rows ─────────────────────────────────────────────────────

    private fun buildInfoRows(species: Species, form: FormData, colW: Int): List<Row> {
        // Keeps each move's plain name, with no level prefix.
        fun entries(moves: List<MoveTemplate>): List<MoveEntry> =
            moves.map { MoveEntry(it.displayName.string, it.elementalType, it.description) }

        val rows = ArrayList<Row>()
        rows += GapRow(2)
        rows += InfoHeaderRow("Type")
        rows += GapRow(1)
        // A form with one type produces one line, because a null secondary type is dropped.
        listOfNotNull(form.primaryType, form.secondaryType).forEach { rows += TypeLineRow(it) }

        rows += GapRow(3)
        rows += InfoHeaderRow("Abilities")
        rows += GapRow(1)
        // Abilities are de-duplicated by their translated display name, not by identity.
        val abilityList = form.abilities.toList()
        val regularAbilities = abilityList
            .filterNot { it is HiddenAbility }
            .distinctBy { it.template.displayName.asTranslated().string }
        val regularNames = regularAbilities.map { it.template.displayName.asTranslated().string }.toSet()
        // Hidden abilities that duplicate a regular one are not listed twice.
        val hiddenAbilities = abilityList
            .filter { it is HiddenAbility }
            .distinctBy { it.template.displayName.asTranslated().string }
            .filter { it.template.displayName.asTranslated().string !in regularNames }
        // An em dash appears only when both lists are empty after filtering.
        if (regularAbilities.isEmpty() && hiddenAbilities.isEmpty()) rows += InfoNoteRow("\u2014")
        regularAbilities.forEach {
            rows += AbilityRow(
                it.template.displayName.asTranslated().string, false,
                it.template.description.asTranslated(),
            )
        }
        hiddenAbilities.forEach {
            rows += AbilityRow(
                it.template.displayName.asTranslated().string, true,
                it.template.description.asTranslated(),
            )
        }

        rows += GapRow(3)
        rows += InfoHeaderRow("Base Stats")
        rows += GapRow(1)
        listOf(
            "HP" to Stats.HP,
            "Atk" to Stats.ATTACK,
            "Def" to Stats.DEFENCE,
            "SpA" to Stats.SPECIAL_ATTACK,
            "SpD" to Stats.SPECIAL_DEFENCE,
            "Spe" to Stats.SPEED,
        ).forEach { (label, stat) ->
            rows += StatBarRow(label, form.baseStats[stat] ?: 0)
        }

        rows += GapRow(3)
        // Levels are sorted in ascending order and each move becomes its own entry; two moves at
        // level 5 give two "Lv 5  …" lines.
        val levelUp = form.moves.levelUpMoves.entries
            .sortedBy { it.key }
            .flatMap { (lvl, moves) ->
                moves.map { MoveEntry("Lv $lvl  ${it.displayName.string}", it.elementalType, it.description) }
            }
        // Null while the tutor learnset for this form has not arrived yet.
        val tutorIds = PokedexData.tutorLearnset[species.nationalPokedexNumber]?.tutorMoves?.get(form.name)
        // Ids that Moves cannot resolve are dropped silently, so the count can be lower than the
        // number of ids.
        val tutor = tutorIds?.mapNotNull { Moves.getByNumericalId(it) } ?: emptyList()
        addMoveCat(rows, "Level-Up Moves", levelUp, false)
        addMoveCat(rows, "TM Moves", entries(form.moves.tmMoves), false)
        // The Tutor category is marked as loading only while the learnset lookup returns null; a
        // list that arrived empty shows "None".
        addMoveCat(rows, "Tutor Moves", entries(tutor), tutorIds == null)
        addMoveCat(rows, "Egg Moves", entries(form.moves.eggMoves), false)
        rows += GapRow(4)
        return rows
    }

    private fun addMoveCat(rows: ArrayList<Row>, title: String, moves: List<MoveEntry>, loading: Boolean) {
        // Open state is keyed by title, so it persists across rebuilds and species changes as long
        // as the title strings stay the same.
        val open = title in openMoveCats
        rows += MoveCatRow(title, moves.size, open, loading)
        if (open) {
            // An expanded but empty category shows a single note instead of nothing.
            if (moves.isEmpty()) rows += InfoNoteRow(if (loading) "Loading…" else "None")
            else moves.forEach { rows += MoveLineRow(it) }
        }
        rows += GapRow(2)
    }

    // ── Helpers ────────────────────────────────────────────────────────────

    private fun typeColor(type: com.cobblemon.mod.common.api.types.ElementalType?): Int {
        if (type == null) return 0x888888
        // Clears the alpha byte and keeps only the RGB bits of the hue.
        return type.hue and 0x00FFFFFF
    }

    /**
     * Each band's upper bound is exclusive; for example, 95 fails the checks for 60 and 90 and
     * lands in the 110 band.
     */
    private fun statColor(v: Int): Int = when {
        v < 60  -> 0xFFD1553B.toInt()
        v < 90  -> 0xFFD98F35.toInt()
        v < 110 -> 0xFFCBB93A.toInt()
        v < 130 -> 0xFF8FBF3F.toInt()
        else    -> 0xFF4FA83F.toInt()
    }

    // ── Click handling ─────────────────────────────────────────────────────

    private fun handleInfoClick(portrait: WikiPortrait, mx: Int, my: Int): Boolean {
        val b = infoBodyRect()
        val left = b[0]; val top = b[1]; val right = b[2]; val bottom = b[3]
        // Presses outside the body rectangle are left for other handlers.
        if (mx < left || mx > right || my < top || my > bottom) return false
        val species = PokemonSpecies.getByName(normId(portrait.species)) ?: return false
        val form    = resolveForm(species, portrait.aspects.toSet())
        // This width must match the one used when the pane is drawn, or clickable rows would
        // compare against different extents.
        val colWidth = right - left - 2
        val rows    = buildInfoRows(species, form, colWidth)
        // Rows start above the pane top by the scroll amount; each row covers the range [y, y +
        // height).
        var y = top - infoScroll
        for (row in rows) {
            if (my in y until y + row.height) {
                // Only the row under the cursor is asked to handle the press, and a true result
                // consumes it and plays the click sound.
                if (row.click(mx, my, left, y, colWidth)) { playClick(); return true }
            }
            y += row.height
        }
        return false
    }

    // ── Info pane drag-to-scroll ───────────────────────────────────────────

    private fun startInfoScrollDrag(mx: Int, my: Int): Boolean {
        if (selectedMon == null || infoSbMax <= 0) return false
        // The hit strip runs from 3 px left of infoSbX to 6 px right of it and covers the full
        // track height.
        if (mx !in (infoSbX - 3)..(infoSbX + 3 + 3) || my !in infoSbTop..(infoSbTop + infoSbViewH)) return false
        // Grab the thumb where it was pressed; jump-centre only on a track press.
        val thumbY = infoSbTop + (infoSbViewH - infoSbThumbH) * infoScroll / infoSbMax
        infoScrollGrab = if (my in thumbY..(thumbY + infoSbThumbH)) my - thumbY
                         else infoSbThumbH / 2
        infoScrollDragging = true
        // Applies the position right away, so a press on the track jumps the thumb there without
        // waiting for a move.
        updateInfoScrollDrag(my)
        return true
    }

    private fun updateInfoScrollDrag(my: Int) {
        val track = infoSbViewH - infoSbThumbH
        // If the thumb fills the whole view, the track is 0 and the scroll stays unchanged, which
        // also avoids dividing by zero.
        if (track > 0 && infoSbMax > 0) {
            val clamped = (my - infoScrollGrab).coerceIn(infoSbTop, infoSbTop + track)
            // The product is computed as a Long so that large scroll ranges cannot overflow Int;
            // for example, track 80, offset 40 and max 200 give 100.
            infoScroll = ((clamped - infoSbTop).toLong() * infoSbMax / track).toInt()
                .coerceIn(0, infoSbMax)
        }
    }

    // ── Loot mode switching ────────────────────────────────────────────────

    /** Switch loot source. Picks the first dungeon from the new mode's key set. */
    private fun setLootMode(mode: String) {
        // Choosing the current mode again keeps the selected dungeon.
        if (lootMode == mode) return
        lootMode    = mode
        val ld      = getLoot()
        // Drops defined for this specific mode take priority; otherwise "hard" maps to
        // hardModeDrops and any other mode maps to drops.
        val dropMap = ld?.modes?.find { it.key == mode }?.drops
            ?:  when (mode) { "hard" -> ld?.hardModeDrops; else -> ld?.drops }
        lootDungeon = dropMap?.keys.orEmpty().let { lootKeys(it) }.firstOrNull()
    }

    // ── Button row wrapper (wraps on overflow) ────────────────────────────────

    /** Groups buttons into rows that fit within colWidth. */
    private fun wrapButtons(items: List<BtnSpec>, colWidth: Int): List<List<BtnSpec>> {
        val rows    = mutableListOf<MutableList<BtnSpec>>()
        var cur     = mutableListOf<BtnSpec>()
        var curW    = 0
        val gap     = 3
        for (b in items) {
            // Eight pixels of padding are added to each label's measured width.
            val w = sw(b.label).toInt() + 8
            // The trailing gap of the previous button counts toward the check, and a button wider
            // than colWidth still gets a row of its own because cur is empty. For example, with
            // colWidth 100 and three 40-wide buttons, the third starts a new row because 86 + 40 >
            // 100.
            if (curW + w > colWidth && cur.isNotEmpty()) {
                rows += cur; cur = mutableListOf(); curW = 0
            }
            cur += b; curW += w + gap
        }
        // Flushes the last partial row; empty input returns no rows.
        if (cur.isNotEmpty()) rows += cur
        return rows
    }

}

/*
 * Builds and drives the info panel of a wiki screen: a selected Pokémon's type, abilities, base
 * stats and move lists become a list of fixed-height rows, stacked top to bottom and offset by
 * infoScroll. Rows are rebuilt from species and form whenever needed, so a click is hit-tested by
 * walking a fresh list and summing row heights. The info scrollbar fields are read by the drag
 * methods and must hold the current bar geometry before a drag starts. Loot mode switching and
 * greedy button wrapping sit beside this panel logic.
 */
package com.dorsalio.deltaclient.gui.wiki

import com.cobblemon.mod.common.api.moves.MoveTemplate
import com.cobblemon.mod.common.api.moves.Moves
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.api.pokemon.stats.Stats
import com.cobblemon.mod.common.api.types.ElementalType
import com.cobblemon.mod.common.pokemon.FormData
import com.cobblemon.mod.common.pokemon.Species
import com.cobblemon.mod.common.pokemon.abilities.HiddenAbility
import com.cobblemon.mod.common.util.asTranslated
import com.dorsalio.deltaclient.pokedex.PokedexData
import net.minecraft.class_332
import net.minecraft.class_437

open class WikiScreen : class_437(null) {
    private var lootMode: String = ""
    private var lootDungeon: String? = null
    private var selectedMon: WikiPortrait? = null
    private var infoScroll = 0
    /**
     * Titles of the expanded move categories; addMoveCat matches them by exact title string.
     */
    private val openMoveCats = HashSet<String>()
    /**
     * Scrollbar geometry: x, top, visible height, thumb height and maximum scroll. A maximum of
     * zero or less disables dragging.
     */
    private var infoSbX = 0
    private var infoSbTop = 0
    private var infoSbViewH = 0
    private var infoSbThumbH = 0
    private var infoSbMax = 0
    private var infoScrollDragging = false
    /**
     * Distance from the thumb's top to the cursor when the drag started, so the thumb keeps its
     * place under the cursor.
     */
    private var infoScrollGrab = 0

    private inner class GapRow(override val height: Int) : Row() {
        override fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int) {}
    }

    private inner class InfoHeaderRow(val title: String) : Row() {
        /**
         * The bottom pixel row is left unfilled as spacing, since draw fills only height - 1.
         */
        override val height = if (factScale < 1.0f) 10 else 11
        override fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int) {
            val h = height - 1
            g.method_25294(x, y, x + width, y + h, -0xa161cc)
            // Centres the 8-pixel text: with factScale 1 the height is 11, h is 10, and the offset
            // is (10 - 8) / 2 = 1.
            drawScaled(g, title, x + 4, y + ((h - 8 * factScale) / 2f).toInt(), -0x1, factScale)
        }
    }

    private inner class InfoNoteRow(val text: String) : Row() {
        override val height = lineH
        override fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int) {
            drawScaled(g, text, x + 2, y, -0xaaaaab)
        }
    }

    protected abstract inner class Row {
        abstract val height: Int

        open val navigationKeys: List<String> = emptyList()

        abstract fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int)

        open fun click(mouseX: Int, mouseY: Int, x: Int, y: Int, width: Int): Boolean = false
    }

    protected fun buildInfoRows(species: Species, form: FormData, colW: Int): List<Row> {
        val rows = ArrayList<Row>()
        rows.add(GapRow(2))
        rows.add(InfoHeaderRow("Type"))
        rows.add(GapRow(1))
        for (t in listOfNotNull(form.primaryType, form.secondaryType)) rows.add(TypeLineRow(t))
        rows.add(GapRow(3))
        rows.add(InfoHeaderRow("Abilities"))
        rows.add(GapRow(1))
        val abs = form.abilities.toList()
        // Regular abilities are deduplicated by their translated display name.
        val normalAbs = abs.filterNot { it is HiddenAbility }
            .distinctBy { it.template.displayName.asTranslated().string }
        val normalNames = normalAbs.map { it.template.displayName.asTranslated().string }.toSet()
        // Hidden abilities that share a name with a regular one are not listed twice.
        val hiddenAbs = abs.filter { it is HiddenAbility }
            .distinctBy { it.template.displayName.asTranslated().string }
            .filterNot { normalNames.contains(it.template.displayName.asTranslated().string) }
        // A dash appears only when the form has no abilities at all.
        if (normalAbs.isEmpty() && hiddenAbs.isEmpty()) rows.add(InfoNoteRow("—"))
        for (a in normalAbs) rows.add(AbilityRow(a.template.displayName.asTranslated().string, false, a.template.description.asTranslated()))
        for (a in hiddenAbs) rows.add(AbilityRow(a.template.displayName.asTranslated().string, true, a.template.description.asTranslated()))
        rows.add(GapRow(3))
        rows.add(InfoHeaderRow("Base Stats"))
        rows.add(GapRow(1))
        for ((label, stat) in listOf("HP" to Stats.HP, "Atk" to Stats.ATTACK, "Def" to Stats.DEFENCE,
                "SpA" to Stats.SPECIAL_ATTACK, "SpD" to Stats.SPECIAL_DEFENCE, "Spe" to Stats.SPEED))
            // A stat missing from baseStats is shown as 0.
            rows.add(StatBarRow(label, form.baseStats[stat] ?: 0))
        rows.add(GapRow(3))
        val lf = learnsetForm(species, form)
        // Levels are sorted in ascending order, and each level's moves become entries labelled
        // like "Lv 5  " followed by the move name.
        val lvl = lf.moves.levelUpMoves.entries.sortedBy { it.key }.flatMap { (lvl, ts) ->
            ts.map { MoveEntry("Lv $lvl  ${it.displayName.string}", it.elementalType, it.description) }
        }
        val tm = lf.moves.tmMoves; val egg = lf.moves.eggMoves
        val speciesNum = species.nationalPokedexNumber
        // Tutor moves come from PokedexData, keyed by national dex number and then by the learnset
        // form's name. Numeric ids that Moves cannot resolve are dropped.
        val pokedexEntry = PokedexData.tutorLearnset[speciesNum]
        val tutorFormName = lf.name
        val tutorNumIds: List<Int>? = pokedexEntry?.tutorMoves?.get(tutorFormName)
        val tutor = tutorNumIds?.mapNotNull { Moves.getByNumericalId(it) } ?: emptyList()
        fun entries(moves: List<MoveTemplate>): List<MoveEntry> =
            moves.map { MoveEntry(it.displayName.string, it.elementalType, it.description) }
        addMoveCat(rows, "Level-Up Moves", lvl, false); addMoveCat(rows, "TM Moves", entries(tm), false)
        // Loading is true only when no tutor id list exists for this form, so an open, empty
        // category reads "Loading…" instead of "None".
        addMoveCat(rows, "Tutor Moves", entries(tutor), tutorNumIds == null)
        addMoveCat(rows, "Egg Moves", entries(egg), false)
        rows.add(GapRow(4))
        return rows
    }

    /**
     * Always adds the category header and a trailing 2-pixel gap. Move lines follow only when the
     * title is in openMoveCats.
     */
    private fun addMoveCat(rows: ArrayList<Row>, title: String, moves: List<MoveEntry>, loading: Boolean) {
        val open = title in openMoveCats
        rows.add(MoveCatRow(title, moves.size, open, loading))
        if (open) {
            if (moves.isEmpty()) rows.add(InfoNoteRow(if (loading) "Loading…" else "None"))
            else for (m in moves) rows.add(MoveLineRow(m))
        }
        rows.add(GapRow(2))
    }

    /**
     * Masks to 24-bit RGB, which drops any alpha. A null type gives grey 0x888888.
     */
    private fun typeColor(t: ElementalType?) = ((t?.hue) ?: 0x888888) and 0xFFFFFF

    /**
     * Bands are checked in order, so a value of 95 fails the first two tests and gets the third
     * colour.
     */
    private fun statColor(v: Int) = when {
        v < 60 -> -0x2EAAC5
        v < 90 -> -0x2670CB
        v < 110 -> -0x3446C6
        v < 130 -> -0x7040C1
        else -> -0xB057C1
    }

    private fun handleInfoClick(portrait: WikiPortrait, mx: Int, my: Int): Boolean {
        val (ix, iy, ix2, iy2) = infoBodyRect()
        if (mx < ix || mx > ix2 || my < iy || my > iy2) return false
        val sp = PokemonSpecies.getByName(normId(portrait.species)) ?: return false
        val form = resolveForm(sp, portrait.aspects.toSet())
        var y = iy - infoScroll
        val aw = ix2 - ix - 2
        // Rows start at iy - infoScroll, so rows scrolled above the panel still add their heights.
        // The first row whose band holds the cursor and whose click returns true takes the click
        // and plays the sound.
        for (r in buildInfoRows(sp, form, aw)) {
            if (my >= y && my < y + r.height && r.click(mx, my, ix, y, aw)) {
                playClick()
                return true
            }
            y += r.height
        }
        return false
    }

    private fun startInfoScrollDrag(mx: Int, my: Int): Boolean {
        if (selectedMon == null || infoSbMax <= 0) return false
        // The horizontal hit area runs from infoSbX - 3 to infoSbX + 6, which is wider than the
        // bar itself.
        if (mx < infoSbX - 3 || mx > infoSbX + 3 + 3 || my < infoSbTop || my > infoSbTop + infoSbViewH) return false
        val th = infoSbThumbH
        // The thumb top is proportional to the scroll. For example, with a view height of 100, a
        // thumb of 20 and a scroll of 50 out of 100, ty is top + 40.
        val ty = infoSbTop + (infoSbViewH - th) * infoScroll / infoSbMax
        // Grabbing outside the thumb centres it on the cursor.
        infoScrollGrab = if (my in ty..(ty + th)) my - ty else th / 2
        infoScrollDragging = true
        // Applies the drag at once, so clicking the track jumps straight to that spot.
        updateInfoScrollDrag(my)
        return true
    }

    private fun updateInfoScrollDrag(my: Int) {
        val th = infoSbThumbH
        val range = infoSbViewH - th
        if (range <= 0 || infoSbMax <= 0) return
        val thumbY = (my - infoScrollGrab).coerceIn(infoSbTop, infoSbTop + range)
        // Inverse of the thumb mapping, with a Long product against overflow. A thumb 40 pixels
        // into a range of 80 with a maximum of 100 gives a scroll of 50.
        infoScroll = (((thumbY - infoSbTop).toLong() * infoSbMax) / range).toInt().coerceIn(0, infoSbMax)
    }

    private fun setLootMode(key: String) {
        // Re-selecting the current mode keeps the chosen dungeon.
        if (lootMode == key) return
        lootMode = key
        val data = loot
        // The first mode entry with a matching key wins. Otherwise "hard" falls back to
        // hardModeDrops and any other key to drops, and lootDungeon resets to the first key, or
        // null.
        val modeDrops = (data?.modes ?: emptyList()).firstOrNull { it.key == key }?.drops
            ?: when (key) {
                "hard" -> data?.hardModeDrops
                else -> data?.drops
            }
        lootDungeon = lootKeys(modeDrops?.keys ?: emptySet()).firstOrNull()
    }

    /**
     * Greedy wrapping: each button is its label width + 8, with 3 pixels after it. With colW 100
     * and widths of 40, running widths 43 and 86 fit, but 126 breaks the line. A line always holds
     * at least one button, even an oversized one.
     */
    private fun wrapButtons(items: List<BtnSpec>, colW: Int): List<List<BtnSpec>> {
        val lines = ArrayList<List<BtnSpec>>()
        var cur = ArrayList<BtnSpec>()
        var curW = 0
        for (it in items) {
            val w = sw(it.label) + 8
            if (curW + w > colW && cur.isNotEmpty()) { lines.add(cur); cur = ArrayList(); curW = 0 }
            cur.add(it); curW += w + 3
        }
        if (cur.isNotEmpty()) lines.add(cur)
        return lines
    }
}

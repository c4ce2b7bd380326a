/*
 * A Pokédex info panel that lists a species' moves for one category at a time, in a scrolling text
 * area inherited from InfoTextScrollWidget. Two arrow buttons step through the four MoveCategory
 * values, and each step rebuilds the text through refreshMoves. Callers set learnset and
 * extendedLearnset and then call refreshMoves. If either one is still null, the panel shows
 * "Unknown". Rendering draws the category heading first, then lets the superclass draw the
 * scrolled lines.
 */
package com.dorsalio.deltaclient.gui.widgets

import com.cobblemon.mod.common.api.moves.Moves
import com.cobblemon.mod.common.api.pokemon.moves.Learnset
import com.cobblemon.mod.common.api.text.bold
import com.cobblemon.mod.common.client.CobblemonResources
import com.cobblemon.mod.common.client.gui.pokedex.ScaledButton
import com.cobblemon.mod.common.client.gui.pokedex.widgets.InfoTextScrollWidget
import com.cobblemon.mod.common.client.render.drawScaledText
import com.cobblemon.mod.common.util.cobblemonResource
import com.dorsalio.deltaclient.pokedex.PokedexData

import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_5250

class MovesWidget(x: Int, y: Int) : InfoTextScrollWidget(x, y) {

    companion object {
        private val arrowLeft = cobblemonResource("textures/gui/pokedex/info_arrow_left.png")
        private val arrowRight = cobblemonResource("textures/gui/pokedex/info_arrow_right.png")
    }
    /**
     * Both arrows sit 8 pixels above the widget's top, on the heading row, 130.5 pixels apart.
     * Pressing the left arrow steps the category back, and pressing the right arrow steps it
     * forward.
     */
    val leftButton = ScaledButton(
        pX = pX + 2.5F,
        pY = pY - 8F,
        pWidth = 7,
        pHeight = 10,
        pResourceLocation = arrowLeft,
        pOnPress = { switchMoves(false) }
    )
    val rightButton = ScaledButton(
        pX = pX + 133F,
        pY = pY - 8F,
        pWidth = 7,
        pHeight = 10,
        pResourceLocation = arrowRight,
        pOnPress = { switchMoves(true) }
    )
    /**
     * Setting these fields does not redraw the text on its own. refreshMoves must be called
     * afterwards for the change to show.
     */
    var learnset: Learnset? = null
    var extendedLearnset: PokedexData.ExtendedLearnset? = null
    var category = MoveCategory.LEVEL_UP


    /**
     * Draws the heading 10 pixels above the text area so the scrolled lines never cover it.
     */
    override fun method_48579(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        drawScaledText(
            context,
            font = CobblemonResources.DEFAULT_LARGE,
            text = class_2561.method_43469("cobblemon.ui.pokedex.info.moves", category.title).bold(),
            x = pX + 9,
            y = pY - 10,
            shadow = true
        )
        super.method_48579(context, mouseX, mouseY, delta)
    }


    // Cycles through the categories, wrapping around at either end
    private fun switchMoves(forwards: Boolean) {
        // Going back from LEVEL_UP gives -1, which wraps to TUTOR. Going forward from TUTOR gives
        // 4, which equals the entry count and wraps to LEVEL_UP.
        val newOrdinal = category.ordinal + if (forwards) 1 else -1
        category = when {
            newOrdinal < 0 -> MoveCategory.entries.last()
            newOrdinal >= MoveCategory.entries.size -> MoveCategory.entries.first()
            else -> MoveCategory.entries[newOrdinal]
        }
        refreshMoves()
    }

    fun refreshMoves() {
        // Local copies let the null check smart-cast these mutable properties.
        val learnset = learnset
        val extendedLearnset = extendedLearnset
        if (learnset != null && extendedLearnset != null) {
            setText(category.getTextFromLearnset(learnset, extendedLearnset))
        } else {
            setText(listOf("Unknown"))
        }
    }

    enum class MoveCategory(val title: class_5250) {
        LEVEL_UP(class_2561.method_43471("cobblemon.ui.pokedex.info.moves.level_up")),
        EGG(class_2561.method_43471("cobblemon.ui.pokedex.info.moves.egg")),
        TM(class_2561.method_43471("cobblemon.ui.pokedex.info.moves.tm")),
        TUTOR(class_2561.method_43471("cobblemon.ui.pokedex.info.moves.tutor"));

        fun getTextFromLearnset(learnset: Learnset, extendedLearnset: PokedexData.ExtendedLearnset): List<String> =
                when (this) {
                    // Each level expands to one line per move. A level with two moves gives two
                    // lines, both prefixed with that level.
                    LEVEL_UP -> learnset.levelUpMoves.flatMap { (level, moves) -> moves.map { move -> "$level - ${move.displayName.string}" } }
                    // Ids that Moves cannot resolve are dropped without notice, so the list can be
                    // shorter than the stored ids.
                    EGG -> extendedLearnset.eggMoves.mapNotNull { Moves.getByNumericalId(it)?.displayName?.string }
                    TM -> extendedLearnset.tmMoves.mapNotNull { Moves.getByNumericalId(it)?.displayName?.string }
                    TUTOR -> extendedLearnset.tutorMoves.mapNotNull { Moves.getByNumericalId(it)?.displayName?.string }
                }
    }
}

/*
 * The team preview: the player's team in a column on the left, the opponent's on the right, the
 * opponent's name and the seconds left above them. Clicking one of the player's Pokémon picks it
 * (picks are numbered in order, the first leads) or, when already picked, takes it back; the
 * preview sends each change to the server.
 */
package com.dorsalio.deltaclient.gui.battle.preview

import com.dorsalio.deltaclient.network.battle.DeltaBattlePokemonDTO
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_339

class TeamPreviewWidget(val preview: ClientBattleTeamPreview) : class_339(
    LEFT, TOP, 2 * COLUMN_WIDTH + GAP, SLOTS * ROW_HEIGHT, class_2561.method_43471("deltaclient.ui.battle.team_preview.title")
) {
    companion object {
        const val LEFT = 40
        const val TOP = 40
        const val COLUMN_WIDTH = 150
        const val GAP = 40
        const val ROW_HEIGHT = 24
        const val SLOTS = 6
    }

    /** The team slot under the mouse, or -1. */
    fun slotAt(mouseX: Double, mouseY: Double): Int {
        if (mouseX < LEFT || mouseX >= LEFT + COLUMN_WIDTH || mouseY < TOP) return -1
        val slot = ((mouseY - TOP) / ROW_HEIGHT).toInt()
        return if (slot < preview.team.size) slot else -1
    }

    override fun method_25348(mouseX: Double, mouseY: Double) {
        val slot = slotAt(mouseX, mouseY)
        if (slot < 0) return
        if (slot in preview.selection) preview.unselect(slot) else preview.select(slot)
    }

    override fun method_25394(graphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        val font = class_310.method_1551().field_1772
        val secondsLeft = ((preview.deadlineEpochMillis - System.currentTimeMillis()).coerceAtLeast(0) + 999) / 1000
        graphics.method_51439(font, preview.opponentName, LEFT + COLUMN_WIDTH + GAP, TOP - 24, 0xFFFFFFFF.toInt(), true)
        graphics.method_51433(font, "${secondsLeft}s · ${preview.selection.size}/${preview.selections}", LEFT, TOP - 24, 0xFFFFFFFF.toInt(), true)
        preview.team.forEachIndexed { slot, pokemon -> drawRow(graphics, font, LEFT, slot, pokemon, preview.selection.indexOf(slot)) }
        preview.opponent.forEachIndexed { slot, pokemon -> drawRow(graphics, font, LEFT + COLUMN_WIDTH + GAP, slot, pokemon, -1) }
    }

    private fun drawRow(graphics: class_332, font: net.minecraft.class_327, x: Int, slot: Int, pokemon: DeltaBattlePokemonDTO?, pick: Int) {
        val y = TOP + slot * ROW_HEIGHT
        graphics.method_25294(x, y, x + COLUMN_WIDTH, y + ROW_HEIGHT - 2, if (pick >= 0) 0xC0406080.toInt() else 0xA0202020.toInt())
        if (pokemon == null) return
        val label = listOfNotNull(if (pick >= 0) "${pick + 1}." else null, pokemon.primaryType, pokemon.secondaryType, pokemon.ability).joinToString(" ")
        graphics.method_51433(font, label, x + 4, y + 4, 0xFFFFFFFF.toInt(), true)
        pokemon.heldItem?.takeUnless { it.method_7960() }?.let { graphics.method_51427(it, x + COLUMN_WIDTH - 20, y + 2) }
    }
}

/*
 * The fight menu: one tile per move of the active Pokémon, two columns, and a gimmick button (the
 * Z-Power button) when a move has a gimmick form. A toggled gimmick button shows its own tiles
 * instead of the plain ones. Choosing a move answers the request, or in battles with more than one
 * Pokémon a side goes on to the target selection first. The back button returns to the general
 * menu.
 */
package com.dorsalio.deltaclient.gui.battle.update.battle.subscreen

import com.cobblemon.mod.common.battles.InBattleMove
import com.cobblemon.mod.common.battles.MoveActionResponse
import com.cobblemon.mod.common.client.CobblemonClient
import com.cobblemon.mod.common.client.battle.SingleActionRequest
import com.cobblemon.mod.common.client.render.drawScaledText
import com.cobblemon.mod.common.util.battleLang
import com.dorsalio.deltaclient.gui.battle.update.battle.BattleGUI
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_6379

class BattleMoveSelection(battleGUI: BattleGUI, override val request: SingleActionRequest) : BattleActionSelection(
    battleGUI,
    12,
    class_310.method_1551().method_22683().method_4502() - 85,
    2 * TILE_WIDTH,
    2 * TILE_HEIGHT,
    battleLang("choose_move")
) {
    companion object {
        const val TILE_WIDTH = 93
        const val TILE_HEIGHT = 26
    }

    val backButton = BattleBackButton(9F, class_310.method_1551().method_22683().method_4502() - 22F)

    val baseTiles: List<MoveTile> = (request.moveSet?.moves ?: emptyList()).mapIndexed { i, move ->
        MoveTile(this, move, (x + (i % 2) * TILE_WIDTH).toFloat(), (y + (i / 2) * TILE_HEIGHT).toFloat())
    }

    val gimmickButtons: List<BattleGimmickButton> =
        if (baseTiles.any { it.move.gimmickMove != null }) listOf(ZPowerButton(this, (x + 2 * TILE_WIDTH + 4).toFloat(), y.toFloat())) else emptyList()

    /** The tiles shown: those of the toggled gimmick button, else the plain moves. */
    val tiles: List<MoveTile> get() = gimmickButtons.firstOrNull { it.toggled }?.tiles ?: baseTiles

    /** Answers with this move, by way of the target selection where a side fields several Pokémon. */
    fun choose(move: InBattleMove, gimmickID: String?) {
        val perSide = CobblemonClient.battle?.battleFormat?.battleType?.pokemonPerSide ?: 1
        if (perSide > 1) {
            battleGUI.changeActionSelection(BattleTargetSelection(battleGUI, request, move, gimmickID))
        } else {
            battleGUI.selectAction(request, MoveActionResponse(move.id, null, gimmickID))
        }
    }

    override fun method_48579(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        backButton.method_25394(context, mouseX, mouseY, delta)
        tiles.forEach { it.render(context, mouseX, mouseY) }
        gimmickButtons.forEach { it.render(context) }
    }

    override fun mousePrimaryClicked(pMouseX: Double, pMouseY: Double): Boolean {
        if (backButton.isHovered(pMouseX, pMouseY)) {
            battleGUI.changeActionSelection(null)
            return true
        }
        gimmickButtons.firstOrNull { it.isHovered(pMouseX, pMouseY) }?.let { button ->
            gimmickButtons.forEach { if (it !== button) it.toggled = false }
            button.toggled = !button.toggled
            return true
        }
        val tile = tiles.firstOrNull { it.isHovered(pMouseX, pMouseY) } ?: return false
        if (tile.selectable) tile.onClick()
        return true
    }

    override fun method_37018(): class_6379.class_6380 = class_6379.class_6380.field_33784

    /** One move's tile: its name and PP; a disabled move can't be chosen. */
    open class MoveTile(val moveSelection: BattleMoveSelection, val move: InBattleMove, val x: Float, val y: Float) {
        open val selectable: Boolean get() = !move.disabled

        open val label: String get() = move.move

        open fun onClick() = moveSelection.choose(move, null)

        fun isHovered(mouseX: Double, mouseY: Double) =
            mouseX >= x && mouseX < x + TILE_WIDTH - 3 && mouseY >= y && mouseY < y + TILE_HEIGHT - 2

        fun render(context: class_332, mouseX: Int, mouseY: Int) {
            val hovered = selectable && isHovered(mouseX.toDouble(), mouseY.toDouble())
            context.method_25294(x.toInt(), y.toInt(), (x + TILE_WIDTH - 3).toInt(), (y + TILE_HEIGHT - 2).toInt(),
                if (!selectable) 0x80303030.toInt() else if (hovered) 0xE0505A70.toInt() else 0xC0303A50.toInt())
            drawScaledText(context, text = class_2561.method_43470(label), x = x + 5, y = y + 4, shadow = true)
            drawScaledText(context, text = class_2561.method_43470("${move.pp}/${move.maxpp}"), x = x + 5, y = y + 14, scale = 0.75F, shadow = true)
        }
    }
}

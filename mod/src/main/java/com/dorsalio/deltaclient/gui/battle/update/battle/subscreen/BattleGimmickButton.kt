/*
 * A toggle next to the fight menu for one gimmick (the Z-Power button, say). While toggled, the
 * move selection shows the button's tiles, one per move, and choosing one answers with the move
 * and the gimmick's id.
 */
package com.dorsalio.deltaclient.gui.battle.update.battle.subscreen

import com.cobblemon.mod.common.api.gui.blitk
import com.cobblemon.mod.common.battles.InBattleGimmickMove
import com.cobblemon.mod.common.battles.InBattleMove
import com.cobblemon.mod.common.battles.ShowdownMoveset
import com.cobblemon.mod.common.util.cobblemonResource
import net.minecraft.class_332

abstract class BattleGimmickButton(val gimmick: ShowdownMoveset.Gimmick, val x: Float, val y: Float) {
    companion object {
        const val SIZE = 20
    }

    abstract var tiles: List<BattleMoveSelection.MoveTile>

    var toggled = false

    fun isHovered(mouseX: Double, mouseY: Double) = mouseX >= x && mouseX < x + SIZE && mouseY >= y && mouseY < y + SIZE

    fun render(context: class_332) {
        blitk(
            matrixStack = context.method_51448(),
            texture = cobblemonResource("textures/gui/battle/gimmick_${gimmick.id}.png"),
            x = x,
            y = y,
            width = SIZE,
            height = SIZE,
            vOffset = if (toggled) SIZE else 0,
            textureHeight = SIZE * 2
        )
    }
}

/** A move's tile in its gimmick form; it answers with the gimmick's id. */
open class GimmickTile(val gimmick: ShowdownMoveset.Gimmick, moveSelection: BattleMoveSelection, move: InBattleMove, x: Float, y: Float) :
    BattleMoveSelection.MoveTile(moveSelection, move, x, y) {
    val gimmickMove: InBattleGimmickMove? get() = move.gimmickMove

    override val label: String get() = gimmickMove?.move ?: move.move

    override fun onClick() = moveSelection.choose(move, gimmick.id)
}

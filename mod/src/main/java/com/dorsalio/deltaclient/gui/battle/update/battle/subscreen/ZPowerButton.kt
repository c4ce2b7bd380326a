/*
 * Wraps each base move tile of the selection in a Z-Power tile at the same position, so this
 * button offers the same moves in the Z-Power form.
 */
package com.dorsalio.deltaclient.gui.battle.update.battle.subscreen

import com.cobblemon.mod.common.battles.InBattleMove
import com.cobblemon.mod.common.battles.ShowdownMoveset

class ZPowerButton(moveSelection: BattleMoveSelection, x: Float, y: Float) : BattleGimmickButton(ShowdownMoveset.Gimmick.Z_POWER, x, y) {

    override var tiles: List<BattleMoveSelection.MoveTile>

    init {
        tiles = moveSelection.baseTiles.map { ZPowerTile(moveSelection, it.move, it.x, it.y) }
    }

    class ZPowerTile(moveSelection: BattleMoveSelection, move: InBattleMove, x: Float, y: Float) : GimmickTile(ShowdownMoveset.Gimmick.Z_POWER, moveSelection, move, x, y) {
        /**
         * The tile counts as selectable only when a gimmick move exists and is not disabled; a
         * null gimmick move compares unequal to false, so it stays unselectable.
         */
        override val selectable: Boolean
            get() = gimmickMove?.disabled == false
    }
}

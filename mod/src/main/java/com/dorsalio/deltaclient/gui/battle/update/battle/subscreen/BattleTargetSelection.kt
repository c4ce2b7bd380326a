/*
 * Picks the target of a move in battles with more than one Pokémon a side: one tile per active
 * Pokémon of both sides, the opposing side first. A target is named by its position (actor id
 * plus a, b, c… for its slot). The back button returns to the move selection.
 */
package com.dorsalio.deltaclient.gui.battle.update.battle.subscreen

import com.cobblemon.mod.common.battles.InBattleMove
import com.cobblemon.mod.common.battles.MoveActionResponse
import com.cobblemon.mod.common.client.CobblemonClient
import com.cobblemon.mod.common.client.battle.SingleActionRequest
import com.cobblemon.mod.common.util.battleLang
import com.dorsalio.deltaclient.gui.battle.update.battle.BattleGUI
import com.dorsalio.deltaclient.gui.battle.update.battle.widgets.BattleOptionTile
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_6379

class BattleTargetSelection(
    battleGUI: BattleGUI,
    override val request: SingleActionRequest,
    val move: InBattleMove,
    val gimmickID: String? = null,
) : BattleActionSelection(battleGUI, 12, class_310.method_1551().method_22683().method_4502() - 85, 186, 52, battleLang("choose_target")) {

    val backButton = BattleBackButton(9F, class_310.method_1551().method_22683().method_4502() - 22F)

    val tiles: List<BattleOptionTile> = run {
        val battle = CobblemonClient.battle
        val ownSide = request.activePokemon.actor.side
        val sides = battle?.sides?.sortedBy { it === ownSide } ?: emptyList()
        sides.flatMap { side -> side.actors.flatMap { actor -> actor.activePokemon.mapIndexed { slot, active -> Triple(actor, slot, active) } } }
            .mapIndexed { i, (actor, slot, active) ->
                val pnx = actor.showdownId + ('a' + slot)
                val name = active.battlePokemon?.displayName ?: actor.displayName
                BattleOptionTile(battleGUI, x + (i % 2) * 93, y + (i / 2) * 29, BattleGUI.fightResource, name, active.battlePokemon != null) {
                    battleGUI.selectAction(request, MoveActionResponse(move.id, pnx, gimmickID))
                }
            }
    }

    override fun method_48579(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        backButton.method_25394(context, mouseX, mouseY, delta)
        tiles.forEach { it.method_25394(context, mouseX, mouseY, delta) }
    }

    override fun mousePrimaryClicked(pMouseX: Double, pMouseY: Double): Boolean {
        if (backButton.isHovered(pMouseX, pMouseY)) {
            battleGUI.changeActionSelection(BattleMoveSelection(battleGUI, request))
            return true
        }
        return tiles.any { it.mousePrimaryClicked(pMouseX, pMouseY) }
    }

    override fun method_37018(): class_6379.class_6380 = class_6379.class_6380.field_33784
}

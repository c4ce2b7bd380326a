/*
 * The switch menu: one tile per Pokémon of the player's team, two columns. Fainted Pokémon and
 * those already on the field can't be chosen. Choosing one answers the request with a switch. The
 * back button returns to the general menu, except on a forced switch, which must be answered.
 */
package com.dorsalio.deltaclient.gui.battle.update.battle.subscreen

import com.cobblemon.mod.common.battles.SwitchActionResponse
import com.cobblemon.mod.common.client.battle.SingleActionRequest
import com.cobblemon.mod.common.util.battleLang
import com.dorsalio.deltaclient.gui.battle.update.battle.BattleGUI
import com.dorsalio.deltaclient.gui.battle.update.battle.widgets.BattleOptionTile
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_6379

class BattleSwitchPokemonSelection(battleGUI: BattleGUI, override val request: SingleActionRequest) :
    BattleActionSelection(battleGUI, 12, class_310.method_1551().method_22683().method_4502() - 114, 186, 87, battleLang("choose_switch")) {

    val backButton = BattleBackButton(9F, class_310.method_1551().method_22683().method_4502() - 22F)

    val tiles: List<BattleOptionTile> = run {
        val actor = request.activePokemon.actor
        val active = actor.activePokemon.mapNotNull { it.battlePokemon?.uuid }.toSet()
        actor.pokemon.mapIndexed { i, pokemon ->
            BattleOptionTile(battleGUI, x + (i % 2) * 93, y + (i / 2) * 29, BattleGUI.switchResource, pokemon.getDisplayName(),
                !pokemon.isFainted() && pokemon.uuid !in active) {
                battleGUI.selectAction(request, SwitchActionResponse(pokemon.uuid))
            }
        }
    }

    override fun method_48579(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        if (!request.forceSwitch) backButton.method_25394(context, mouseX, mouseY, delta)
        tiles.forEach { it.method_25394(context, mouseX, mouseY, delta) }
    }

    override fun mousePrimaryClicked(pMouseX: Double, pMouseY: Double): Boolean {
        if (!request.forceSwitch && backButton.isHovered(pMouseX, pMouseY)) {
            battleGUI.changeActionSelection(null)
            return true
        }
        return tiles.any { it.mousePrimaryClicked(pMouseX, pMouseY) }
    }

    override fun method_37018(): class_6379.class_6380 = class_6379.class_6380.field_33784
}

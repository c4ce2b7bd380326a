/*
 * The team-info page of the battle menu: for every actor whose team the server sent, one line per
 * Pokémon with its ability, moves, held item and speed, as DeltaBattleInformationRepository holds
 * them. The companion's visible flag says whether the page is up (the VR panel hides it). The back
 * button returns to the general menu.
 */
package com.dorsalio.deltaclient.gui.battle.update.battle.subscreen

import com.cobblemon.mod.common.client.CobblemonClient
import com.cobblemon.mod.common.client.render.drawScaledText
import com.dorsalio.deltaclient.battle.DeltaBattleInformationRepository
import com.dorsalio.deltaclient.gui.battle.update.battle.BattleGUI
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_6379

class BattleTeamInfoSelection(battleGUI: BattleGUI) :
    BattleActionSelection(battleGUI, 12, 40, 300, class_310.method_1551().method_22683().method_4502() - 80, class_2561.method_43471("deltaclient.ui.battle.team_info.button")) {

    companion object {
        var visible = false
            private set

        fun setVisible(visible: Boolean) {
            this.visible = visible
        }
    }

    val backButton = BattleBackButton(9F, class_310.method_1551().method_22683().method_4502() - 22F)

    /** The lines shown: an actor's name, then one line per team member. */
    fun lines(): List<String> {
        val battle = CobblemonClient.battle ?: return emptyList()
        return battle.sides.flatMap { it.actors }.flatMap { actor ->
            val team = DeltaBattleInformationRepository.actors[actor.uuid] ?: return@flatMap emptyList()
            listOf(actor.displayName.getString()) + team.map { dto ->
                val pokemon = actor.pokemon.firstOrNull { it.uuid == dto.uuid }
                listOfNotNull(
                    pokemon?.getDisplayName()?.getString(),
                    dto.ability,
                    dto.moves.filterNotNull().joinToString(", ") { it.move.getString() }.takeIf { it.isNotEmpty() },
                    dto.heldItem?.takeUnless { it.method_7960() }?.method_7964()?.getString(),
                    dto.speed?.let { "Spe $it" },
                    "fainted".takeIf { dto.fainted },
                ).joinToString(" · ")
            }
        }
    }

    override fun method_48579(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        if (!visible) return
        backButton.method_25394(context, mouseX, mouseY, delta)
        lines().forEachIndexed { i, line -> drawScaledText(context, text = class_2561.method_43470(line), x = x, y = y + i * 10, shadow = true) }
    }

    override fun mousePrimaryClicked(pMouseX: Double, pMouseY: Double): Boolean {
        if (backButton.isHovered(pMouseX, pMouseY)) {
            setVisible(false)
            battleGUI.changeActionSelection(null)
            return true
        }
        return false
    }

    override fun method_37018(): class_6379.class_6380 = class_6379.class_6380.field_33784
}

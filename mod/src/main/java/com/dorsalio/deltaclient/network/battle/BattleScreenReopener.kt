package com.dorsalio.deltaclient.network.battle

import com.cobblemon.mod.common.client.CobblemonClient
import com.dorsalio.deltaclient.battle.realtime.RealtimeBattleClientState
import com.dorsalio.deltaclient.gui.battle.update.battle.BattleGUI
import com.dorsalio.deltaclient.gui.battle.update.battle.BattleOverlay
import com.dorsalio.deltaclient.vr.VrBattleUi
import net.minecraft.class_310

/**
 * Re-opens the battle choice GUI for raid battles when a choice is pending
 * and no screen is open. Realtime battles and VR battle UI are skipped.
 */
object BattleScreenReopener {

    fun ensureOpenForPendingChoice() {
        if (RealtimeBattleClientState.isRealtimeBattle()) return
        val mc = class_310.method_1551()
        // Checks run on the client thread, so the battle and screen state are read where the GUI
        // is owned.
        mc.execute {
            if (VrBattleUi.active()) return@execute
            val battle = CobblemonClient.battle ?: return@execute
            if (!battle.mustChoose) return@execute
            if (!BattleOverlay.isRaidBattle(battle)) return@execute
            // Never replaces a screen the player already has open.
            if (mc.field_1755 != null) return@execute

            val request = battle.getFirstUnansweredRequest() ?: return@execute
            // Only act when the player can actually respond: a forced switch,
            // or an active Pokémon that hasn't fainted, isn't commanding and
            // has a move set.
            val actionable = when {
                request.forceSwitch -> true
                else -> {
                    val side = request.side
                    // Match by UUID because the request's active Pokémon is looked up again in the
                    // side's list to read its current condition.
                    val mon = side?.pokemon?.firstOrNull {
                        it.uuid == request.activePokemon.battlePokemon?.uuid
                    }
                    mon != null && !mon.condition.contains("fnt") &&
                        !mon.commanding && request.moveSet != null
                }
            }
            if (!actionable) return@execute

            // Un-minimise first so the reopened GUI is shown expanded.
            battle.minimised = false
            mc.method_1507(BattleGUI())
        }
    }
}

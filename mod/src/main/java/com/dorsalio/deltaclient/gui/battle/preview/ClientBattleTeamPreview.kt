/*
 * Holds one team-preview session on the client and keeps the list of team slots the player has
 * picked. Each accepted select or unselect sends the whole current pick to the server as a set, so
 * pick order is not sent.
 */
package com.dorsalio.deltaclient.gui.battle.preview

import com.dorsalio.deltaclient.network.battle.DeltaBattlePokemonDTO
import com.dorsalio.deltaclient.network.teampreview.TeamPreviewSelectionPacket
import java.util.UUID
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561

class ClientBattleTeamPreview(
    val sessionId: UUID,
    val selections: Int,
    val team: List<DeltaBattlePokemonDTO?>,
    val opponent: List<DeltaBattlePokemonDTO?>,
    val deadlineEpochMillis: Long,
    val opponentName: class_2561,
) {
    val selection: MutableList<Int> = mutableListOf()

    fun select(slot: Int) {
        // Ignores out-of-range, empty, repeated or over-limit slots without sending anything.
        if (slot !in team.indices || team[slot] == null || slot in selection || selection.size >= selections) return
        selection.add(slot)
        sendSelection()
    }
    fun unselect(slot: Int) {
        if (!selection.remove(slot)) return
        sendSelection()
    }
    private fun sendSelection() {
        if (ClientPlayNetworking.canSend(TeamPreviewSelectionPacket.ID)) {
            ClientPlayNetworking.send(TeamPreviewSelectionPacket(sessionId, selection.toSet()))
        }
    }
}

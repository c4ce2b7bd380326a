/*
 * Tracks the server's battle-speed state for the client's current battle and sends requests to
 * change it. Incoming packets replace the single stored state on the client thread unless they are
 * stale. A tick listener forgets the state when the client leaves its battle, and join and
 * disconnect reset it. currentState checks the stored packet against the loaded battle, and cycle
 * relies on that check before it sends a toggle.
 */
package com.dorsalio.deltaclient.battle

import com.cobblemon.mod.common.client.CobblemonClient
import com.dorsalio.deltaclient.DeltaClient
import com.dorsalio.deltaclient.network.battle.BattleSpeedStatePacket
import com.dorsalio.deltaclient.network.battle.BattleSpeedTogglePacket

import java.util.UUID

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking

object BattleSpeedClient {
    private var state: BattleSpeedStatePacket? = null
    private var lastBattleId: UUID? = null

    fun init() {
        ClientPlayNetworking.registerGlobalReceiver(BattleSpeedStatePacket.ID) { packet, context ->
            context.client().execute {
                // Ignore an unavailable-state packet for a battle that is neither the
                // stored one nor the one currently loaded.
                val stale = !packet.available &&
                    packet.battleId != state?.battleId &&
                    packet.battleId != CobblemonClient.battle?.battleId
                // An available packet is always stored, even for another battle, and currentState
                // filters it out later. For example, an unavailable packet for battle B, while the
                // state and the loaded battle are both A, is dropped and A's state is kept.
                if (!stale) state = packet
            }
        }

        // Drop the state when the client leaves the battle it belongs to.
        ClientTickEvents.END_CLIENT_TICK.register { _ ->
            val current = CobblemonClient.battle?.battleId
            if (current != lastBattleId) {
                // The state is cleared only if it belongs to the battle just left, so a state
                // already replaced by a packet for the new battle survives the change.
                if (lastBattleId != null && state?.battleId == lastBattleId) state = null
                lastBattleId = current
            }
        }
        ClientPlayConnectionEvents.DISCONNECT.register { _, _ -> clear() }
        ClientPlayConnectionEvents.JOIN.register { _, _, _ -> clear() }
    }

    /**
     * The latest speed state for the battle currently loaded, or null when it is
     * unavailable, belongs to another battle, or no battle is loaded.
     */
    fun currentState(): BattleSpeedStatePacket? {
        val battleId = CobblemonClient.battle?.battleId ?: return null
        // GUARD: never return a state keyed to a battle the client isn't in.
        return state?.takeIf { it.available && it.battleId == battleId }
    }

    /**
     * Asks the server to switch to the next speed. Returns true when a request was
     * sent; nothing is sent when the state isn't controllable, the client is
     * disabled, or the server can't receive the request.
     */
    fun cycle(): Boolean {
        val st = currentState() ?: return false
        if (!st.controllable) return false
        if (DeltaClient.isDisabled || !ClientPlayNetworking.canSend(BattleSpeedTogglePacket.ID)) return false
        // The next speed comes from the server's last reported speed. Repeated calls before a new
        // state arrives therefore all request the same speed.
        val next = BattleSpeedTogglePacket.nextSpeed(st.currentSpeed)
        ClientPlayNetworking.send(BattleSpeedTogglePacket(st.battleId, next))
        return true
    }

    private fun clear() {
        state = null
        lastBattleId = null
    }
}

/*
 * Tracks which ball stack each other player is shown holding, fed by payloads and read whenever a
 * hand's stack is displayed. receive adds or removes entries keyed by player id, displayedStack
 * swaps an entry's stack into the matching hand while it is unexpired, and tick prunes entries.
 * For the local player the map is bypassed and VrPartyController supplies the field_5808 hand's
 * stack.
 */
package com.dorsalio.deltaclient.vr

import com.cobblemon.mod.common.api.pokeball.PokeBalls
import com.dorsalio.deltaclient.vr.network.VrHeldBallPayload
import net.minecraft.class_1268
import net.minecraft.class_1309
import net.minecraft.class_1799
import net.minecraft.class_310
import java.util.UUID

object VrHeldBalls {
    fun receive(payload: VrHeldBallPayload) {
        val ballId = payload.ballId
        if (ballId == null) {
            val held = players[payload.playerId]
            // Only the entry with a matching requestId is removed, so an older clear cannot drop a
            // newer hold.
            if (held?.requestId == payload.requestId) players.remove(payload.playerId)
            return
        }
        // Unknown ball ids are ignored and leave any existing entry untouched.
        val ball = PokeBalls.getPokeBall(ballId) ?: return
        // Each entry lives 16 seconds (16_000_000_000 ns) from receipt unless replaced or pruned.
        players[payload.playerId] = Held(
            requestId = payload.requestId,
            stack = ball.stack(),
            offHand = payload.offHand,
            expires = System.nanoTime() + 16_000_000_000L,
        )
    }

    @JvmStatic
    fun displayedStack(entity: class_1309, hand: class_1268, actual: class_1799): class_1799 {
        val mc = class_310.method_1551()
        if (entity === mc.field_1724) {
            return if (hand == class_1268.field_5808) VrPartyController.heldStack() ?: actual else actual
        }
        val held = players[entity.method_5667()] ?: return actual
        return if (System.nanoTime() < held.expires && entity.method_5805()) {
            // offHand true selects field_5810; false selects every other hand value.
            if (held.offHand == (hand == class_1268.field_5810)) held.stack else actual
        } else actual
    }

    fun tick() {
        val mc = class_310.method_1551()
        players.entries.removeIf { (playerId, held) ->
            System.nanoTime() >= held.expires || run {
                // Players not currently loaded are kept until their entry expires
                val player = mc.field_1687?.method_18470(playerId)
                player != null && (!player.method_5805() || player.method_7325())
            }
        }
    }

    fun clear() = players.clear()
    private data class Held(val requestId: UUID, val stack: class_1799, val offHand: Boolean, val expires: Long)
    private val players = mutableMapOf<UUID, Held>()
}

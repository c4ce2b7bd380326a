/*
 * Handles two client battle packets, and both return early when no client battle exists. On a
 * successful capture, the targeted active Pokémon gets an offscreen tile animation, and its
 * capturing ball is cleared only after that animation's duration. On a failed capture, the ball is
 * cleared at once. Make-choice resets the overlay's elapsed seconds and marks that a choice is
 * due.
 */
package com.dorsalio.deltaclient.network.battle

import com.cobblemon.mod.common.client.CobblemonClient
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon
import com.cobblemon.mod.common.client.battle.animations.MoveTileOffscreenAnimation
import com.cobblemon.mod.common.net.messages.client.battle.BattleCaptureEndPacket
import com.dorsalio.deltaclient.DeltaClient

/**
 * Delta-side handling for Cobblemon battle capture-end and make-choice packets.
 */
object BattleHandlerPatches {

    fun handleBattleCaptureEnd(packet: BattleCaptureEndPacket) {
        val battle = CobblemonClient.battle ?: return
        val overlay = DeltaClient.battleOverlay
        // Takes the second component of the lookup result. The cast throws if that value is not an
        // ActiveClientBattlePokemon.
        val activeBattlePokemon = battle.getPokemonFromPNX(packet.targetPNX).component2() as ActiveClientBattlePokemon
        if (packet.succeeded) {
            activeBattlePokemon.animations.add(MoveTileOffscreenAnimation().also {
                // delay clearing until the animation finishes
                overlay.after(it.duration) {
                    activeBattlePokemon.ballCapturing = null
                }
            })
        } else {
            // A failed capture clears immediately.
            activeBattlePokemon.ballCapturing = null
        }
    }

    fun handleBattleMakeChoice() {
        val battle = CobblemonClient.battle ?: return
        DeltaClient.battleOverlay.passedSeconds = 0f
        battle.mustChoose = true
    }
}

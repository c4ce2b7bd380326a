/*
 * Covers the teleport pad end to end. Two pads are linked by sneak-use on the client, and the link
 * is applied on the server. Standing on a pad fades the HUD to black and sends an activate
 * payload. The server then teleports, subject to a cooldown and to a guard that ignores a player
 * on their arrival pad until they step off. The destination side fades back in. activate() drives
 * the server directly, while fadeAlpha() reads the client HUD, so both halves are checked in one
 * test.
 */
package dev.delta.deltamod.mechanics

import dev.delta.deltamod.blockentity.TeleportPadBlockEntity
import dev.delta.deltamod.blocks.DeltaBlocks
import dev.delta.deltamod.client.TeleportPadClient
import dev.delta.deltamod.network.SetTeleportPadDestPayload
import dev.delta.deltamod.network.TeleportPadActivatePayload
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking
import net.fabricmc.loader.impl.StandInHost
import net.minecraft.class_1268
import net.minecraft.class_2338
import net.minecraft.class_2350
import net.minecraft.class_243
import net.minecraft.class_3222
import net.minecraft.class_3965
import net.minecraft.server.MinecraftServer
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class TeleportPadTest {
    private val host = StandInHost.start()
    private val local = host.client().field_1724
    private val server = MinecraftServer()
    private val level = server.method_30002()
    private val player = class_3222(local.method_7334()).also { server.method_3760().connect(it) }
    private val padA = class_2338(0, 64, 0)
    private val padB = class_2338(10, 64, 0)

    /**
     * Keeps only HUD fills that start at the screen origin with black RGB and returns the highest
     * alpha byte among them, or 0 when there is none. For example, a colour of 0x80000000 gives
     * 128.
     */
    private fun fadeAlpha() = host.renderHud().filter { it.kind == "fill" && it.x1 == 0 && it.y1 == 0 && it.color and 0xFFFFFF == 0 }.maxOfOrNull { it.color ushr 24 } ?: 0

    /**
     * Puts the server player at the given x (by default the centre of the pad at `at`) and then
     * delivers an activate payload for that pad, so each call both repositions and triggers.
     */
    private fun activate(at: class_2338, x: Double = at.method_10263() + 0.5) {
        player.method_5808(x, 64.0, 0.5, 0f, 0f)
        ServerPlayNetworking.receive(player, TeleportPadActivatePayload(at))
    }

    @Test
    fun `sneak-use links two pads, stepping on one fades out, teleports once past its cooldown and arrival guard, and fades in`() {
        // Both pads are written into the client world and the server level so that the client
        // interaction and the server handler each find a pad block entity.
        listOf(padA, padB).forEach {
            host.client().field_1687.method_8501(it, DeltaBlocks.TELEPORT_PAD_WHITE.method_9564())
            level.method_8501(it, DeltaBlocks.TELEPORT_PAD_WHITE.method_9564())
        }
        local.setSneaking(true)
        listOf(padA, padB).forEach {
            // Each sneak-use must be consumed. The second one sends the SetTeleportPadDestPayload
            // that is read back from host.sent() below.
            assertTrue(TeleportPadClient.handleSneakInteract(local, class_1268.field_5808, class_3965(class_243.method_24953(it), class_2350.field_11036, it, false)))
        }
        local.setSneaking(false)
        player.method_5808(10.5, 64.0, 0.5, 0f, 0f)
        ServerPlayNetworking.receive(player, host.sent().last() as SetTeleportPadDestPayload)
        // After the link, padA's block entity on the server names padB as its destination.
        assertEquals(padB, (level.method_8321(padA) as TeleportPadBlockEntity).destination)

        local.method_5808(0.5, 64.0, 0.5, 0f, 0f)
        local.setOnGround(true)
        // After four ticks on padA the fade is partway, with alpha strictly between 0 and 255.
        host.tick(4)
        assertTrue(fadeAlpha() in 1..254)
        host.tick(5)
        // Five more ticks (nine in all) reach full black at alpha 255, and by then the client has
        // sent an activate payload for padA.
        assertEquals(TeleportPadActivatePayload(padA).pos, (host.sent().last() as TeleportPadActivatePayload).pos)
        assertEquals(255, fadeAlpha())

        // The first activation moves the player to padB's centre, at x 10.5.
        activate(padA)
        assertEquals(10.5, player.method_23317())
        // activate re-places the player on padA first, so x staying at 0.5 shows the second
        // request was refused inside the cooldown.
        activate(padA)
        assertEquals(0.5, player.method_23317(), "within the cooldown")

        // Links padB back to padA while the player stands on padA, so both pads now lead to each
        // other.
        ServerPlayNetworking.receive(player.also { it.method_5808(0.5, 64.0, 0.5, 0f, 0f) }, SetTeleportPadDestPayload(padB, padA))
        // Twenty ticks of level time pass, which lets padA's next activation through.
        level.advanceTime(20)
        activate(padA)
        activate(padB)
        assertEquals(10.5, player.method_23317(), "the arrival pad ignores the player until they step off")
        player.method_5808(13.5, 64.0, 0.5, 0f, 0f)
        // Moving off padB to x 13.5 and running five end-of-tick events lets the server notice the
        // player left the arrival pad. After another twenty ticks of cooldown, padB sends the
        // player back to x 0.5.
        repeat(5) { ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server) }
        level.advanceTime(20)
        activate(padB)
        assertEquals(0.5, player.method_23317())

        // On the destination pad the client fades in. The alpha is partial after two ticks and
        // back to 0 after nine.
        local.method_5808(10.5, 64.0, 0.5, 0f, 0f)
        host.tick(2)
        assertTrue(fadeAlpha() in 1..254)
        host.tick(7)
        assertEquals(0, fadeAlpha())
    }
}

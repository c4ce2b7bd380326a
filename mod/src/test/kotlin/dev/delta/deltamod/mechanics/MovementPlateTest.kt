/*
 * Drives the movement plate through both the client and the server halves of the game. place()
 * writes one plate state into the client world and the server level and puts both players on it.
 * The first test calls MovementPlateClient directly and reads the local player's velocity. The
 * second test clicks screens through the host, takes the last payload the client sent, hands it to
 * the server player, and checks the server's block state or the stored per-profile defaults. Both
 * players share one profile, so defaults keyed by the server player's profile id can be compared
 * with what the client screen showed.
 */
package dev.delta.deltamod.mechanics

import com.mojang.authlib.GameProfile
import dev.delta.deltamod.blocks.DeltaBlocks
import dev.delta.deltamod.blocks.MovementPlateBlock
import dev.delta.deltamod.client.MovementPlateClient
import dev.delta.deltamod.network.MovementPlateDefaults
import dev.delta.deltamod.network.SetPlateDefaultsPayload
import dev.delta.deltamod.network.SetPlatePropertyPayload
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking
import net.fabricmc.loader.impl.StandInHost
import net.minecraft.class_1268
import net.minecraft.class_2338
import net.minecraft.class_2350
import net.minecraft.class_243
import net.minecraft.class_3222
import net.minecraft.class_3965
import net.minecraft.class_4286
import net.minecraft.server.MinecraftServer
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class MovementPlateTest {
    private val host = StandInHost.start()
    private val local = host.client().field_1724
    private val server = MinecraftServer()
    /**
     * The server player is built from the host client's profile and connected to the server's
     * player list here, so every ServerPlayNetworking.receive call in the tests acts for a
     * connected player with the same id as the local one.
     */
    private val player = class_3222(host.client().field_1724.method_7334()).also { server.method_3760().connect(it) }
    private val plate = class_2338(0, 64, 0)

    private fun place(facing: class_2350, omnidirectional: Boolean = false) {
        // FACING and OMNIDIRECTIONAL are the only properties set; any other property keeps the
        // block's default state value.
        val state = DeltaBlocks.MOVEMENT_PLATE.method_9564().method_11657(MovementPlateBlock.FACING, facing)
            .method_11657(MovementPlateBlock.OMNIDIRECTIONAL, omnidirectional)
        // The identical state goes to both sides, so the client helper and the server handler read
        // the same plate at the same position.
        host.client().field_1687.method_8501(plate, state)
        server.method_30002().method_8501(plate, state)
        // Both players are centred on the plate cell at y 64, so the client code finds the plate
        // under the local player.
        local.method_5808(0.5, 64.0, 0.5, 0f, 0f)
        local.setOnGround(true)
        player.method_5808(0.5, 64.0, 0.5, 0f, 0f)
    }

    @Test
    fun `a plate pushes the player along its facing, and off the plate the push stops once`() {
        place(class_2350.field_11034)
        // On a plate facing field_11034 the input vector is swallowed: the returned travel is all
        // zero, and the push appears in velocity instead, with x at 0.4 and z at 0.
        val travel = MovementPlateClient.applyForcedMovement(local, class_243(0.0, 0.0, 1.0))
        assertEquals(class_243(0.0, 0.0, 0.0), travel)
        assertEquals(0.4, local.method_18798().field_1352)
        assertEquals(0.0, local.method_18798().field_1350)

        // Five blocks along x is off the plate. The first call there clears the velocity x to 0.
        // The second call returns the input (0, 0, 1) unchanged, so the push is cancelled only
        // once and does not keep zeroing later movement.
        local.method_5808(5.5, 64.0, 0.5, 0f, 0f)
        MovementPlateClient.applyForcedMovement(local, class_243(0.0, 0.0, 1.0))
        assertEquals(0.0, local.method_18798().field_1352)
        assertEquals(class_243(0.0, 0.0, 1.0), MovementPlateClient.applyForcedMovement(local, class_243(0.0, 0.0, 1.0)))
    }

    @Test
    fun `the config screen sends the plate's properties and the defaults screen the placement defaults, and the server applies both`() {
        place(class_2350.field_11043)
        // Sneaking must be on during the interact call and off again before the screen is clicked,
        // so the interaction is handled as a sneak-use.
        local.setSneaking(true)
        // A main-hand sneak-use that hits the plate's top face must be consumed, which returns
        // true, and it opens the plate's config screen that the next click targets.
        assertTrue(MovementPlateClient.handleSneakInteract(local, class_1268.field_5808, class_3965(class_243(0.5, 64.0, 0.5), class_2350.field_11036, plate, false)))
        local.setSneaking(false)
        // The click lands 70 left of and 15 above the window centre, and the payload it produced
        // is then passed to the server player explicitly.
        host.click(StandInHost.WINDOW_WIDTH / 2 - 70.0, StandInHost.WINDOW_HEIGHT / 2 - 15.0)
        ServerPlayNetworking.receive(player, host.sent().last() as SetPlatePropertyPayload)
        // The plate was placed with OMNIDIRECTIONAL false, so reading true here shows the server
        // applied the property sent from the screen.
        assertTrue(server.method_30002().method_8320(plate).method_11654(MovementPlateBlock.OMNIDIRECTIONAL))

        // The defaults screen is opened by a key binding rather than by interacting with a block,
        // and it needs one host tick to become the current screen.
        host.press("key.delta.movement_plate_defaults")
        host.tick(1)
        // Reads the checked state of the screen's class_4286 widgets in screen order, destructured
        // as omnidirectional then invisible. With fewer than two such widgets the destructuring
        // throws.
        val (omnidirectional, invisible) = host.client().field_1755.method_25396().filterIsInstance<class_4286>().map { it.method_20372() }
        host.click(StandInHost.WINDOW_WIDTH / 2 - 70.0, StandInHost.WINDOW_HEIGHT / 2 + 9.0)
        val defaults = host.sent().last() as SetPlateDefaultsPayload
        ServerPlayNetworking.receive(player, defaults)
        // The stored Prefs take the omnidirectional value as shown on screen but the negation of
        // the invisible widget, so a cleared invisible box stores true in the second slot.
        assertEquals(MovementPlateDefaults.Prefs(omnidirectional, !invisible), MovementPlateDefaults.get(player.method_7334().id))
    }
}

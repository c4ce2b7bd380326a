/*
 * Tests elevator travel, the server handlers for three elevator payloads, and the client config
 * screen. tick() fires the end-of-server-tick listeners, and they read the position and on-ground
 * flag that stand() sets. A jump therefore shows as on the ground at one tick and off the ground
 * higher up at the next. Payloads go straight to ServerPlayNetworking.receive for the server
 * player. The last test keeps its host to read the client's screen and the payloads it sent.
 */
package dev.delta.deltamod.mechanics

import com.mojang.authlib.GameProfile
import dev.delta.deltamod.blockentity.ElevatorBlockEntity
import dev.delta.deltamod.blocks.DeltaBlocks
import dev.delta.deltamod.blocks.ElevatorBlock
import dev.delta.deltamod.client.ElevatorClient
import dev.delta.deltamod.client.ElevatorConfigScreen
import dev.delta.deltamod.network.RotateElevatorMimicPayload
import dev.delta.deltamod.network.SetElevatorAxisPayload
import dev.delta.deltamod.network.SetElevatorDirectionPayload
import java.util.UUID
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking
import net.fabricmc.loader.impl.StandInHost
import net.minecraft.class_1268
import net.minecraft.class_2246
import net.minecraft.class_2338
import net.minecraft.class_2350
import net.minecraft.class_243
import net.minecraft.class_2741
import net.minecraft.class_3222
import net.minecraft.class_3965
import net.minecraft.server.MinecraftServer
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertInstanceOf
import org.junit.jupiter.api.Test

class ElevatorTest {
    private val server = MinecraftServer()
    private val level = server.method_30002()
    private val player = class_3222(GameProfile(UUID.randomUUID(), "rider")).also { server.method_3760().connect(it) }

    private fun tick() = ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server)

    private fun stand(y: Double, onGround: Boolean = true) {
        player.method_5808(0.5, y, 0.5, 0f, 0f)
        player.setOnGround(onGround)
    }

    @Test
    fun `jumping on an elevator lifts the player to the next one, sneaking takes them back down`() {
        StandInHost.start()
        level.method_8501(class_2338(0, 64, 0), DeltaBlocks.ELEVATOR.method_9564())
        level.method_8501(class_2338(0, 70, 0), DeltaBlocks.ELEVATOR.method_9564())

        stand(65.0)
        // The direction is stored on the upper elevator at y 70 and is applied when the player
        // arrives there.
        ServerPlayNetworking.receive(player, SetElevatorDirectionPayload(class_2338(0, 70, 0), class_2350.field_11034))
        tick()
        // Leaving the ground half a block higher between ticks counts as a jump.
        stand(65.5, onGround = false)
        tick()
        // The player ends up one block above the upper elevator at y 70.
        assertEquals(71.0, player.method_23318())
        // The upper elevator's arrival direction turns the player to face east.
        assertEquals(class_2350.field_11034.method_10144(), player.method_36454())

        stand(71.0)
        tick()
        player.method_5660(true)
        tick()
        // Sneaking on the upper elevator returns the player to 65, one block above the lower
        // elevator at y 64.
        assertEquals(65.0, player.method_23318())
    }

    @Test
    fun `the axis request is applied within reach and refused from out of reach`() {
        StandInHost.start()
        val near = class_2338(3, 64, 0)
        val far = class_2338(30, 64, 0)
        listOf(near, far).forEach { level.method_8501(it, DeltaBlocks.ELEVATOR.method_9564()) }
        stand(65.0)

        ServerPlayNetworking.receive(player, SetElevatorAxisPayload(near, class_2350.class_2351.X))
        ServerPlayNetworking.receive(player, SetElevatorAxisPayload(far, class_2350.class_2351.X))

        assertEquals(class_2350.class_2351.X, level.method_8320(near).method_11654(ElevatorBlock.AXIS))
        // The far elevator, 30 blocks away, keeps Y, the axis a freshly placed elevator has in
        // this test.
        assertEquals(class_2350.class_2351.Y, level.method_8320(far).method_11654(ElevatorBlock.AXIS))
    }

    @Test
    fun `rotating a log mimic turns its axis`() {
        StandInHost.start()
        val pos = class_2338(3, 64, 0)
        level.method_8501(pos, DeltaBlocks.ELEVATOR.method_9564())
        val elevator = level.method_8321(pos) as ElevatorBlockEntity
        elevator.setMimic(class_2246.field_10431.method_9564())
        stand(65.0)

        ServerPlayNetworking.receive(player, RotateElevatorMimicPayload(pos))

        // One rotate request turns the mimic's axis to Z.
        assertEquals(class_2350.class_2351.Z, elevator.mimicState!!.method_11654(class_2741.field_12496))
    }

    @Test
    fun `sneak-using an elevator opens its config screen, and its axis button sends the axis the server applies`() {
        val host = StandInHost.start()
        val pos = class_2338(2, 64, 0)
        // Both levels get the elevator: the client handler reads the client level, and the server
        // applies the payload to its own level.
        host.client().field_1687.method_8501(pos, DeltaBlocks.ELEVATOR.method_9564())
        level.method_8501(pos, DeltaBlocks.ELEVATOR.method_9564())
        stand(65.0)
        val localPlayer = host.client().field_1724
        localPlayer.setSneaking(true)

        val opened = ElevatorClient.handleSneakInteract(localPlayer, class_1268.field_5808, class_3965(class_243(2.5, 65.0, 0.5), class_2350.field_11036, pos, false))
        localPlayer.setSneaking(false)
        assertInstanceOf(ElevatorConfigScreen::class.java, host.client().field_1755)
        // The click goes 50 pixels left of the window centre, where the config screen's axis
        // button sits.
        host.click(StandInHost.WINDOW_WIDTH / 2 - 50.0, StandInHost.WINDOW_HEIGHT / 2 - 0.0)

        // The last payload the client sent is the axis request from that click, and it is
        // delivered to the server by hand below.
        val sent = host.sent().last() as SetElevatorAxisPayload
        assertEquals(true, opened)
        assertEquals(pos, sent.pos)
        ServerPlayNetworking.receive(player, sent)
        assertEquals(class_2350.class_2351.X, level.method_8320(pos).method_11654(ElevatorBlock.AXIS))
    }
}

/*
 * Drives the dungeon corner, creator and marker screens end to end. Each block is placed in both
 * the client level and the server level, and the client's interact handler opens the screen. The
 * test then clicks and types into the screen's widgets, and forward() hands what the client sent
 * to ServerPlayNetworking.receive for the server player. The server player is built from the
 * client player's profile. Each test forwards once before and once after granting permission level
 * 2, so a payload refused the first time is applied when it is resent.
 */
package dev.delta.deltamod.mechanics

import dev.delta.deltamod.blockentity.DungeonCornerBlockEntity
import dev.delta.deltamod.blockentity.DungeonCornerIndex
import dev.delta.deltamod.blockentity.DungeonCreatorBlockEntity
import dev.delta.deltamod.blockentity.DungeonMarkerBlockEntity
import dev.delta.deltamod.blocks.DeltaBlocks
import dev.delta.deltamod.blocks.DungeonMarkerBlock
import dev.delta.deltamod.blocks.DungeonMarkerType
import dev.delta.deltamod.client.DungeonCornerClient
import dev.delta.deltamod.client.DungeonCreatorClient
import dev.delta.deltamod.client.DungeonMarkerClient
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking
import net.fabricmc.loader.impl.StandInHost
import net.minecraft.class_1268
import net.minecraft.class_2248
import net.minecraft.class_2338
import net.minecraft.class_2350
import net.minecraft.class_243
import net.minecraft.class_3222
import net.minecraft.class_339
import net.minecraft.class_3965
import net.minecraft.class_8710
import net.minecraft.server.MinecraftServer
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class DungeonToolsTest {
    private val host = StandInHost.start()
    private val local = host.client().field_1724
    private val server = MinecraftServer()
    private val level = server.method_30002()
    private val player = class_3222(local.method_7334()).also {
        server.method_3760().connect(it)
        it.method_5808(5.5, 64.0, 5.5, 0f, 0f)
    }

    private fun place(pos: class_2338, block: class_2248) {
        host.client().field_1687.method_8501(pos, block.method_9564())
        level.method_8501(pos, block.method_9564())
    }

    /**
     * Calls the handler with a hit on the given block and requires it to report the interaction as
     * handled.
     */
    private fun use(pos: class_2338, handler: (class_3965) -> Boolean) =
        assertTrue(handler(class_3965(class_243.method_24953(pos), class_2350.field_11036, pos, false)))

    /**
     * Widgets are found by their index among the current screen's children, so the indexes used
     * follow the order the screen adds them.
     */
    private fun widget(at: Int): class_339 = host.client().field_1755.method_25396()[at] as class_339

    private fun clickWidget(widget: class_339) =
        host.click(widget.method_46426() + 2.0, widget.method_46427() + 2.0)

    private fun typeInto(field: Int, text: String) {
        clickWidget(widget(field))
        host.type(text)
    }

    /**
     * Index into host.sent() of the first payload not yet handed to the server; it starts past
     * whatever was sent before the test ran.
     */
    private var forwarded = host.sent().size

    /** Hands the payloads the client sent since the last call to the server (again, when nothing new was sent). */
    private fun forward() {
        val sent = host.sent()
        // When nothing new has arrived, the last payload is sent again: with 5 sent and forwarded
        // at 5, forwarded drops to 4 and payload 4 goes out once more.
        if (forwarded == sent.size) forwarded = sent.size - 1
        sent.drop(forwarded).forEach { ServerPlayNetworking.receive(player, it as class_8710) }
        forwarded = sent.size
    }

    @Test
    fun `the corner and creator screens send their settings, the server stores them, and Detect takes the room bounds from the indexed corner`() {
        val creator = class_2338(0, 64, 0)
        val corner = class_2338(10, 70, 10)
        place(creator, DeltaBlocks.DUNGEON_CREATOR)
        place(corner, DeltaBlocks.DUNGEON_CORNER)

        use(corner) { DungeonCornerClient.handleInteract(local, class_1268.field_5808, it) }
        typeInto(0, "hall")
        typeInto(1, "crypt")
        forward()
        player.setPermissionLevel(2)
        forward()
        val stored = level.method_8321(corner) as DungeonCornerBlockEntity
        assertEquals("hall" to "crypt", stored.roomName to stored.roomSet)
        // Once indexed under its room name and set, the corner is the only candidate found from
        // the creator's position.
        assertEquals(listOf(corner), DungeonCornerIndex.get(level).candidates(creator, "hall", "crypt", 1e6))

        use(creator) { DungeonCreatorClient.handleInteract(local, class_1268.field_5808, it) }
        typeInto(0, "hall")
        typeInto(1, "crypt")
        forward()
        clickWidget(host.client().field_1755.method_25396().filterIsInstance<class_339>()
            .first { it.method_25369().string == "screen.delta.dungeon_creator.detect" })
        forward()
        val room = level.method_8321(creator) as DungeonCreatorBlockEntity
        // Worked numbers: a creator at (0, 64, 0) and a corner at (10, 70, 10) give offsets 1, 1,
        // 1 and sizes 9, 5, 9, so the room runs from 1 to 9 on x and z and from 65 to 69 on y,
        // stopping one block short of the corner.
        assertEquals(listOf(9, 5, 9, 1, 1, 1), listOf(room.sizeX, room.sizeY, room.sizeZ, room.offsetX, room.offsetY, room.offsetZ))
    }

    @Test
    fun `the marker screen's type and yaw reach the marker only with dungeon-edit permission`() {
        val marker = class_2338(2, 64, 2)
        place(marker, DeltaBlocks.DUNGEON_MARKER)
        use(marker) { DungeonMarkerClient.handleInteract(local, class_1268.field_5808, it) }
        val alpha = DungeonMarkerType.entries.indexOf(DungeonMarkerType.ALPHA)
        clickWidget(widget(alpha))
        forward()
        // Without permission the click has no effect, and the marker keeps the first type.
        assertEquals(DungeonMarkerType.entries[0], level.method_8320(marker).method_11654(DungeonMarkerBlock.MARKER_TYPE))

        player.setPermissionLevel(2)
        forward()
        host.click(-1.0, -1.0)
        clickWidget(host.client().field_1755.method_25396().filterIsInstance<class_339>().first { it.method_25369().string == "+15" })
        forward()
        assertEquals(DungeonMarkerType.ALPHA, level.method_8320(marker).method_11654(DungeonMarkerBlock.MARKER_TYPE))
        val before = (host.client().field_1687.method_8321(marker) as DungeonMarkerBlockEntity).yaw
        // The client-side yaw is the starting point; the server's yaw must equal it plus 15, put
        // through normalizeYaw.
        assertEquals(DungeonMarkerBlockEntity.normalizeYaw(before + 15f), (level.method_8321(marker) as DungeonMarkerBlockEntity).yaw)
    }
}

/*
 * Tests the ultra conduit platform and the air-lock door in a server level, drawing their block
 * entities through the renderers registered at host start. The conduit test uses items on the
 * platform through the block state's item-use path. The door test changes power or the player's
 * position, sends the lower half a neighbour update, and then steps its client tick before
 * rendering.
 */
package dev.delta.deltamod.mechanics

import com.mojang.authlib.GameProfile
import dev.delta.deltamod.blockentity.AirLockDoorBlockEntity
import dev.delta.deltamod.blockentity.DeltaBlockEntities
import dev.delta.deltamod.blockentity.UltraConduitBlockEntity
import dev.delta.deltamod.blocks.AirLockDoorBlock
import dev.delta.deltamod.blocks.DeltaBlocks
import dev.delta.deltamod.blocks.UltraConduitPlatformBlock
import dev.delta.deltamod.conduit.UltraConduitColors
import dev.delta.deltamod.items.DeltaItems
import java.util.UUID
import net.fabricmc.fabric.api.client.rendering.v1.BlockEntityRendererRegistry
import net.fabricmc.loader.impl.StandInHost
import net.minecraft.class_1268
import net.minecraft.class_1799
import net.minecraft.class_2323
import net.minecraft.class_2338
import net.minecraft.class_2350
import net.minecraft.class_243
import net.minecraft.class_2586
import net.minecraft.class_2750
import net.minecraft.class_2756
import net.minecraft.class_3222
import net.minecraft.class_3965
import net.minecraft.class_4587
import net.minecraft.class_4588
import net.minecraft.class_5614
import net.minecraft.class_778
import net.minecraft.server.MinecraftServer
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ConduitAndDoorTest {
    private val host = StandInHost.start()
    private val server = MinecraftServer()
    private val level = server.method_30002()
    private val player = class_3222(GameProfile(UUID.randomUUID(), "engineer")).also { server.method_3760().connect(it) }

    /** Draws the block entity with the renderer registered at start; returns what its model renderer drew. */
    private fun <T : class_2586> render(blockEntity: T, partialTick: Float = 0f): List<class_778.Draw> {
        val context = class_5614.class_5615()
        @Suppress("UNCHECKED_CAST")
        val renderer = (BlockEntityRendererRegistry.get(blockEntity.method_11017()) as class_5614<T>).create(context)
        renderer.method_3569(blockEntity, partialTick, class_4587(), { class_4588.Boxes() }, 0, 0)
        // Draws pile up on the context's shared model renderer, so they are copied and then
        // cleared; without the clear, a later call would also return this call's draws.
        return context.method_32141().method_3350().draws.toList().also { context.method_32141().method_3350().draws.clear() }
    }

    /**
     * Packs the float channels into one 0xRRGGBB int; for example red 1.0, green 0.5 and blue 0.0
     * give 255<<16 | 128<<8 | 0 = 0xFF8000.
     */
    private fun rgb(draw: class_778.Draw) =
        (Math.round(draw.red * 255) shl 16) or (Math.round(draw.green * 255) shl 8) or Math.round(draw.blue * 255)

    private fun insert(pos: class_2338, item: class_1799) {
        level.method_8501(pos, DeltaBlocks.ULTRA_CONDUIT_PLATFORM.method_9564())
        player.method_6122(class_1268.field_5808, item)
        level.method_8320(pos).method_55780(item, level, player, class_1268.field_5808, class_3965(class_243.method_24953(pos), class_2350.field_11036, pos, false))
    }

    @Test
    fun `a conduit activates the platform, whose core is drawn in its colour and an extender's cycles through the palette`() {
        val platform = class_2338(0, 64, 0)
        // A bare platform already has a block entity, but it draws nothing.
        assertTrue(render(level.method_8321(platform.also { level.method_8501(it, DeltaBlocks.ULTRA_CONDUIT_PLATFORM.method_9564()) })!!).isEmpty())
        insert(platform, class_1799(DeltaItems.ULTRA_CONDUIT))
        assertTrue(level.method_8320(platform).method_11654(UltraConduitPlatformBlock.HAS_CONDUIT))
        val core = level.method_8321(platform) as UltraConduitBlockEntity
        assertEquals(UltraConduitBlockEntity.BASE_COLOR, rgb(render(core).single()))

        val extender = class_2338(4, 64, 0)
        insert(extender, class_1799(DeltaItems.ULTRA_CONDUIT_EXTENDER))
        val cycling = level.method_8321(extender) as UltraConduitBlockEntity
        // Colours are sampled 40 time units apart. The ends must be exact palette colours and the
        // middle their even blend, so the test assumes 80 units carry the extender from one
        // palette colour to the next.
        val start = rgb(render(cycling).single())
        level.advanceTime(40)
        val middle = rgb(render(cycling).single())
        level.advanceTime(40)
        val next = rgb(render(cycling).single())
        assertEquals(start, UltraConduitColors.nearest(start))
        assertEquals(next, UltraConduitColors.nearest(next))
        assertEquals(UltraConduitColors.blend(start, next, 0.5), middle)
    }

    @Test
    fun `the air-lock door opens on redstone or, once auto-open is on, for a player near, and its panels slide out`() {
        val lower = class_2338(0, 64, 0)
        val state = DeltaBlocks.AIR_LOCK_DOOR.method_9564().method_11657(class_2323.field_10938, class_2350.field_11043)
            .method_11657(class_2323.field_10941, class_2750.field_12588)
        level.method_8501(lower, state.method_11657(class_2323.field_10946, class_2756.field_12607))
        level.method_8501(lower.method_10084(), state.method_11657(class_2323.field_10946, class_2756.field_12609))
        // update() makes the lower half re-check its neighbours, as if a block beside it had
        // changed, which is when the door looks at power and nearby players.
        fun update() = level.method_8320(lower).method_26181(level, lower, DeltaBlocks.AIR_LOCK_DOOR, lower.method_10067(), false)
        fun open() = level.method_8320(lower).method_11654(class_2323.field_10945)

        // Only the upper half is powered, yet the update on the lower half opens the door.
        level.setPowered(lower.method_10084(), true)
        update()
        assertTrue(open())
        level.setPowered(lower.method_10084(), false)
        update()
        assertFalse(open())

        // The player is placed just off the door's side and added to the level, so the auto-open
        // check can find them.
        player.method_5808(0.5, 64.0, -1.0, 0f, 0f)
        level.method_8649(player)
        update()
        assertFalse(open(), "auto-open is off")
        val door = level.method_8321(lower) as AirLockDoorBlockEntity
        door.enableAutoOpen()
        update()
        assertTrue(open())

        // Four client ticks move the panels. At partialTick 1 the bottom panel sits half a block
        // out along the outward direction and the top panel one block above it.
        repeat(4) { AirLockDoorBlockEntity.clientTick(level, lower, level.method_8320(lower), door) }
        val (bottom, top) = render(door, partialTick = 1f)
        val out = AirLockDoorBlock.outwardDirection(level.method_8320(lower))
        assertEquals(out.method_10148() * 0.5, bottom.origin().x.toDouble(), 1e-6)
        assertEquals(out.method_10165() * 0.5, bottom.origin().z.toDouble(), 1e-6)
        assertEquals(1.0, (top.origin().y - bottom.origin().y).toDouble(), 1e-6)
    }
}

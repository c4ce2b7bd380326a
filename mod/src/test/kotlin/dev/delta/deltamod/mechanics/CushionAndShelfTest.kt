/*
 * Tests cushion placement, seating and rendering, and shelf saving, loading and rendering, in a
 * server level. A flan mod entry is added to the loader before the host starts, and placement
 * honours the Flan claims set up in the test. Both renderers draw into one buffer source whose
 * lookup records each layer name the first time it is asked for, so drawn.keys lists the layers a
 * render used, in order.
 */
package dev.delta.deltamod.mechanics

import com.mojang.authlib.GameProfile
import dev.delta.deltamod.blockentity.DeltaBlockEntities
import dev.delta.deltamod.blockentity.ShelfBlockEntity
import dev.delta.deltamod.blocks.DeltaBlocks
import dev.delta.deltamod.entity.Cushion
import dev.delta.deltamod.entity.DeltaEntities
import dev.delta.deltamod.items.DeltaItems
import io.github.flemmli97.flan.api.permission.BuiltinPermission
import io.github.flemmli97.flan.claim.Claim
import io.github.flemmli97.flan.claim.ClaimStorage
import java.util.UUID
import net.fabricmc.fabric.api.client.rendering.v1.BlockEntityRendererRegistry
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry
import net.fabricmc.loader.impl.FabricLoaderImpl
import net.fabricmc.loader.impl.StandInHost
import net.minecraft.class_1268
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_1838
import net.minecraft.class_2246
import net.minecraft.class_2338
import net.minecraft.class_2350
import net.minecraft.class_243
import net.minecraft.class_3222
import net.minecraft.class_3965
import net.minecraft.class_4587
import net.minecraft.class_4588
import net.minecraft.class_4597
import net.minecraft.class_5614
import net.minecraft.class_5617
import net.minecraft.class_897
import net.minecraft.server.MinecraftServer
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test

class CushionAndShelfTest {
    private val host = run {
        FabricLoaderImpl.INSTANCE.addMod("flan", "1.0.0")
        StandInHost.start()
    }
    private val server = MinecraftServer()
    private val level = server.method_30002()
    private val player = class_3222(GameProfile(UUID.randomUUID(), "sitter")).also { server.method_3760().connect(it) }
    /**
     * Insertion order is kept so that the layer lists compared below follow draw order.
     */
    private val drawn = linkedMapOf<String, class_4588.Boxes>()
    private val buffers = class_4597 { layer -> drawn.getOrPut(layer.toString()) { class_4588.Boxes() } }

    /**
     * Gives the player two red cushions, uses one on the given face of the block at on, and
     * returns the count left: 1 means it was placed, 2 means it was refused.
     */
    private fun useCushion(on: class_2338, face: class_2350 = class_2350.field_11036): Int {
        player.method_6122(class_1268.field_5808, class_1799(DeltaItems.RED_CUSHION, 2))
        // The hit point is the middle of the block's upper surface at y + 1.0, even when a
        // different face is passed in.
        val hit = class_3965(class_243(on.method_10263() + 0.5, on.method_10264() + 1.0, on.method_10260() + 0.5), face, on, false)
        DeltaItems.RED_CUSHION.method_7884(class_1838(player, class_1268.field_5808, hit))
        return player.method_6047().method_7947()
    }

    @Test
    fun `a cushion goes on a block top outside others' claims, seats the player and is drawn in its colour`() {
        val floor = class_2338(0, 63, 0)
        val claimed = class_2338(20, 63, 0)
        listOf(floor, claimed).forEach { level.method_8501(it, class_2246.field_10340.method_9564()) }
        // The claim belongs to a random UUID and takes in the block at x 20 but not the one at x
        // 0. It allows only BREAK, so placing there is refused.
        ClaimStorage.get(level).claims.add(Claim(UUID.randomUUID(), 16, -4, 24, 4).apply { allowed.add(BuiltinPermission.BREAK) })

        assertEquals(2, useCushion(claimed), "no place permission in another player's claim")
        assertEquals(2, useCushion(floor, class_2350.field_11035), "only the top face takes a cushion")
        assertEquals(1, useCushion(floor))
        val cushion = level.entities().filterIsInstance<Cushion>().single()
        // The cushion sits on top of the floor block, at 64 for a block at y 63.
        assertEquals(64.0, cushion.method_23318())
        assertEquals(2, useCushion(floor), "a second cushion on the same spot is refused")

        player.method_5660(false)
        cushion.method_5688(player, class_1268.field_5808)
        assertSame(cushion, player.method_5854())

        @Suppress("UNCHECKED_CAST")
        val renderer = (EntityRendererRegistry.get(DeltaEntities.CUSHION) as class_5617<Cushion>).method_32166(class_5617.class_5618())
        renderer.method_3936(cushion, 0f, 0f, class_4587(), buffers, 0)
        // The render uses a single layer: the entity model layer with the red cushion's texture.
        assertEquals(listOf("entity_model:delta:textures/entity/cushion/red_cushion.png"), drawn.keys.toList())
    }

    @Test
    fun `a shelf shows the items it holds and loads them back from its saved data`() {
        val pos = class_2338(2, 64, 2)
        level.method_8501(pos, DeltaBlocks.SHELVES.first().method_9564())
        val shelf = level.method_8321(pos) as ShelfBlockEntity
        shelf.method_5447(0, class_1799(DeltaItems.RAW_CRYSTAL))
        shelf.method_5447(2, class_1799(class_1802.field_8547))
        // Loading the saved data empties the slot filled since.
        val saved = shelf.method_38244(level.method_30349())
        shelf.method_5447(1, class_1799(class_1802.field_8547))
        shelf.method_58690(saved, level.method_30349())
        // Slot 0 comes through the save and load unchanged.
        assertSame(DeltaItems.RAW_CRYSTAL, shelf.items[0].method_7909())

        @Suppress("UNCHECKED_CAST")
        val renderer = (BlockEntityRendererRegistry.get(DeltaBlockEntities.SHELF) as class_5614<ShelfBlockEntity>).create(class_5614.class_5615())
        renderer.method_3569(shelf, 0f, class_4587(), buffers, 0, 0)
        // Only slots 0 and 2 are drawn, each under a layer named after its stack; slot 1, emptied
        // by the load, draws nothing.
        assertEquals(listOf("item:${shelf.items[0]}", "item:${shelf.items[2]}"), drawn.keys.toList())
    }
}

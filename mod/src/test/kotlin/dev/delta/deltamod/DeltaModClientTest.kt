package dev.delta.deltamod

import dev.delta.deltamod.blocks.CaveBlocks
import dev.delta.deltamod.blocks.DeltaBlocks
import dev.delta.deltamod.network.ExitBeamPayload
import net.fabricmc.fabric.api.blockrenderlayer.v1.BlockRenderLayerMap
import net.fabricmc.fabric.api.client.networking.v1.ClientLoginNetworking
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs
import net.fabricmc.loader.impl.StandInHost
import net.minecraft.class_1921
import net.minecraft.class_2338
import net.minecraft.class_2960
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test
import net.fabricmc.fabric.api.client.rendering.v1.ColorProviderRegistry
import dev.delta.deltamod.items.DeltaItems
import net.minecraft.class_1799
import net.minecraft.class_1920
import net.minecraft.class_1959
import net.minecraft.class_2370
import net.minecraft.class_2378
import net.minecraft.class_2680
import net.minecraft.class_6539
import net.minecraft.class_7924
import net.minecraft.class_9282
import net.minecraft.class_9334

class DeltaModClientTest {
    private val host = StandInHost.start()

    @Test
    fun `the client start answers the login handshake with its protocol and gives the blocks their render layers`() {
        val answer = ClientLoginNetworking.query(host.client(), class_2960.method_60655("delta", "handshake"), PacketByteBufs.create())!!.get()
        assertEquals(DeltaModClient.CLIENT_PROTOCOL, answer.method_10816())
        assertEquals(0, answer.readableBytes())

        val layers = BlockRenderLayerMap.INSTANCE
        assertSame(class_1921.method_23583(), layers.layer(CaveBlocks.BRITTLE_ICE))
        assertSame(class_1921.method_23581(), layers.layer(CaveBlocks.ICICLE))
        assertSame(class_1921.method_23579(), layers.layer(DeltaBlocks.WAXED_OXIDIZED_COPPER_CHAIN))
        assertSame(class_1921.method_23581(), layers.layer(DeltaBlocks.PALE_HANGING_MOSS))
        assertSame(class_1921.method_23583(), layers.layer(DeltaBlocks.BLOOMLIGHT))
        assertSame(class_1921.method_23579(), layers.layer(DeltaBlocks.GLIMMERING_TRAPDOOR))
    }

    @Test
    fun `exit beams draw at the positions the server sends until it takes them away`() {
        val pos = class_2338(4, 70, -3)
        host.deliver(ExitBeamPayload(pos, 0x3366CC, true))
        host.deliver(ExitBeamPayload(class_2338(9, 70, 9), 0x3366CC, true))
        host.deliver(ExitBeamPayload(class_2338(9, 70, 9), 0, false))
        val beams = host.renderWorld()["lines"]!!.map { it.take(3) }
        assertEquals(listOf(listOf(4.0, 70.0, -3.0)), beams)

        host.deliver(ExitBeamPayload(pos, 0, false))
        assertEquals(null, host.renderWorld()["lines"])
    }

    /** A block view whose every column is one biome. */
    private class View(val biome: class_1959) : class_1920 {
        override fun method_8320(pos: class_2338): class_2680 = DeltaBlocks.LEAF_LITTER.method_9564()
        override fun method_23752(pos: class_2338, resolver: class_6539) = resolver.getColor(biome, 0.0, 0.0)
        override fun method_31607() = -64
        override fun method_31600() = 384
    }

    @Test
    fun `colour providers from the start tint leaf litter by its biome and the air-lock door item by its dye`() {
        val biomes = class_2370<class_1959>(null, class_2960.method_60656("worldgen/biome"))
        host.client().field_1687.method_30349().add(class_7924.field_41236, biomes)
        fun litter(namespace: String, path: String) = ColorProviderRegistry.BLOCK.get(DeltaBlocks.LEAF_LITTER)!!
            .method_1697(DeltaBlocks.LEAF_LITTER.method_9564(), View(class_2378.method_10230(biomes, class_2960.method_60655(namespace, path), class_1959())), class_2338(0, 64, 0), 0)
        assertEquals(0x7B5334, litter("minecraft", "swamp"))
        assertEquals(0x8C3A04, litter("grandunderground", "poplar_cavern"))
        assertEquals(litter("minecraft", "plains"), litter("delta", "swamp"), "fixed colours are matched by namespace")

        val door = class_1799(DeltaItems.AIR_LOCK_DOOR).apply { method_57379(class_9334.field_49644, class_9282(0x2266AA, true)) }
        val tint = ColorProviderRegistry.ITEM.get(DeltaItems.AIR_LOCK_DOOR)!!
        assertEquals(listOf(0xFF2266AA.toInt(), -1), listOf(tint.method_1704(door, 0), tint.method_1704(door, 1)))
        assertEquals(-1, tint.method_1704(class_1799(DeltaItems.AIR_LOCK_DOOR), 0))
    }
}

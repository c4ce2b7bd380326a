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
}

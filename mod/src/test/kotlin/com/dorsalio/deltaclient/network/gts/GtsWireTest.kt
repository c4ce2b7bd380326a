/*
 * Checks the size and range checks in the registered GTS codecs. GtsActionPacket must round-trip
 * with a listing id present or null, and must refuse to encode 17 filters. GtsPcStatePacket must
 * refuse to decode a candidate count of 31, or a candidate placed outside the box the packet
 * sends.
 */
package com.dorsalio.deltaclient.network.gts

import io.netty.buffer.Unpooled
import java.util.UUID
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.fabricmc.loader.impl.StandInHost
import net.minecraft.class_9129
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Test

class GtsWireTest {
    /**
     * Only the filter list and the listing id vary; all other fields are fixed.
     */
    private fun action(filters: List<Int>, listing: UUID?) =
        GtsActionPacket(UUID(1, 2), 7L, GtsActionPacket.BUY, 2, 0, "pika", filters, 1, listing, null, 500L)

    @Test
    fun `the registered action codec keeps null ids null and refuses a list over its cap before sending`() {
        StandInHost.start()
        val codec = PayloadTypeRegistry.playC2S().codec(GtsActionPacket.ID.comp_2242())
        for (packet in listOf(action(listOf(3, 4), UUID(5, 6)), action(emptyList(), null))) {
            val buf = class_9129(Unpooled.buffer())
            codec.encode(buf, packet)
            assertEquals(packet, codec.decode(buf))
            assertEquals(0, buf.readableBytes())
        }
        val buf = class_9129(Unpooled.buffer())
        // The exception comes from encode, so an oversized list never reaches the buffer as a
        // packet.
        assertThrows(IllegalArgumentException::class.java) { codec.encode(buf, action(List(17) { it }, null)) }
    }

    @Test
    fun `the PC state reader rejects a candidate count over 30 and a candidate outside the sent box`() {
        StandInHost.start()
        val codec = PayloadTypeRegistry.playS2C().codec(GtsPcStatePacket.ID.comp_2242())
        val tooMany = class_9129(Unpooled.buffer()).also {
            // The same leading values as the packet below, followed by 31 as the candidate count.
            it.method_10797(UUID(1, 2)); it.method_52974(3L); it.method_10804(4); it.method_10804(1); it.method_10804(31)
        }
        assertThrows(IllegalArgumentException::class.java) { codec.decode(tooMany) }
        val stats = listOf(20, 10, 10, 10, 10, 10)
        // A complete Pokémon record, so the only thing that can fail the decode is the candidate's
        // position.
        val pokemon = GtsPokemonData("cobblemon:eevee", "Eevee", emptyList(), null, emptyList(), "female", 5, "normal", null, "normal",
            "poke_ball", null, null, null, null, null, "runaway", false, "hardy", 1.0, false, List(6) { 31 }, listOf("tackle", "", "", ""),
            null, null, null, GtsSummaryData(List(6) { 31 }, List(6) { 0 }, 20, 20, stats, -1, -1, emptyList()))
        val elsewhere = GtsPcStatePacket(UUID(1, 2), 3L, 4, 1, listOf(GtsPcPokemonData(UUID(3, 4), 2, 0, pokemon)), "")
        val buf = class_9129(Unpooled.buffer())
        codec.encode(buf, elsewhere)
        // The encoder writes this packet without complaint; the decoder is what refuses it.
        assertThrows(IllegalArgumentException::class.java) { codec.decode(buf) }
    }
}

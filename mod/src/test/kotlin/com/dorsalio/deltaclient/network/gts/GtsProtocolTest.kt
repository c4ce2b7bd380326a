package com.dorsalio.deltaclient.network.gts

import io.netty.buffer.Unpooled
import java.util.UUID
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.fabricmc.loader.impl.StandInHost
import net.minecraft.class_2540
import net.minecraft.class_9129
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class GtsProtocolTest {
    private fun pokemon(skin: String?, item: String?) = GtsPokemonData(
        "cobblemon:eevee", "Eevee", listOf("shiny", "female"), skin, listOf("gen1"), "FEMALE", 32,
        "normal", null, "fairy", "Poke Ball", "cobblemon:poke_ball", item, item, null, 7,
        "Adaptability", true, "Timid", 0.85, false, listOf(31, 30, 29, 28, 27, 26),
        listOf("tackle", "", "", ""), null, true, 3,
        GtsSummaryData(
            listOf(31, 31, 31, 31, 31, 31), listOf(0, 252, 0, 0, 4, 252), 60, 95,
            listOf(95, 70, 60, 65, 80, 90), 5, -1,
            listOf(GtsSummaryStatData("friendship", "cobblemon.friendship", 120, 0, 255, 0x33AAFF, null))
        )
    )

    @Test
    fun `the registered state codec decodes what it encodes`() {
        StandInHost.start()
        val codec = PayloadTypeRegistry.playS2C().codec(GtsStatePacket.ID.comp_2242())
        val listings = listOf(
            GtsListingData(UUID.randomUUID(), pokemon("winter", "Leftovers"), 5000, 1L, 2L, 3L, "Ash", "Misty", "SOLD"),
            GtsListingData(UUID.randomUUID(), pokemon(null, null), 99, 4L, 5L, null, "Brock", null, "ACTIVE"),
        )
        val packet = GtsStatePacket(true, UUID.randomUUID(), 42, false, 1, 2, 3, true, false,
            listOf(4, 9), 1, "eev", listings, "Listed!", true)
        val buf = class_9129(Unpooled.buffer())
        codec.encode(buf, packet)
        assertEquals(packet, codec.decode(buf))
        assertEquals(0, buf.readableBytes())
    }

    @Test
    fun `nullable values cost one flag byte and lists are bounded on both sides`() {
        val buf = class_2540(Unpooled.buffer())
        GtsWire.writeNullableUtf(buf, null, 8, "skin")
        GtsWire.writeNullableUuid(buf, null)
        GtsWire.writeNullableLong(buf, null)
        assertEquals(3, buf.readableBytes())
        assertNull(GtsWire.readNullableUtf(buf, 8))
        assertNull(GtsWire.readNullableUuid(buf))
        assertNull(GtsWire.readNullableLong(buf))

        assertThrows<IllegalArgumentException> { GtsWire.writeUtf(buf, "too long", 4, "query") }
        assertThrows<IllegalArgumentException> { GtsWire.writeList(buf, listOf(1, 2, 3), 2, "filters") {} }
        assertEquals(0, buf.readableBytes())
        buf.method_10804(3)
        assertThrows<IllegalArgumentException> { GtsWire.readList(buf, 2, "filters") { it.method_10816() } }
    }
}

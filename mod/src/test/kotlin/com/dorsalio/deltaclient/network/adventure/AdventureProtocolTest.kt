/*
 * Round-trips an AdventureHistoryPacket through the codec registered for its id in
 * PayloadTypeRegistry.playS2C(). The two entries differ in aspects, outcome and flags, and the
 * test checks that active and the whole entry list come back equal.
 */
package com.dorsalio.deltaclient.network.adventure

import io.netty.buffer.Unpooled
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.fabricmc.loader.impl.StandInHost
import net.minecraft.class_9129
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class AdventureProtocolTest {
    @Test
    fun `history entries keep their rogue coins and nested aspects through the registered codec`() {
        StandInHost.start()
        val codec = PayloadTypeRegistry.playS2C().codec(AdventureHistoryPacket.ID.comp_2242())
        // The first entry passes fourteen arguments and the second thirteen, so both constructor
        // forms must survive the round trip.
        val entries = listOf(
            AdventureHistoryEntry(7, 1_700_000_000_000L, "duos", "Hard", "eevee", listOf("shiny", "winter"),
                31, 50, 1540, false, AdventureHistoryPacket.OUTCOME_LOST, "Misty", true, 288),
            AdventureHistoryEntry(8, 2L, "normal", "Basic", "pikachu", emptyList(), 80, 80, 5180, true,
                AdventureHistoryPacket.OUTCOME_WON, "", false),
        )
        val buf = class_9129(Unpooled.buffer())
        codec.encode(buf, AdventureHistoryPacket(true, entries))
        val back = codec.decode(buf) as AdventureHistoryPacket
        assertEquals(true, back.active)
        assertEquals(entries, back.entries)
    }
}

/*
 * Feeds RealtimeMoveSummaryPacket to the host and checks what RealtimeMoveSummaryTooltip.create
 * returns. An enabled packet gives lines only for a Pokémon in CobblemonClient's party slots whose
 * move has a matching entry. A disabled packet or a disconnect makes it return null. One tick
 * passes after each delivery before the tooltip is read, and the partner is taken out of the
 * shared party slots at the end.
 */
package com.dorsalio.deltaclient.gui.summary

import com.cobblemon.mod.common.api.moves.Move
import com.cobblemon.mod.common.api.moves.MoveTemplate
import com.cobblemon.mod.common.client.CobblemonClient
import com.cobblemon.mod.common.pokemon.Pokemon
import com.dorsalio.deltaclient.network.battle.realtime.RealtimeMoveSummaryEntry
import com.dorsalio.deltaclient.network.battle.realtime.RealtimeMoveSummaryPacket
import com.dorsalio.deltaclient.network.handshake.HandshakeResponsePacket
import java.util.UUID
import net.fabricmc.loader.impl.StandInHost
import net.minecraft.class_2561
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

/** The summary's move rows (MoveSlotWidgetMixin) show the realtime stats the server sent for party Pokémon. */
class RealtimeMoveSummaryTest {
    private val host = StandInHost.start().also { it.deliver(HandshakeResponsePacket(true)) }

    @Test
    fun `the summary packet gives party moves their tooltip until a refusal or a disconnect`() {
        val partner = Pokemon(UUID.randomUUID(), class_2561.method_43470("Pikachu"), 20, 20)
        val boxed = Pokemon(UUID.randomUUID(), class_2561.method_43470("Eevee"), 20, 20)
        CobblemonClient.storage.party.slots.add(partner)
        val thunderbolt = Move(MoveTemplate("thunderbolt"))
        // Entries differ only by the Pokémon's uuid, so every other field stays fixed across the
        // checks.
        fun entry(pokemon: Pokemon) = RealtimeMoveSummaryEntry(pokemon.uuid, "Thunder Bolt", 40, 30, 5, 10, 0.0, 12.0, "linear_projectile", 1.5, 0.5)

        // The boxed Pokémon's entry is sent too, so its null below comes from its absence from the
        // party, not from a missing entry.
        host.deliver(RealtimeMoveSummaryPacket(true, listOf(entry(partner), entry(boxed))))
        host.tick(1)
        val lines = RealtimeMoveSummaryTooltip.create(partner, thunderbolt)!!
        assertEquals("deltaclient.ui.realtime_summary.title", lines.first().string)
        assertNull(RealtimeMoveSummaryTooltip.create(boxed, thunderbolt), "not in the party")
        // A move the packet has no entry for gives null even for a party member.
        assertNull(RealtimeMoveSummaryTooltip.create(partner, Move(MoveTemplate("tackle"))))

        // A false first flag clears the stored stats even though the packet still lists the
        // partner.
        host.deliver(RealtimeMoveSummaryPacket(false, listOf(entry(partner))))
        host.tick(1)
        assertNull(RealtimeMoveSummaryTooltip.create(partner, thunderbolt))
        host.deliver(RealtimeMoveSummaryPacket(true, listOf(entry(partner))))
        host.tick(1)
        // After stats are enabled again, the disconnect alone clears them. join then reconnects
        // the host.
        host.disconnect()
        assertNull(RealtimeMoveSummaryTooltip.create(partner, thunderbolt))
        host.join()
        CobblemonClient.storage.party.slots.remove(partner)
    }
}

/*
 * Checks the Transform option on the Cobblemon interaction wheel. An availability packet for an
 * entity UUID makes the next POKEMON_INTERACTION_GUI_CREATION event for that UUID carry an EAST
 * option. Pressing the option sends TransformRequestPacket. openWheel() emits the event and
 * returns it, so its options can be read.
 */
package com.dorsalio.deltaclient.gui.interact

import com.cobblemon.mod.common.api.events.CobblemonEvents
import com.cobblemon.mod.common.api.events.pokemon.interaction.PokemonInteractionGUICreationEvent
import com.cobblemon.mod.common.client.gui.interact.wheel.Orientation
import com.dorsalio.deltaclient.network.transform.TransformAvailabilityPacket
import com.dorsalio.deltaclient.network.transform.TransformAvailabilityV2Packet
import com.dorsalio.deltaclient.network.transform.TransformRequestPacket
import java.util.UUID
import net.fabricmc.loader.impl.StandInHost
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class TransformClientHooksTest {
    private val host = StandInHost.start()

    private fun openWheel(entity: UUID) = PokemonInteractionGUICreationEvent(entity).also { CobblemonEvents.POKEMON_INTERACTION_GUI_CREATION.emit(it) }

    @Test
    fun `availability adds Transform to the wheel and choosing it sends the request`() {
        val entity = UUID.randomUUID()
        host.deliver(TransformAvailabilityPacket(entity, true))
        val option = openWheel(entity).options.getValue(Orientation.EAST)
        assertEquals("cobblemon.ui.interact.give.transform_item", option.labelKey)
        option.onPress()
        // The request must be the last packet sent and must name the same entity UUID.
        assertEquals(TransformRequestPacket(entity), host.sent().last())
    }

    @Test
    fun `availability is for one entity and used once`() {
        val entity = UUID.randomUUID()
        // The V2 packet, with its third flag true, is expected to label the option with the mega
        // evolve key.
        host.deliver(TransformAvailabilityV2Packet(entity, true, true))
        // A different UUID gets no option and does not use up the availability; the matching UUID
        // gets the option once, and a second open finds none.
        assertNull(openWheel(UUID.randomUUID()).options[Orientation.EAST])
        assertEquals("interaction.megaevolution.mega_evolve", openWheel(entity).options.getValue(Orientation.EAST).labelKey)
        assertNull(openWheel(entity).options[Orientation.EAST])
    }
}

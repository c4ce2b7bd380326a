/*
 * Checks the fusion expedition wave panel on the HUD and that it gives way to the raid panel. A V2
 * packet wraps the base FusionLabHudPacket and adds lives 2 of 3. An active raid state hides the
 * panel, and an inactive raid state ends the test.
 */
package com.dorsalio.deltaclient.gui.entralinkfactions

import com.dorsalio.deltaclient.network.entralinkfactions.FusionLabHudPacket
import com.dorsalio.deltaclient.network.entralinkfactions.FusionLabHudV2Packet
import com.dorsalio.deltaclient.network.raid.RaidHudStatePacket
import com.dorsalio.deltaclient.util.smallCaps
import net.fabricmc.loader.impl.StandInHost
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class FusionLabHudTest {
    private val host = StandInHost.start()

    private fun texts() = host.renderHud().map { it.text ?: "" }

    @Test
    fun `the wave panel draws the wave, defeats and lives, and hides behind the raid panel`() {
        host.deliver(FusionLabHudV2Packet(FusionLabHudPacket(true, "wave", 2, 5, 3, 4), lives = 2, maxLives = 3))
        val drawn = texts()
        assertTrue(drawn.containsAll(listOf(smallCaps("FUSION EXPEDITION"), "2/5", "Defeated 3 / 4")))
        // Three heart glyphs are expected, one for each of maxLives 3, not one for each of the 2
        // remaining lives.
        assertEquals(3, drawn.count { it == "\u2665" })

        host.deliver(RaidHudStatePacket(true, "raid", "Groudon", 3, 3, 60, 120, 1, 3))
        assertFalse(texts().contains(smallCaps("FUSION EXPEDITION")))
        // Ends the raid so no raid state stays in the shared host.
        host.deliver(RaidHudStatePacket(false))
    }
}

/*
 * Checks the banner that GymQueueJoinedPacket puts on the HUD, with its title and gym name both in
 * smallCaps, and how long it stays.
 */
package com.dorsalio.deltaclient.gui.gyms

import com.dorsalio.deltaclient.network.gyms.GymQueueJoinedPacket
import com.dorsalio.deltaclient.util.smallCaps
import net.fabricmc.loader.impl.StandInHost
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class GymQueueBannerTest {
    private val host = StandInHost.start()

    private fun texts() = host.renderHud().map { it.text ?: "" }

    @Test
    fun `joining a gym queue shows the banner for its 70 ticks`() {
        host.deliver(GymQueueJoinedPacket("Queue joined", "Pewter Gym"))
        assertTrue(texts().containsAll(listOf(smallCaps("Queue joined"), smallCaps("Pewter Gym"))))
        // It still draws after 69 ticks and is gone after the 70th, so it lasts exactly 70 ticks
        // from delivery.
        host.tick(69)
        assertTrue(texts().contains(smallCaps("Queue joined")))
        host.tick(1)
        assertFalse(texts().contains(smallCaps("Queue joined")))
    }
}

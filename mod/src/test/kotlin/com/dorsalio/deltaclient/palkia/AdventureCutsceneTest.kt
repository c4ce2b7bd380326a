/*
 * Checks that AdventureEventCutscenePacket starts PalkiaCutscene after a few host ticks and that
 * an inactive packet stops it at once. It also checks that AdventureFinaleCutscenePacket starts
 * RogueFinaleCutscene and that clear() ends it. Each test starts its own StandInHost.
 */
package com.dorsalio.deltaclient.palkia

import com.dorsalio.deltaclient.network.adventure.AdventureEventCutscenePacket
import com.dorsalio.deltaclient.network.adventure.AdventureFinaleCutscenePacket
import net.fabricmc.loader.impl.StandInHost
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class AdventureCutsceneTest {
    @Test
    fun `the event cutscene starts on its packet, runs on ticks and an inactive packet cancels it`() {
        val host = StandInHost.start()
        host.client().method_1507(null)
        host.deliver(AdventureEventCutscenePacket(true, 1.0, 64.0, 1.0, totalTicks = 100))
        // A start waits until the player has lived 5 ticks (field_6012).
        host.tick(6)
        assertTrue(PalkiaCutscene.isActive())
        // No ticks pass between delivery and the check, so the cancel takes effect on delivery.
        host.deliver(AdventureEventCutscenePacket(false))
        assertFalse(PalkiaCutscene.isActive())
    }

    @Test
    fun `the finale cutscene takes its shot and a clear stops it`() {
        val host = StandInHost.start()
        host.deliver(AdventureFinaleCutscenePacket(5, 1, focusX = 3.0, focusY = 70.0, focusZ = 3.0, moveTicks = 10, holdTicks = 10))
        // Six ticks pass before the finale counts as active.
        host.tick(6)
        assertTrue(RogueFinaleCutscene.isActive())
        RogueFinaleCutscene.clear()
        assertFalse(RogueFinaleCutscene.isActive())
    }
}

/*
 * Checks the Voltorb Flip board from end to end. An active state for session 4 opens the board,
 * and after the deal a click on the top-left card sends a flip. The event packet turns that card
 * so a second click sends nothing, and an inactive state closes the screen. The card's position is
 * recomputed with the screen's own layout arithmetic, so that arithmetic must be kept in step with
 * the screen.
 */
package com.dorsalio.deltaclient.gui.voltorbflip

import com.dorsalio.deltaclient.network.voltorbflip.VoltorbFlipActionPacket
import com.dorsalio.deltaclient.network.voltorbflip.VoltorbFlipEventPacket
import com.dorsalio.deltaclient.network.voltorbflip.VoltorbFlipStatePacket
import net.fabricmc.loader.impl.StandInHost
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class VoltorbFlipTest {
    @Test
    fun `the server's state opens the board, a flip is sent, its event turns the card and an inactive state closes it`() {
        val host = StandInHost.start()
        host.client().method_1507(null)
        val five = List(5) { 5 }
        host.deliver(VoltorbFlipStatePacket(true, 4, 1, 0, 0, five, List(5) { 1 }, five, List(5) { 1 }, List(25) { 0 }))
        val screen = host.client().field_1755
        assertTrue(screen is VoltorbFlipScreen)
        // The deal takes 630 ms before cards take clicks.
        Thread.sleep(700)
        host.renderScreen()
        // The top-left card, placed as the screen lays out its board.
        val h = screen!!.field_22790; val w = screen.field_22789
        // With h 480: tile = (480 − 110) / 6 = 61, clamped to 38. The gap is max(38 / 9, 2) = 4,
        // so step is 42.
        val tile = ((h - 110) / 6).coerceIn(18, 38); val step = tile + (tile / 9).coerceAtLeast(2)
        // With tile 38 and w 854: panelW = 10 + 252 − 4 + 10 + 132 + 10 = 410, where 152 is
        // clamped to 132. panelY = (480 − 302) / 2 − 6 = 83.
        val panelW = 10 + 6 * step - (tile / 9).coerceAtLeast(2) + 10 + (tile * 4).coerceIn(96, 132) + 10
        val panelY = ((h - (34 + 6 * step - (tile / 9).coerceAtLeast(2) + 20)) / 2 - 6).coerceAtLeast(6)
        // This gives x = (854 − 410) / 2 + 12 = 234.0 and y = 83 + 46 = 129.0.
        val x = (w - panelW) / 2 + 10 + 2.0; val y = panelY + 34 + 10 + 2.0
        val before = host.sent().size
        host.click(x, y)
        val flip = host.sent().last() as VoltorbFlipActionPacket
        assertEquals(listOf(4, 0, 0, 0), listOf(flip.sessionId, flip.action, flip.row, flip.col))
        // Once the event has turned card (0, 0), clicking it again sends nothing, so the count
        // rises by only one.
        host.deliver(VoltorbFlipEventPacket(0, 0, 0, 2, 2))
        host.click(x, y)
        assertEquals(before + 1, host.sent().size)
        host.deliver(VoltorbFlipStatePacket(false, 4))
        assertNull(host.client().field_1755)
    }
}

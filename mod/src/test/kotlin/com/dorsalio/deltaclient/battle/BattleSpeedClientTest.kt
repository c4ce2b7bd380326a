/*
 * Checks the battle speed control. A state packet puts the speed label on the battle screen, and
 * clicking its button sends a toggle packet that asks for the next speed. When another player
 * controls the speed, the click is consumed but nothing is sent.
 */
package com.dorsalio.deltaclient.battle

import com.cobblemon.mod.common.client.CobblemonClient
import com.dorsalio.deltaclient.gui.battle.update.battle.BattleGUI
import com.dorsalio.deltaclient.network.battle.BattleSpeedStatePacket
import com.dorsalio.deltaclient.network.battle.BattleSpeedTogglePacket
import net.fabricmc.loader.impl.StandInHost
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class BattleSpeedClientTest {
    private val host = StandInHost.start()

    /**
     * Fixes the two flags that are always true and the leader name, and turns the integer speed
     * into the packet's float.
     */
    private fun state(battle: java.util.UUID, controllable: Boolean, speed: Int) =
        BattleSpeedStatePacket(battle, true, true, controllable, speed.toFloat(), "Leader")

    @Test
    fun `the speed state shows on the battle screen and its button asks for the next speed`() {
        val battle = TestBattle(host).battle
        host.deliver(state(battle.battleId, true, 2))
        host.client().method_1507(BattleGUI())
        assertTrue("2x" in host.renderScreen().mapNotNull { it.text() })
        val before = host.sent().size
        // The click lands on the speed button and is reported as handled.
        assertTrue(host.click(478.0, 6.0))
        // drop(before).single() requires exactly one new packet.
        val toggle = host.sent().drop(before).single() as BattleSpeedTogglePacket
        assertEquals(battle.battleId to BattleSpeedTogglePacket.nextSpeed(2), toggle.battleId to toggle.speed)

        // Another player controls the speed: the click is taken, nothing is sent.
        host.deliver(state(battle.battleId, false, 2))
        assertTrue(host.click(478.0, 6.0))
        // cycle() returns false when the player cannot control the speed.
        assertFalse(BattleSpeedClient.cycle())
        assertEquals(before + 1, host.sent().size)
        // Clears the global battle and screen so other tests start clean.
        CobblemonClient.battle = null
        host.client().method_1507(null)
    }
}

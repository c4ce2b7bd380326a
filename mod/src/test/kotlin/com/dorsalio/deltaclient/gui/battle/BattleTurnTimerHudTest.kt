/*
 * Checks that a BattleTimerHudPacket makes the battle HUD draw a "Choose in" countdown toward the
 * packet's deadline. A BattleClearChoicePacket then clears mustChoose and removes the countdown.
 * The test sets CobblemonClient.battle through TestBattle and resets it to null at the end.
 */
package com.dorsalio.deltaclient.gui.battle

import com.dorsalio.deltaclient.battle.renderHudWithOverlay
import com.cobblemon.mod.common.client.CobblemonClient
import com.dorsalio.deltaclient.battle.TestBattle
import com.dorsalio.deltaclient.network.battletimer.BattleClearChoicePacket
import com.dorsalio.deltaclient.network.battletimer.BattleTimerHudPacket
import net.fabricmc.loader.impl.StandInHost
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Test

class BattleTurnTimerHudTest {
    private val host = StandInHost.start()

    /**
     * Keeps only the HUD text lines that start with "Choose in", so an empty list means no
     * countdown is drawn.
     */
    private fun countdown() = renderHudWithOverlay(host).mapNotNull { it.text() }.filter { it.startsWith("Choose in") }

    @Test
    fun `the timer packet draws a countdown that runs down, and clear-choice ends it`() {
        val battle = TestBattle(host).battle
        battle.mustChoose = true
        val now = System.currentTimeMillis()
        host.deliver(BattleTimerHudPacket(true, now + 30_000))
        assertEquals(listOf("Choose in 30s"), countdown())
        // At now + 10 500 ms, 19.5 s remain before the deadline and secondsLeft reports 20; at the
        // deadline itself it returns null.
        assertEquals(20L, BattleTurnTimerHud.secondsLeft(now + 10_500))
        assertEquals(null, BattleTurnTimerHud.secondsLeft(now + 30_000))

        host.deliver(BattleClearChoicePacket())
        assertFalse(battle.mustChoose)
        assertEquals(emptyList<String>(), countdown())
        CobblemonClient.battle = null
    }
}

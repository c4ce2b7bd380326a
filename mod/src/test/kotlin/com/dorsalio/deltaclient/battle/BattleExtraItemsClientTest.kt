/*
 * Checks that extra held-item packets draw items on the nameplates only for the current battle. A
 * packet carrying a random battle id is ignored, one for the current battle shows the item, and a
 * disabling packet clears it; the shared battle is then cleared.
 */
package com.dorsalio.deltaclient.battle

import com.cobblemon.mod.common.client.CobblemonClient
import com.dorsalio.deltaclient.network.battle.BattleExtraItemsPacket
import java.util.UUID
import net.fabricmc.loader.impl.StandInHost
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class BattleExtraItemsClientTest {
    private val host = StandInHost.start()

    /**
     * Returns the text of every item drawn in one HUD frame that includes the battle overlay.
     */
    private fun items() = renderHudWithOverlay(host).filter { it.kind() == "item" }.map { it.text() }

    @Test
    fun `held items show on the battlers' nameplates for the current battle only`() {
        val test = TestBattle(host)
        host.deliver(BattleExtraItemsPacket(true, UUID.randomUUID(), mapOf(test.own.uuid to "minecraft:paper")))
        assertEquals(emptyList<String>(), items())
        host.deliver(BattleExtraItemsPacket(true, test.battle.battleId, mapOf(test.own.uuid to "minecraft:paper")))
        assertEquals(listOf("minecraft:paper"), items())
        host.deliver(BattleExtraItemsPacket(false, test.battle.battleId))
        assertEquals(emptyList<String>(), items())
        CobblemonClient.battle = null
    }
}

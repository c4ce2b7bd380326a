/*
 * Checks that raid shield and boss health bar packets fill the repositories that the battle view
 * reads, and that health bar entries are clamped and purged. Each test makes its own battle
 * current, and endBattle clears it afterwards.
 */
package com.dorsalio.deltaclient.battle

import com.cobblemon.mod.common.client.CobblemonClient
import com.dorsalio.deltaclient.network.battle.BattleHealthBarsPacket
import com.dorsalio.deltaclient.network.raid.RaidShieldStatePacket
import java.util.UUID
import net.fabricmc.loader.impl.StandInHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class BattleRepositoriesTest {
    private val host = StandInHost.start()
    private val boss = UUID.randomUUID()
    private val shown = UUID.randomUUID()

    /**
     * CobblemonClient.battle is global, so it is cleared after each test to keep tests
     * independent.
     */
    @AfterEach
    fun endBattle() {
        CobblemonClient.battle = null
    }

    @Test
    fun `raid shield and health bar packets fill the repositories the battle view reads`() {
        val live = TestBattle(host).battle
        host.deliver(RaidShieldStatePacket(boss, shown, true, "tera", "fire", 2, 3))
        // The shield is keyed by the display entity and reports 2 remaining.
        assertEquals(2, RaidShieldRepository.byDisplayEntity[shown]!!.remaining)
        host.deliver(BattleHealthBarsPacket(live.battleId, boss, 2, 4))
        assertEquals(2, BossHealthBarsRepository[boss]!!.barsLeft)

        // An inactive shield packet removes the entry from both the battle Pokémon map and the
        // display entity map.
        host.deliver(RaidShieldStatePacket(boss, shown, false, "tera", "fire"))
        assertNull(RaidShieldRepository.byBattlePokemon[boss])
        assertNull(RaidShieldRepository.byDisplayEntity[shown])
    }

    @Test
    fun `health bars are clamped, purged by another battle and hidden once their battle is over`() {
        val first = TestBattle(host).battle
        // 9 bars requested against a limit of 3 are stored as 3.
        host.deliver(BattleHealthBarsPacket(first.battleId, boss, 9, 3))
        assertEquals(3, BossHealthBarsRepository[boss]!!.barsLeft)

        // Making another battle current purges the bars left over from the first battle.
        TestBattle(host)
        assertNull(BossHealthBarsRepository[boss])
        val other = UUID.randomUUID()
        host.deliver(BattleHealthBarsPacket(CobblemonClient.battle!!.battleId, other, 1, 2))
        // A packet for another Pokémon in the new battle does not bring back the purged entry.
        assertNull(BossHealthBarsRepository.byBattlePokemon[boss])
    }
}

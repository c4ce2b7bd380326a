/*
 * Tests the ranked hub and ladder screens. Packets open the hub, mark the player as queued and
 * report claim results, and clicks on drawn text and tab blits send the claim and ladder requests.
 * The two tests share the ladder request lock, so the ordering annotations run the hub test before
 * the late-reply test. The late-reply test shows that a ladder reply is always stored, but it
 * opens LadderScreen only while the player is still on the hub.
 */
package com.dorsalio.deltaclient.gui.ranked

import com.cobblemon.mod.common.api.gui.blits
import com.dorsalio.deltaclient.network.ranked.ClaimRankedRewardsPacket
import com.dorsalio.deltaclient.network.ranked.InQueueUpdatePacket
import com.dorsalio.deltaclient.network.ranked.LadderEntry
import com.dorsalio.deltaclient.network.ranked.OpenRankedScreenPacket
import com.dorsalio.deltaclient.network.ranked.RankedClaimResultPacket
import com.dorsalio.deltaclient.network.ranked.RankedLadderPacket
import com.dorsalio.deltaclient.network.ranked.RankedLadderState
import com.dorsalio.deltaclient.network.ranked.RankedStats
import com.dorsalio.deltaclient.network.ranked.RankedStatsState
import com.dorsalio.deltaclient.network.ranked.RequestRankedLadderPacket
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.loader.impl.StandInHost
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.MethodOrderer
import org.junit.jupiter.api.Order
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestMethodOrder
import java.time.Instant
import java.util.UUID

// The ladder request lock is shared, so the hub test (which sends the request) runs first.
@TestMethodOrder(MethodOrderer.OrderAnnotation::class)
class RankedTest {
    /**
     * claimableCount 2 is what makes the CLAIM control appear on the hub.
     */
    private val stats = RankedStats(1234, 5, 1300, 10, 4, 2, 0L, exp = 150, claimableCount = 2)
    /**
     * Six tiers, named Tier 1 to Tier 6, with values 100 to 600 in steps of 100.
     */
    private val tiers = (1..6).map { RewardTier(it * 100, "Tier $it") }

    @Test
    @Order(1)
    fun `the hub opens, queues, claims and pages to the ladder`() {
        val host = StandInHost.start()
        ClientPlayNetworking.clearSent()
        host.client().method_1507(null)
        host.deliver(OpenRankedScreenPacket(stats, tiers))
        val hub = host.client().field_1755 as RankedScreen
        assertEquals(1234, RankedStatsState.stats!!.elo)
        assertEquals(6, hub.tiers.size)

        // A queue start time makes queueElapsedSeconds non-null.
        host.deliver(InQueueUpdatePacket(Instant.now()))
        assertNotNull(RankedStatsState.queueElapsedSeconds())

        val claim = host.renderScreen().first { it.text == "CLAIM" }
        // The click lands one pixel inside the top-left corner of the drawn CLAIM text.
        host.click(claim.x1 + 1.0, claim.y1 + 1.0)
        assertEquals(1, host.sent().filterIsInstance<ClaimRankedRewardsPacket>().size)
        host.deliver(RankedClaimResultPacket(2))
        // A result of 2 claimed rewards brings the claimable count down to 0, and the hub shows a
        // message with the count.
        assertEquals(0, RankedStatsState.stats!!.claimableCount)
        assertTrue(host.renderScreen().any { it.text == "Claimed 2 rewards!" })

        // blits is cleared first, so only this frame's texture draws are searched for the
        // unhovered ladder tab.
        blits.clear()
        host.renderScreen()
        val ladderTab = blits.first { it.texture.method_12832().endsWith("tabs/ladder_unhovered.png") }
        host.click(ladderTab.x + 1.0, ladderTab.y + 1.0)
        // Exactly one ladder request goes out, and this test takes the shared lock.
        assertEquals(1, host.sent().filterIsInstance<RequestRankedLadderPacket>().size)
        host.deliver(RankedLadderPacket("Season 3", listOf(LadderEntry(1, "Ash", UUID.randomUUID(), 1500, 20, 3))))
        // The player is still on the hub, so the reply opens LadderScreen.
        assertTrue(host.client().field_1755 is LadderScreen)
        assertTrue(host.renderScreen().any { it.text?.contains("Ash") == true })
        host.client().method_1507(null)
    }

    @Test
    @Order(2)
    fun `a ladder reply after the player moved on is stored but does not pull them back`() {
        val host = StandInHost.start()
        host.client().method_1507(null)
        host.deliver(OpenRankedScreenPacket(stats, tiers))
        val hub = host.client().field_1755 as RankedScreen
        // true means a request went out, so the lock was free at this point.
        assertTrue(LadderScreen.requestFromServer(hub))
        host.client().method_1507(ChallengesScreen(null, tiers))
        host.deliver(RankedLadderPacket("Season 4", listOf(LadderEntry(1, "Misty", UUID.randomUUID(), 1400, 9, 1))))
        // The screen has changed, so the reply does not pull the player back, but
        // RankedLadderState still holds its entries.
        assertTrue(host.client().field_1755 is ChallengesScreen)
        assertEquals("Misty", RankedLadderState.entries.single().name)
        host.client().method_1507(null)
    }
}

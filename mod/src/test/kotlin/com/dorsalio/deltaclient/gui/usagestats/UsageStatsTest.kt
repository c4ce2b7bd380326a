/*
 * Walks through the usage-stats browser. Opening it requests the first page by itself, and the
 * page reply triggers a detail request for its first entry. Clicking the search field and typing,
 * choosing a row, and choosing a stage control each send a further request. Every click position
 * is a fixed pixel offset from the layout origin, so a layout change moves every target.
 */
package com.dorsalio.deltaclient.gui.usagestats

import com.dorsalio.deltaclient.network.usagestats.OpenUsageStatsScreenPacket
import com.dorsalio.deltaclient.network.usagestats.RequestUsageStatsDetailPacket
import com.dorsalio.deltaclient.network.usagestats.RequestUsageStatsPagePacket
import com.dorsalio.deltaclient.network.usagestats.UsageSeasonInfo
import com.dorsalio.deltaclient.network.usagestats.UsageStatsDetailPacket
import com.dorsalio.deltaclient.network.usagestats.UsageStatsPagePacket
import com.dorsalio.deltaclient.network.usagestats.UsageStatsPokemonEntry
import com.dorsalio.deltaclient.network.usagestats.UsageStatsValue
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.loader.impl.StandInHost
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class UsageStatsTest {
    @Test
    fun `the index, page and detail fill the browser, search and filters narrow it and a row opens its detail`() {
        val host = StandInHost.start()
        ClientPlayNetworking.clearSent()
        host.client().method_1507(null)
        // The open packet's tier 1 and season 2 reappear in the automatic page request, together
        // with stage 1 and bracket 1000, which the test never types.
        host.deliver(OpenUsageStatsScreenPacket(1, 2, listOf(UsageSeasonInfo(2, 10, 5)), ""))
        assertTrue(host.client().field_1755 is UsageStatsScreen)
        val page = host.sent().filterIsInstance<RequestUsageStatsPagePacket>().single()
        assertEquals(listOf(1, 2, 1, 1000), listOf(page.tier, page.season, page.stage, page.bracket))

        val entries = listOf(UsageStatsPokemonEntry("pikachu", "pikachu", "", 40, 30), UsageStatsPokemonEntry("bulbasaur", "bulbasaur", "", 20, 10))
        // The page reply alone causes a detail request for pikachu, the first entry in the list.
        host.deliver(UsageStatsPagePacket(1, 2, 1, 1000, 50, 60, "", entries))
        assertEquals("pikachu", host.sent().filterIsInstance<RequestUsageStatsDetailPacket>().single().key)
        // The detail lists the move thunderbolt, which is drawn as Thunderbolt.
        host.deliver(UsageStatsDetailPacket(1, 2, 1, 1000, "pikachu", true, 4, listOf(UsageStatsValue("thunderbolt", 30)), emptyList(), emptyList(), emptyList(), emptyList(), false, 0, 0))
        assertTrue(host.renderScreen().any { it.text?.contains("Thunderbolt") == true })

        // Layout at scale 1 on the 854x480 window: origin (157, 137).
        host.click(240.0, 168.0)
        // The field was clicked at offset (83, 31) from the origin. Typing bulb there narrows the
        // list, so the first row, clicked at offset (33, 53), is bulbasaur.
        host.type("bulb")
        host.click(190.0, 190.0)
        assertEquals("bulbasaur", host.sent().filterIsInstance<RequestUsageStatsDetailPacket>().last().key)

        // The point (180, 177) is at offset (23, 40) from the origin. It hits a stage control, and
        // the new page request carries stage 0.
        host.click(180.0, 177.0)
        assertEquals(0, host.sent().filterIsInstance<RequestUsageStatsPagePacket>().last().stage)
        host.client().method_1507(null)
    }
}

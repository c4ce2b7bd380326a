/*
 * Tests the summer, Halloween and Christmas event screens and popups. Open and sync packets switch
 * the current screen, tier-complete packets start HUD cards that fade in and later expire, and the
 * advent calendar is clicked through its scaled layout. The calendar allows only one claim at a
 * time, until the reward reply arrives. AdventCalendarState and SummerTierPopupState are also
 * checked directly for their claim rules and popup lifetime.
 */
package com.dorsalio.deltaclient.gui.seasonal

import com.dorsalio.deltaclient.gui.christmas.AdventCalendarScreen
import com.dorsalio.deltaclient.gui.christmas.AdventCalendarState
import com.dorsalio.deltaclient.gui.christmas.ChristmasQuestScreen
import com.dorsalio.deltaclient.gui.christmas.ChristmasScreen
import com.dorsalio.deltaclient.gui.halloween.HalloweenCalendarScreen
import com.dorsalio.deltaclient.gui.halloween.HalloweenGymsScreen
import com.dorsalio.deltaclient.gui.halloween.HalloweenQuestScreen
import com.dorsalio.deltaclient.gui.halloween.HalloweenScreen
import com.dorsalio.deltaclient.gui.summer.SummerScreen
import com.dorsalio.deltaclient.gui.summer.SummerTierPopupState
import com.dorsalio.deltaclient.network.christmas.AdventCalendarClaimPacket
import com.dorsalio.deltaclient.network.christmas.AdventCalendarRewardPacket
import com.dorsalio.deltaclient.network.christmas.AdventCalendarStatePacket
import com.dorsalio.deltaclient.network.christmas.ChristmasQuestState
import com.dorsalio.deltaclient.network.christmas.ChristmasQuestSyncPacket
import com.dorsalio.deltaclient.network.christmas.OpenChristmasScreenPacket
import com.dorsalio.deltaclient.network.halloween.HalloweenTierCompletePacket
import com.dorsalio.deltaclient.network.halloween.OpenHalloweenScreenPacket
import com.dorsalio.deltaclient.network.summer.OpenSummerScreenPacket
import com.dorsalio.deltaclient.network.summer.SummerQuest
import com.dorsalio.deltaclient.network.summer.SummerQuestState
import com.dorsalio.deltaclient.network.summer.SummerQuestSyncPacket
import com.dorsalio.deltaclient.network.summer.SummerQuestTier
import com.dorsalio.deltaclient.network.summer.SummerTierCompletePacket
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.loader.impl.StandInHost
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class SeasonalEventsTest {
    private val host = StandInHost.start()
    /**
     * One tier holding one finished quest, at 10 of 10.
     */
    private val tiers = listOf(SummerQuestTier(1, listOf(SummerQuest("Catch 10 Pokemon", 10, 10))))
    /**
     * A getter, so each use reads whatever screen is current at that moment.
     */
    private val screen get() = host.client().field_1755

    // The 1000x630 calendar is fitted into the 854x480 window with an 8-pixel margin; door d sits in
    // column d % 7 and row d / 7 of a 136x92 grid from (26, 140).
    private fun clickDoor(day: Int) {
        // Worked example: scale = min(0.838, 0.7365) ≈ 0.7365, left ≈ (854 − 736.5) / 2 ≈ 58.7 and
        // top = 8. Door 2 is clicked at x ≈ 58.7 + 364 · 0.7365 ≈ 326.8 and y = 8 + 184 · 0.7365 ≈
        // 143.5.
        val scale = minOf(838 / 1000f, 464 / 630f)
        val left = (854 - 1000 * scale) / 2f
        val top = (480 - 630 * scale) / 2f
        host.click(left + (26 + day % 7 * 136 + 66) * scale.toDouble(), top + (140 + day / 7 * 92 + 44) * scale.toDouble())
    }

    @Test
    fun `each hub opens from its packet with its quest sync, popups show and the advent calendar claims`() {
        // The quest sync sets highestTier before any screen opens.
        host.deliver(SummerQuestSyncPacket(1, tiers))
        assertEquals(1, SummerQuestState.highestTier)
        host.deliver(OpenSummerScreenPacket())
        assertTrue(screen is SummerScreen)

        host.deliver(OpenHalloweenScreenPacket("main"))
        val hub = screen as HalloweenScreen
        host.deliver(OpenHalloweenScreenPacket("gyms"))
        assertTrue(screen is HalloweenGymsScreen)
        host.deliver(OpenHalloweenScreenPacket("quests"))
        assertTrue(screen is HalloweenQuestScreen)
        host.deliver(OpenHalloweenScreenPacket("calendar"))
        assertTrue(screen is HalloweenCalendarScreen)
        // An unknown page name leaves the calendar screen in place.
        host.deliver(OpenHalloweenScreenPacket("unknown"))
        assertTrue(screen is HalloweenCalendarScreen)
        host.client().method_1507(hub)

        host.client().method_1507(null)
        host.deliver(HalloweenTierCompletePacket(2, 5, "Pumpkin Tier", listOf("Candy")))
        // The card fades in: nothing shows on its first frame.
        assertFalse(host.renderHud().any { it.text == "Pumpkin Tier" })
        host.tick(5)
        assertTrue(host.renderHud().any { it.text == "Pumpkin Tier" })

        host.deliver(OpenChristmasScreenPacket())
        assertTrue(screen is ChristmasScreen)
        // A quest sync that arrives while the Christmas hub is open switches to the quest screen.
        host.deliver(ChristmasQuestSyncPacket(true, 3, SummerQuestSyncPacket(1, tiers)))
        assertTrue(screen is ChristmasQuestScreen)
        assertTrue(ChristmasQuestState.synced)
        // With one of its quests unfinished the tier gets no tick, only the finished quest's row does.
        val mixed = SummerQuestTier(1, tiers[0].quests + SummerQuest("Win 5 battles", 2, 5))
        host.deliver(ChristmasQuestSyncPacket(true, 3, SummerQuestSyncPacket(1, listOf(mixed))))
        assertEquals(1, host.renderScreen().count { it.text == "✔" })

        ClientPlayNetworking.clearSent()
        // The calendar state is day 3 with mask 0b1, and it opens the calendar screen.
        host.deliver(AdventCalendarStatePacket(true, 3, 0b1))
        assertTrue(screen is AdventCalendarScreen)
        clickDoor(2)
        // Another claim waits until the server answers the first.
        clickDoor(3)
        assertEquals(listOf(2), host.sent().filterIsInstance<AdventCalendarClaimPacket>().map { it.day })
        host.deliver(AdventCalendarRewardPacket(2, "Rare Candy", "cobblemon:rare_candy", 0))
        // The reward reply marks day 2 as claimed and allows the next claim.
        assertTrue(AdventCalendarState.isClaimed(2))
        clickDoor(3)
        assertEquals(listOf(2, 3), host.sent().filterIsInstance<AdventCalendarClaimPacket>().map { it.day })
        host.client().method_1507(null)
    }

    @Test
    fun `calendar claim rules and popup timing`() {
        // With mask 0b100 (bit 2 set), day 25 is claimable on day 30. Days 26 and 3 are refused.
        AdventCalendarState.update(30, 0b100)
        assertTrue(AdventCalendarState.canClaim(25))
        assertFalse(AdventCalendarState.canClaim(26))
        assertFalse(AdventCalendarState.canClaim(3))
        AdventCalendarState.update(4, 0)
        // On day 4, day 5 is still in the future, and day 0 is never claimable.
        assertFalse(AdventCalendarState.canClaim(5))
        assertFalse(AdventCalendarState.canClaim(0))

        host.deliver(SummerTierCompletePacket(1, 4, "Beach Tier", listOf("Shell Bell")))
        // The popup is still active after TOTAL_TICKS − 1 ticks, and one more tick ends it.
        host.tick(SummerTierPopupState.TOTAL_TICKS - 1)
        assertTrue(SummerTierPopupState.active)
        host.tick(1)
        assertFalse(SummerTierPopupState.active)
        // A popup does not outlive the world.
        host.deliver(SummerTierCompletePacket(2, 4, "Reef Tier", emptyList()))
        // After a disconnect, a single tick is enough to clear a popup that has just started.
        host.disconnect()
        host.tick(1)
        assertFalse(SummerTierPopupState.active)
        host.join()
    }
}

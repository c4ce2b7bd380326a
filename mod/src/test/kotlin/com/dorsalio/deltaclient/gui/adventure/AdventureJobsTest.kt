/*
 * Drives the Adventure prompt screens end to end. Each packet is delivered through the host and
 * the resulting screen or HUD is rendered. Labels are found and clicked by their drawn text, and
 * the AdventureActionPacket sent back is checked. lastAction formats that packet as
 * sessionId/action/value/str1, so each expected string pins the action number and payload a screen
 * sends. A prompt that arrives while chat or another Adventure screen is up waits for a later tick
 * with no screen, which is why open() clears the screen first.
 */
package com.dorsalio.deltaclient.gui.adventure

import com.dorsalio.deltaclient.network.adventure.*
import com.dorsalio.deltaclient.network.handshake.HandshakeResponsePacket
import net.fabricmc.loader.impl.StandInHost
import net.minecraft.class_408
import net.minecraft.class_8710
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.util.UUID

class AdventureJobsTest {
    /**
     * Every test instance starts its host with the handshake already delivered.
     */
    private val host = StandInHost.start().also { it.deliver(HandshakeResponsePacket(true)) }

    private fun texts() = host.renderScreen().mapNotNull { it.text() }

    /** Clicks the middle of the drawn label. */
    private fun press(label: String) {
        // Renders afresh and takes the first element whose text equals the label exactly; first
        // throws if the label is not drawn.
        val d = host.renderScreen().first { it.text() == label }
        host.click((d.x1() + d.x2()) / 2.0, (d.y1() + d.y2()) / 2.0)
    }

    /**
     * Example: session 18, action 8, value 0 and offer lo read 18/8/0/lo.
     */
    private fun lastAction() = (host.sent().last() as AdventureActionPacket).let { "${it.sessionId}/${it.action}/${it.value}/${it.str1}" }

    /** Delivers a prompt with no screen up and returns the screen it opened. */
    private fun open(packet: class_8710): Any? {
        // Clears the screen so the packet is not held back behind another one.
        host.client().method_1507(null)
        host.deliver(packet)
        // Null when the packet opened nothing.
        return host.client().field_1755
    }

    @Test
    fun `the run packets draw the HUD panels, which collapse, drag and scroll over chat`() {
        host.client().method_1507(null)
        host.deliver(AdventureHudStatePacket(true, round = 3, maxRound = 10, score = 420,
            restrictions = (1..40).map { AdventureHudRestriction("Rule $it", "d") }))
        host.deliver(AdventureEventPacket(0, "Run started"))
        host.deliver(AdventurePartnerHudPacket(true, UUID(1, 2), "Ally", listOf(AdventureTeamMember("cobblemon:pikachu", emptyList(), "", false))))
        host.deliver(AdventureLuckPacket(true, 3, 5, "lucky"))
        host.deliver(AdventureRogueCoinsPacket(true, 77))
        host.deliver(AdventureHudRowsPacket(true, listOf(AdventureHudRow("Lives", "2", 0xFF0000))))
        val texts = host.renderHud().mapNotNull { it.text() }
        assertTrue(texts.containsAll(listOf("Round 3/10", "3/5", "77", "Lives", "2", "420", "Ally", "Rule 1", "Run started")), texts.toString())
        // Over chat: the wheel scrolls the left panel, its toggle collapses it, the right header drags.
        host.client().method_1507(class_408(""))
        val s = AdventureHudState
        // Over chat, one wheel step down on the left panel returns false, and afterwards the
        // Restrictions text is no longer drawn.
        assertFalse(host.scroll(s.leftPanelRectX + 20.0, s.leftPanelRectY + 40.0, -1.0))
        assertTrue("Restrictions" !in host.renderHud().mapNotNull { it.text() })
        // A click 11 pixels in from the left panel's right edge and 6 down collapses it, hiding
        // every Rule row.
        host.click(s.leftPanelRectX + s.leftPanelRectW - 11.0, s.leftPanelRectY + 6.0, 0)
        assertTrue(host.renderHud().none { it.text()?.startsWith("Rule") == true })
        // Pressing at (10, 4) inside the right header and releasing at (200, 104) moves the panel
        // to 200 - 10 = 190 and 104 - 4 = 100, so the grab offset is kept.
        host.click(s.rightPanelRectX + 10.0, s.rightPanelRectY + 4.0, 0)
        host.renderScreen(200, 104)
        host.release(200.0, 104.0, 0)
        assertEquals(190 to 100, s.panelX to s.panelY)
        host.client().method_1507(null)
        // Deactivating the run clears the partner panel.
        host.deliver(AdventureHudStatePacket(false))
        assertTrue(host.renderHud().none { it.text() == "Ally" })
    }

    @Test
    fun `the roulette spins, lands on the server's reward and sends the pick`() {
        // The lone offer is not drawn right after opening; the test waits 1.6 seconds of
        // wall-clock time for the spin.
        assertTrue(open(AdventureRoulettePacket(true, 18, offers = listOf(AdventureRouletteOffer("lo", "Leftovers", "minecraft:apple")))) is AdventureRouletteScreen)
        assertFalse("Leftovers" in texts())
        Thread.sleep(1600)
        press("Leftovers")
        // Action 8 with the offer id in str1; the screen then closes.
        assertEquals("18/8/0/lo", lastAction())
        assertEquals(null, host.client().field_1755)
    }

    @Test
    fun `duos show the partner in the lobby and on the claim, and a take is sent`() {
        open(AdventureMenuStatePacket(active = true, sessionId = 9, page = 21))
        // Lists the local player and the partner, and the partner's row shows its name and Joined.
        host.deliver(AdventureDuosStatePacket(true, 9, players = listOf(AdventureDuosPlayer(UUID(0, 1), "Me", true, true, true, false),
            AdventureDuosPlayer(UUID(0, 2), "Ally", false, false, true, false))))
        assertTrue(texts().containsAll(listOf("Ally", "Joined")), texts().toString())
        // View 3 with two offers: a is held by the partner and confirmed, b is free, and pressing
        // the first Take sends b.
        host.deliver(AdventureDuosRunPacket(true, 9, view = 3, partnerName = "Ally", canAct = true,
            offers = listOf(AdventureDuosOffer("a", "Eevee", holderName = "Ally", confirmed = true), AdventureDuosOffer("b", "Pikachu"))))
        assertTrue("Taken by Ally" in texts(), texts().toString())
        press("Take")
        assertEquals("9/20/0/b", lastAction())
        host.deliver(AdventureDuosRunPacket(false, 9))
        // Ending the duos run returns to the hub screen.
        assertTrue(host.client().field_1755 is AdventureScreen)
        host.deliver(AdventureSoloClaimPacket(true, 10, AdventureDuosOffer("c", "Ralts"), hasRoom = true, canAct = true))
        assertTrue("Add to your team" in texts(), texts().toString())
        press("Take")
        // A solo claim with room sends action 24 with value 1 and an empty str1.
        assertEquals("10/24/1/", lastAction())
        host.deliver(AdventureSoloClaimPacket(false, 10))
        host.deliver(AdventureMenuStatePacket(active = false, sessionId = 9))
    }

    @Test
    fun `each pick and the shop open their screen and a pick or purchase sends its action`() {
        val mon = AdventureDuosOffer("p1", "Pikachu", speciesId = "cobblemon:pikachu")
        assertTrue(open(AdventureReplacePickPacket(true, 11, 0L, AdventureDuosOffer("new", "Eevee"), listOf(mon), canAct = true)) is AdventureReplacePickScreen)
        press("Replace")
        // Replace pick: action 38, value 1 and the replaced member's id.
        assertEquals("11/38/1/p1", lastAction())
        host.deliver(AdventureReplacePickPacket(false, 11))
        assertTrue(open(AdventureMovePickPacket(true, 13, 2, "tok", "Learn", "Pikachu",
            moves = listOf(AdventureMovePickMove("thunder", "Thunder", "electric", 1, 10, 110, 70, false)))) is AdventureMovePickScreen)
        press("Thunder")
        // Move pick: the packet's 2 and token come back as value and str1, and the move id comes
        // back as str2.
        assertEquals("13/37/2/tok", lastAction())
        assertEquals("thunder", (host.sent().last() as AdventureActionPacket).str2)
        host.deliver(AdventureMovePickPacket(false, 13))
        assertTrue(open(AdventureOptionPickPacket(true, 14, "Options", "One", listOf(AdventureOptionPickOption("minecraft:apple", "Apple")), true)) is AdventureOptionPickScreen)
        press("Choose")
        // Option pick: action 39 with the chosen index, 0 here.
        assertEquals("14/39/0/", lastAction())
        host.deliver(AdventureOptionPickPacket(false, 14))
        assertTrue(open(AdventureItemPickPacket(true, 15, 0L, "Give", "minecraft:apple", "Apple",
            members = listOf(AdventureItemPickMember("m1", "Pikachu")), canAct = true)) is AdventureItemPickScreen)
        press("Pikachu")
        // Item pick: action 44, value 1 and the member id.
        assertEquals("15/44/1/m1", lastAction())
        host.deliver(AdventureItemPickPacket(false, 15))
        assertTrue(open(AdventureShopPacket(true, 16, shelf = 2, token = "t", itemId = "minecraft:apple", title = "Apple", price = 5, coins = 10, canBuy = true)) is AdventureShopScreen)
        press("Purchase")
        // Shop: action 35 with the shelf as value and the token as str1.
        assertEquals("16/35/2/t", lastAction())
        host.deliver(AdventureShopPacket(false, 16))
        val move = AdventureEventMove(0, "thunderbolt", "Thunderbolt", "electric", 1, 15, 90, 100, true, "", listOf(AdventureEventOption("o1", "Upgrade", "Better")))
        assertTrue(open(AdventureEventChoicePacket(true, 12, canAct = true, title = "Tutor", teams = listOf(AdventureEventTeam("Me", true, 0, "",
            listOf(AdventureEventMember("m1", "Pikachu", "cobblemon:pikachu", emptyList(), "", "", true, "", listOf(move))))))) is AdventureEventChoiceScreen)
        // Pokémon, move, upgrade, then Confirm sends the pick.
        press("Pikachu"); press("Thunderbolt"); press("Upgrade"); press("Confirm")
        // Event choice: action 32 with the member id, and the option id as str2.
        assertEquals("12/32/0/m1", lastAction())
        assertEquals("o1", (host.sent().last() as AdventureActionPacket).str2)
        host.deliver(AdventureEventChoicePacket(false, 12))
    }

    @Test
    fun `a prompt held back by the open shop opens on the tick after the shop closes`() {
        open(AdventureShopPacket(true, 20, token = "t", itemId = "minecraft:apple", title = "Apple"))
        // Arrives while the shop is open, so the shop stays on screen.
        host.deliver(AdventureOptionPickPacket(true, 21, "Options", "One", listOf(AdventureOptionPickOption("minecraft:apple", "Apple")), true))
        assertTrue(host.client().field_1755 is AdventureShopScreen)
        host.deliver(AdventureShopPacket(false, 20))
        // Closing the shop leaves no screen until the next tick opens the waiting pick.
        assertEquals(null, host.client().field_1755)
        host.tick(1)
        assertTrue(host.client().field_1755 is AdventureOptionPickScreen)
        // Deactivating the pick closes its screen at once.
        host.deliver(AdventureOptionPickPacket(false, 21))
        assertEquals(null, host.client().field_1755)
    }

    @Test
    fun `the subjugate screen plays out its timed result and a finished session stays closed`() {
        val packet = AdventureSubjugatePacket(true, 17, "cobblemon:pikachu", ballId = "cobblemon:poke_ball", success = true, title = "Gotcha", durationMs = 2000)
        assertTrue(open(packet) is AdventureSubjugateScreen)
        // Waits the full 2000 ms duration before checking the result title.
        Thread.sleep(2000)
        assertTrue("Gotcha" in texts(), texts().toString())
        // One screen tick after the duration has passed closes it.
        host.client().field_1755!!.method_25393()
        assertEquals(null, host.client().field_1755)
        // Redelivering the finished session's packet opens nothing.
        host.deliver(packet)
        assertEquals(null, host.client().field_1755)
    }

    @Test
    fun `a subjugate with no duration held behind chat still opens once the chat closes`() {
        host.client().method_1507(class_408(""))
        // A duration of 0 is delivered while chat is up.
        host.deliver(AdventureSubjugatePacket(true, 18, "cobblemon:pikachu", ballId = "cobblemon:poke_ball", success = true, title = "Gotcha", durationMs = 0))
        host.client().method_1507(null)
        host.tick(1)
        assertTrue(host.client().field_1755 is AdventureSubjugateScreen)
        host.client().method_1507(null)
    }

    @Test
    fun `option picks page through their cards and layouts keep every card on screen apart`() {
        // Eight options, more than the first page shows.
        val options = (1..8).map { AdventureOptionPickOption("minecraft:apple", "Option $it") }
        open(AdventureOptionPickPacket(true, 22, "Options", "Pick one", options, true))
        assertFalse("Option 7" in texts())
        press("Next")
        press("Option 7")
        press("Choose")
        // Option 7 is sent as value 6, its zero-based index across pages.
        assertEquals("22/39/6/", lastAction())
        host.deliver(AdventureOptionPickPacket(false, 22))
        for ((w, h) in listOf(320 to 240, 854 to 480)) {
            // The whole screen as a box, for a small size and a larger one.
            val screen = ReplacePickLayout.Box(0, 0, w, h)
            // The first six boxes come from OptionPickLayout and the rest from ReplacePickLayout;
            // the take(6) and drop(6) split relies on each returning six cards.
            val boxes = OptionPickLayout.compute(w, h, 6, true, 3).cards.map { it.box } +
                ReplacePickLayout.compute(w, h, 6, true).cards.map { it.box }
            assertTrue(boxes.all { screen.contains(it) })
            // Each box is compared with every later box of the same layout, so each pair is
            // checked once.
            assertTrue(boxes.take(6).withIndex().all { (i, a) -> boxes.take(6).drop(i + 1).none { a.overlaps(it) } })
            assertTrue(boxes.drop(6).withIndex().all { (i, a) -> boxes.drop(6).drop(i + 1).none { a.overlaps(it) } })
        }
    }

    @Test
    fun `answered prompts stay closed, a skipped claim reopens only while it can act, and Adventure screens hold other features back`() {
        val pick = AdventureReplacePickPacket(true, 23, 0L, AdventureDuosOffer("new", "Eevee"), listOf(AdventureDuosOffer("p1", "Pikachu")), canAct = true)
        open(pick)
        press("Back")
        // Back on the replace pick sends value 0 with an empty str1.
        assertEquals("23/38/0/", lastAction())
        // Once answered, the same packet opens nothing.
        assertEquals(null, open(pick))
        val claim = AdventureDuosRunPacket(true, 24, view = 3, canAct = true, offers = listOf(AdventureDuosOffer("b", "Pikachu")))
        open(claim)
        // Key 256, Escape in GLFW, skips the claim and sends action 21.
        host.key(256)
        assertEquals("24/21/0/", lastAction())
        // A redelivery without canAct opens nothing, while the same claim with canAct reopens it.
        assertEquals(null, open(AdventureDuosRunPacket(true, 24, view = 3, offers = claim.offers)))
        assertTrue(open(claim) is AdventureDuosClaimScreen)
        // While the claim screen is up, openUnlessModalActive refuses to open chat.
        assertFalse(AdventureClientHooks.openUnlessModalActive(host.client(), class_408("")))
        host.deliver(AdventureDuosRunPacket(false, 24))
        // Once the run ends, the same call opens it.
        assertTrue(AdventureClientHooks.openUnlessModalActive(host.client(), class_408("")))
        host.client().method_1507(null)
    }
}

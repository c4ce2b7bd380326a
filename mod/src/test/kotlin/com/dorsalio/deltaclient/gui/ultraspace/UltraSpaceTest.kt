/*
 * Drives the UltraSpace client screens, the oxygen HUD, the departure effect and the ultra portal
 * through StandInHost. Each test delivers server packets with host.deliver, presses or clicks
 * widgets, and then checks two things: the packets recorded by host.sent() and the value held in
 * field_1755. The host is built for each test instance with a handshake response delivered first,
 * so the tests begin from the same state. Many checks read sent().last(), so the order of presses
 * and deliveries in a test decides which packet is compared.
 */
package com.dorsalio.deltaclient.gui.ultraspace

import com.dorsalio.deltaclient.network.handshake.HandshakeResponsePacket
import com.dorsalio.deltaclient.network.ultraspace.ConduitUiSnapshot
import com.dorsalio.deltaclient.network.ultraspace.UltraConduitActionPacket
import com.dorsalio.deltaclient.network.ultraspace.UltraConduitStatePacket
import com.dorsalio.deltaclient.network.ultraspace.UltraSpaceDeparturePacket
import com.dorsalio.deltaclient.network.ultraspace.UltraSpaceOxygenPacket
import com.dorsalio.deltaclient.network.ultraspace.WickeArmorInfusionActionPacket
import com.dorsalio.deltaclient.network.ultraspace.WickeArmorInfusionOption
import com.dorsalio.deltaclient.network.ultraspace.WickeArmorMenuActionPacket
import com.dorsalio.deltaclient.network.ultraspace.WickeArmorMenuStatePacket
import com.dorsalio.deltaclient.network.ultraspace.WickeLabInfusionOption
import com.dorsalio.deltaclient.network.ultraspace.WickeLabMemoryState
import com.dorsalio.deltaclient.network.ultraspace.WickeLabSetupPacket
import com.dorsalio.deltaclient.network.ultraspace.WickeMemoryActionPacket
import com.dorsalio.deltaclient.network.ultraspace.WickeMemoryOption
import com.dorsalio.deltaclient.network.ultraspace.WickeMenuActionPacket
import com.dorsalio.deltaclient.network.ultraspace.WickeMenuStatePacket
import com.dorsalio.deltaclient.network.ultraspace.WickeShopActionPacket
import com.dorsalio.deltaclient.network.ultraspace.WickeShopOption
import com.dorsalio.deltaclient.ultraportal.UltraPortalActionPacket
import com.dorsalio.deltaclient.ultraportal.UltraPortalClient
import com.dorsalio.deltaclient.ultraportal.UltraPortalScreen
import com.dorsalio.deltaclient.ultraportal.UltraPortalStatePacket
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.loader.impl.StandInHost
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_339
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class UltraSpaceTest {
    /**
     * The handshake goes first, then method_1507(null), and clearSent() comes last. Because the
     * log is cleared last, any packet produced by the handshake or the reset is never counted by
     * later checks, such as the single() filter in the conduit test.
     */
    private val host = StandInHost.start().also {
        it.deliver(HandshakeResponsePacket(true))
        it.client().method_1507(null)
        ClientPlayNetworking.clearSent()
    }

    /**
     * Takes the first child of field_1755 whose key equals the one given. Only the four listed
     * widget types expose a key, and every other child maps to null, so it never matches. If no
     * child matches, first throws and the test fails; the !! fails in the same way when field_1755
     * is null.
     */
    private fun press(key: String) {
        val widget = host.client().field_1755!!.children().first {
            key == when (it) {
                is UltraConduitButton -> it.key
                is WickeLabSetup.Control -> it.key
                is WickeInfusionButton -> it.key
                is WickeShopPanel.Tile -> it.key
                else -> null
            }
        }
        // Adds half of method_25368 to method_46426, and half of method_25364 to method_46427. For
        // example, 100 + 80 / 2.0 gives 140.0, and 40 + 20 / 2.0 gives 50.0.
        host.click(widget.method_46426() + widget.method_25368() / 2.0, widget.method_46427() + widget.method_25364() / 2.0)
    }

    /**
     * Builds an active armour state for the session given, with the tier-1 claim allowed and one
     * unlocked slot. It has a single nihilego infusion whose count is donations; redelivering it
     * with donations = 3 stands for the server's reply to a claim.
     */
    private fun armor(session: Int, donations: Int = 0) = WickeArmorMenuStatePacket(
        true, session, canClaimTier1Armor = true, unlockedSlots = 1,
        infusions = listOf(WickeArmorInfusionOption("nihilego", "Nihilego", emptyList(), donations, 0x8855FF)),
    )

    @Test
    fun `the Wicke menu opens on its state and each tab sends its action`() {
        val item = class_1799(class_1802.field_8674, 1)
        // One active state for session 7 carries the memories, the armour state and the shop list
        // together. The same item stack serves as both the memory icon and the shop icon.
        host.deliver(WickeMenuStatePacket(true, 7, memories = listOf(WickeMemoryOption("prototype", "Prototype", item)),
            armorState = armor(7), shopItems = listOf(WickeShopOption(4, "Jelly", "5 Lux", item, true, ""))))
        assertTrue(host.client().field_1755 is WickeMenuScreen)

        press("claim-tier-1")
        // Every action from this menu carries session id 7 from the state, and the equality checks
        // compare that id too.
        assertEquals(WickeArmorMenuActionPacket(7, WickeArmorMenuActionPacket.CLAIM_TIER_1), host.sent().last())
        host.deliver(armor(7, donations = 3))
        press("slot-0"); press("infusion-nihilego")
        // The infusion packet names slot 0, chosen by the slot-0 press, and the id of the infusion
        // pressed.
        assertEquals(WickeArmorInfusionActionPacket(7, 0, "nihilego"), host.sent().last())
        // copy replaces only slots, so the redelivered state keeps its donations and now shows
        // nihilego in slot 0.
        host.deliver(armor(7, donations = 3).copy(slots = listOf("nihilego", "", "")))

        press("tab-SHOP"); press("shop-item-4"); press("shop-item-4")
        assertEquals(WickeShopActionPacket(7, 4), host.sent().last())
        // A purchase waits for the server: the second press sends nothing until the shop refreshes.
        assertEquals(1, host.sent().count { it is WickeShopActionPacket })
        // Only a fresh menu state with the shop list lets a further press send again, which raises
        // the count of shop packets from 1 to 2.
        host.deliver(WickeMenuStatePacket(true, 7, shopItems = listOf(WickeShopOption(4, "Jelly", "5 Lux", item, true, ""))))
        press("shop-item-4")
        assertEquals(2, host.sent().count { it is WickeShopActionPacket })

        press("tab-LABS")
        // The Labs tab is selected before its setup packet arrives. The setup lists the prototype
        // memory and one infusion option, and pressing the memory and then lab-start sends a
        // memory action for prototype with 0 as its last value.
        host.deliver(WickeLabSetupPacket(7, listOf(WickeLabMemoryState("prototype", 1, 1, "")),
            listOf(WickeLabInfusionOption(0, 0L, 0, 4096, 0.5)), 100L, 5))
        press("lab-memory-prototype"); press("lab-start")
        assertEquals(WickeMemoryActionPacket(7, "prototype", 0), host.sent().last())

        // 256 is the GLFW escape key code. It sends the menu action (7, 0) and leaves field_1755
        // null.
        host.key(256)
        assertEquals(WickeMenuActionPacket(7, 0), host.sent().last())
        assertNull(host.client().field_1755)
    }

    @Test
    fun `the armour menu state opens Wicke on the Armor tab after Labs was used, and an inactive one retires it`() {
        // Session 8's menu is left on Labs. An armour state for session 9 must then move the same
        // screen type to session 9 and the ARMOR tab.
        host.deliver(WickeMenuStatePacket(true, 8)); press("tab-LABS")
        host.deliver(armor(9))
        val screen = host.client().field_1755 as WickeMenuScreen
        assertEquals(9 to "ARMOR", screen.sessionId() to screen.selectedTab())
        press("toggle-visuals")
        assertEquals(WickeArmorMenuActionPacket(9, WickeArmorMenuActionPacket.TOGGLE_VISUALS), host.sent().last())

        // The inactive armour state removes the claim-tier-1 button from the open screen's
        // children.
        host.deliver(WickeArmorMenuStatePacket(false, 9))
        assertTrue(host.client().field_1755!!.children().none { it is UltraConduitButton && it.key == "claim-tier-1" })
        host.key(256)
        // Once escape has closed the menu, a new active armour state for session 9 opens nothing,
        // because the inactive state has retired that session.
        host.deliver(armor(9))
        assertNull(host.client().field_1755)
    }

    @Test
    fun `the conduit state opens the conduit screen and its buttons send actions`() {
        host.deliver(UltraConduitStatePacket(true, 3, 1, true, ConduitUiSnapshot(name = "Core", canManage = true)))
        assertTrue(host.client().field_1755 is UltraConduitScreen)
        press("refresh")
        // single() also proves that the refresh press sent exactly one conduit action. Its
        // sessionId 3 and action 1 match the first two numbers of the state.
        val sent = host.sent().filterIsInstance<UltraConduitActionPacket>().single()
        assertEquals(listOf(3, 1), listOf(sent.sessionId, sent.action))
        host.key(256)
    }

    @Test
    fun `the oxygen packet sets the bubbles the HUD draws`() {
        // With 151 of 300 the display is expected to show 5 full, 1 burst and 4 empty bubbles, 10
        // in all. Rendering then draws 10 sprites.
        host.deliver(UltraSpaceOxygenPacket(true, 151, 300, "minecraft:overworld"))
        val display = UltraSpaceOxygenHud.currentDisplay()!!
        assertEquals(listOf(5, 1, 4), listOf(display.fullBubbles, display.burstBubbles, display.emptyBubbles))
        val graphics = net.minecraft.class_332()
        UltraSpaceOxygenHud.render(graphics, host.client().field_1724!!, 100, 1, 10, 50)
        assertEquals(10, graphics.draws().count { it.kind == "sprite" })
        // An inactive oxygen packet clears the display, so currentDisplay() becomes null.
        host.deliver(UltraSpaceOxygenPacket(false))
        assertNull(UltraSpaceOxygenHud.currentDisplay())
    }

    @Test
    fun `the departure packet plays the departure until its own session's stop`() {
        val id = java.util.UUID.randomUUID()
        host.deliver(UltraSpaceDeparturePacket(id, true))
        assertTrue(UltraSpaceDeparture.isPlaying)
        // A stop that carries another UUID leaves the departure playing. Only a stop with the UUID
        // that started it ends it.
        host.deliver(UltraSpaceDeparturePacket(java.util.UUID.randomUUID(), false))
        assertTrue(UltraSpaceDeparture.isPlaying)
        host.deliver(UltraSpaceDeparturePacket(id, false))
        assertTrue(!UltraSpaceDeparture.isPlaying)
    }

    @Test
    fun `the portal state shows the prompt and its link, cancel and begin choices send their actions`() {
        // The renderer's start hands the client its server-identity hook.
        assertNotNull(UltraPortalClient.onServerIdentity)
        // Sends a prompt state for portal gate. Every delivery's Boolean result must be true.
        fun prompt(canLink: Boolean, expiresAt: Long) = assertTrue(host.deliver(UltraPortalStatePacket(
            """{"op":"prompt","id":"gate","canLink":$canLink,"pendingExpiresAt":$expiresAt}""")))
        // Finds the class_4185 child whose method_25369().getString() equals the key
        // screen.delta.ultra_portal.<label>, and clicks at its method_46426 and method_46427 plus
        // 1. It returns the JSON of the last packet sent, and the cast fails the test if that
        // packet is not an UltraPortalActionPacket.
        fun choose(label: String): String {
            val button = host.client().field_1755!!.children().filterIsInstance<net.minecraft.class_4185>()
                .first { it.method_25369().getString() == "screen.delta.ultra_portal.$label" }
            host.click(button.method_46426() + 1.0, button.method_46427() + 1.0)
            return (host.sent().last() as UltraPortalActionPacket).json
        }
        // The prompt is delivered again before each choice. With canLink true and an expiry a
        // minute ahead, the screen offers link and cancel; with canLink false and expiry 0, it
        // offers begin.
        prompt(true, System.currentTimeMillis() + 60_000)
        assertTrue(host.client().field_1755 is UltraPortalScreen)
        assertEquals("""{"id":"gate","action":"link"}""", choose("link"))
        prompt(true, System.currentTimeMillis() + 60_000)
        assertEquals("""{"id":"gate","action":"cancel"}""", choose("cancel"))
        prompt(false, 0)
        assertEquals("""{"id":"gate","action":"begin"}""", choose("begin"))
        host.key(256)
    }

    @Test
    fun `a linked portal's blocks lose their outline until a new server identity, and a sync naming another server is refused`() {
        val state = dev.delta.deltamod.blocks.DeltaBlocks.ULTRA_PORTAL.method_9564()
        val inside = net.minecraft.class_2338(11, 65, 20)
        // Builds one portal's JSON at column x of server server, with a width of 2 and a height of
        // 3 at y 64 and z 20. A non-empty target appends a nested portal as its link.
        fun portal(server: String, x: Int, target: String) =
            """{"id":"p$x","server":"$server","dimension":"minecraft:overworld","axis":"x","width":2,"height":3,"x":$x,"y":64,"z":20$target}"""
        fun sync(vararg portals: String) = host.deliver(UltraPortalStatePacket("""{"op":"sync","server":"alpha","portals":[${portals.joinToString()}]}"""))
        // Every sync names server alpha. Portal p10 on alpha, linked to a portal on beta, takes
        // the outline away from the block at inside (11, 65, 20), while inside.method_10086(3)
        // keeps its outline.
        sync(portal("alpha", 10, ""","target":${portal("beta", 0, "")}"""))
        assertFalse(host.blockOutline(state, inside))
        assertTrue(host.blockOutline(state, inside.method_10086(3)))
        // The sync that lists only a beta portal is refused, so linked p10 stays and inside still
        // has no outline.
        sync(portal("beta", 40, ""))
        assertFalse(host.blockOutline(state, inside))
        // Syncing p10 again without a target brings its outline back.
        sync(portal("alpha", 10, ""))
        assertTrue(host.blockOutline(state, inside))
        sync(portal("alpha", 10, ""","target":${portal("beta", 0, "")}"""))
        // After p10 is linked again, an identity packet for server gamma brings the outline back.
        host.deliver(UltraPortalStatePacket("""{"op":"identity","server":"gamma"}"""))
        assertTrue(host.blockOutline(state, inside))
    }
}

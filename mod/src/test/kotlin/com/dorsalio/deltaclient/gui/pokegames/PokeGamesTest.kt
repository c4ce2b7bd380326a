/*
 * Covers the PokeGames menu and the corpse renderer. The first test drives the menu with state
 * packets, clicks, keys and a held item, and it reads each action packet the client sends as a
 * session, action and value triple. The second test checks which stands count as corpses and draws
 * one of them. tagged builds an item stack whose class_9334.field_49628 component holds an NBT
 * compound with the given flag set to true; it is used for both the menu item and the corpse
 * heads.
 */
package com.dorsalio.deltaclient.gui.pokegames

import com.dorsalio.deltaclient.network.handshake.HandshakeResponsePacket
import com.dorsalio.deltaclient.network.pokegames.PokeGamesActionPacket
import com.dorsalio.deltaclient.network.pokegames.PokeGamesMenuStatePacket
import com.dorsalio.deltaclient.network.pokegames.PokeGamesParticipant
import com.mojang.authlib.GameProfile
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.loader.impl.StandInHost
import net.minecraft.class_1268
import net.minecraft.class_1304
import net.minecraft.class_1531
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2487
import net.minecraft.class_4587
import net.minecraft.class_4588
import net.minecraft.class_4597
import net.minecraft.class_9279
import net.minecraft.class_9296
import net.minecraft.class_9334
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.util.UUID

class PokeGamesTest {
    private val host = StandInHost.start()

    private fun tagged(flag: String, item: net.minecraft.class_1792 = class_1802.field_8575) = class_1799(item).also { stack ->
        stack.method_57379(class_9334.field_49628, class_9279.method_57456(class_2487().also { it.method_10556(flag, true) }))
    }

    /**
     * Reduces each sent PokeGamesActionPacket to the list [sessionId, action, value], which makes
     * the comparisons short.
     */
    private fun actions() = host.sent().filterIsInstance<PokeGamesActionPacket>().map { listOf(it.sessionId, it.action, it.value) }

    @Test
    fun `the state packet opens the menu, its pages send actions, and the menu item asks for it`() {
        host.client().method_1507(null)
        // Clearing earlier sends makes actions() start empty for this test.
        ClientPlayNetworking.clearSent()
        host.deliver(HandshakeResponsePacket(true))
        host.deliver(PokeGamesMenuStatePacket(true, sessionId = 7))
        val screen = host.client().field_1755 as PokeGamesScreen
        host.renderScreen()
        // The Players card is the second hub card.
        val left = (screen.field_22789 - 191) / 2 + 26 + 47
        val top = (screen.field_22790 - 207) / 2 + 44
        host.click(left + 5.0, top + 5.0)
        assertEquals(listOf(listOf(7, 0, 1)), actions())

        host.deliver(PokeGamesMenuStatePacket(true, sessionId = 7, page = PokeGamesMenuStatePacket.PAGE_TRAINERS,
            participants = listOf(PokeGamesParticipant("bob", true, 5), PokeGamesParticipant("Cid", false, 9), PokeGamesParticipant("Amy", true, 5))))
        val names = host.renderScreen().mapNotNull { it.text }.filter { it in setOf("Amy", "bob", "Cid") }
        // The names are drawn in the order Cid, Amy, bob, which is not the order the packet sent
        // them in.
        assertEquals(listOf("Cid", "Amy", "bob"), names)

        // The inventory key closes the menu; the closed session stays closed.
        host.key(69)
        // Closing the menu sends action 1 with value 0 for session 7.
        assertEquals(listOf(7, 1, 0), actions().last())
        // A new state packet for the same session 7 does not reopen the screen.
        host.deliver(PokeGamesMenuStatePacket(true, sessionId = 7))
        assertTrue(host.client().field_1755 == null)

        ClientPlayNetworking.clearSent()
        // With the tagged menu item in hand, the field_1904 binding is held for three ticks. That
        // sends action 13 with session 0, and then the hand is emptied again.
        host.client().field_1724.method_6122(class_1268.field_5808, tagged("PokeGamesMenuItem"))
        host.client().field_1690.field_1904.method_23481(true)
        host.tick(3)
        host.client().field_1690.field_1904.method_23481(false)
        host.client().field_1724.method_6122(class_1268.field_5808, class_1799.field_8037)
        assertEquals(listOf(listOf(0, 13, 0)), actions())
    }

    @Test
    fun `only a stand wearing a tagged head with a profile is a corpse, drawn in its owner's skin`() {
        val profile = class_9296(GameProfile(UUID.randomUUID(), "Fallen"))
        val head = tagged("PokeGamesCorpse").also { it.method_57379(class_9334.field_49617, profile) }
        val corpse = class_1531().also { it.method_5673(class_1304.field_6169, head) }
        // The stand counts as a corpse because its head carries both the PokeGamesCorpse flag and
        // a profile.
        assertTrue(PokeGamesCorpseRenderer.isCorpse(corpse))
        // A head that has the flag but no profile is rejected, and so is a head that has a profile
        // under a different flag.
        assertFalse(PokeGamesCorpseRenderer.isCorpse(class_1531().also { it.method_5673(class_1304.field_6169, tagged("PokeGamesCorpse")) }))
        assertFalse(PokeGamesCorpseRenderer.isCorpse(class_1531().also { it.method_5673(class_1304.field_6169, tagged("Other").also { s -> s.method_57379(class_9334.field_49617, profile) }) }))

        val drawn = HashMap<String, class_4588.Boxes>()
        val poses = class_4587()
        // The buffer source gives each layer, keyed by its name, its own box collector, so the
        // skin layer can be looked up afterwards.
        PokeGamesCorpseRenderer().render(corpse, 0f, poses, class_4597 { layer -> drawn.getOrPut(layer.toString()) { class_4588.Boxes() } }, 0)
        // The skin is fetched for the same profile, and its comp_1626 forms the name of the layer
        // that should hold the single drawn box.
        val skin = host.client().method_1582().method_52863(profile.comp_2413).join().comp_1626
        assertEquals(1, drawn.getValue("entity_model:$skin").boxes.size)
        // The pose stack is left as it was found.
        assertEquals(0f, poses.method_23760().method_23761().m31())
    }
}

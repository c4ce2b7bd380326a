/*
 * Tests the explorer-kit screens by delivering their open packets, clicking at offsets inside a
 * centred panel, and checking the session id or mineral carried by the packets sent. The left and
 * top helpers centre a panel of a given size by integer halving. Click positions are always given
 * relative to that panel, so the tests depend on the panel sizes 278x86, 278x140 and 312x176.
 */
package com.dorsalio.deltaclient.gui.underground

import com.dorsalio.deltaclient.network.underground.ExplorerKitDescentPacket
import com.dorsalio.deltaclient.network.underground.ExplorerKitEnterPacket
import com.dorsalio.deltaclient.network.underground.ExplorerKitFindRaidPacket
import com.dorsalio.deltaclient.network.underground.ExplorerKitPingPacket
import com.dorsalio.deltaclient.network.underground.ExplorerKitTeleportPacket
import com.dorsalio.deltaclient.network.underground.OpenExplorerKitEntryPacket
import com.dorsalio.deltaclient.network.underground.OpenExplorerKitPacket
import com.dorsalio.deltaclient.network.underground.OpenExplorerKitTravelPacket
import com.dorsalio.deltaclient.network.underground.RaidCompassPacket
import dev.delta.deltamod.items.DeltaItems
import net.fabricmc.loader.impl.StandInHost
import net.minecraft.class_1799
import net.minecraft.class_2338
import net.minecraft.class_2960
import net.minecraft.class_638
import net.minecraft.class_7923
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.util.UUID

class ExplorerKitScreenTest {
    private val host = StandInHost.start()
    private val client = host.client()
    private fun screen() = client.field_1755 as ExplorerKitScreen
    /**
     * left(w) is (field_22789 − w) / 2. For example, a field_22789 of 854 with w 278 gives 288.
     */
    private fun left(width: Int) = (screen().field_22789 - width) / 2
    private fun top(height: Int) = (screen().field_22790 - height) / 2

    @Test
    fun `the kit packets open the screen and its buttons send enter, ping and find-raid`() {
        val id = UUID.randomUUID()
        host.deliver(OpenExplorerKitEntryPacket(id))
        // On the 278 by 86 entry panel, the point (30, 55) is expected to send
        // ExplorerKitEnterPacket with the delivered session id.
        host.click(left(278) + 30.0, top(86) + 55.0)
        assertEquals(id, host.sent().filterIsInstance<ExplorerKitEnterPacket>().last().sessionId)

        host.deliver(OpenExplorerKitPacket(id))
        // The kit panel is 140 tall. The point (30, 55) sends a ping and the point (30, 104) sends
        // a find-raid, and the open packet is delivered again before the second click.
        host.click(left(278) + 30.0, top(140) + 55.0)
        assertEquals(id, host.sent().filterIsInstance<ExplorerKitPingPacket>().last().sessionId)
        host.deliver(OpenExplorerKitPacket(id))
        host.click(left(278) + 30.0, top(140) + 104.0)
        assertEquals(id, host.sent().filterIsInstance<ExplorerKitFindRaidPacket>().last().sessionId)
    }

    @Test
    fun `a picked mineral pays for the teleport only when the player holds the price`() {
        // The kit item's own registry id serves as the mineral, so the same item can be placed in
        // the inventory as the price.
        val mineral = class_7923.field_41178.method_10221(DeltaItems.EXPLORER_KIT)
        // The 3 in the packet matches the size of the stack given to the player later.
        host.deliver(OpenExplorerKitTravelPacket(UUID.randomUUID(), 3, listOf(mineral)))
        assertTrue(client.field_1755 is ExplorerKitScreen)
        // The first click picks the mineral. The click at (200, 137) then returns false and sends
        // no teleport, because the player holds none of it.
        host.click(left(312) + 30.0, top(176) + 140.0)
        assertFalse(host.click(left(312) + 200.0, top(176) + 137.0))
        assertTrue(host.sent().none { it is ExplorerKitTeleportPacket })
        val inventory = client.field_1724!!.method_31548()
        // The test puts 3 kit items into slot 20 with method_5447 and then calls method_5393's
        // counterpart method_25393 on the screen; after that, the same click returns true and
        // sends the teleport.
        inventory.method_5447(20, class_1799(DeltaItems.EXPLORER_KIT, 3))
        screen().method_25393()
        assertTrue(host.click(left(312) + 200.0, top(176) + 137.0))
        assertEquals(mineral, host.sent().filterIsInstance<ExplorerKitTeleportPacket>().last().mineral)
        // Empties slot 20 again with class_1799.field_8037, so the stack does not stay on the
        // player.
        inventory.method_5447(20, class_1799.field_8037)
    }

    @Test
    fun `the descent packet plays the descent until its own session's stop`() {
        val id = UUID.randomUUID()
        host.deliver(ExplorerKitDescentPacket(id, true))
        assertTrue(ExplorerKitDescent.isPlaying)
        // A stop that carries another UUID leaves the descent playing. Only the stop with the
        // starting UUID ends it.
        host.deliver(ExplorerKitDescentPacket(UUID.randomUUID(), false))
        assertTrue(ExplorerKitDescent.isPlaying)
        host.deliver(ExplorerKitDescentPacket(id, false))
        assertFalse(ExplorerKitDescent.isPlaying)
    }

    @Test
    fun `the raid compass points to the den from its packet in the underground only`() {
        client.method_1507(null)
        // Both field_1687 and the player's level are set to a class_638 built from the
        // grandunderground id before the packet arrives. Switching field_1687 to the overworld and
        // ticking once removes the Tera Raid Den text.
        val underground = class_638(class_2960.method_60654("grandunderground:grandunderground"))
        client.field_1687 = underground
        client.field_1724!!.setLevel(underground)
        host.deliver(RaidCompassPacket(class_2338(0, 64, 100)))
        assertTrue(host.renderHud().any { it.text() == "Tera Raid Den" })
        client.field_1687 = class_638(class_2960.method_60655("minecraft", "overworld"))
        host.tick(1)
        assertFalse(host.renderHud().any { it.text() == "Tera Raid Den" })
    }
}

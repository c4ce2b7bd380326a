/*
 * Connects the daycare screen to the server: it registers the packet receivers and sends the
 * client's daycare requests. State packets decide whether the open DaycareScreen is updated,
 * closed or newly opened. Backpack, habitat-block and snack packets are handed to the screen only
 * when its session matches the packet's. The send and request helpers check each channel with
 * canSend first, so a server without that channel gets nothing.
 */
package com.dorsalio.deltaclient.gui.daycare

import com.dorsalio.deltaclient.gui.adventure.AdventureClientHooks
import com.dorsalio.deltaclient.network.daycare.DaycareAction
import com.dorsalio.deltaclient.network.daycare.DaycareActionPacket
import com.dorsalio.deltaclient.network.daycare.DaycareBackpackPacket
import com.dorsalio.deltaclient.network.daycare.DaycareHabitatBlocksPacket
import com.dorsalio.deltaclient.network.daycare.DaycareHabitatBlocksRequest
import com.dorsalio.deltaclient.network.daycare.DaycareReleaseAllPacket
import com.dorsalio.deltaclient.network.daycare.DaycareShowRegionsPacket
import com.dorsalio.deltaclient.network.daycare.DaycareSnacksPacket
import com.dorsalio.deltaclient.network.daycare.DaycareStatePacket
import java.util.UUID
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_310

object DaycareClientHooks {
    /**
     * Registers the tutorial, pasture-model, habitat-overlay and nest-egg hooks first, then the
     * daycare packet receivers; it is meant to be called once, since each call registers every
     * receiver again.
     */
    fun registerReceivers() {
        DaycareTutorialClient.register()
        DaycarePastureModels.register()
        DaycareHabitatOverlay.register()
        DaycareNestEggHint.register()
        // All three state packet ids funnel into the same apply path.
        listOf(DaycareStatePacket.ID, DaycareStatePacket.SPRITES_ID, DaycareStatePacket.HABITAT_ID).forEach { id ->
            ClientPlayNetworking.registerGlobalReceiver(id) { packet, ctx ->
                apply(ctx.client(), packet)
            }
        }
        listOf(DaycareBackpackPacket.ID, DaycareBackpackPacket.LEGACY_ID,
            DaycareBackpackPacket.SPRITES_ID, DaycareBackpackPacket.TOOLTIPS_ID).forEach { id ->
            ClientPlayNetworking.registerGlobalReceiver(id) { packet, ctx ->
                val backpack = packet as DaycareBackpackPacket
                // Backpack data is dropped unless a DaycareScreen is open for the same session, so
                // a packet left over from an earlier session cannot change the current one.
                val screen = ctx.client().field_1755 as? DaycareScreen ?: return@registerGlobalReceiver
                if (screen.session == backpack.session) screen.applyBackpack(backpack.view)
            }
        }
        // Habitat-block and snack receivers follow the same rule: no open DaycareScreen or a
        // different session means the packet is ignored.
        ClientPlayNetworking.registerGlobalReceiver(DaycareHabitatBlocksPacket.ID) { packet, ctx ->
            val screen = ctx.client().field_1755 as? DaycareScreen ?: return@registerGlobalReceiver
            if (screen.session == packet.session) screen.applyHabitatBlocks(packet.pen, packet.groups)
        }
        ClientPlayNetworking.registerGlobalReceiver(DaycareSnacksPacket.ID) { packet, ctx ->
            val screen = ctx.client().field_1755 as? DaycareScreen ?: return@registerGlobalReceiver
            if (screen.session == packet.session) screen.applySnacks(packet)
        }
    }

    /**
     * Only a screen whose session equals the packet's counts as current, which gives three cases:
     * a null view closes that screen, a view updates it in place, and otherwise a new screen opens
     * only when packet.open is set. A state packet that is not marked open and matches no screen
     * is ignored.
     */
    private fun apply(client: class_310, packet: DaycareStatePacket) {
        val current = (client.field_1755 as? DaycareScreen)?.takeIf { it.session == packet.session }
        val view = packet.view
        when {
            view == null -> current?.closeFromServer()
            current != null -> current.applyView(view)
            // If the screen could not be opened, tell the server to close the session.
            packet.open -> {
                val opened = AdventureClientHooks.openUnlessModalActive(client, DaycareScreen(packet.session, view))
                if (!opened) send(DaycareActionPacket(packet.session, view.pen, DaycareAction.CLOSE))
            }
        }
    }

    /**
     * Returns quietly when the server cannot receive DaycareActionPacket, so callers never get an
     * error from a server without that channel.
     */
    fun send(packet: DaycareActionPacket) {
        if (ClientPlayNetworking.canSend(DaycareActionPacket.ID)) ClientPlayNetworking.send(packet)
    }

    /**
     * Each supports check lets the UI find out whether the server accepts that request, and the
     * matching request method sends nothing when it does not.
     */
    fun supportsReleaseAll(): Boolean = ClientPlayNetworking.canSend(DaycareReleaseAllPacket.ID)

    fun requestReleaseAll(session: UUID) {
        if (supportsReleaseAll()) ClientPlayNetworking.send(DaycareReleaseAllPacket(session))
    }

    fun supportsShowRegions(): Boolean = ClientPlayNetworking.canSend(DaycareShowRegionsPacket.ID)

    fun requestShowRegions(session: UUID, pen: Int) {
        if (supportsShowRegions()) ClientPlayNetworking.send(DaycareShowRegionsPacket(session, pen))
    }

    fun supportsHabitatBlocks(): Boolean = ClientPlayNetworking.canSend(DaycareHabitatBlocksRequest.ID)

    fun requestHabitatBlocks(session: UUID, pen: Int) {
        if (supportsHabitatBlocks()) ClientPlayNetworking.send(DaycareHabitatBlocksRequest(session, pen))
    }
}

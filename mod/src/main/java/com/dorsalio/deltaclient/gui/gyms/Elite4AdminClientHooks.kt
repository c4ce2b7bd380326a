/*
 * Sends Elite4 admin state packets from the server to the open Elite4AdminScreen, or opens a new
 * screen when the server asks for one. Session ids closed by the server go into the retired set,
 * so late packets for them are dropped until clear empties it.
 */
package com.dorsalio.deltaclient.gui.gyms

import com.dorsalio.deltaclient.DeltaClient
import com.dorsalio.deltaclient.network.gyms.Elite4AdminActionPacket
import com.dorsalio.deltaclient.network.gyms.Elite4AdminStatePacket
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_310
import java.util.UUID

internal object Elite4AdminClientHooks {
    // Sessions closed by the server; later packets for them are ignored.
    private val retired = linkedSetOf<UUID>()

    fun registerReceivers() {
        ClientPlayNetworking.registerGlobalReceiver(Elite4AdminStatePacket.ID) { payload, context ->
            val minecraftClient = context.client()
            val current = minecraftClient.field_1755 as? Elite4AdminScreen
            // A closing packet retires the id even when that session's screen isn't shown, so a
            // later open packet for it cannot bring the screen back.
            if (!payload.active) {
                retire(payload.sessionId)
                if (current?.sessionId == payload.sessionId) current.serverClosed()
                return@registerGlobalReceiver
            }
            if (payload.sessionId in retired) return@registerGlobalReceiver
            when {
                current?.sessionId == payload.sessionId -> current.applyState(payload)
                // An unknown session gets a new screen only when the packet asks to open and the
                // client isn't disabled. Otherwise the state is dropped.
                payload.open && !DeltaClient.isDisabled -> minecraftClient.method_1507(
                    Elite4AdminScreen(null, payload)
                )
            }
        }
    }

    internal fun retire(id: UUID) {
        retired.add(id)
    }

    /**
     * Actions need the client enabled, a live connection and a server that accepts the action
     * packet.
     */
    internal fun canSend(): Boolean =
        !DeltaClient.isDisabled &&
            class_310.method_1551().method_1562() != null &&
            ClientPlayNetworking.canSend(Elite4AdminActionPacket.ID)

    /**
     * This is the only place retired ids are forgotten. It also closes any open admin screen.
     */
    fun clear(client: class_310 = class_310.method_1551()) {
        (client.field_1755 as? Elite4AdminScreen)?.serverClosed()
        retired.clear()
    }
}

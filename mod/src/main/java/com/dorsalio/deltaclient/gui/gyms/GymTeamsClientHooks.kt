/*
 * Links the gym teams packets to GymTeamsScreen. State packets open, update or close the screen,
 * and team packets update the screen shown for the same session. Both receivers share the retired
 * set, which blocks packets for sessions the server has already closed. clear empties that set and
 * closes any open teams screen.
 */
package com.dorsalio.deltaclient.gui.gyms

import com.dorsalio.deltaclient.DeltaClient
import com.dorsalio.deltaclient.network.gyms.GymTeamsActionPacket
import com.dorsalio.deltaclient.network.gyms.GymTeamsStatePacket
import com.dorsalio.deltaclient.network.gyms.GymTeamsTeamPacket
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_310
import java.util.UUID

internal object GymTeamsClientHooks {
    // Sessions closed by the server; later packets for them are ignored.
    private val retired = linkedSetOf<UUID>()

    fun registerReceivers() {
        ClientPlayNetworking.registerGlobalReceiver(GymTeamsStatePacket.ID) { payload, context ->
            val minecraftClient = context.client()
            val current = minecraftClient.field_1755 as? GymTeamsScreen
            // An inactive state retires its id first. The id stays blocked until clear runs, even
            // if no matching screen is open.
            if (!payload.active) {
                retire(payload.sessionId)
                if (current?.sessionId == payload.sessionId) current.serverClosed()
                return@registerGlobalReceiver
            }
            if (payload.sessionId in retired) return@registerGlobalReceiver
            when {
                current?.sessionId == payload.sessionId -> current.applyState(payload)
                // Only a state packet with open set can create a screen, and never while the
                // client is disabled.
                payload.open && !DeltaClient.isDisabled -> minecraftClient.method_1507(GymTeamsScreen(null, payload))
            }
        }

        // Team packets never open a screen. With no GymTeamsScreen shown, they are dropped.
        ClientPlayNetworking.registerGlobalReceiver(GymTeamsTeamPacket.ID) { payload, context ->
            val current = context.client().field_1755 as? GymTeamsScreen ?: return@registerGlobalReceiver
            // A team packet must match the shown session and not be retired before it is applied.
            if (payload.sessionId !in retired && current.sessionId == payload.sessionId) {
                current.applyTeam(payload)
            }
        }
    }

    internal fun retire(id: UUID) {
        retired.add(id)
    }

    /**
     * Sending needs the client enabled, a live connection and a server that accepts the action
     * packet.
     */
    internal fun canSend(): Boolean =
        !DeltaClient.isDisabled &&
            class_310.method_1551().method_1562() != null &&
            ClientPlayNetworking.canSend(GymTeamsActionPacket.ID)

    /**
     * Retired ids are forgotten only here, so a closed session stays blocked until this runs.
     */
    fun clear(client: class_310 = class_310.method_1551()) {
        (client.field_1755 as? GymTeamsScreen)?.serverClosed()
        retired.clear()
    }
}

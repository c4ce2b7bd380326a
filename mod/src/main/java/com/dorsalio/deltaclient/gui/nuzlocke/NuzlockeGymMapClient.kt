/*
 * Holds the gym markers last received on either registered channel and bumps a revision counter
 * whenever that list changes or is cleared, so readers can compare revisions instead of lists.
 */
package com.dorsalio.deltaclient.gui.nuzlocke

import com.dorsalio.deltaclient.network.nuzlocke.NuzlockeGymMarker
import com.dorsalio.deltaclient.network.nuzlocke.NuzlockeGymsPacket

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking

object NuzlockeGymMapClient {
    var gyms: List<NuzlockeGymMarker> = emptyList()
        private set
    var revision = 0L
        private set

    fun register() {
        for (channel in listOf(NuzlockeGymsPacket.ID, NuzlockeGymsPacket.LEGACY_ID)) {
            ClientPlayNetworking.registerGlobalReceiver(channel) { packet, context ->
                context.client().execute {
                    if (gyms != packet.gyms) {
                        gyms = packet.gyms.toList()
                        revision += 1L
                    }
                }
            }
        }
    }

    fun clear() {
        gyms = emptyList()
        revision += 1L
    }
}

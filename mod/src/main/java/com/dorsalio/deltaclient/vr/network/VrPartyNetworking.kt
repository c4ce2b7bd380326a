/*
 * Registers the four client-to-server payload types and the one server-to-client type with their
 * codecs, then starts the party and capture server handlers.
 */
package com.dorsalio.deltaclient.vr.network

import com.dorsalio.deltaclient.vr.server.VrCaptureServer
import com.dorsalio.deltaclient.vr.server.VrPartyServer
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry

/** Registers the VR payload types and initialises the server-side handlers. */
object VrPartyNetworking {
    fun init() {
        PayloadTypeRegistry.playC2S().register(VrPartyActionPayload.ID, VrPartyActionPayload.CODEC)
        PayloadTypeRegistry.playC2S().register(VrPartyThrowPayload.ID, VrPartyThrowPayload.CODEC)
        PayloadTypeRegistry.playC2S().register(VrSmoothPartyThrowPayload.ID, VrSmoothPartyThrowPayload.CODEC)
        PayloadTypeRegistry.playC2S().register(VrCaptureThrowPayload.ID, VrCaptureThrowPayload.CODEC)
        PayloadTypeRegistry.playS2C().register(VrHeldBallPayload.ID, VrHeldBallPayload.CODEC)
        // Types are registered first because Fabric refuses a receiver for a payload type it does
        // not yet know.
        VrPartyServer.init()
        VrCaptureServer.init()
    }
}

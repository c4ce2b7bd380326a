/*
 * Routes server survey state packets to the survey screen. Inactive packets retire their session
 * and close a matching open screen, while active ones refresh the open screen for the same session
 * or, when flagged open, create a new one. The retired-id set is shared by the receiver, retire
 * and clear, and keeps closed sessions from reappearing. registerReceivers must be called before
 * packets can be handled, and canSend gates outgoing actions.
 */
package com.dorsalio.deltaclient.gui.survey

import com.dorsalio.deltaclient.DeltaClient
import com.dorsalio.deltaclient.network.survey.SurveyActionPacket
import com.dorsalio.deltaclient.network.survey.SurveyStatePacket
import java.util.UUID
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_310

/**
 * Glue between the [SurveyStatePacket] stream and the UI.
 * Responsibilities:
 *  - Register the receiver so the server can push open/refresh/close.
 *  - Drop state packets while the client is disabled or for sessions
 *    that were already closed.
 *  - Refresh the already-open screen instead of opening a second one
 *    when the server republishes the same session.
 *  - Tear-down via [clear] so no modal is left behind.
 */
object SurveyClientHooks {
    /** Sessions the server has closed. A later refresh for one of them is
     *  silently dropped rather than re-opening its modal. Emptied by
     *  [clear]. */
    private val retired = mutableSetOf<UUID>()

    /** Wire the global packet receiver. */
    fun registerReceivers() {
        ClientPlayNetworking.registerGlobalReceiver(SurveyStatePacket.ID) { packet, ctx ->
            val client = ctx.client()
            // Null unless the screen now showing is a SurveyScreen, which makes the session
            // comparisons below false.
            val current = client.field_1755 as? SurveyScreen

            // Close handling runs before the disabled check, so closes are still recorded and
            // applied while the client is disabled.
            if (!packet.active) {
                retire(packet.sessionId)
                if (current?.sessionId() == packet.sessionId) {
                    current.serverClosed()
                }
                return@registerGlobalReceiver
            }

            if (DeltaClient.isDisabled) return@registerGlobalReceiver
            if (packet.sessionId in retired) return@registerGlobalReceiver

            // A packet for the session already on screen updates it in place, whether or not its
            // open flag is set.
            if (current?.sessionId() == packet.sessionId) {
                current.applyState(packet)
                return@registerGlobalReceiver
            }

            // A packet for a different session without the open flag is dropped; otherwise the new
            // screen replaces whatever screen is showing.
            if (packet.open) {
                // Only show the new screen if it accepts the state.
                val screen = SurveyScreen()
                // If applyState returns false, the screen is discarded and nothing changes on the
                // client.
                if (screen.applyState(packet)) {
                    client.method_1507(screen)
                }
            }
        }
    }

    /**
     * Retiring an id twice has no extra effect because the set holds each id once.
     */
    internal fun retire(id: UUID) {
        retired.add(id)
    }

    /** Whether a send can be attempted: the client is not disabled, a
     *  connection exists and the server accepts [SurveyActionPacket]. */
    internal fun canSend(): Boolean =
        !DeltaClient.isDisabled &&
            class_310.method_1551().method_1562() != null &&
            ClientPlayNetworking.canSend(SurveyActionPacket.ID)

    /** Drop transient state: any open [SurveyScreen] is told the server
     *  closed it, and the retirement set is emptied. */
    fun clear(client: class_310 = class_310.method_1551()) {
        (client.field_1755 as? SurveyScreen)?.serverClosed()
        // Once emptied, a previously closed session can be opened again by a later packet.
        retired.clear()
    }
}

/*
 * Connects the tutorial's network traffic in both directions. Incoming intro packets go to
 * TutorialIntroCinematic and menu packets go to a TutorialScreen. The cinematic's start and finish
 * callbacks are turned into outgoing packets. Each receiver queues its work through the client's
 * execute rather than touching cinematic or screen state directly in the handler.
 */
package com.dorsalio.deltaclient.gui.tutorial

import com.dorsalio.deltaclient.DeltaClient
import com.dorsalio.deltaclient.gui.battle.update.battle.BattleGUI
import com.dorsalio.deltaclient.network.tutorial.TutorialIntroCancelPacket
import com.dorsalio.deltaclient.network.tutorial.TutorialIntroFinishedPacket
import com.dorsalio.deltaclient.network.tutorial.TutorialIntroGoPacket
import com.dorsalio.deltaclient.network.tutorial.TutorialIntroPacket
import com.dorsalio.deltaclient.network.tutorial.TutorialIntroStartedPacket
import com.dorsalio.deltaclient.network.tutorial.TutorialMenuPacket
import com.dorsalio.deltaclient.tutorial.TutorialIntroCinematic
import java.util.UUID
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_310
import net.minecraft.class_437
import net.minecraft.class_465

object TutorialClientHooks {
    /**
     * Four receivers are registered here, and the cinematic's two callbacks are assigned, so this
     * method is what links TutorialIntroCinematic to the server.
     */
    fun registerReceivers() {
        ClientPlayNetworking.registerGlobalReceiver(TutorialIntroPacket.ID) { packet, _ ->
            class_310.method_1551().execute {
                TutorialIntroCinematic.queueServerStart(packet.sessionId, packet.points)
            }
        }
        ClientPlayNetworking.registerGlobalReceiver(TutorialIntroGoPacket.ID) { packet, _ ->
            class_310.method_1551().execute {
                TutorialIntroCinematic.serverGo(packet.sessionId)
            }
        }
        ClientPlayNetworking.registerGlobalReceiver(TutorialIntroCancelPacket.ID) { packet, _ ->
            class_310.method_1551().execute {
                TutorialIntroCinematic.serverCancel(packet.sessionId, packet.skipped)
            }
        }
        ClientPlayNetworking.registerGlobalReceiver(TutorialMenuPacket.ID) { packet, context ->
            context.client().execute {
                val current = context.client().field_1755
                val tutorialScreen = current as? TutorialScreen
                // If a TutorialScreen for this session is already showing, its state is updated in
                // place. Otherwise, whether another screen or another session is showing, a new
                // screen opens, unless the packet's session is the one closed last; that check
                // keeps later packets from reopening a menu the player dismissed.
                if (tutorialScreen?.sessionId == packet.sessionId) {
                    tutorialScreen.applyState(packet)
                } else if (packet.sessionId != TutorialScreen.lastClosedSessionId) {
                    // parentFor receives whatever is showing at this moment, so a TutorialScreen
                    // from another session is replaced and never becomes the parent.
                    context.client().method_1507(TutorialScreen(parentFor(context.client().field_1755), packet))
                }
            }
        }
        TutorialIntroCinematic.onIntroStarted = { sessionId: UUID ->
            if (!DeltaClient.isDisabled && ClientPlayNetworking.canSend(TutorialIntroStartedPacket.ID)) {
                ClientPlayNetworking.send(TutorialIntroStartedPacket(sessionId))
            }
        }
        TutorialIntroCinematic.onIntroFinished = { sessionId: UUID, skipped: Boolean ->
            if (!DeltaClient.isDisabled && ClientPlayNetworking.canSend(TutorialIntroFinishedPacket.ID)) {
                ClientPlayNetworking.send(TutorialIntroFinishedPacket(sessionId, skipped))
            }
        }
    }

    // Battle, container and tutorial screens are not returned to when the tutorial closes.
    private fun parentFor(current: class_437?): class_437? =
        if (current is BattleGUI || current is class_465<*> || current is TutorialScreen) {
            null
        } else {
            current
        }
}

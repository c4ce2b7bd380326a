/*
 * Connects server tutorial packets to client cutscene and menu state. registerReceivers routes
 * letterbox, camera-frame, intro and menu packets onto the client thread via execute. There they
 * update the two letterbox fields here or hand off to TutorialCameraPlayback,
 * TutorialIntroCinematic and TutorialScreen. isCutsceneActive and renderLetterbox read that
 * combined state. Joining or leaving a server resets it. Intro start and finish are reported back
 * through callbacks installed on TutorialIntroCinematic.
 */
package com.dorsalio.deltaclient.gui.tutorial

import com.dorsalio.deltaclient.DeltaClient
import com.dorsalio.deltaclient.gui.battle.update.battle.BattleGUI
import com.dorsalio.deltaclient.network.tutorial.SpawnTourLetterboxPacket
import com.dorsalio.deltaclient.network.tutorial.TutorialCameraFramePacket
import com.dorsalio.deltaclient.network.tutorial.TutorialIntroCancelPacket
import com.dorsalio.deltaclient.network.tutorial.TutorialIntroFinishedPacket
import com.dorsalio.deltaclient.network.tutorial.TutorialIntroGoPacket
import com.dorsalio.deltaclient.network.tutorial.TutorialIntroPacket
import com.dorsalio.deltaclient.network.tutorial.TutorialIntroStartedPacket
import com.dorsalio.deltaclient.network.tutorial.TutorialMenuPacket
import com.dorsalio.deltaclient.network.tutorial.TutorialMenuRewardPacket
import com.dorsalio.deltaclient.network.tutorial.UltraSpaceLetterboxPacket
import com.dorsalio.deltaclient.tutorial.TutorialCameraPlayback
import com.dorsalio.deltaclient.tutorial.TutorialIntroCinematic
import com.dorsalio.deltaclient.wish.WishLetterboxRenderer
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_465
import net.minecraft.class_5498

object TutorialClientHooks {
    private var ultraLetterbox = false
    /**
     * Non-null means the spawn letterbox is on. The value is the camera perspective saved before
     * it was forced, and it is restored on exit.
     */
    private var spawnCameraType: class_5498? = null

    @JvmStatic
    fun isCutsceneActive(): Boolean {
        val client = class_310.method_1551()
        // With no player there is never a cutscene, even if a flag was left set.
        if (client.field_1724 == null) return false
        if (spawnCameraType != null || ultraLetterbox) return true
        if (TutorialIntroCinematic.isActive()) return true
        val camera = client.field_1719 ?: return false
        // The camera counts as a cutscene only while TutorialCameraPlayback is tracking that
        // entity's id.
        return TutorialCameraPlayback.isTracking(camera.method_5628())
    }

    fun renderLetterbox(graphics: class_332) = when {
        // When both letterboxes are set, the spawn one wins and the other is not drawn.
        spawnCameraType != null -> WishLetterboxRenderer.renderTutorial(graphics, 1f, 0xD464E88D.toInt())
        ultraLetterbox -> WishLetterboxRenderer.renderTutorial(graphics, 1f, 0xD458E8E0.toInt())
        else -> Unit
    }

    /**
     * This also clears camera playback and restores the saved perspective, so a new or lost
     * connection never starts inside a cutscene.
     */
    private fun clearLetterbox() {
        ultraLetterbox = false
        TutorialCameraPlayback.clear()
        val client = class_310.method_1551()
        setSpawnLetterbox(client, false)
    }

    private fun setSpawnLetterbox(client: class_310, active: Boolean) {
        if (active) {
            // Only the first activation saves, so a repeated active packet cannot overwrite the
            // player's own perspective with the forced one.
            if (spawnCameraType == null) {
                spawnCameraType = client.field_1690.method_31044()
            }
            client.field_1690.method_31043(class_5498.field_26664)
        } else {
            // If nothing was saved, the perspective is left as it is.
            spawnCameraType?.let { client.field_1690.method_31043(it) }
            spawnCameraType = null
        }
    }

    fun registerReceivers() {
        ClientPlayConnectionEvents.JOIN.register { _, _, _ -> clearLetterbox() }
        ClientPlayConnectionEvents.DISCONNECT.register { _, _ -> clearLetterbox() }
        // While the spawn letterbox is on, the perspective is forced again every tick, so a change
        // made in between lasts at most until the tick ends.
        ClientTickEvents.END_CLIENT_TICK.register { client ->
            if (spawnCameraType != null) client.field_1690.method_31043(class_5498.field_26664)
        }
        ClientPlayNetworking.registerGlobalReceiver(SpawnTourLetterboxPacket.ID) { packet, ctx ->
            ctx.client().execute { setSpawnLetterbox(ctx.client(), packet.active) }
        }
        ClientPlayNetworking.registerGlobalReceiver(UltraSpaceLetterboxPacket.ID) { packet, ctx ->
            ctx.client().execute { ultraLetterbox = packet.active }
        }
        ClientPlayNetworking.registerGlobalReceiver(TutorialCameraFramePacket.ID) { packet, ctx ->
            ctx.client().execute { TutorialCameraPlayback.receive(packet) }
        }
        ClientPlayNetworking.registerGlobalReceiver(TutorialIntroPacket.ID) { packet, _ ->
            class_310.method_1551().execute {
                TutorialIntroCinematic.queueServerStart(packet.sessionId, packet.points)
            }
        }
        ClientPlayNetworking.registerGlobalReceiver(TutorialIntroGoPacket.ID) { packet, _ ->
            class_310.method_1551().execute { TutorialIntroCinematic.serverGo(packet.sessionId) }
        }
        ClientPlayNetworking.registerGlobalReceiver(TutorialIntroCancelPacket.ID) { packet, _ ->
            class_310.method_1551().execute {
                TutorialIntroCinematic.serverCancel(packet.sessionId, packet.skipped)
            }
        }
        ClientPlayNetworking.registerGlobalReceiver(TutorialMenuPacket.ID) { packet, ctx ->
            ctx.client().execute {
                val screen = ctx.client().field_1755 as? TutorialScreen
                // A packet for the open menu's session updates that menu in place.
                if (screen?.sessionId == packet.sessionId) {
                    screen.applyState(packet)
                } else if (packet.sessionId != TutorialScreen.lastClosedSessionId) {
                    ctx.client().method_1507(TutorialScreen(parentFor(ctx.client().field_1755), packet))
                }
            }
        }
        // The reward state applies only when a TutorialScreen is open. Otherwise the packet is
        // dropped.
        ClientPlayNetworking.registerGlobalReceiver(TutorialMenuRewardPacket.ID) { packet, ctx ->
            ctx.client().execute {
                (ctx.client().field_1755 as? TutorialScreen)?.applyRewardState(packet)
            }
        }
        // Report intro start and finish to the server, only when the client isn't disabled
        // and the channel can be sent on.
        TutorialIntroCinematic.onIntroStarted = { sessionId ->
            if (!DeltaClient.isDisabled &&
                ClientPlayNetworking.canSend(TutorialIntroStartedPacket.ID)
            ) {
                ClientPlayNetworking.send(TutorialIntroStartedPacket(sessionId))
            }
        }
        TutorialIntroCinematic.onIntroFinished = { sessionId, skipped ->
            if (!DeltaClient.isDisabled &&
                ClientPlayNetworking.canSend(TutorialIntroFinishedPacket.ID)
            ) {
                ClientPlayNetworking.send(TutorialIntroFinishedPacket(sessionId, skipped))
            }
        }
    }

    /**
     * A battle screen, a class_465, or another tutorial menu is never kept as the parent, so the
     * new menu gets null instead.
     */
    private fun parentFor(current: class_437?): class_437? =
        if (current is BattleGUI || current is class_465<*> || current is TutorialScreen) null else current
}

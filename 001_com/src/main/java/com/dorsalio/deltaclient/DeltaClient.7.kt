/*
 * Receives server packets about items, disguises, skin overlays and a series of cinematics, and
 * passes each one to the repository or cutscene object that holds that state. Most handlers defer
 * their work by handing a lambda to an execute call instead of acting inside the networking
 * callback, though a few repository writes happen right away in the callback. Notifications go the
 * other way too: started and complete events from cutscenes become outgoing packets. Those are
 * gated by the handshake result kept in isDisabled and by whether the channel can currently be
 * sent on, so the handshake handler decides whether later notifications reach the server.
 */
package com.dorsalio.deltaclient

import com.dorsalio.deltaclient.anim.VariationCache
import com.dorsalio.deltaclient.bedrock.ArrowBedrockModelRepository
import com.dorsalio.deltaclient.gui.adventure.testmenu.TestMenuNet
import com.dorsalio.deltaclient.items.ServerItemRepository
import com.dorsalio.deltaclient.lakeguardian.LakeGuardianCinematic
import com.dorsalio.deltaclient.lakeguardian.SpaceTimeGuardianFlyaway
import com.dorsalio.deltaclient.network.adventure.AdventureActionPacket
import com.dorsalio.deltaclient.network.adventure.AdventureEventCameraPacket
import com.dorsalio.deltaclient.network.adventure.AdventureEventCutscenePacket
import com.dorsalio.deltaclient.network.adventure.AdventureFinaleCutscenePacket
import com.dorsalio.deltaclient.network.arrow.ArrowBedrockModelPayload
import com.dorsalio.deltaclient.network.handshake.HandshakeResponsePacket
import com.dorsalio.deltaclient.network.items.AnimationFlagUpdatePacket
import com.dorsalio.deltaclient.network.items.ItemManifestPacket
import com.dorsalio.deltaclient.network.lakeguardian.LakeGuardianRitualCompletePacket
import com.dorsalio.deltaclient.network.lakeguardian.LakeGuardianRitualPacket
import com.dorsalio.deltaclient.network.palkia.CyrusCutsceneCancelPacket
import com.dorsalio.deltaclient.network.palkia.CyrusCutsceneFinishedPacket
import com.dorsalio.deltaclient.network.palkia.CyrusCutscenePacket
import com.dorsalio.deltaclient.network.palkia.CyrusCutsceneStartedPacket
import com.dorsalio.deltaclient.network.palkia.DarkraiDefeatCutscenePacket
import com.dorsalio.deltaclient.network.palkia.DarkraiEntranceCutscenePacket
import com.dorsalio.deltaclient.network.palkia.DialgaTimeReversalPacket
import com.dorsalio.deltaclient.network.palkia.PalkiaCutsceneCancelPacket
import com.dorsalio.deltaclient.network.palkia.PalkiaCutscenePacket
import com.dorsalio.deltaclient.network.palkia.SpaceTimeCaptureCutsceneCancelPacket
import com.dorsalio.deltaclient.network.palkia.SpaceTimeCaptureCutsceneGoPacket
import com.dorsalio.deltaclient.network.palkia.SpaceTimeCaptureCutscenePacket
import com.dorsalio.deltaclient.network.palkia.SpaceTimeCaptureCutsceneStartedPacket
import com.dorsalio.deltaclient.network.palkia.SpaceTimeGuardianFlyawayPacket
import com.dorsalio.deltaclient.network.palkia.SpearPillarPortalCutscenePacket
import com.dorsalio.deltaclient.network.palkia.SpearPillarPortalCutsceneV2Packet
import com.dorsalio.deltaclient.network.skinoverlay.SkinOverlaySyncPacket
import com.dorsalio.deltaclient.network.wish.WishCinematicCompletePacket
import com.dorsalio.deltaclient.network.wish.WishCinematicPacket
import com.dorsalio.deltaclient.palkia.CyrusCutscene
import com.dorsalio.deltaclient.palkia.DialgaTimeReversal
import com.dorsalio.deltaclient.palkia.PalkiaCutscene
import com.dorsalio.deltaclient.palkia.RogueFinaleCutscene
import com.dorsalio.deltaclient.palkia.SpaceTimeCaptureCutscene
import com.dorsalio.deltaclient.skinoverlay.SkinOverlayClient
import com.dorsalio.deltaclient.wish.WishCinematic
import java.util.UUID

import net.fabricmc.api.ClientModInitializer
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_243
import net.minecraft.class_310

object DeltaClient : ClientModInitializer {
    /**
     * Starts false, so started and complete notifications may be sent before any handshake
     * response arrives. Only a response with accepted=false sets it true, and a later response
     * with accepted=true clears it again.
     */
    private var isDisabled = false;

    private fun onSkinOverlaySync(packet: SkinOverlaySyncPacket, ctx: ClientPlayNetworking.Context) {
        ctx.client().execute {
            // Flush cached variations so the next render picks up the new overlays.
            VariationCache.invalidate()
        }
        // apply runs immediately, not inside execute, and forwards replaceAll together with the
        // entries unchanged.
        SkinOverlayClient.apply(packet.replaceAll, packet.entries)
    }
}

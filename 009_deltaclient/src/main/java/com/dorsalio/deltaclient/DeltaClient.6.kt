/*
 * Receives server packets on the client and passes each one to the holder that owns that feature:
 * Pokedex tables, the item manifest and animation flags, disguises, skin overlays, the Halloween
 * and summer screens, and a set of cinematics. Handlers that only store data write straight into
 * their repositories. Handlers that start or cancel a cutscene wrap the call in
 * class_310.method_1551().execute, so the work runs later as a task instead of inside the handler.
 * The handshake response sets the shared isDisabled flag. Every outgoing acknowledgement checks
 * that flag and ClientPlayNetworking.canSend first, so after a refused handshake nothing is sent
 * back.
 */
package com.dorsalio.deltaclient

import com.dorsalio.deltaclient.bedrock.ArrowBedrockModelRepository
import com.dorsalio.deltaclient.disguise.DisguiseRenderer
import com.dorsalio.deltaclient.disguise.DisguiseRepository
import com.dorsalio.deltaclient.gui.adventure.AdventureClientHooks
import com.dorsalio.deltaclient.gui.halloween.HalloweenCalendarScreen
import com.dorsalio.deltaclient.gui.halloween.HalloweenGymsScreen
import com.dorsalio.deltaclient.gui.halloween.HalloweenQuestScreen
import com.dorsalio.deltaclient.gui.halloween.HalloweenScreen
import com.dorsalio.deltaclient.gui.halloween.HalloweenTierPopupState
import com.dorsalio.deltaclient.gui.summer.SummerScreen
import com.dorsalio.deltaclient.items.ServerItemRepository
import com.dorsalio.deltaclient.lakeguardian.LakeGuardianCinematic
import com.dorsalio.deltaclient.lakeguardian.SpaceTimeGuardianFlyaway
import com.dorsalio.deltaclient.network.arrow.ArrowBedrockModelPayload
import com.dorsalio.deltaclient.network.disguise.DisguiseAnimationPacket
import com.dorsalio.deltaclient.network.disguise.DisguiseUpdatePacket
import com.dorsalio.deltaclient.network.halloween.HalloweenQuestState
import com.dorsalio.deltaclient.network.halloween.HalloweenQuestSyncPacket
import com.dorsalio.deltaclient.network.halloween.HalloweenTierCompletePacket
import com.dorsalio.deltaclient.network.halloween.OpenHalloweenScreenPacket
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
import com.dorsalio.deltaclient.network.pokedex.EggGroupDataPacket
import com.dorsalio.deltaclient.network.pokedex.EvolutionDataPacket
import com.dorsalio.deltaclient.network.pokedex.ImplementedDataPacket
import com.dorsalio.deltaclient.network.pokedex.LocationDataPacket
import com.dorsalio.deltaclient.network.pokedex.TutorLearnsetDataPacket
import com.dorsalio.deltaclient.network.skinoverlay.SkinOverlaySyncPacket
import com.dorsalio.deltaclient.network.summer.OpenSummerScreenPacket
import com.dorsalio.deltaclient.network.wish.WishCinematicCompletePacket
import com.dorsalio.deltaclient.network.wish.WishCinematicPacket
import com.dorsalio.deltaclient.palkia.CyrusCutscene
import com.dorsalio.deltaclient.palkia.DialgaTimeReversal
import com.dorsalio.deltaclient.palkia.PalkiaCutscene
import com.dorsalio.deltaclient.palkia.SpaceTimeCaptureCutscene
import com.dorsalio.deltaclient.pokedex.PokedexData
import com.dorsalio.deltaclient.skinoverlay.SkinOverlayClient
import com.dorsalio.deltaclient.wish.WishCinematic
import java.util.UUID

import net.fabricmc.api.ClientModInitializer
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_243
import net.minecraft.class_310

// Client-side handlers for DeltaClient's server packets and the acknowledgements
// sent back to the server.
object DeltaClient : ClientModInitializer {

    /**
     * Starts false, so acknowledgements can be sent before any handshake response arrives. Only
     * handleHandshakeResponse writes it, and every send path below reads it.
     */
    private var isDisabled = false

    /**
     * The current field_1755 of the client is passed to SummerScreen as its constructor argument.
     * AdventureClientHooks decides whether a modal already showing keeps the screen from opening.
     */
    private fun openSummerScreen(packet: OpenSummerScreenPacket, ctx: ClientPlayNetworking.Context) {
        val client = ctx.client()
        // When field_1724 is null the packet is dropped: no screen opens and nothing is retried
        // later.
        if (client.field_1724 == null) return
        AdventureClientHooks.openUnlessModalActive(client, SummerScreen(client.field_1755))
    }

    @Suppress("UNUSED_PARAMETER") // lambda parameter required by the Fabric API
    private fun updateHalloweenQuest(
        packet: HalloweenQuestSyncPacket,
        context: ClientPlayNetworking.Context
    ) {
        // The quest state is replaced from the packet's highest tier, tier count and tier list in
        // a single call; the context is not read.
        HalloweenQuestState.update(packet.highestTier, packet.totalTiers, packet.tiers)
    }

    @Suppress("UNUSED_PARAMETER") // lambda parameter required by the Fabric API
    private fun showHalloweenTierPopup(
        packet: HalloweenTierCompletePacket,
        context: ClientPlayNetworking.Context
    ) {
        // The popup receives tier, total, name and rewards exactly as sent; nothing here checks
        // that tier lies within totalTiers.
        HalloweenTierPopupState.show(
            packet.tier, packet.totalTiers, packet.tierName, packet.rewards
        )
    }

    /**
     * Chooses which Halloween screen to open from the packet's page string.
     */
    private fun openHalloweenScreen(
        packet: OpenHalloweenScreenPacket,
        ctx: ClientPlayNetworking.Context
    ) {
        val client = ctx.client()
        if (client.field_1724 == null) return

        // Reuses the open screen when it already is a HalloweenScreen, so sub-pages point back to
        // the same hub instance. For example, "quests" arriving while the hub is open gives a
        // quest screen whose parent is that open hub. Otherwise a fresh hub is created.
        val hub = client.field_1755 as? HalloweenScreen ?: HalloweenScreen()
        // Matching is exact and case-sensitive, and "calendar" gets no parent hub. Any other
        // value, such as "Main", returns before a screen is built or opened.
        val target = when (packet.page) {
            "main" -> hub
            "quests" -> HalloweenQuestScreen(parent = hub)
            "gyms" -> HalloweenGymsScreen(parent = hub)
            "calendar" -> HalloweenCalendarScreen()
            else -> return // Unknown page: ignore.
        }
        // The same modal check as the summer screen applies to every page, including "main".
        AdventureClientHooks.openUnlessModalActive(client, target)
    }

    /**
     * This handler and the four after it each pass one table from the packet to the matching
     * PokedexData setter. None of them reads the context.
     */
    @Suppress("UNUSED_PARAMETER") // lambda parameter required by the Fabric API
    private fun setEvolutionData(packet: EvolutionDataPacket, context: ClientPlayNetworking.Context) {
        PokedexData.setEvolutions(packet.evolutions)
    }

    @Suppress("UNUSED_PARAMETER") // lambda parameter required by the Fabric API
    private fun setLocationData(packet: LocationDataPacket, context: ClientPlayNetworking.Context) {
        PokedexData.setLocations(packet.locations)
    }

    @Suppress("UNUSED_PARAMETER") // lambda parameter required by the Fabric API
    private fun setEggGroupData(packet: EggGroupDataPacket, context: ClientPlayNetworking.Context) {
        PokedexData.setEggGroups(packet.eggGroups)
    }

    @Suppress("UNUSED_PARAMETER") // lambda parameter required by the Fabric API
    private fun setTutorLearnsetData(
        packet: TutorLearnsetDataPacket,
        context: ClientPlayNetworking.Context
    ) {
        PokedexData.setTutorLearnset(packet.tutorLearnset)
    }

    @Suppress("UNUSED_PARAMETER") // lambda parameter required by the Fabric API
    private fun setImplementedData(
        packet: ImplementedDataPacket,
        context: ClientPlayNetworking.Context
    ) {
        PokedexData.setImplemented(packet.implemented)
    }

    private fun handleHandshakeResponse(
        packet: HandshakeResponsePacket,
        ctx: ClientPlayNetworking.Context
    ) {
        // The flag is the inverse of accepted. A later accepting handshake therefore clears the
        // flag again and turns acknowledgements back on after a refusal.
        DeltaClient.isDisabled = !packet.accepted
        // The outcome is reported only through println; no screen or message is shown in game.
        if (packet.accepted)
            println("DeltaClient successfully connected to the server!")
        else
            println("Server refused DeltaClient version. Please update the mod or contact the server owner.")
    }

    @Suppress("UNUSED_PARAMETER") // lambda parameter required by the Fabric API
    private fun applyItemManifest(packet: ItemManifestPacket, context: ClientPlayNetworking.Context) {
        // Clearing first makes the manifest a full replacement, so items absent from the new
        // packet no longer appear in the repository.
        ServerItemRepository.items.clear()
        // Items are keyed by id. If two entries share an id, the one later in the packet
        // overwrites the earlier one.
        packet.items.forEach { ServerItemRepository.items[it.id] = it }
    }

    @Suppress("UNUSED_PARAMETER") // lambda parameter required by the Fabric API
    private fun updateAnimationFlag(
        packet: AnimationFlagUpdatePacket,
        context: ClientPlayNetworking.Context
    ) {
        // The packet carries the wanted state of one flag rather than a toggle. Enabled adds the
        // flag and disabled removes it.
        if (packet.enabled) ServerItemRepository.serverItemAnimationFlags.add(packet.flag)
        else ServerItemRepository.serverItemAnimationFlags.remove(packet.flag)
    }

    @Suppress("UNUSED_PARAMETER") // lambda parameter required by the Fabric API
    private fun putArrowBedrockModel(
        packet: ArrowBedrockModelPayload,
        context: ClientPlayNetworking.Context
    ) {
        // The model data is stored under the packet's entity id; the repository's put decides what
        // happens to data already held for that id.
        ArrowBedrockModelRepository.put(packet.entityId, packet.data)
    }
    
    @Suppress("UNUSED_PARAMETER") // lambda parameter required by the Fabric API
    private fun applyDisguiseUpdate(packet: DisguiseUpdatePacket, context: ClientPlayNetworking.Context) {
        // Entries are applied one at a time in packet order. A null speciesId removes that
        // player's disguise. Otherwise species, aspects and scale build a new Disguise that is set
        // for the player. If one player appears twice, the later entry wins.
        packet.entries.forEach { entry ->
            val species = entry.speciesId
            if (species == null) {
                DisguiseRepository.remove(entry.player)
            } else {
                DisguiseRepository.set(
                    entry.player,
                    DisguiseRepository.Disguise(species, entry.aspects, entry.scale),
                )
            }
        }
    }

    private fun playDisguiseAnimation(
        packet: DisguiseAnimationPacket,
        ctx: ClientPlayNetworking.Context
    ) {
        // The two animation kinds take different paths. CRY is deferred through execute and may be
        // played in first person instead. PHYSICAL is queued at once with resetBefore set.
        when (packet.animation) {
            DisguiseAnimationPacket.Animation.CRY -> {
                // Both the first-person check and the fallback queue run inside this deferred
                // task, in that order.
                ctx.client().execute {
                    // The local player's own cry is played in first person.
                    if (!playOwnCryInFirstPerson(ctx.client(), packet.player)) {
                        DisguiseRenderer.queueAnimation(
                            packet.player,
                            listOf("cry")
                        )
                    }
                }
            }
            // resetBefore = true goes with the physical animation only; the cry path leaves it at
            // its default.
            DisguiseAnimationPacket.Animation.PHYSICAL -> DisguiseRenderer.queueAnimation(
                packet.player,
                listOf("physical"),
                resetBefore = true
            )
        }
    }

    @Suppress("UNUSED_PARAMETER") // lambda parameter required by the Fabric API
    private fun applySkinOverlay(packet: SkinOverlaySyncPacket, context: ClientPlayNetworking.Context) {
        // The replaceAll flag and the entries are forwarded unchanged; SkinOverlayClient decides
        // how they combine with existing overlays.
        SkinOverlayClient.apply(packet.replaceAll, packet.entries)
    }

    /**
     * Queues a server-started wish cinematic with the target and shiny flag from the packet; the
     * start itself is left to WishCinematic.
     */
    private fun startWishCinematic(packet: WishCinematicPacket, context: ClientPlayNetworking.Context) {
        class_310.method_1551().execute {
            WishCinematic.queueServerStart(packet.target, packet.shiny)
        }
    }

    /**
     * Called with the finished instance. Only server-driven instances are acknowledged, so a
     * cinematic started on the client never sends a completion. While isDisabled is set nothing is
     * sent either.
     */
    private fun onWishCinematicEnded(inst: WishCinematic.Instance) {
        if (!inst.serverDriven || isDisabled) return
        // When the server cannot receive this packet id, the completion is dropped silently and
        // not retried.
        if (ClientPlayNetworking.canSend(WishCinematicCompletePacket.ID)) {
            ClientPlayNetworking.send(WishCinematicCompletePacket())
        }
    }

    /**
     * The ritual id, target and guardian aspects are queued together so that the instance can
     * carry the ritual id until it ends.
     */
    private fun startLakeGuardianRitual(packet: LakeGuardianRitualPacket, context: ClientPlayNetworking.Context) {
        class_310.method_1551().execute {
            LakeGuardianCinematic.queueServerStart(
                packet.ritualId,
                packet.target,
                packet.guardianAspects
            )
        }
    }

    private fun onLakeGuardianRitualEnded(inst: LakeGuardianCinematic.Instance) {
        if (!inst.serverDriven || isDisabled) return
        if (ClientPlayNetworking.canSend(LakeGuardianRitualCompletePacket.ID)) {
            // The ritual id is read back from the ended instance, so the completion names the same
            // ritual the server started.
            ClientPlayNetworking.send(LakeGuardianRitualCompletePacket(inst.ritualId))
        }
    }

    // -------------------------------------------------------------------------
    // Cyrus Cutscene.
    // -------------------------------------------------------------------------

    private fun startCyrusCutscene(packet: CyrusCutscenePacket, context: ClientPlayNetworking.Context) {
        // The focus point is built from the packet's three coordinates as a class_243 and queued
        // with the cutscene id.
        class_310.method_1551().execute {
            CyrusCutscene.queueServerStart(
                packet.cutsceneId, class_243(packet.focusX, packet.focusY, packet.focusZ)
            )
        }
    }

    private fun cancelCyrusCutscene(packet: CyrusCutsceneCancelPacket, context: ClientPlayNetworking.Context) {
        // The cancel carries the cutscene id, so CyrusCutscene receives the id of the cutscene to
        // stop.
        class_310.method_1551().execute { CyrusCutscene.serverCancel(packet.cutsceneId) }
    }

    /** Tells the server that the Cyrus cutscene has started. */
    private fun sendCyrusCutsceneStarted(cutsceneId: UUID) {
        // If either check fails the method returns without sending; the notice is not kept for a
        // later send.
        if (isDisabled || !ClientPlayNetworking.canSend(CyrusCutsceneStartedPacket.ID)) return
        ClientPlayNetworking.send(CyrusCutsceneStartedPacket(cutsceneId))
    }

    /** Tells the server that the Cyrus cutscene has finished. */
    private fun sendCyrusCutsceneFinished(cutsceneId: UUID) {
        // Same guard as the started notice, with the finished packet's own id passed to canSend.
        if (isDisabled || !ClientPlayNetworking.canSend(CyrusCutsceneFinishedPacket.ID)) return
        ClientPlayNetworking.send(CyrusCutsceneFinishedPacket(cutsceneId))
    }

    // -------------------------------------------------------------------------
    // Palkia Cutscene.
    // -------------------------------------------------------------------------

    private fun startPalkiaCutscene(packet: PalkiaCutscenePacket, context: ClientPlayNetworking.Context) {
        // Only the focus point and originTransformation come from this packet; the other
        // queueServerStart options keep their defaults.
        class_310.method_1551().execute {
            PalkiaCutscene.queueServerStart(
                class_243(packet.focusX, packet.focusY, packet.focusZ),
                originTransformation = packet.originTransformation
            )
        }
    }

    private fun startDarkraiEntrance(packet: DarkraiEntranceCutscenePacket, context: ClientPlayNetworking.Context) {
        class_310.method_1551().execute {
            // The entrance is queued with the entity id, the landing point built from three
            // coordinates, and the landing yaw.
            PalkiaCutscene.queueDarkraiEntrance(
                packet.entityId,
                class_243(packet.landingX, packet.landingY, packet.landingZ),
                packet.landingYaw
            )
        }
    }

    private fun startDarkraiDefeat(packet: DarkraiDefeatCutscenePacket, context: ClientPlayNetworking.Context) {
        // The whole packet goes to PalkiaCutscene.start directly, unlike the other Palkia
        // handlers, which queue.
        class_310.method_1551().execute { PalkiaCutscene.start(packet) }
    }

    private fun startSpearPillarPortal(packet: SpearPillarPortalCutscenePacket, context: ClientPlayNetworking.Context) {
        class_310.method_1551().execute {
            // The first portal variant fixes originTransformation and fromCommand to false and
            // portalOnly to true. Its only difference from the second variant is that no boss is
            // passed.
            PalkiaCutscene.queueServerStart(
                class_243(packet.focusX, packet.focusY, packet.focusZ),
                originTransformation = false,
                fromCommand = false,
                portalOnly = true
            )
        }
    }

    private fun startSpearPillarPortalV2(packet: SpearPillarPortalCutsceneV2Packet, context: ClientPlayNetworking.Context) {
        class_310.method_1551().execute {
            // Same fixed flags as the first portal variant, plus the boss value taken from the
            // packet.
            PalkiaCutscene.queueServerStart(
                class_243(packet.focusX, packet.focusY, packet.focusZ),
                originTransformation = false,
                fromCommand = false,
                portalOnly = true,
                boss = packet.boss
            )
        }
    }

    private fun cancelPalkiaCutscene(packet: PalkiaCutsceneCancelPacket, context: ClientPlayNetworking.Context) {
        // Unlike the Cyrus and capture cancels, this call takes no id, so nothing from the packet
        // reaches it.
        class_310.method_1551().execute { PalkiaCutscene.serverCancel() }
    }

    // -------------------------------------------------------------------------
    // Dialga time reversal and the space-time guardian flyaway.
    // -------------------------------------------------------------------------

    private fun setDialgaTimeReversal(packet: DialgaTimeReversalPacket, context: ClientPlayNetworking.Context) {
        // Only durationTicks is read from the packet and passed to DialgaTimeReversal.
        class_310.method_1551().execute { DialgaTimeReversal.setDuration(packet.durationTicks) }
    }

    private fun startSpaceTimeGuardianFlyaway(packet: SpaceTimeGuardianFlyawayPacket, context: ClientPlayNetworking.Context) {
        class_310.method_1551().execute {
            // The flyaway starts directly rather than being queued. It gets the effect id,
            // guardian index, an origin built from three coordinates, and the heading yaw.
            SpaceTimeGuardianFlyaway.start(
                packet.effectId,
                packet.guardianIndex,
                class_243(packet.originX, packet.originY, packet.originZ),
                packet.headingYaw
            )
        }
    }

    // -------------------------------------------------------------------------
    // Space-Time Capture Cutscene.
    // -------------------------------------------------------------------------

    private fun startSpaceTimeCapture(
        packet: SpaceTimeCaptureCutscenePacket,
        context: ClientPlayNetworking.Context
    ) {
        class_310.method_1551().execute {
            // Both points are class_243 values in the same argument positions, so the focus must
            // come before the landing point. Swapping them would still compile.
            SpaceTimeCaptureCutscene.queueServerStart(
                packet.captureId,
                packet.bossEntityId,
                packet.ballEntityId,
                class_243(packet.focusX, packet.focusY, packet.focusZ),
                class_243(packet.landingX, packet.landingY, packet.landingZ)
            )
        }
    }

    private fun cancelSpaceTimeCapture(
        packet: SpaceTimeCaptureCutsceneCancelPacket,
        context: ClientPlayNetworking.Context
    ) {
        // Cancellation is addressed by captureId, which is the same id the start packet queued.
        class_310.method_1551().execute { SpaceTimeCaptureCutscene.serverCancel(packet.captureId) }
    }

    private fun goSpaceTimeCapture(
        packet: SpaceTimeCaptureCutsceneGoPacket,
        context: ClientPlayNetworking.Context
    ) {
        class_310.method_1551().execute {
            // The go signal forwards the server's startGameTime unchanged together with the
            // capture id.
            SpaceTimeCaptureCutscene.serverGo(packet.captureId, packet.startGameTime)
        }
    }

    /** Tells the server that the space-time capture cutscene has started. */
    private fun sendSpaceTimeCaptureStarted(captureId: UUID) {
        // Same guard as the Cyrus notices: when the client is disabled or the server lacks the
        // channel, the started notice is dropped.
        if (isDisabled || !ClientPlayNetworking.canSend(SpaceTimeCaptureCutsceneStartedPacket.ID)) return
        ClientPlayNetworking.send(SpaceTimeCaptureCutsceneStartedPacket(captureId))
    }

}

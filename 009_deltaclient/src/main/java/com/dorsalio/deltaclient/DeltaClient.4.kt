/*
 * Receives server packets on the client and routes each one to the state holder, repository, music
 * player or screen it concerns. Every handler takes a packet plus a ClientPlayNetworking.Context.
 * Most handlers pass the packet, or a few of its fields, unchanged to one object, so the HUD
 * states, cosmetic repositories and StereoState hold data between packets. Handlers for minigames
 * and menus also inspect ctx.client().field_1755 to choose between updating an open screen and
 * building a new one. Cosmetic handling depends on order: a manifest fills CosmeticRepository, and
 * later screen-open packets look cosmetics up in it by id.
 */
package com.dorsalio.deltaclient

import com.dorsalio.deltaclient.battle.RaidShieldRepository
import com.dorsalio.deltaclient.cosmetic.CosmeticRepository
import com.dorsalio.deltaclient.cosmetic.EquippedCosmeticsRepository
import com.dorsalio.deltaclient.fishing.FishingClientState
import com.dorsalio.deltaclient.gui.adventure.AdventureClientHooks
import com.dorsalio.deltaclient.gui.cosmetic.CosmeticScreen
import com.dorsalio.deltaclient.gui.cosmetic.academy.AcademyCosmeticScreen
import com.dorsalio.deltaclient.gui.dialoguehud.DialogueHudState
import com.dorsalio.deltaclient.gui.dungeonhud.DungeonBossBarState
import com.dorsalio.deltaclient.gui.dungeonhud.DungeonHudState
import com.dorsalio.deltaclient.gui.dungeonhud.DungeonInteractHintState
import com.dorsalio.deltaclient.gui.dungeonhud.DungeonShiftOverlayState
import com.dorsalio.deltaclient.gui.dungeonhud.DungeonSporeFogState
import com.dorsalio.deltaclient.gui.dungeonhud.DungeonVsState
import com.dorsalio.deltaclient.gui.entralinkfactions.FusionLabHudState
import com.dorsalio.deltaclient.gui.hordeterrain.HordeTerrainState
import com.dorsalio.deltaclient.gui.nesthud.NestHudState
import com.dorsalio.deltaclient.gui.raidhud.RaidHudState
import com.dorsalio.deltaclient.gui.relichud.RelicHudState
import com.dorsalio.deltaclient.gui.smeargleslash.SlashClient
import com.dorsalio.deltaclient.gui.smeargleslash.SmeargleSlashScreen
import com.dorsalio.deltaclient.gui.stereo.StereoScreen
import com.dorsalio.deltaclient.gui.stereo.StereoState
import com.dorsalio.deltaclient.gui.voltorbflip.VoltorbFlipScreen
import com.dorsalio.deltaclient.network.cosmetic.ClientboundEquippedCosmeticsUpdatePacket
import com.dorsalio.deltaclient.network.cosmetic.CosmeticManifestPacket
import com.dorsalio.deltaclient.network.cosmetic.CosmeticManifestV2Packet
import com.dorsalio.deltaclient.network.cosmetic.OpenCosmeticScreenPacket
import com.dorsalio.deltaclient.network.cosmetic.resolveEquippedCosmetics
import com.dorsalio.deltaclient.network.dialogue.DialogueStatePacket
import com.dorsalio.deltaclient.network.dungeonhud.DungeonBossBarPacket
import com.dorsalio.deltaclient.network.dungeonhud.DungeonEventPacket
import com.dorsalio.deltaclient.network.dungeonhud.DungeonHudStatePacket
import com.dorsalio.deltaclient.network.dungeonhud.DungeonInteractHintPacket
import com.dorsalio.deltaclient.network.dungeonhud.DungeonShiftOverlayPacket
import com.dorsalio.deltaclient.network.dungeonhud.DungeonSporesPacket
import com.dorsalio.deltaclient.network.dungeonhud.DungeonToastPacket
import com.dorsalio.deltaclient.network.dungeonhud.DungeonVsPacket
import com.dorsalio.deltaclient.network.entralinkfactions.FusionLabHudPacket
import com.dorsalio.deltaclient.network.entralinkfactions.FusionLabHudV2Packet
import com.dorsalio.deltaclient.network.entralinkfactions.FusionLabTargetsPacket
import com.dorsalio.deltaclient.network.fishing.FishingStartPacket
import com.dorsalio.deltaclient.network.fishing.FishingStopPacket
import com.dorsalio.deltaclient.network.hordeterrain.HordeTerrainPacket
import com.dorsalio.deltaclient.network.music.MusicPlayPacket
import com.dorsalio.deltaclient.network.music.MusicStopPacket
import com.dorsalio.deltaclient.network.music.OpenStereoScreenPacket
import com.dorsalio.deltaclient.network.nest.NestHudStatePacket
import com.dorsalio.deltaclient.network.raid.RaidEventPacket
import com.dorsalio.deltaclient.network.raid.RaidHudStatePacket
import com.dorsalio.deltaclient.network.raid.RaidShieldStatePacket
import com.dorsalio.deltaclient.network.relicpuzzle.RelicEventPacket
import com.dorsalio.deltaclient.network.relicpuzzle.RelicHudStatePacket
import com.dorsalio.deltaclient.network.screenshake.ScreenShakePayload
import com.dorsalio.deltaclient.network.screenshake.ScreenShakeState
import com.dorsalio.deltaclient.network.smeargleslash.SlashOpenPacket
import com.dorsalio.deltaclient.network.smeargleslash.SlashResultPacket
import com.dorsalio.deltaclient.network.smeargleslash.SlashRoundPacket
import com.dorsalio.deltaclient.network.voltorbflip.VoltorbFlipEventPacket
import com.dorsalio.deltaclient.network.voltorbflip.VoltorbFlipStatePacket
import com.dorsalio.deltaclient.sound.DeltaMusicPlayer
import net.fabricmc.api.ClientModInitializer
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking

/**
 * Implements ClientModInitializer and keeps no fields of its own, so all state lives in the
 * objects the private handlers call.
 */
class DeltaClient : ClientModInitializer {
    private fun onScreenShake(
        packet: ScreenShakePayload,
        context: ClientPlayNetworking.Context
    ) {
        // Intensity and duration in ticks go straight to ScreenShakeState, with no check here for
        // a shake that is already running.
        ScreenShakeState.trigger(packet.intensity, packet.durationTicks)
    }

    private fun onDungeonHudState(
        packet: DungeonHudStatePacket,
        context: ClientPlayNetworking.Context
    ) {
        // DungeonHudState gets three feeds: full state snapshots here, and one-off events and
        // toasts in the next two handlers.
        DungeonHudState.updateState(packet)
    }

    private fun onDungeonEvent(
        packet: DungeonEventPacket,
        context: ClientPlayNetworking.Context
    ) {
        DungeonHudState.onEvent(packet)
    }

    private fun onDungeonToast(
        packet: DungeonToastPacket,
        context: ClientPlayNetworking.Context
    ) {
        DungeonHudState.onToast(packet)
    }

    private fun onDungeonInteractHint(
        packet: DungeonInteractHintPacket,
        context: ClientPlayNetworking.Context
    ) {
        // Only the hints list is forwarded, and no other part of the packet is read.
        DungeonInteractHintState.update(packet.hints)
    }

    private fun onDungeonShiftOverlay(
        packet: DungeonShiftOverlayPacket,
        context: ClientPlayNetworking.Context
    ) {
        DungeonShiftOverlayState.show(packet)
    }

    private fun onDungeonBossBar(
        packet: DungeonBossBarPacket,
        context: ClientPlayNetworking.Context
    ) {
        DungeonBossBarState.update(packet)
    }

    private fun onDungeonVs(
        packet: DungeonVsPacket,
        context: ClientPlayNetworking.Context
    ) {
        DungeonVsState.show(packet)
    }

    private fun onDungeonSpores(
        packet: DungeonSporesPacket,
        context: ClientPlayNetworking.Context
    ) {
        DungeonSporeFogState.update(packet)
    }

    private fun onRaidShieldState(
        packet: RaidShieldStatePacket,
        context: ClientPlayNetworking.Context
    ) {
        // Shield data goes to RaidShieldRepository, apart from the raid HUD state that the next
        // two handlers update.
        RaidShieldRepository.update(packet)
    }

    private fun onRaidHudState(
        packet: RaidHudStatePacket,
        context: ClientPlayNetworking.Context
    ) {
        RaidHudState.updateState(packet)
    }

    private fun onRaidEvent(
        packet: RaidEventPacket,
        context: ClientPlayNetworking.Context
    ) {
        RaidHudState.onEvent(packet)
    }

    private fun onFusionLabHud(
        packet: FusionLabHudPacket,
        context: ClientPlayNetworking.Context,
    ) {
        FusionLabHudState.update(packet)
    }

    private fun onFusionLabHudV2(
        packet: FusionLabHudV2Packet,
        context: ClientPlayNetworking.Context,
    ) {
        // Both the V1 and V2 packets reach an update call on FusionLabHudState, chosen by packet
        // type, so both formats feed one HUD.
        FusionLabHudState.update(packet)
    }

    private fun onFusionLabTargets(
        packet: FusionLabTargetsPacket,
        context: ClientPlayNetworking.Context,
    ) {
        // Target lists have their own entry point and do not pass through update.
        FusionLabHudState.updateTargets(packet)
    }

    private fun onNestHudState(
        packet: NestHudStatePacket,
        context: ClientPlayNetworking.Context
    ) {
        NestHudState.updateState(packet)
    }

    private fun onRelicHudState(
        packet: RelicHudStatePacket,
        context: ClientPlayNetworking.Context
    ) {
        RelicHudState.updateState(packet)
    }

    private fun onRelicEvent(
        packet: RelicEventPacket,
        context: ClientPlayNetworking.Context
    ) {
        RelicHudState.onEvent(packet)
    }

    private fun onHordeTerrain(
        packet: HordeTerrainPacket,
        context: ClientPlayNetworking.Context
    ) {
        HordeTerrainState.updateState(packet)
    }

    private fun onDialogueState(
        packet: DialogueStatePacket,
        context: ClientPlayNetworking.Context
    ) {
        DialogueHudState.updateState(packet)
    }

    private fun onFishingStart(
        packet: FishingStartPacket,
        context: ClientPlayNetworking.Context
    ) {
        FishingClientState.start(packet)
    }

    private fun onFishingStop(
        packet: FishingStopPacket,
        context: ClientPlayNetworking.Context
    ) {
        // Only sessionId reaches FishingClientState.stop, and nothing else in the stop packet is
        // read.
        FishingClientState.stop(packet.sessionId)
    }

    private fun onVoltorbFlipState(
        packet: VoltorbFlipStatePacket,
        ctx: ClientPlayNetworking.Context
    ) {
        // The as? cast yields null whenever field_1755 holds anything other than a
        // VoltorbFlipScreen, including null.
        val cur = ctx.client().field_1755 as? VoltorbFlipScreen
        // The inactive case is checked first. It calls serverClosed on an open game screen and
        // otherwise does nothing, so it never opens a screen.
        if (!packet.active) {
            cur?.serverClosed()
            return
        }
        // If the game screen is already showing, an active packet just refreshes it.
        if (cur != null) {
            cur.applyState(packet)
            return
        }
        // The previous field_1755 is passed to the constructor, and the state is applied before
        // method_1507 receives the screen, so the screen is handed over already filled.
        val newScreen = VoltorbFlipScreen(ctx.client().field_1755)
        newScreen.applyState(packet)
        ctx.client().method_1507(newScreen)
    }

    private fun onVoltorbFlipEvent(
        packet: VoltorbFlipEventPacket,
        ctx: ClientPlayNetworking.Context
    ) {
        // Events are dropped when field_1755 is not a VoltorbFlipScreen, and an event never opens
        // one.
        val cur = ctx.client().field_1755 as? VoltorbFlipScreen ?: return
        cur.onEvent(packet)
    }

    private fun onSlashOpen(
        packet: SlashOpenPacket,
        ctx: ClientPlayNetworking.Context
    ) {
        // SlashClient records the open data before any screen check, so the data is stored even
        // when no screen is opened.
        SlashClient.onOpen(packet)
        val mc = ctx.client()
        // A screen is built only when field_1724 is non-null and field_1755 is not already a
        // SmeargleSlashScreen, so a repeated open packet does not stack a second game screen over
        // the first.
        if (mc.field_1724 != null && mc.field_1755 !is SmeargleSlashScreen) {
            // Opening goes through AdventureClientHooks.openUnlessModalActive rather than through
            // method_1507, unlike the Voltorb Flip path above.
            AdventureClientHooks.openUnlessModalActive(mc, SmeargleSlashScreen(mc.field_1755))
        }
    }

    private fun onSlashRound(
        packet: SlashRoundPacket,
        context: ClientPlayNetworking.Context
    ) {
        // Round and result packets only update SlashClient and never touch field_1755.
        SlashClient.onRound(packet)
    }

    private fun onSlashResult(
        packet: SlashResultPacket,
        context: ClientPlayNetworking.Context
    ) {
        SlashClient.onResult(packet)
    }

    private fun onMusicPlay(
        packet: MusicPlayPacket,
        context: ClientPlayNetworking.Context
    ) {
        // Sound id, track id, both fade lengths in ticks and volume are passed in that order.
        DeltaMusicPlayer.play(
            packet.soundId,
            packet.trackId,
            packet.fadeOutTicks,
            packet.fadeInTicks,
            packet.volume
        )
        // nowPlaying is set to the track id right after play is called and cleared to null on
        // stop, so StereoState mirrors the last music packet.
        StereoState.nowPlaying = packet.trackId
    }

    private fun onMusicStop(
        packet: MusicStopPacket,
        context: ClientPlayNetworking.Context
    ) {
        // Stopping uses only the fade-out length from the packet.
        DeltaMusicPlayer.stop(packet.fadeOutTicks)
        StereoState.nowPlaying = null
    }

    private fun onOpenStereoScreen(
        packet: OpenStereoScreenPacket,
        ctx: ClientPlayNetworking.Context
    ) {
        // StereoState is updated on every open packet. If a StereoScreen is already in field_1755,
        // the packet only refreshes that state.
        StereoState.update(packet)
        if (ctx.client().field_1755 !is StereoScreen) {
            AdventureClientHooks.openUnlessModalActive(ctx.client(), StereoScreen(ctx.client().field_1755))
        }
    }

    private fun onCosmeticManifest(
        packet: CosmeticManifestPacket,
        context: ClientPlayNetworking.Context
    ) {
        // This resets the current list.
        CosmeticRepository.clear()
        // Entries are registered in packet order into the emptied repository, so an empty list
        // leaves no cosmetics at all.
        packet.cosmetics.forEach { CosmeticRepository.register(it) }
    }

    private fun onCosmeticManifestV2(
        packet: CosmeticManifestV2Packet,
        context: ClientPlayNetworking.Context
    ) {
        // The V2 manifest follows the same clear-then-register flow, so whichever manifest arrives
        // last fully defines the catalogue.
        CosmeticRepository.clear()
        packet.cosmetics.forEach { CosmeticRepository.register(it) }
    }

    private fun onEquippedCosmeticsUpdate(
        packet: ClientboundEquippedCosmeticsUpdatePacket,
        context: ClientPlayNetworking.Context
    ) {
        // Only players named in this packet are touched, and entries for other players stay as
        // they were. A later update for the same player in the list replaces an earlier one.
        packet.updates.forEach {
            EquippedCosmeticsRepository.playerCosmetics[it.player] = resolveEquippedCosmetics(it)
        }
    }

    private fun onOpenCosmeticScreen(
        packet: OpenCosmeticScreenPacket,
        ctx: ClientPlayNetworking.Context
    ) {
        // Unpurchased flags from a previous opening are reset first, so only the entries in
        // packet.disabled apply to this screen.
        CosmeticRepository.resetUnpurchasedCosmeticItems()
        packet.disabled.forEach {
            // Entries whose cosmetic id is not in CosmeticRepository are skipped without error.
            // Inside the nested lambdas, it still refers to the disabled entry, while c and v name
            // the cosmetic and the variant.
            CosmeticRepository.get(it.cosmetic)?.let { c ->
                if (it.variant == null) {
                    CosmeticRepository.setUnpurchasedCosmetic(
                        c,
                        it.invisible
                    )
                } else {
                    // With a variant id, only the variant whose id matches is marked. If
                    // c.variants is null or has no match, the entry is ignored.
                    c.variants?.find { v -> v.id == it.variant }?.let { v ->
                        CosmeticRepository.setUnpurchasedCosmeticVariant(v, it.invisible)
                    }
                }
            }
        }

        // config.isAcademy picks between the two screen classes, and both receive the same
        // packet.category.
        val screen = if (config.isAcademy) {
            AcademyCosmeticScreen(packet.category)
        } else {
            CosmeticScreen(packet.category)
        }
        // The screen opens only after all flags are set, so it sees the updated unpurchased state.
        AdventureClientHooks.openUnlessModalActive(ctx.client(), screen)
    }
}

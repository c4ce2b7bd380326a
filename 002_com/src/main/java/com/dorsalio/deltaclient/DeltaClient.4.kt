/*
 * Reacts to incoming play packets for a minigame, music playback and cosmetics by pushing their
 * data into client-side singletons and, for some packets, opening a screen. Slash packets go to
 * SlashClient. Music packets drive DeltaMusicPlayer and keep StereoState.nowPlaying in step.
 * Cosmetic packets rebuild CosmeticRepository and EquippedCosmeticsRepository. Screens are opened
 * through AdventureClientHooks.openUnlessModalActive rather than directly. The two
 * disabled-cosmetic handlers share one reset-then-apply loop, which resolves ids against
 * CosmeticRepository, so the manifest must be registered first for those ids to resolve.
 */
package com.dorsalio.deltaclient

import com.dorsalio.deltaclient.cosmetic.CosmeticRepository
import com.dorsalio.deltaclient.cosmetic.EquippedCosmeticsRepository
import com.dorsalio.deltaclient.gui.adventure.AdventureClientHooks
import com.dorsalio.deltaclient.gui.battleship.BattleshipScreen
import com.dorsalio.deltaclient.gui.candy.CandyScreen
import com.dorsalio.deltaclient.gui.connect4.C4MatchClient
import com.dorsalio.deltaclient.gui.connect4.Connect4Screen
import com.dorsalio.deltaclient.gui.cosmetic.CosmeticScreen
import com.dorsalio.deltaclient.gui.cosmetic.academy.AcademyCosmeticScreen
import com.dorsalio.deltaclient.gui.pinball.PinballScreen
import com.dorsalio.deltaclient.gui.smeargleslash.SlashClient
import com.dorsalio.deltaclient.gui.smeargleslash.SmeargleSlashScreen
import com.dorsalio.deltaclient.gui.snake.SnakeScreen
import com.dorsalio.deltaclient.gui.stereo.StereoScreen
import com.dorsalio.deltaclient.gui.stereo.StereoState
import com.dorsalio.deltaclient.gui.tycoon.TycoonScreen
import com.dorsalio.deltaclient.gui.uno.UnoScreen
import com.dorsalio.deltaclient.gui.wordle.WordleScreen
import com.dorsalio.deltaclient.gui.wordsearch.WordSearchScreen
import com.dorsalio.deltaclient.network.cosmetic.ClientboundEquippedCosmeticsUpdatePacket
import com.dorsalio.deltaclient.network.cosmetic.CosmeticManifestPacket
import com.dorsalio.deltaclient.network.cosmetic.OpenCosmeticScreenPacket
import com.dorsalio.deltaclient.network.cosmetic.UpdateDisabledCosmeticsPacket
import com.dorsalio.deltaclient.network.cosmetic.resolveEquippedCosmetics
import com.dorsalio.deltaclient.network.minigame.MinigameId
import com.dorsalio.deltaclient.network.minigame.OpenGameScreenPacket
import com.dorsalio.deltaclient.network.music.MusicPlayPacket
import com.dorsalio.deltaclient.network.music.MusicStopPacket
import com.dorsalio.deltaclient.network.music.OpenStereoScreenPacket
import com.dorsalio.deltaclient.network.smeargleslash.SlashOpenPacket
import com.dorsalio.deltaclient.network.smeargleslash.SlashResultPacket
import com.dorsalio.deltaclient.network.smeargleslash.SlashRoundPacket
import com.dorsalio.deltaclient.sound.DeltaMusicPlayer

import net.fabricmc.api.ClientModInitializer
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_437

class DeltaClient : ClientModInitializer {

    /**
     * Hands the packet to SlashClient before any screen check, so slash state updates even when no
     * screen opens. The screen opens only when field_1724 is non-null and field_1755 is not
     * already a SmeargleSlashScreen, so a repeated open packet does not stack a second one. The
     * current field_1755 is passed to the new screen's constructor.
     */
    private fun onSlashOpen(p: SlashOpenPacket, ctx: ClientPlayNetworking.Context) {
        SlashClient.onOpen(p)
        val client = ctx.client()
        if (client.field_1724 != null && client.field_1755 !is SmeargleSlashScreen) {
            AdventureClientHooks.openUnlessModalActive(client, SmeargleSlashScreen(client.field_1755))
        }
    }

    private fun onSlashRound(p: SlashRoundPacket, ctx: ClientPlayNetworking.Context) =
        SlashClient.onRound(p)

    private fun onSlashResult(p: SlashResultPacket, ctx: ClientPlayNetworking.Context) =
        SlashClient.onResult(p)

    /**
     * Sets nowPlaying only after starting playback, so StereoState names the requested track. The
     * fade lengths and volume pass through to the player unchanged.
     */
    private fun onMusicPlay(p: MusicPlayPacket, ctx: ClientPlayNetworking.Context) {
        DeltaMusicPlayer.play(p.soundId, p.trackId, p.fadeOutTicks, p.fadeInTicks, p.volume)
        StereoState.nowPlaying = p.trackId
    }

    /**
     * Clears nowPlaying as soon as the stop is issued, so StereoState reports nothing playing even
     * while the fade-out runs.
     */
    private fun onMusicStop(p: MusicStopPacket, ctx: ClientPlayNetworking.Context) {
        DeltaMusicPlayer.stop(p.fadeOutTicks)
        StereoState.nowPlaying = null
    }

    /**
     * Updates StereoState before the screen check, so an already open StereoScreen sees the new
     * data without being reopened.
     */
    private fun onOpenStereoScreen(p: OpenStereoScreenPacket, ctx: ClientPlayNetworking.Context) {
        StereoState.update(p)
        if (ctx.client().field_1755 !is StereoScreen) {
            val client = ctx.client()
            AdventureClientHooks.openUnlessModalActive(client, StereoScreen(ctx.client().field_1755))
        }
    }

    /**
     * Clearing before registering makes the manifest replace the whole catalog, so cosmetics left
     * out of it can no longer be found by get.
     */
    private fun onCosmeticManifest(p: CosmeticManifestPacket, ctx: ClientPlayNetworking.Context) {
        CosmeticRepository.clear()
        for (c in p.cosmetics) CosmeticRepository.register(c)
    }

    private fun onEquippedCosmeticsUpdate(p: ClientboundEquippedCosmeticsUpdatePacket, ctx: ClientPlayNetworking.Context) {
        // Each update overwrites that player's entry, and players absent from the packet keep
        // their previous cosmetics.
        for (u in p.updates) {
            EquippedCosmeticsRepository.playerCosmetics[u.player] = u.resolveEquippedCosmetics()
        }
    }

    private fun onOpenCosmeticScreen(p: OpenCosmeticScreenPacket, ctx: ClientPlayNetworking.Context) {
        // Snapshot disabled cosmetics into the runtime repository (same path as UpdateDisabled)
        CosmeticRepository.resetUnpurchasedCosmeticItems()
        // An entry is skipped silently when its cosmetic id is not registered, when variants is
        // null, or when no variant has the given id. A null variant marks the whole cosmetic, and
        // otherwise only the matched variant is marked. The invisible flag passes through in both
        // cases.
        for (d in p.disabled) {
            val cosmetic = CosmeticRepository.get(d.cosmetic) ?: continue
            if (d.variant == null) {
                CosmeticRepository.setUnpurchasedCosmetic(cosmetic, d.invisible)
            } else {
                val variant = cosmetic.variants?.firstOrNull { it.id == d.variant } ?: continue
                CosmeticRepository.setUnpurchasedCosmeticVariant(variant, d.invisible)
            }
        }
        val client = ctx.client()
        // Chooses the screen by config.isAcademy, and both choices are typed as class_437 so that
        // one open call serves both. Unlike the stereo handler, this does not check whether a
        // cosmetic screen is already open.
        val screen: class_437 = if (config.isAcademy) AcademyCosmeticScreen(p.category)
            else CosmeticScreen(p.category)
        AdventureClientHooks.openUnlessModalActive(client, screen)
    }

    private fun onUpdateDisabledCosmetics(p: UpdateDisabledCosmeticsPacket, ctx: ClientPlayNetworking.Context) {
        // Rebuild the disabled-set. Variant-targeted entries apply to a specific variant;
        // cosmetic-only entries apply to the whole cosmetic.
        CosmeticRepository.resetUnpurchasedCosmeticItems()
        // This loop matches the one in onOpenCosmeticScreen, so a change to how entries resolve
        // has to be made in both handlers.
        for (d in p.disabled) {
            val cosmetic = CosmeticRepository.get(d.cosmetic) ?: continue // unknown id
            if (d.variant == null) {
                CosmeticRepository.setUnpurchasedCosmetic(cosmetic, d.invisible)
            } else {
                val variant = cosmetic.variants?.firstOrNull { it.id == d.variant } ?: continue
                CosmeticRepository.setUnpurchasedCosmeticVariant(variant, d.invisible)
            }
        }
        // Refresh an open cosmetics screen so it reflects the new gating.
        (ctx.client().field_1755 as? CosmeticScreen)?.refreshAccess()
        (ctx.client().field_1755 as? AcademyCosmeticScreen)?.refreshAccess()
    }
}

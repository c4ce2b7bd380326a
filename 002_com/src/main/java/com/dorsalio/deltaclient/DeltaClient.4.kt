package com.dorsalio.deltaclient

import com.dorsalio.deltaclient.cosmetic.CosmeticRepository
import com.dorsalio.deltaclient.cosmetic.EquippedCosmeticsRepository
import com.dorsalio.deltaclient.gui.adventure.AdventureClientHooks
import com.dorsalio.deltaclient.gui.battleship.BattleshipScreen
import com.dorsalio.deltaclient.gui.battleship.BsMatchClient
import com.dorsalio.deltaclient.gui.battleship.RemoteBsTable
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
import com.dorsalio.deltaclient.gui.wordle.WordleClient
import com.dorsalio.deltaclient.gui.wordle.WordleScreen
import com.dorsalio.deltaclient.gui.wordsearch.WordSearchScreen
import com.dorsalio.deltaclient.network.battleship.BsEventBatchPacket
import com.dorsalio.deltaclient.network.battleship.BsMatchEndPacket
import com.dorsalio.deltaclient.network.battleship.BsMatchStartPacket
import com.dorsalio.deltaclient.network.battleship.BsMatchStatePacket
import com.dorsalio.deltaclient.network.battleship.BsSeatControllerPacket
import com.dorsalio.deltaclient.network.connect4.C4SeatControllerPacket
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
import com.dorsalio.deltaclient.network.wordle.WordleGuessResultPacket
import com.dorsalio.deltaclient.network.wordle.WordleStatePacket
import com.dorsalio.deltaclient.sound.DeltaMusicPlayer

import net.fabricmc.api.ClientModInitializer
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_437

class DeltaClient : ClientModInitializer {

    private fun onC4SeatController(p: C4SeatControllerPacket, ctx: ClientPlayNetworking.Context) {
        // Seat changes for any match other than the current table are dropped; this also drops
        // them when no table exists, since null never equals the packet's id.
        if (C4MatchClient.table?.matchId != p.matchId) return
        C4MatchClient.setSeatController(p.seat, p.aiControlled, p.botId)
        (ctx.client().field_1755 as? Connect4Screen)?.onSeatController(p.seat, p.aiControlled, p.botId)
    }

    /**
     * Each start packet replaces the client table; the current screen becomes the parent of the
     * battleship screen.
     */
    private fun onBsMatchStart(p: BsMatchStartPacket, ctx: ClientPlayNetworking.Context) {
        val t = RemoteBsTable(p.matchId, p.localSeat, p.seatCount)
        BsMatchClient.begin(t, p.roster, p.placementTimeoutMs, p.turnTimeoutMs)
        ctx.client().method_1507(BattleshipScreen(ctx.client().field_1755, t))
    }

    /** Forwards event batches to the current table when the match id matches. */
    private val bsSubscriber = ClientPlayNetworking.PlayPayloadHandler { p: BsEventBatchPacket, ctx ->
        val t = BsMatchClient.table
        // Batches that arrive before a start or state packet, or for an older match, are discarded
        // rather than queued.
        if (t != null && t.matchId == p.matchId) t.ingest(p)
    }

    private fun onBsMatchState(p: BsMatchStatePacket, ctx: ClientPlayNetworking.Context) {
        // Ignore state for a seat that is under AI control.
        if (p.roster.getOrNull(p.view.seat)?.aiControlled == true) return

        // Known match: apply the state and refresh the open screen, or open one if none is shown.
        val existing = BsMatchClient.table
        // State for the current match is applied in place, so the table object the open screen
        // already holds stays valid and only needs a resync.
        if (existing != null && existing.matchId == p.matchId) {
            existing.applyState(p)
            BsMatchClient.updateRoster(p.roster)
            val s = ctx.client().field_1755
            if (s is BattleshipScreen) s.onResynced()
            else if (s == null) ctx.client().method_1507(BattleshipScreen(null, existing))
            return
        }
        // Unknown or changed match id: a fresh table is built from the packet's own view and
        // replaces any previous one through begin, which covers joining or rejoining mid-match.
        val t = RemoteBsTable(p.matchId, p.view.seat, p.view.seatCount)
        t.applyState(p)
        BsMatchClient.begin(t, p.roster, p.placementTimeoutMs, p.turnTimeoutMs)
        // A new screen is opened only when no screen is showing, so a state packet never replaces
        // a screen the player already has open.
        if (ctx.client().field_1755 == null) ctx.client().method_1507(BattleshipScreen(null, t))
    }

    private fun onBsMatchEnd(p: BsMatchEndPacket, ctx: ClientPlayNetworking.Context) {
        // An end packet with no current table, or for another match id, is dropped.
        val t = BsMatchClient.table ?: return
        if (t.matchId != p.matchId) return
        // The table is ended before the screen is told, and the client is cleared last, so the
        // screen can still read the finished table while it shows the result.
        t.end()
        (ctx.client().field_1755 as? BattleshipScreen)?.onMatchEnded(p.reason, p.winnerSeat)
        BsMatchClient.clear()
    }

    private fun onBsSeatController(p: BsSeatControllerPacket, ctx: ClientPlayNetworking.Context) {
        if (BsMatchClient.table?.matchId != p.matchId) return
        BsMatchClient.setSeatController(p.seat, p.aiControlled, p.botId)
        (ctx.client().field_1755 as? BattleshipScreen)?.onSeatController(p.seat, p.aiControlled, p.botId)
    }

    private fun onWordleState(p: WordleStatePacket, ctx: ClientPlayNetworking.Context) =
        WordleClient.onState(p)

    private fun onWordleGuessResult(p: WordleGuessResultPacket, ctx: ClientPlayNetworking.Context) =
        WordleClient.onGuessResult(p)

    private fun onSlashOpen(p: SlashOpenPacket, ctx: ClientPlayNetworking.Context) {
        SlashClient.onOpen(p)
        val client = ctx.client()
        // The slash state is updated first either way; a screen is opened only while a player is
        // present and it is not already showing, so repeated open packets do not stack screens.
        if (client.field_1724 != null && client.field_1755 !is SmeargleSlashScreen) {
            AdventureClientHooks.openUnlessModalActive(client, SmeargleSlashScreen(client.field_1755))
        }
    }

    private fun onSlashRound(p: SlashRoundPacket, ctx: ClientPlayNetworking.Context) =
        SlashClient.onRound(p)

    private fun onSlashResult(p: SlashResultPacket, ctx: ClientPlayNetworking.Context) =
        SlashClient.onResult(p)

    private fun onOpenGameScreen(p: OpenGameScreenPacket, ctx: ClientPlayNetworking.Context) {
        val client = ctx.client()
        // No player means no world to return to, so the packet is ignored.
        if (client.field_1724 == null) return
        val parent = client.field_1755
        // The when has no else branch, so a new MinigameId value must get a case here before this
        // compiles.
        val screen: class_437 = when (p.game) {
            MinigameId.WORD_SEARCH -> WordSearchScreen(parent)
            MinigameId.SNAKE -> SnakeScreen(parent)
            MinigameId.PINBALL -> PinballScreen(parent)
            MinigameId.CANDY -> CandyScreen(parent)
            MinigameId.UNO -> UnoScreen(parent)
            MinigameId.TYCOON -> TycoonScreen(parent)
            MinigameId.CONNECT4 -> Connect4Screen(parent)
            MinigameId.BATTLESHIP -> BattleshipScreen(parent)
            MinigameId.WORDLE -> WordleScreen(parent)
        }
        AdventureClientHooks.openUnlessModalActive(client, screen)
    }

    /**
     * The play call gets the packet values unchanged; nowPlaying records the track id for the
     * stereo screen.
     */
    private fun onMusicPlay(p: MusicPlayPacket, ctx: ClientPlayNetworking.Context) {
        DeltaMusicPlayer.play(p.soundId, p.trackId, p.fadeOutTicks, p.fadeInTicks, p.volume)
        StereoState.nowPlaying = p.trackId
    }

    private fun onMusicStop(p: MusicStopPacket, ctx: ClientPlayNetworking.Context) {
        DeltaMusicPlayer.stop(p.fadeOutTicks)
        StereoState.nowPlaying = null
    }

    private fun onOpenStereoScreen(p: OpenStereoScreenPacket, ctx: ClientPlayNetworking.Context) {
        StereoState.update(p)
        // Stereo state is refreshed every time, but a second stereo screen is never opened over an
        // existing one.
        if (ctx.client().field_1755 !is StereoScreen) {
            val client = ctx.client()
            AdventureClientHooks.openUnlessModalActive(client, StereoScreen(ctx.client().field_1755))
        }
    }

    /**
     * The manifest replaces the whole repository, so cosmetics left out of a later manifest
     * disappear. Equipped and disabled entries are resolved against this repository, so it should
     * arrive before them.
     */
    private fun onCosmeticManifest(p: CosmeticManifestPacket, ctx: ClientPlayNetworking.Context) {
        CosmeticRepository.clear()
        for (c in p.cosmetics) CosmeticRepository.register(c)
    }

    /**
     * Updates are keyed by player; a later entry for the same player in one packet overwrites an
     * earlier one.
     */
    private fun onEquippedCosmeticsUpdate(p: ClientboundEquippedCosmeticsUpdatePacket, ctx: ClientPlayNetworking.Context) {
        for (u in p.updates) {
            EquippedCosmeticsRepository.playerCosmetics[u.player] = u.resolveEquippedCosmetics()
        }
    }

    private fun onOpenCosmeticScreen(p: OpenCosmeticScreenPacket, ctx: ClientPlayNetworking.Context) {
        // Snapshot disabled cosmetics into the runtime repository (same path as UpdateDisabled)
        CosmeticRepository.resetUnpurchasedCosmeticItems()
        // Entries that name an unknown cosmetic or variant are skipped without error, so a
        // manifest arriving after this packet leaves them unapplied.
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
        // The category from the packet is handed to whichever screen the academy setting selects.
        val screen: class_437 = if (config.isAcademy) AcademyCosmeticScreen(p.category)
            else CosmeticScreen(p.category)
        AdventureClientHooks.openUnlessModalActive(client, screen)
    }

    private fun onUpdateDisabledCosmetics(p: UpdateDisabledCosmeticsPacket, ctx: ClientPlayNetworking.Context) {
        // Rebuild the disabled-set. Variant-targeted entries apply to a specific variant;
        // cosmetic-only entries apply to the whole cosmetic.
        CosmeticRepository.resetUnpurchasedCosmeticItems()
        // The disabled set is reset before this loop, so an empty list re-enables every cosmetic.
        for (d in p.disabled) {
            val cosmetic = CosmeticRepository.get(d.cosmetic) ?: continue // unknown id
            if (d.variant == null) {
                CosmeticRepository.setUnpurchasedCosmetic(cosmetic, d.invisible)
            } else {
                // Variants are matched by id; a cosmetic without variants, or a variant id not
                // found, skips the entry.
                val variant = cosmetic.variants?.firstOrNull { it.id == d.variant } ?: continue
                CosmeticRepository.setUnpurchasedCosmeticVariant(variant, d.invisible)
            }
        }
        // Refresh an open cosmetics screen so it reflects the new gating.
        (ctx.client().field_1755 as? CosmeticScreen)?.refreshAccess()
        (ctx.client().field_1755 as? AcademyCosmeticScreen)?.refreshAccess()
    }
}

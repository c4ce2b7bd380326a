package com.dorsalio.deltaclient

import com.dorsalio.deltaclient.battle.RaidShieldRepository
import com.dorsalio.deltaclient.fishing.FishingClientState
import com.dorsalio.deltaclient.gui.connect4.C4MatchClient
import com.dorsalio.deltaclient.gui.connect4.Connect4Screen
import com.dorsalio.deltaclient.gui.connect4.RemoteC4Table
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
import com.dorsalio.deltaclient.gui.uno.RemoteTable
import com.dorsalio.deltaclient.gui.uno.UnoMatchClient
import com.dorsalio.deltaclient.gui.uno.UnoScreen
import com.dorsalio.deltaclient.gui.voltorbflip.VoltorbFlipScreen
import com.dorsalio.deltaclient.network.connect4.C4EventBatchPacket
import com.dorsalio.deltaclient.network.connect4.C4MatchEndPacket
import com.dorsalio.deltaclient.network.connect4.C4MatchStartPacket
import com.dorsalio.deltaclient.network.connect4.C4MatchStatePacket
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
import com.dorsalio.deltaclient.network.nest.NestHudStatePacket
import com.dorsalio.deltaclient.network.raid.RaidEventPacket
import com.dorsalio.deltaclient.network.raid.RaidHudStatePacket
import com.dorsalio.deltaclient.network.raid.RaidShieldStatePacket
import com.dorsalio.deltaclient.network.relicpuzzle.RelicEventPacket
import com.dorsalio.deltaclient.network.relicpuzzle.RelicHudStatePacket
import com.dorsalio.deltaclient.network.screenshake.ScreenShakePayload
import com.dorsalio.deltaclient.network.screenshake.ScreenShakeState
import com.dorsalio.deltaclient.network.uno.UnoEventBatchPacket
import com.dorsalio.deltaclient.network.uno.UnoMatchEndPacket
import com.dorsalio.deltaclient.network.uno.UnoMatchStartPacket
import com.dorsalio.deltaclient.network.uno.UnoMatchStatePacket
import com.dorsalio.deltaclient.network.uno.UnoSeatControllerPacket
import com.dorsalio.deltaclient.network.usagestats.UsageStatsDetailPacket
import com.dorsalio.deltaclient.network.usagestats.UsageStatsState
import com.dorsalio.deltaclient.network.voltorbflip.VoltorbFlipEventPacket
import com.dorsalio.deltaclient.network.voltorbflip.VoltorbFlipStatePacket
import net.fabricmc.api.ClientModInitializer
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking

class DeltaClient : ClientModInitializer {

    override fun onInitializeClient() {
        // ─── Usage stats / screen shake ─────────────────────────
        ClientPlayNetworking.registerGlobalReceiver(UsageStatsDetailPacket.ID) { p, _ -> UsageStatsState.setDetail(p) }
        // Shake intensity and duration, in ticks, are passed through unchanged. Any limits on them
        // are up to ScreenShakeState.
        ClientPlayNetworking.registerGlobalReceiver(ScreenShakePayload.ID) { p, _ ->
            ScreenShakeState.trigger(p.intensity, p.durationTicks)
        }

        // ─── Dungeon HUD ────────────────────────────────────────
        ClientPlayNetworking.registerGlobalReceiver(DungeonHudStatePacket.ID) { p, _ -> DungeonHudState.updateState(p) }
        // State packets replace the dungeon HUD state, while events and toasts add to it. These
        // are kept as separate entry points so that a state refresh does not replay events.
        ClientPlayNetworking.registerGlobalReceiver(DungeonEventPacket.ID) { p, _ -> DungeonHudState.onEvent(p) }
        ClientPlayNetworking.registerGlobalReceiver(DungeonToastPacket.ID) { p, _ -> DungeonHudState.onToast(p) }
        ClientPlayNetworking.registerGlobalReceiver(DungeonInteractHintPacket.ID) { p, _ ->
            DungeonInteractHintState.update(p.hints)
        }
        ClientPlayNetworking.registerGlobalReceiver(DungeonShiftOverlayPacket.ID) { p, _ ->
            DungeonShiftOverlayState.show(p)
        }
        ClientPlayNetworking.registerGlobalReceiver(DungeonBossBarPacket.ID) { p, _ ->
            DungeonBossBarState.update(p)
        }
        ClientPlayNetworking.registerGlobalReceiver(DungeonVsPacket.ID) { p, _ ->
            DungeonVsState.show(p)
        }
        ClientPlayNetworking.registerGlobalReceiver(DungeonSporesPacket.ID) { p, _ ->
            DungeonSporeFogState.update(p)
        }

        // ─── Raid HUD ───────────────────────────────────────────
        ClientPlayNetworking.registerGlobalReceiver(RaidShieldStatePacket.ID) { p, _ ->
            RaidShieldRepository.update(p)
        }
        ClientPlayNetworking.registerGlobalReceiver(RaidHudStatePacket.ID)   { p, _ ->
            RaidHudState.updateState(p)
        }
        ClientPlayNetworking.registerGlobalReceiver(RaidEventPacket.ID)      { p, _ ->
            RaidHudState.onEvent(p)
        }

        // ─── Fusion Lab HUD ─────────────────────────────────────
        ClientPlayNetworking.registerGlobalReceiver(FusionLabHudPacket.ID)   { p, _ -> FusionLabHudState.update(p) }
        // Both packet versions feed the same state through update. Each overload picks out what
        // its own version carries.
        ClientPlayNetworking.registerGlobalReceiver(FusionLabHudV2Packet.ID) { p, _ -> FusionLabHudState.update(p) }
        ClientPlayNetworking.registerGlobalReceiver(FusionLabTargetsPacket.ID) { p, _ -> FusionLabHudState.updateTargets(p) }

        // ─── Nest HUD ───────────────────────────────────────────
        ClientPlayNetworking.registerGlobalReceiver(NestHudStatePacket.ID) { p, _ -> NestHudState.updateState(p) }

        // ─── Relic Puzzle HUD ───────────────────────────────────
        ClientPlayNetworking.registerGlobalReceiver(RelicHudStatePacket.ID) { p, _ -> RelicHudState.updateState(p) }
        ClientPlayNetworking.registerGlobalReceiver(RelicEventPacket.ID)    { p, _ -> RelicHudState.onEvent(p) }

        // ─── Horde terrain ──────────────────────────────────────
        ClientPlayNetworking.registerGlobalReceiver(HordeTerrainPacket.ID) { p, _ -> HordeTerrainState.updateState(p) }

        // ─── Dialogue HUD ───────────────────────────────────────
        ClientPlayNetworking.registerGlobalReceiver(DialogueStatePacket.ID) { p, _ -> DialogueHudState.updateState(p) }

        // ─── Fishing minigame ───────────────────────────────────
        ClientPlayNetworking.registerGlobalReceiver(FishingStartPacket.ID) { p, _ -> FishingClientState.start(p) }
        // Only the session id is passed on, so a stop can be checked against the session that is
        // currently running.
        ClientPlayNetworking.registerGlobalReceiver(FishingStopPacket.ID)  { p, _ -> FishingClientState.stop(p.sessionId) }

        // ─── Voltorb Flip ──────────────────────────────────────
        ClientPlayNetworking.registerGlobalReceiver(VoltorbFlipStatePacket.ID) { p, ctx ->
            val cur = ctx.client().field_1755 as? VoltorbFlipScreen
            if (!p.active) {
                // When no Voltorb Flip screen is open, an inactive state does nothing.
                cur?.serverClosed()
            } else if (cur != null) {
                cur.applyState(p)
            } else {
                val scr = VoltorbFlipScreen(ctx.client().field_1755)
                scr.applyState(p)
                ctx.client().method_1507(scr)
            }
        }
        ClientPlayNetworking.registerGlobalReceiver(VoltorbFlipEventPacket.ID) { p, ctx ->
            (ctx.client().field_1755 as? VoltorbFlipScreen)?.onEvent(p)
        }

        // ─── Uno ────────────────────────────────────────────────
        ClientPlayNetworking.registerGlobalReceiver(UnoMatchStartPacket.ID) { p, ctx ->
            val table = RemoteTable(p.matchId, p.localSeat, p.seatCount, p.rules)
            UnoMatchClient.begin(table, p.roster, p.cosmeticSeed, p.turnTimeoutMs)
            ctx.client().method_1507(UnoScreen(ctx.client().field_1755, table))
        }
        ClientPlayNetworking.registerGlobalReceiver(UnoEventBatchPacket.ID) { p, _ ->
            UnoMatchClient.table?.takeIf { it.matchId == p.matchId }?.ingest(p)
        }
        ClientPlayNetworking.registerGlobalReceiver(UnoMatchStatePacket.ID) { p, ctx ->
            // Ignore the state when this client's own seat is AI-controlled.
            if (p.roster.getOrNull(p.view.seat)?.aiControlled == true) return@registerGlobalReceiver

            // A state packet carries the whole view, so it also covers a client that joined or
            // reconnected mid-match. When the match id matches the live table, the table is
            // updated in place. Otherwise a new table is built from this view, replacing any table
            // left over from another match.
            val existing = UnoMatchClient.table
            if (existing != null && existing.matchId == p.matchId) {
                // Same match: resync the live table.
                existing.applyState(p)
                UnoMatchClient.updateRoster(p.roster)
                val open = ctx.client().field_1755
                // The table is only reopened when no screen is up. This way a resync never pushes
                // aside an unrelated screen the player has open, and an UnoScreen that is already
                // showing is told to redraw instead of being replaced.
                if (open is UnoScreen) open.onResynced() else if (open == null) ctx.client().method_1507(UnoScreen(null, existing))
            } else {
                // No table for this match yet: build one from this view.
                val table = RemoteTable(p.matchId, p.view.seat, p.view.seatCount, p.rules)
                table.applyState(p)
                UnoMatchClient.begin(table, p.roster, p.cosmeticSeed, p.turnTimeoutMs)
                // When the client already has some other screen open, the match still starts but
                // no UnoScreen is opened. The table is kept, so a later state packet for the same
                // match can open it once the screen slot is empty.
                if (ctx.client().field_1755 == null) ctx.client().method_1507(UnoScreen(null, table))
            }
        }
        ClientPlayNetworking.registerGlobalReceiver(UnoMatchEndPacket.ID) { p, ctx ->
            UnoMatchClient.table?.takeIf { it.matchId == p.matchId }?.apply {
                // The order matters. The table is ended before the screen is told, so the screen
                // sees a finished table. The client state is cleared last, so any later packet for
                // this match id fails the match-id checks and is dropped.
                end()
                (ctx.client().field_1755 as? UnoScreen)?.onMatchEnded(p.reason, p.winnerSeat)
                UnoMatchClient.clear()
            }
        }
        // A seat changed between player and AI control. Ignored if the packet is for a
        // different match.
        ClientPlayNetworking.registerGlobalReceiver(UnoSeatControllerPacket.ID) { p, ctx ->
            if (UnoMatchClient.table?.matchId == p.matchId) {
                // The client-side controller map is updated even when no UnoScreen is open. A
                // screen opened later then starts from the current controllers.
                UnoMatchClient.setSeatController(p.seat, p.aiControlled, p.botId)
                (ctx.client().field_1755 as? UnoScreen)?.onSeatController(p.seat, p.aiControlled, p.botId)
            }
        }

        // ─── Connect 4 ──────────────────────────────────────────
        ClientPlayNetworking.registerGlobalReceiver(C4MatchStartPacket.ID) { p, ctx ->
            val table = RemoteC4Table(p.matchId, p.localSeat, p.seatCount)
            C4MatchClient.begin(table, p.roster, p.turnTimeoutMs)
            ctx.client().method_1507(Connect4Screen(ctx.client().field_1755, table))
        }
        ClientPlayNetworking.registerGlobalReceiver(C4EventBatchPacket.ID) { p, _ ->
            C4MatchClient.table?.takeIf { it.matchId == p.matchId }?.ingest(p)
        }
        // This follows the same rules as the Uno state handler. A matching match id is resynced in
        // place. Any other id replaces the table. A screen is only opened when no screen is
        // showing.
        ClientPlayNetworking.registerGlobalReceiver(C4MatchStatePacket.ID) { p, ctx ->
            // Same AI-seat guard as the Uno state handler above.
            if (p.roster.getOrNull(p.view.seat)?.aiControlled == true) return@registerGlobalReceiver

            val existing = C4MatchClient.table
            // The match id is checked as well as the table existing. Without that check, a late
            // state packet from an earlier match could overwrite the current board.
            if (existing != null && existing.matchId == p.matchId) {
                existing.applyState(p)
                C4MatchClient.updateRoster(p.roster)
                val open = ctx.client().field_1755
                if (open is Connect4Screen) open.onResynced() else if (open == null) ctx.client().method_1507(Connect4Screen(null, existing))
            } else {
                val table = RemoteC4Table(p.matchId, p.view.seat, p.view.seatCount)
                table.applyState(p)
                C4MatchClient.begin(table, p.roster, p.turnTimeoutMs)
                if (ctx.client().field_1755 == null) ctx.client().method_1507(Connect4Screen(null, table))
            }
        }
        ClientPlayNetworking.registerGlobalReceiver(C4MatchEndPacket.ID) { p, ctx ->
            C4MatchClient.table?.takeIf { it.matchId == p.matchId }?.apply {
                // The same order applies as for Uno. End the table, tell the screen, then clear
                // the client so late packets for this match are dropped.
                end()
                (ctx.client().field_1755 as? Connect4Screen)?.onMatchEnded(p.reason, p.winnerSeat)
                C4MatchClient.clear()
            }
        }
    }
}

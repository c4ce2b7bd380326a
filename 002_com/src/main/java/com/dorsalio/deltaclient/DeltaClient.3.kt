/*
 * Connects server-to-client packets to client-side state: each packet ID gets a receiver lambda
 * that passes the decoded payload to a HUD, minigame or effect state holder. Those state holders
 * keep whatever the packets carry, so later rendering or screen code reads them rather than this
 * class. All receivers are registered once, in onInitializeClient, the Fabric client entrypoint.
 * Most receivers ignore the context argument. Only the two Voltorb Flip receivers use it, to reach
 * the client and decide whether to open, update or close a VoltorbFlipScreen.
 */
package com.dorsalio.deltaclient

import com.dorsalio.deltaclient.battle.RaidShieldRepository
import com.dorsalio.deltaclient.fishing.FishingClientState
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
import com.dorsalio.deltaclient.gui.voltorbflip.VoltorbFlipScreen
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
import com.dorsalio.deltaclient.network.usagestats.UsageStatsDetailPacket
import com.dorsalio.deltaclient.network.usagestats.UsageStatsState
import com.dorsalio.deltaclient.network.voltorbflip.VoltorbFlipEventPacket
import com.dorsalio.deltaclient.network.voltorbflip.VoltorbFlipStatePacket
import net.fabricmc.api.ClientModInitializer
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking

class DeltaClient : ClientModInitializer {

    /**
     * Each registerGlobalReceiver call binds one payload ID to one handler for the whole client
     * session. The handlers hold no state of their own, so everything a packet leaves behind lives
     * in the state objects they call.
     */
    override fun onInitializeClient() {
        // ─── Usage stats / screen shake ─────────────────────────
        ClientPlayNetworking.registerGlobalReceiver(UsageStatsDetailPacket.ID) { p, _ -> UsageStatsState.setDetail(p) }
        // Only intensity and durationTicks are passed on, so ScreenShakeState.trigger does not
        // depend on the payload type.
        ClientPlayNetworking.registerGlobalReceiver(ScreenShakePayload.ID) { p, _ ->
            ScreenShakeState.trigger(p.intensity, p.durationTicks)
        }

        // ─── Dungeon HUD ────────────────────────────────────────
        ClientPlayNetworking.registerGlobalReceiver(DungeonHudStatePacket.ID) { p, _ -> DungeonHudState.updateState(p) }
        // DungeonHudState is fed by three packet kinds: full state from the line above, discrete
        // events here, and toasts on the next line. All three act on the same holder.
        ClientPlayNetworking.registerGlobalReceiver(DungeonEventPacket.ID) { p, _ -> DungeonHudState.onEvent(p) }
        ClientPlayNetworking.registerGlobalReceiver(DungeonToastPacket.ID) { p, _ -> DungeonHudState.onToast(p) }
        // Only the packet's hints collection is forwarded. How it is merged with or replaces
        // earlier hints is decided in DungeonInteractHintState.update.
        ClientPlayNetworking.registerGlobalReceiver(DungeonInteractHintPacket.ID) { p, _ ->
            DungeonInteractHintState.update(p.hints)
        }
        // Overlay and versus packets call show, while boss bar and spore packets call update.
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
        // Raid HUD state and raid events both go to RaidHudState. The shield packet above goes to
        // the separate RaidShieldRepository.
        ClientPlayNetworking.registerGlobalReceiver(RaidHudStatePacket.ID)   { p, _ ->
            RaidHudState.updateState(p)
        }
        ClientPlayNetworking.registerGlobalReceiver(RaidEventPacket.ID)      { p, _ ->
            RaidHudState.onEvent(p)
        }

        // ─── Fusion Lab HUD ─────────────────────────────────────
        ClientPlayNetworking.registerGlobalReceiver(FusionLabHudPacket.ID)   { p, _ -> FusionLabHudState.update(p) }
        // Both the original and the V2 HUD packet are sent to FusionLabHudState.update. Either
        // packet ID therefore refreshes the same holder.
        ClientPlayNetworking.registerGlobalReceiver(FusionLabHudV2Packet.ID) { p, _ -> FusionLabHudState.update(p) }
        // Targets travel in their own packet and use a separate entry point, updateTargets.
        ClientPlayNetworking.registerGlobalReceiver(FusionLabTargetsPacket.ID) { p, _ -> FusionLabHudState.updateTargets(p) }

        // ─── Nest HUD ───────────────────────────────────────────
        ClientPlayNetworking.registerGlobalReceiver(NestHudStatePacket.ID) { p, _ -> NestHudState.updateState(p) }

        // ─── Relic Puzzle HUD ───────────────────────────────────
        ClientPlayNetworking.registerGlobalReceiver(RelicHudStatePacket.ID) { p, _ -> RelicHudState.updateState(p) }
        // As with the dungeon and raid HUDs, relic state and relic events share one holder,
        // RelicHudState.
        ClientPlayNetworking.registerGlobalReceiver(RelicEventPacket.ID)    { p, _ -> RelicHudState.onEvent(p) }

        // ─── Horde terrain ──────────────────────────────────────
        ClientPlayNetworking.registerGlobalReceiver(HordeTerrainPacket.ID) { p, _ -> HordeTerrainState.updateState(p) }

        // ─── Dialogue HUD ───────────────────────────────────────
        ClientPlayNetworking.registerGlobalReceiver(DialogueStatePacket.ID) { p, _ -> DialogueHudState.updateState(p) }

        // ─── Fishing minigame ───────────────────────────────────
        ClientPlayNetworking.registerGlobalReceiver(FishingStartPacket.ID) { p, _ -> FishingClientState.start(p) }
        // From the stop packet only sessionId is forwarded. The start packet above is passed on
        // whole.
        ClientPlayNetworking.registerGlobalReceiver(FishingStopPacket.ID)  { p, _ -> FishingClientState.stop(p.sessionId) }

        // ─── Voltorb Flip ──────────────────────────────────────
        ClientPlayNetworking.registerGlobalReceiver(VoltorbFlipStatePacket.ID) { p, ctx ->
            val cur = ctx.client().field_1755 as? VoltorbFlipScreen
            // The three branches depend on p.active and on whether the client's field_1755
            // currently holds a VoltorbFlipScreen. If active is false and field_1755 holds some
            // other value, cur is null and the packet does nothing.
            if (!p.active) {
                // Inactive state reaches an existing Voltorb Flip screen only through
                // serverClosed.
                cur?.serverClosed()
            } else if (cur != null) {
                // An active packet with a screen already present updates that same instance, so
                // its fields carry over between states.
                cur.applyState(p)
            } else {
                // The new screen is built from the value field_1755 held before it was created.
                val scr = VoltorbFlipScreen(ctx.client().field_1755)
                // State is applied before the screen is handed to method_1507, so the screen
                // already has the packet's data when it is passed on.
                scr.applyState(p)
                ctx.client().method_1507(scr)
            }
        }
        // Events reach a VoltorbFlipScreen only if field_1755 holds one. Otherwise the safe call
        // drops the event, and nothing is queued for a screen opened later.
        ClientPlayNetworking.registerGlobalReceiver(VoltorbFlipEventPacket.ID) { p, ctx ->
            (ctx.client().field_1755 as? VoltorbFlipScreen)?.onEvent(p)
        }
    }
}

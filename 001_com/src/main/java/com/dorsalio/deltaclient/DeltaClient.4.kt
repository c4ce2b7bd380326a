/*
 * Routes every custom payload the server sends into client-side state holders and screens.
 * onInitializeClient registers one global receiver per payload ID, and each receiver forwards to a
 * private handler with the same (packet, context) shape. Most handlers only pass the payload, or a
 * field of it, to a state object referenced by name. A few also check the type of the client's
 * field_1755 to decide whether to open, reuse, refresh or close a screen. Some of those open
 * screens through AdventureClientHooks.openUnlessModalActive and others through method_1507
 * directly.
 */
package com.dorsalio.deltaclient

import com.dorsalio.deltaclient.fishing.FishingClientState
import com.dorsalio.deltaclient.gui.adventure.AdventureClientHooks
import com.dorsalio.deltaclient.gui.dialoguehud.DialogueChoiceScreen
import com.dorsalio.deltaclient.gui.dialoguehud.DialogueHudState
import com.dorsalio.deltaclient.gui.ranked.ChallengesScreen
import com.dorsalio.deltaclient.gui.ranked.LadderScreen
import com.dorsalio.deltaclient.gui.ranked.RankedScreen
import com.dorsalio.deltaclient.gui.smeargleslash.SlashClient
import com.dorsalio.deltaclient.gui.smeargleslash.SmeargleSlashScreen
import com.dorsalio.deltaclient.gui.usagestats.UsageStatsScreen
import com.dorsalio.deltaclient.gui.voltorbflip.VoltorbFlipScreen
import com.dorsalio.deltaclient.network.dialogue.DialogueChoicesPacket
import com.dorsalio.deltaclient.network.dialogue.DialogueFocusPickerPacket
import com.dorsalio.deltaclient.network.dialogue.DialogueNpcPortraitPacket
import com.dorsalio.deltaclient.network.dialogue.DialogueOpenPickerPacket
import com.dorsalio.deltaclient.network.dialogue.DialogueStatePacket
import com.dorsalio.deltaclient.network.fishing.FishingRareCatchPacket
import com.dorsalio.deltaclient.network.fishing.FishingStartPacket
import com.dorsalio.deltaclient.network.fishing.FishingStopPacket
import com.dorsalio.deltaclient.network.ranked.InQueueUpdatePacket
import com.dorsalio.deltaclient.network.ranked.OpenRankedScreenPacket
import com.dorsalio.deltaclient.network.ranked.RankedClaimResultPacket
import com.dorsalio.deltaclient.network.ranked.RankedLadderPacket
import com.dorsalio.deltaclient.network.ranked.RankedLadderState
import com.dorsalio.deltaclient.network.ranked.RankedStatsState
import com.dorsalio.deltaclient.network.smeargleslash.SlashOpenPacket
import com.dorsalio.deltaclient.network.usagestats.OpenUsageStatsScreenPacket
import com.dorsalio.deltaclient.network.usagestats.UsageStatsDetailPacket
import com.dorsalio.deltaclient.network.usagestats.UsageStatsPagePacket
import com.dorsalio.deltaclient.network.usagestats.UsageStatsState
import com.dorsalio.deltaclient.network.voltorbflip.VoltorbFlipEventPacket
import com.dorsalio.deltaclient.network.voltorbflip.VoltorbFlipStatePacket

import net.fabricmc.api.ClientModInitializer
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking

// Private handlers that receive network packets from the server and pass their contents
// on to the ranked, usage stats, dungeon, raid, fusion lab, nest, relic, horde terrain,
// dialogue, fishing, voltorb flip and smeargle slash state holders and screens.
class DeltaClient : ClientModInitializer {
    /**
     * Each lambda only forwards, so the context is handed on even to handlers that ignore it.
     * Adding a payload means adding one receiver line here and one handler below.
     */
    override fun onInitializeClient() {
        // Route each server payload to its handler.
        ClientPlayNetworking.registerGlobalReceiver(OpenRankedScreenPacket.ID) { packet, ctx -> handleOpenRankedScreen(packet, ctx) }

        // Registration order has no effect on dispatch, because each receiver is keyed by its own
        // payload ID.
        ClientPlayNetworking.registerGlobalReceiver(InQueueUpdatePacket.ID) { packet, ctx -> handleInQueueUpdate(packet, ctx) }
        ClientPlayNetworking.registerGlobalReceiver(RankedClaimResultPacket.ID) { packet, ctx -> handleRankedClaimResult(packet, ctx) }
        ClientPlayNetworking.registerGlobalReceiver(RankedLadderPacket.ID) { packet, ctx -> handleRankedLadder(packet, ctx) }
        ClientPlayNetworking.registerGlobalReceiver(OpenUsageStatsScreenPacket.ID) { packet, ctx -> handleOpenUsageStatsScreen(packet, ctx) }
        ClientPlayNetworking.registerGlobalReceiver(UsageStatsPagePacket.ID) { packet, ctx -> handleUsageStatsPage(packet, ctx) }
        ClientPlayNetworking.registerGlobalReceiver(UsageStatsDetailPacket.ID) { packet, ctx -> handleUsageStatsDetail(packet, ctx) }

    }

    /**
     * RankedStatsState is updated whether or not openUnlessModalActive ends up showing the screen.
     * The new RankedScreen receives the current field_1755 and the payload's tiers.
     */
    private fun handleOpenRankedScreen(packet: OpenRankedScreenPacket, ctx: ClientPlayNetworking.Context) {
        // The stats are updated before the screen opens.
        RankedStatsState.update(packet.stats)
        AdventureClientHooks.openUnlessModalActive(ctx.client(), RankedScreen(ctx.client().field_1755, packet.tiers))
    }

    /**
     * Only inQueueSince is replaced; the other RankedStatsState values stay as the last
     * OpenRankedScreenPacket left them. The context is unused.
     */
    private fun handleInQueueUpdate(packet: InQueueUpdatePacket, context: ClientPlayNetworking.Context) {
        RankedStatsState.inQueueSince = packet.inQueueSince
    }

    /**
     * claimableCount is set to 0 whatever claimedCount the payload carries. If field_1755 is not a
     * RankedScreen, the safe cast yields null, so only the counter reset happens and the result is
     * never shown.
     */
    private fun handleRankedClaimResult(packet: RankedClaimResultPacket, ctx: ClientPlayNetworking.Context) {
        RankedStatsState.claimableCount = 0
        (ctx.client().field_1755 as? RankedScreen)?.showClaimResult(packet.claimedCount)
    }

    /**
     * The ladder entries and season are stored on every packet, before any navigation check, so a
     * LadderScreen that is already open or opened later can read them.
     */
    private fun handleRankedLadder(packet: RankedLadderPacket, ctx: ClientPlayNetworking.Context) {
        RankedLadderState.update(packet.entries, packet.season)
        // Chain into the ladder screen only when consumeReplyNavigation reports a pending
        // navigation; the ladder keeps the parent and tiers of the screen that is open.
        val screen = ctx.client().field_1755
        // The when is a statement with no else branch. consumeReplyNavigation is evaluated first
        // for every packet, whatever field_1755 is. The type branches are reached only when it
        // returned true, and if the screen is neither RankedScreen nor ChallengesScreen, nothing
        // opens.
        when {
            !LadderScreen.consumeReplyNavigation(screen) -> Unit
            // The LadderScreen is built from the open screen's parent and tiers rather than from
            // the screen itself. It is shown with method_1507 directly, without the
            // openUnlessModalActive check.
            screen is RankedScreen -> ctx.client().method_1507(LadderScreen(screen.parent, screen.tiers))
            screen is ChallengesScreen -> ctx.client().method_1507(LadderScreen(screen.parent, screen.tiers))
        }
    }

    /**
     * The index payload is stored before the screen check, so it is kept even when
     * openUnlessModalActive declines to open the screen.
     */
    private fun handleOpenUsageStatsScreen(packet: OpenUsageStatsScreenPacket, ctx: ClientPlayNetworking.Context) {
        UsageStatsState.index = packet
        val current = ctx.client().field_1755
        // If a UsageStatsScreen is already open, it is notified through the nullable onUpdate
        // callback instead of being rebuilt. When no callback is set, the invoke is skipped and
        // nothing refreshes.
        if (current is UsageStatsScreen) {
            UsageStatsState.onUpdate?.invoke()
        } else {
            // The screen that was open, possibly null, becomes the new UsageStatsScreen's
            // constructor argument.
            AdventureClientHooks.openUnlessModalActive(ctx.client(), UsageStatsScreen(current))
        }
    }

    /**
     * Unlike the index handler, nothing here invokes onUpdate, so only code that reads page later
     * sees the new value.
     */
    private fun handleUsageStatsPage(packet: UsageStatsPagePacket, context: ClientPlayNetworking.Context) {
        UsageStatsState.page = packet
    }

    /**
     * The detail payload replaces the previous one with no refresh call, just as the page handler
     * does.
     */
    private fun handleUsageStatsDetail(packet: UsageStatsDetailPacket, context: ClientPlayNetworking.Context) {
        UsageStatsState.detail = packet
    }

    /**






    }



}

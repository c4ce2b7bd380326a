/*
 * Delays the welcome screen on first join until resource pack loads finish and the client has been
 * idle for 20 ticks in a row, then reports "opened" to the server. The pack callbacks keep a
 * concurrent set of pending ids that tick reads every client tick. requestOpen arms the queue and
 * clear disarms it. Opens that are not first joins skip the queue and show at once unless another
 * modal is active.
 */
package com.dorsalio.deltaclient.gui.welcome

import com.dorsalio.deltaclient.gui.adventure.AdventureClientHooks
import com.dorsalio.deltaclient.network.welcome.WelcomeActionPacket
import com.dorsalio.deltaclient.tutorial.TutorialIntroCinematic

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

import kotlin.jvm.JvmStatic

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_310

object WelcomeClientHooks {
    /** Ticks to wait for pending pack loads before forcing the queued open.
     *  The timeout only guards against a pack that never reports completion. */
    private const val MAX_WAIT_TICKS = 6000

    // Track pack loads that are still pending; the queued open waits for them.
    @JvmStatic fun onPackPushed(id: UUID) { pendingPacks.add(id) }

    @JvmStatic fun onPackFinished(id: UUID) { pendingPacks.remove(id) }

    @JvmStatic
    fun onPackPopped(id: UUID?) { if (id == null) pendingPacks.clear() else pendingPacks.remove(id) }

    private val pendingPacks = ConcurrentHashMap.newKeySet<UUID>()
    private var queued = false
    private var waitedTicks = 0

    // Consecutive ticks the client has been ready for the queued open.
    private var readyTicks = 0

    /**
     * Does nothing while the welcome screen is already showing.
     */
    fun requestOpen(client: class_310, firstJoin: Boolean) {
        if (client.field_1755 is WelcomeScreen) return
        if (firstJoin) {
            queued = true
            waitedTicks = 0
            // Restart the settle count for this load.
            readyTicks = 0
        } else if (AdventureClientHooks.openUnlessModalActive(client, WelcomeScreen())) {
            // Report "opened" only when the screen actually appears.
            send("opened")
        }
    }

    fun tick(client: class_310) {
        if (!queued) return
        // No counting happens before the player exists, so the wait limit starts with the player.
        if (client.field_1724 == null) return
        waitedTicks += 1

        // Pending packs stop blocking after MAX_WAIT_TICKS, so a lost completion cannot hold the
        // screen back forever.
        val packsLoaded = pendingPacks.isEmpty() || waitedTicks >= MAX_WAIT_TICKS
        // Idle means no overlay, no open screen and no intro cinematic.
        val idle = client.method_18506() == null && client.field_1755 == null
            && !TutorialIntroCinematic.isActive()
        if (!packsLoaded || !idle) {
            // Only an unbroken run of ready ticks counts; restart on breaks.
            readyTicks = 0
            return
        }

        readyTicks += 1
        // Opens on the 20th consecutive ready tick.
        if (readyTicks < 20) return

        queued = false
        client.method_1507(WelcomeScreen())
        send("opened")
    }

    /** Cleanup for stale one-shot state. */
    fun clear() {
        // The tick counters are left as they are; requestOpen resets them before the next queued
        // open.
        queued = false
        pendingPacks.clear()
    }

    fun send(action: String, value: String = "") {
        if (!ClientPlayNetworking.canSend(WelcomeActionPacket.ID)) return
        // The value is cut to 64 characters, and nothing is sent when the channel is unavailable.
        ClientPlayNetworking.send(WelcomeActionPacket(action, value.take(64)))
    }

    /** How many ready ticks in a row count as settled. */
    private const val SETTLE_TICKS = 20
}

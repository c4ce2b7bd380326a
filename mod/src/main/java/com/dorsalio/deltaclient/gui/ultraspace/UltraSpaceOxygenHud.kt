/*
 * Tracks the player's oxygen from server packets and draws it as a row of ten bubbles.
 * registerReceivers replays packets on the client thread, and handleState validates them into one
 * State snapshot tied to the current connection, level and player. validState rechecks that
 * snapshot on every tick and read. clear drops the snapshot and bumps generation, so packets
 * already queued are discarded. currentDisplay turns the snapshot into bubble counts, and render
 * draws them above the hearts.
 */
package com.dorsalio.deltaclient.gui.ultraspace

import com.mojang.blaze3d.systems.RenderSystem
import com.dorsalio.deltaclient.DeltaClient
import com.dorsalio.deltaclient.network.ultraspace.UltraSpaceOxygenPacket
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_156
import net.minecraft.class_1657
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_634
import net.minecraft.class_638
import net.minecraft.class_746
import kotlin.math.PI
import kotlin.math.ceil
import kotlin.math.sin

/** Retained oxygen state and bubble rendering for the local player. */
object UltraSpaceOxygenHud {
    /**
     * Bubble split for one frame; the three counts always add up to 10.
     */
    data class OxygenDisplay(
        val remainingTicks: Int,
        val maximumTicks: Int,
        val fullBubbles: Int,
        val burstBubbles: Int,
        val emptyBubbles: Int,
    )

    /**
     * A snapshot whose age, measured with class_156.method_658 as receivedAt was, reaches this
     * value is cleared.
     */
    private const val HEARTBEAT_TIMEOUT_MS = 3_000L
    private val AIR = class_2960.method_60655("delta", "ultraspace/air")
    private val BURST = class_2960.method_60655("delta", "ultraspace/air_bursting")

    /**
     * Incremented by every clear, so a packet captured before a clear is rejected when its queued
     * task runs.
     */
    private var generation = 0L
    private var state: State? = null

    fun registerReceivers() {
        ClientPlayNetworking.registerGlobalReceiver(UltraSpaceOxygenPacket.ID) { packet, context ->
            val client = context.client()
            val sourcePlayer = context.player()
            val sourceConnection = sourcePlayer.field_3944
            val sourceLevel = sourcePlayer.method_37908()
            // The epoch and the source connection, level and player are captured off the client
            // thread. The queued task applies the packet only if none of them has changed since.
            val epoch = generation
            client.execute {
                if (
                    generation == epoch &&
                    client.method_1562() === sourceConnection &&
                    client.field_1687 === sourceLevel &&
                    client.field_1724 === sourcePlayer
                ) {
                    handleState(packet, client)
                }
            }
        }
    }

    fun handleState(packet: UltraSpaceOxygenPacket, client: class_310 = class_310.method_1551()) {
        if (!packet.active) {
            clear()
            return
        }
        // Missing client objects or a dimension mismatch return without clearing, leaving any
        // existing state for validState to judge.
        val connection = client.method_1562() ?: return
        val level = client.field_1687 ?: return
        val player = client.field_1724 ?: return
        if (packet.dimension != level.method_27983().method_29177().toString()) {
            return
        }
        // Out-of-range values, such as a maximum outside 1..1,000,000 or 301 remaining of 300,
        // drop the whole state rather than being clamped.
        if (
            packet.maximumTicks !in 1..1_000_000 ||
            packet.remainingTicks !in 0..packet.maximumTicks ||
            !eligible(player) ||
            DeltaClient.isDisabled
        ) {
            clear()
            return
        }

        state =
            State(
                remainingTicks = packet.remainingTicks,
                maximumTicks = packet.maximumTicks,
                dimension = packet.dimension,
                receivedAt = class_156.method_658(),
                connection = connection,
                level = level,
                player = player,
            )
    }

    fun clear() {
        generation++
        state = null
    }

    /**
     * Runs each tick so stale or orphaned state is cleared even while nothing is drawn.
     */
    fun tick() {
        validState(class_310.method_1551())
    }

    fun currentDisplay(client: class_310 = class_310.method_1551()): OxygenDisplay? {
        val current = validState(client) ?: return null
        // Returns null while client.field_1690.field_1842 is set, although the state is kept.
        if (client.field_1690.field_1842) return null

        // For 151 of 300: ratio 5.033, visible 6, full ceil(4.967) = 5, which gives one burst
        // bubble and four empty. For 150 of 300: five full and none bursting. A burst bubble
        // appears only while the ratio lies within 1/15 above a whole number. With 0 remaining,
        // the lower coerce turns ceil(-0.067) into 0, leaving ten empty bubbles.
        val ratio = current.remainingTicks * 10.0 / current.maximumTicks
        val visibleBubbles = ceil(ratio).toInt().coerceIn(0, 10)
        val fullBubbles = ceil(ratio - 1.0 / 15.0).toInt().coerceIn(0, visibleBubbles)
        return OxygenDisplay(
            remainingTicks = current.remainingTicks,
            maximumTicks = current.maximumTicks,
            fullBubbles = fullBubbles,
            burstBubbles = visibleBubbles - fullBubbles,
            emptyBubbles = 10 - visibleBubbles,
        )
    }

    /**
     * Any identity change, dimension change, ineligible player, disabled client or timeout clears
     * the state here.
     */
    private fun validState(client: class_310): State? {
        val current = state ?: return null
        if (
            client.method_1562() !== current.connection ||
            client.field_1687 !== current.level ||
            client.field_1724 !== current.player ||
            current.dimension != client.field_1687?.method_27983()?.method_29177()?.toString() ||
            !eligible(current.player) ||
            DeltaClient.isDisabled ||
            class_156.method_658() - current.receivedAt >= HEARTBEAT_TIMEOUT_MS
        ) {
            clear()
            return null
        }
        return current
    }

    /**
     * Requires method_5805, health above zero, and neither method_7337 nor method_7325.
     */
    private fun eligible(player: class_1657): Boolean =
        player.method_5805() &&
            player.method_6032() > 0f &&
            !player.method_7337() &&
            !player.method_7325()

    @JvmStatic
    fun render(
        graphics: class_332,
        player: class_1657,
        healthY: Int,
        heartRows: Int,
        rowHeight: Int,
        leftX: Int,
    ) {
        val client = class_310.method_1551()
        if (player !== client.field_1724) return
        val display = currentDisplay(client) ?: return
        // Bubbles sit higher when the armor bar is shown above the hearts.
        val armorOffset = if (player.method_6096() > 0) 20 else 12
        // With healthY 100, two heart rows of height 10 and armor present: y = 100 - 10 - 20 = 70.
        val y = healthY - (heartRows - 1) * rowHeight - armorOffset

        RenderSystem.enableBlend()
        try {
            for (index in 0 until 10) {
                val visible = index < display.fullBubbles + display.burstBubbles
                if (visible) {
                    graphics.method_51422(1f, 1f, 1f, 1f)
                } else {
                    // With zero ticks left, the empty bubbles' alpha swings between 0.55 and 0.85,
                    // one cycle per 1000 units of class_156.method_658. Otherwise it stays at 0.7.
                    val blink =
                        if (display.remainingTicks == 0) {
                            (0.7 + 0.15 * sin(class_156.method_658() * PI / 500.0)).toFloat()
                        } else {
                            0.7f
                        }
                    graphics.method_51422(0.5f, 0.5f, 0.5f, blink)
                }
                val sprite = if (visible && index >= display.fullBubbles) BURST else AIR
                // Bubbles are 9 wide on an 8 step, so neighbours overlap by one pixel.
                graphics.method_52706(sprite, leftX + index * 8, y, 9, 9)
            }
        } finally {
            // Reset in finally so a failed draw does not leave the grey tint or blending active
            // for later HUD drawing.
            graphics.method_51422(1f, 1f, 1f, 1f)
            RenderSystem.disableBlend()
        }
    }

    /**
     * Holds the last accepted values plus the connection, level and player they were accepted
     * against.
     */
    private data class State(
        val remainingTicks: Int,
        val maximumTicks: Int,
        val dimension: String,
        val receivedAt: Long,
        val connection: class_634,
        val level: class_638,
        val player: class_746,
    )
}

/*
 * Receives VR capture-throw packets and, if the player, held slot, item, cooldown, launch vector
 * and release point all pass checks, throws the held Poké Ball through VrCaptureLaunch. Each
 * player's requests go through a limiter kept in a map keyed by UUID. The disconnect hook drops a
 * player's entry, and the server-stop hook clears the map. The launch runs inside
 * VrCaptureLaunch.use around a method_14256 call for the held stack. A finally block then calls
 * field_7498.method_7623 even if the launch throws.
 */
package com.dorsalio.deltaclient.vr.server

import com.cobblemon.mod.common.item.PokeBallItem
import com.dorsalio.deltaclient.vr.network.VrCaptureThrowPayload
import java.util.UUID
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking
import net.minecraft.class_1268
import net.minecraft.class_2338
import net.minecraft.class_238
import net.minecraft.class_239
import net.minecraft.class_243
import net.minecraft.class_3218
import net.minecraft.class_3222
import net.minecraft.class_3532
import net.minecraft.class_3959
import net.minecraft.class_7923

object VrCaptureServer {
    /**
     * Entries are created lazily in handle and removed only by the two hooks registered in init.
     */
    private val requests = mutableMapOf<UUID, VrCaptureLaunch.Requests>()

    fun init() {
        ServerPlayNetworking.registerGlobalReceiver(VrCaptureThrowPayload.ID)
            { payload, context -> context.server().execute { handle(context.player(), payload) } }
        ServerPlayConnectionEvents.DISCONNECT
            .register { handler, _ -> requests.remove(handler.field_14140.method_5667()) }
        ServerLifecycleEvents.SERVER_STOPPED.register { requests.clear() }
    }

    private fun handle(player: class_3222, payload: VrCaptureThrowPayload) {
        val tick = player.field_13995.method_30002().method_8510()
        val limiter = requests.getOrPut(player.method_5667()) { VrCaptureLaunch.Requests() }
        // accept runs before eligible and is never skipped, so a request ID is counted even when
        // the player turns out to be ineligible.
        if (!limiter.accept(payload.requestId, tick) || !eligible(player)) return
        // The slot must be a hotbar index and also equal the inventory's field_7545, so a packet
        // naming any other slot is dropped.
        if (payload.slot !in 0..8 || payload.slot != player.method_31548().field_7545) return

        val held = player.method_6047()
        val ball = held.method_7909() as? PokeBallItem ?: return
        // The stack must be non-empty, its registry id must equal the client's expectedItem, and
        // method_7904 must report false for this ball.
        if (held.method_7960() || class_7923.field_41178.method_10221(ball) != payload.expectedItem ||
            player.method_7357().method_7904(ball)
        ) return

        val localOrigin = class_243(payload.originX, payload.originY, payload.originZ)
        // A null velocity rejects the throw; the ball's throwPower is passed in for the
        // calculation.
        val velocity = VrCaptureLaunch.velocity(
            localOrigin, class_243(payload.velocityX, payload.velocityY, payload.velocityZ), ball.pokeBall.throwPower
        ) ?: return
        // The client sends its origin relative to the eye, so the world position is eye plus
        // offset.
        val origin = player.method_33571().method_1019(localOrigin)
        if (!safeRelease(player, origin)) return
        player.method_14234()
        try {
            VrCaptureLaunch.use(player, held, ball, origin, velocity) {
                player.field_13974.method_14256(
                    player, player.method_51469(), held, class_1268.field_5808
                )
            }
        } finally {
            player.field_7498.method_7623()
        }
    }

    internal fun eligible(player: class_3222): Boolean = player.method_5805() &&
        !player.method_7325() && !player.method_6113() && !player.method_5765() && !player.method_6115() &&
        player.field_7512 === player.field_7498

    /**
     * method_1025 is a squared distance, so the origin may be at most 2 blocks from the eye: 1.5
     * blocks gives 2.25 and passes, 2.1 gives 4.41 and fails.
     */
    internal fun safeRelease(player: class_3222, origin: class_243): Boolean {
        val eye = player.method_33571()
        if (!origin.field_1352.isFinite() || !origin.field_1351.isFinite() || !origin.field_1350.isFinite() ||
            origin.method_1025(eye) > 4.0
        ) return false
        val level = player.method_51469()
        // With the origin at most 2 blocks away plus 1 of padding per side, the sweep spans at
        // most 4 per axis, within loadedBounds' limit of 8.
        val sweep = class_238(eye, origin).method_1014(1.0)
        if (!loadedBounds(level, sweep)) return false
        val clip = level.method_17742(
            class_3959(eye, origin, class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348, player)
        )
        // The ray from the eye must miss everything, and a box of half-width 0.125 around the
        // origin must pass method_18026.
        return clip.method_17783() == class_239.class_240.field_1333 &&
            level.method_18026(class_238(origin, origin).method_1014(0.125))
    }

    // Rejects non-finite or oversized boxes, boxes outside the world border or build height,
    // and boxes touching unloaded chunks.
    internal fun loadedBounds(level: class_3218, bounds: class_238): Boolean {
        val corners = listOf(
            bounds.field_1323, bounds.field_1322, bounds.field_1321,
            bounds.field_1320, bounds.field_1325, bounds.field_1324
        )
        return corners.all { it.isFinite() } &&
            bounds.field_1320 - bounds.field_1323 <= 8.0 && bounds.field_1325 - bounds.field_1322 <= 8.0 &&
            bounds.field_1324 - bounds.field_1321 <= 8.0 &&
            level.method_8621().method_11966(bounds) &&
            bounds.field_1322 >= level.method_31607() && bounds.field_1325 < level.method_31600() &&
            ((class_3532.method_15357(bounds.field_1323) shr 4)..(class_3532.method_15357(bounds.field_1320) shr 4)).all { x ->
                ((class_3532.method_15357(bounds.field_1321) shr 4)..(class_3532.method_15357(bounds.field_1324) shr 4)).all { z ->
                    level.method_22340(class_2338(
                        x shl 4, class_3532.method_15357(bounds.field_1322), z shl 4
                    ))
                }
            }
    }
}

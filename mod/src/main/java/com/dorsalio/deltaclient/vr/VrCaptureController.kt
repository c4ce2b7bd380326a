/*
 * Each client tick, this decides whether the held ball may be thrown by hand motion and tracks
 * which slot, stack and level is held. While that snapshot stays the same, it feeds
 * VivecraftBridge hand and head poses into VrCaptureGesture. When the gesture reports a release
 * velocity, it turns that velocity into world space and sends a VrCaptureThrowPayload. After a
 * send, a 0.25 s window blocks world input and hides the ball in that slot; hooks query that
 * window. initialize must run once to register the tick and disconnect handlers that drive all of
 * this shared singleton state.
 */
package com.dorsalio.deltaclient.vr

import com.cobblemon.mod.common.item.PokeBallItem
import com.dorsalio.deltaclient.fishing.FishingClientState
import com.dorsalio.deltaclient.vr.network.VrCaptureThrowPayload
import java.util.UUID
import kotlin.jvm.JvmStatic
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_1799
import net.minecraft.class_310
import net.minecraft.class_7923
import org.joml.Vector3f

internal object VrCaptureController {

    /**
     * Snapshot of what is being tracked; level is compared by reference, so any world change
     * counts as a different ball.
     */
    private data class Equipped(
        val slot: Int,
        val stack: class_1799,
        val level: Any,
    )

    private val gesture = VrCaptureGesture()
    /**
     * Tracked ball; replacing it also resets the gesture history.
     */
    private var equipped: Equipped? = null
    /**
     * Deadline on the now() clock; blocksWorldInput is true before it.
     */
    private var inputGuardUntil = 0.0

    /**
     * Ball from the last send; it lives until hideBallUntil passes, the level changes or VR goes
     * inactive.
     */
    private var released: Equipped? = null
    private var hideBallUntil = 0.0

    fun initialize() {
        ClientTickEvents.START_CLIENT_TICK.register { mc -> tick(mc) }
        ClientPlayConnectionEvents.DISCONNECT.register { _, _ ->
            clearTracking()
            // Disconnect also ends the post-throw window, which clearTracking alone leaves
            // running.
            inputGuardUntil = 0.0
            released = null
            hideBallUntil = 0.0
        }
    }

    /**
     * Monotonic seconds with an arbitrary origin; only comparisons between its readings are
     * meaningful.
     */
    private fun now(): Double = System.nanoTime() / 1_000_000_000.0

    /**
     * Returns false at the first failing check. Beyond client, player and key state, it requires
     * no held party stack and a selected slot of 0..8 holding a non-empty PokeBallItem.
     */
    private fun eligible(mc: class_310): Boolean {
        val player = mc.field_1724 ?: return false
        if (FishingClientState.shouldBlockWorldActions()) return false
        if (!VivecraftBridge.canCaptureMotion() || VivecraftBridge.isSeated) return false
        if (mc.field_1687 == null || mc.field_1755 != null || mc.method_18506() != null || mc.method_1493()) return false
        if (mc.field_1690.field_1904.method_1434() || mc.field_1690.field_1886.method_1434()) return false
        if (!player.method_5805() || player.method_7325() || player.method_6113() || player.method_5765()) return false
        if (player.method_6115() || player.field_7512 !== player.field_7498) return false
        if (VrPartyController.heldStack() != null) return false
        // Stops tracking, and so sending, when the connection has no channel for the throw
        // payload.
        if (!ClientPlayNetworking.canSend(VrCaptureThrowPayload.ID)) return false

        val slot = player.method_31548().field_7545
        val stack = player.method_6047()
        return slot in 0..8 &&
            stack.method_7909() is PokeBallItem &&
            !stack.method_7960() &&
            !player.method_7357().method_7904(stack.method_7909())
    }

    fun blocksWorldInput(): Boolean = now() < inputGuardUntil

    /**
     * Re-evaluates full eligibility on each call, so the swing is suppressed exactly while a throw
     * could be recognized.
     */
    @JvmStatic
    fun suppressesPhysicalSwing(): Boolean = eligible(class_310.method_1551())

    @JvmStatic
    fun hidesHeldBall(actual: class_1799): Boolean {
        // True only inside the window, in the same level and slot, and when actual still matches
        // the released stack.
        val recent = released ?: return false
        val mc = class_310.method_1551()
        if (now() >= hideBallUntil || recent.level !== mc.field_1687) return false
        val inventory = mc.field_1724?.method_31548() ?: return false
        return inventory.field_7545 == recent.slot &&
            class_1799.method_31577(actual, recent.stack)
    }

    private fun sameEquippedBall(mc: class_310): Boolean {
        val owned = equipped ?: return false
        val player = mc.field_1724 ?: return false
        return owned.level === mc.field_1687 &&
            player.method_31548().field_7545 == owned.slot &&
            class_1799.method_31577(player.method_6047(), owned.stack)
    }

    private fun tick(mc: class_310) {
        val recent = released
        // Expire the post-throw state lazily here, before any eligibility check can return early.
        if (recent != null && (now() >= hideBallUntil || recent.level !== mc.field_1687 || !VivecraftBridge.isActive)) {
            released = null
            hideBallUntil = 0.0
        }

        // Losing eligibility discards half-done motion so it can't complete a throw later.
        if (!eligible(mc)) {
            clearTracking()
            return
        }
        val player = mc.field_1724 ?: return
        val pose = VivecraftBridge.poses() ?: run {
            clearTracking()
            return
        }

        // A new slot, stack or level starts a fresh snapshot. Resetting the gesture keeps velocity
        // history from the previous ball from firing a throw.
        if (!sameEquippedBall(mc)) {
            equipped = Equipped(
                slot = player.method_31548().field_7545,
                stack = player.method_6047().method_7972(),
                level = mc.field_1687!!,
            )
            gesture.reset()
        }

        val current = equipped ?: return
        val nowSeconds = now()
        // Null until the gesture reports a release.
        val velocity = sample(nowSeconds, pose) ?: return
        throwBall(mc, current, pose, velocity, nowSeconds)
    }

    /**
     * Passes hand position, head position and head direction in room space as nine flat
     * components.
     */
    private fun sample(nowSeconds: Double, pose: VivecraftBridge.Pose): VrThrowGesture.Velocity? {
        val hand = pose.mainHandRoomPosition
        val head = pose.headRoomPosition
        val forward = pose.headRoomDirection
        return gesture.sample(
            nowSeconds,
            hand.field_1352, hand.field_1351, hand.field_1350,
            head.field_1352, head.field_1351, head.field_1350,
            forward.field_1352, forward.field_1351, forward.field_1350,
        )
    }

    private fun throwBall(
        mc: class_310,
        current: Equipped,
        pose: VivecraftBridge.Pose,
        velocity: VrThrowGesture.Velocity,
        nowSeconds: Double,
    ) {
        val player = mc.field_1724 ?: return
        // Room-space velocity is rotated into world axes, then multiplied by worldScale.
        val physics = pose.roomToWorldRotation
            .transform(Vector3f(velocity.x.toFloat(), velocity.y.toFloat(), velocity.z.toFloat()))
            .mul(pose.worldScale)
        // Drops non-finite or near-zero throws. For example, a speed of 0.005 squares to 0.000025,
        // which is below 0.0001, so nothing is sent.
        if (!physics.isFinite || physics.lengthSquared() < 0.0001f) return

        // Release point sits slightly ahead of the hand along its pointing direction.
        val origin = pose.mainHandWorldPosition.method_1019(pose.mainHandDirection.method_1021(0.1f.toDouble() * pose.worldScale))
        // The origin is sent relative to the player's method_33571 position rather than as an
        // absolute point.
        val offset = origin.method_1020(player.method_33571())
        ClientPlayNetworking.send(
            VrCaptureThrowPayload(
                requestId = UUID.randomUUID(),
                slot = current.slot,
                expectedItem = class_7923.field_41178.method_10221(current.stack.method_7909()),
                originX = offset.field_1352,
                originY = offset.field_1351,
                originZ = offset.field_1350,
                velocityX = physics.x.toDouble(),
                velocityY = physics.y.toDouble(),
                velocityZ = physics.z.toDouble(),
            ),
        )

        // The guard and hide deadlines share the same 0.25 s span from the send time.
        released = current
        inputGuardUntil = nowSeconds + 0.25
        hideBallUntil = nowSeconds + 0.25
        VivecraftBridge.haptic()
    }

    /**
     * Leaves released and both deadlines alone, so an ongoing post-throw window survives loss of
     * eligibility.
     */
    private fun clearTracking() {
        equipped = null
        gesture.reset()
    }
}

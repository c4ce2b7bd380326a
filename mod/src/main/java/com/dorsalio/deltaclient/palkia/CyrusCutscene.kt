/*
 * Runs a client-side camera shot that the server starts and cancels by id. A server start is
 * stored as a pending start and is promoted to a live Instance on a later tick, once the player is
 * ready and no other cinematic holds the camera. The camera then blends from its current pose to a
 * fixed side shot aimed at the focus and holds there. On cancel it blends back to the anchor's
 * eye. tick advances the counters, while cameraPose, letterboxProgress and shouldHidePlayer are
 * read each frame with a partial tick. finish restores the saved view options and reports
 * completion only after a full outro.
 */
package com.dorsalio.deltaclient.palkia

import com.dorsalio.deltaclient.lakeguardian.LakeGuardianCinematic
import com.dorsalio.deltaclient.tutorial.TutorialIntroCinematic
import com.dorsalio.deltaclient.wish.WishCinematic
import java.util.UUID
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt
import net.minecraft.class_239
import net.minecraft.class_243
import net.minecraft.class_304
import net.minecraft.class_310
import net.minecraft.class_3532
import net.minecraft.class_3959
import net.minecraft.class_408
import net.minecraft.class_5498
import net.minecraft.class_742

/**
 * Client-side intro camera that swings to a side shot looking at a server-given focus point.
 */
object CyrusCutscene {
    /**
     * The intro blend takes 22 ticks, but the letterbox finishes in 12. At tick 6 the bars are at
     * easeInOutCubic(0.5)=0.5, while the camera is only at easeInOutCubic(6/22≈0.27)≈0.08.
     */
    private const val INTRO_TICKS = 22f
    private const val OUTRO_TICKS = 18
    private const val LETTERBOX_TICKS = 12f
    /**
     * A pending start is dropped after 200 tick calls or 10 seconds of wall time, whichever comes
     * first. The time limit still applies while tick returns early and stops the countdown.
     */
    private const val PENDING_START_TICKS = 200
    private const val PENDING_START_MAX_MS = 10_000L
    /**
     * These offsets are used by createShot, counted in blocks from the anchor's eye.
     */
    private const val SIDE_OFFSET = 2.65
    private const val BACK_OFFSET = 0.75
    private const val HEIGHT_OFFSET = 0.45
    /** Hide the anchor only when the camera would be practically inside the body. */
    private const val PLAYER_HIDE_DISTANCE = 0.90

    /** Fired when the withheld client shot actually begins. */
    var onCutsceneStarted: ((UUID) -> Unit)? = null
    /** Fired after the client fully returns control. */
    var onCutsceneFinished: ((UUID) -> Unit)? = null

    /**
     * This is non-null only while a shot is live. finish compares it by identity, so a stale
     * Instance cannot end a newer one.
     */
    private var instance: Instance? = null

    @JvmStatic fun isActive(): Boolean = instance != null

    private class PendingStart(
        val cutsceneId: UUID,
        val focus: class_243,
        var ticksLeft: Int = PENDING_START_TICKS,
        val deadlineMillis: Long = System.currentTimeMillis() + PENDING_START_MAX_MS
    )

    private var pendingStart: PendingStart? = null

    /** Arm a shot that will start when the local player is allowed to look at [focus]. */
    fun queueServerStart(cutsceneId: UUID, focus: class_243) {
        // A repeated start for an id that is already live or pending is ignored. A different id
        // silently ends the current shot and replaces any pending one.
        if (instance?.cutsceneId == cutsceneId) return
        if (pendingStart?.cutsceneId == cutsceneId) return
        clear()
        pendingStart = PendingStart(cutsceneId, focus)
    }

    /**
     * A matching pending start is dropped. A live matching shot begins its outro from wherever the
     * intro blend stands at partial tick 0, so an early cancel returns smoothly. The ending check
     * makes repeated cancels no-ops.
     */
    fun serverCancel(cutsceneId: UUID) {
        if (pendingStart?.cutsceneId == cutsceneId) pendingStart = null
        val inst = instance ?: return
        if (inst.cutsceneId != cutsceneId || inst.ending) return
        inst.outroFrom = heldPose(inst, 0f)
        inst.outroTick = 0
        inst.ending = true
    }

    /**
     * Ends everything without firing onCutsceneFinished.
     */
    fun clear() {
        pendingStart = null
        instance?.let { finish(it, notifyServer = false) }
    }

    fun tick() {
        val mc = class_310.method_1551()
        // This early return also pauses the pending-start countdown, but not its wall-clock
        // deadline.
        if (mc.method_1493()) return
        tickPendingStart(mc)
        val inst = instance ?: return
        val localLevel = mc.field_1687
        // The shot is abandoned without notice if the level is gone, the local player changed, or
        // the anchor is dead, removed or in another level.
        if (localLevel == null
            || mc.field_1724 !== inst.anchor
            || !inst.anchor.method_5805()
            || inst.anchor.method_31481()
            || inst.anchor.method_37908() !== localLevel
        ) {
            finish(inst, notifyServer = false)
            return
        }
        // View options are forced again every tick, so user toggles cannot override them mid-shot.
        // finish restores the values saved in start.
        if (mc.field_1690.method_31044() != class_5498.field_26665) {
            mc.field_1690.method_31043(class_5498.field_26665)
        }
        if (!mc.field_1690.field_1842) mc.field_1690.field_1842 = true

        // During the outro only outroTick advances, so tick stays frozen. At outroTick 18 the shot
        // finishes and notifies. tick is capped so an indefinitely held shot never overflows.
        if (inst.ending) {
            inst.outroTick++
            if (inst.outroTick >= OUTRO_TICKS) finish(inst, notifyServer = true)
        } else if (inst.tick < Int.MAX_VALUE) {
            inst.tick++
        }
    }

    private fun tickPendingStart(mc: class_310) {
        val pending = pendingStart ?: return
        if (mc.field_1687 == null) {
            pendingStart = null
            return
        }
        // The counter drops before the readiness checks, so a start that keeps waiting on a
        // blocked player still expires.
        pending.ticksLeft--
        if (pending.ticksLeft <= 0 || System.currentTimeMillis() > pending.deadlineMillis) {
            pendingStart = null
            return
        }
        // Returning here keeps the pending start for the next tick. It waits for no screen other
        // than class_408, a player at least 5 ticks old, alive and in the current level, and a
        // camera entity that is null or the player.
        val player = mc.field_1724 ?: return
        if ((mc.field_1755 != null && mc.field_1755 !is class_408)
            || player.field_6012 < 5
            || !player.method_5805()
            || player.method_31481()
            || player.method_37908() !== mc.field_1687
        ) return
        if (mc.field_1719 != null && mc.field_1719 !== player) return
        // Waiting while any other cinematic is active keeps two shots from driving the camera at
        // once.
        if (PalkiaCutscene.isActive()
            || SpaceTimeCaptureCutscene.shouldFreezeInput()
            || LakeGuardianCinematic.isCameraActive()
            || WishCinematic.isCameraActive()
            || DialgaTimeReversal.isActive()
            || TutorialIntroCinematic.isActive()
        ) return
        pendingStart = null
        start(pending, player)
    }

    private fun start(pending: PendingStart, anchor: class_742) {
        val mc = class_310.method_1551()
        if (instance != null || mc.field_1687 == null || !anchor.method_5805()) return
        // The intro starts from the camera's present position and rotation, so there is no cut on
        // the first frame.
        val camera = mc.field_1773.method_19418()
        val blendFrom = CameraPose(
            camera.method_19326().field_1352, camera.method_19326().field_1351, camera.method_19326().field_1350,
            camera.method_19330(), camera.method_19329()
        )
        val shot = createShot(anchor, pending.focus)
        val inst = Instance(
            pending.cutsceneId,
            anchor,
            blendFrom,
            shot,
            mc.field_1690.method_31044(),
            mc.field_1690.field_1842
        )
        // The same class_304 call runs in both start and finish, next to the change of view
        // options.
        class_304.method_1437()
        mc.field_1690.method_31043(class_5498.field_26665)
        mc.field_1690.field_1842 = true
        instance = inst
        // Listener exceptions are swallowed, so the shot stays live even if the callback fails.
        try { onCutsceneStarted?.invoke(inst.cutsceneId) } catch (_: Throwable) {}
    }

    private fun finish(inst: Instance, notifyServer: Boolean) {
        // instance is cleared before anything else, so a repeat call for the same Instance returns
        // here.
        if (instance !== inst) return
        instance = null
        class_304.method_1437()
        val mc = class_310.method_1551()
        mc.field_1690.method_31043(inst.prevCameraType)
        mc.field_1690.field_1842 = inst.prevHideGui
        if (notifyServer) {
            try { onCutsceneFinished?.invoke(inst.cutsceneId) } catch (_: Throwable) {}
        }
    }

    /**
     * Returns null when no shot is live or pose math throws. The last position is stored for
     * shouldHidePlayer.
     */
    @JvmStatic fun cameraPose(partialTick: Float): CameraPose? {
        val inst = instance ?: return null
        return try {
            val pose = if (inst.ending) outroPose(inst, partialTick) else heldPose(inst, partialTick)
            inst.lastCameraPos = class_243(pose.x, pose.y, pose.z)
            pose
        } catch (_: Exception) { null }
    }

    private fun heldPose(inst: Instance, partialTick: Float): CameraPose {
        // Progress clamps at 1 from tick 22 onward, so the held pose is then exactly the side
        // shot.
        val t = easeInOutCubic((inst.tick + partialTick) / INTRO_TICKS)
        return interpolatePose(inst.blendFrom, inst.shot, t)
    }

    private fun outroPose(inst: Instance, partialTick: Float): CameraPose {
        // The end pose follows the anchor's live eye and rotation every frame. It starts from the
        // shot if outroFrom is null.
        val start = inst.outroFrom ?: inst.shot
        val anchor = inst.anchor
        val eye = anchor.method_5836(partialTick)
        val end = CameraPose(
            eye.field_1352, eye.field_1351, eye.field_1350,
            anchor.method_5705(partialTick),
            anchor.method_5695(partialTick)
        )
        val t = easeInOutCubic((inst.outroTick + partialTick) / OUTRO_TICKS)
        return interpolatePose(start, end, t)
    }

    private fun createShot(anchor: class_742, focus: class_243): CameraPose {
        val eye = anchor.method_5836(1.0f)
        val toFocus = focus.method_1020(eye)
        val horizontal = class_243(toFocus.field_1352, 0.0, toFocus.field_1350)
        // Forward is the horizontal direction to the focus. If the focus is nearly straight above
        // or below (squared length ≤ 0.0001), the anchor's facing is used instead.
        val forward = if (horizontal.method_1027() > 0.0001) horizontal.method_1029() else horizontalLook(anchor.method_36454())
        var side = class_243(-forward.field_1350, 0.0, forward.field_1352)
        // side is flipped when its dot product with the anchor's look is positive, so it never
        // points toward the side the anchor faces.
        if (side.method_1026(horizontalLook(anchor.method_36454())) > 0.0) side = side.method_1021(-1.0)
        val translation = horizontal.method_1033()
        // For a focus 3 blocks away, advance is 0.84, giving a net forward step of 0.84−0.75=0.09.
        // The clamp keeps the net step between −0.30 and 0.60.
        val advance = (translation * 0.28).coerceIn(0.45, 1.35)
        val desired = eye
            .method_1019(side.method_1021(SIDE_OFFSET))
            .method_1019(forward.method_1021(advance - BACK_OFFSET))
            .method_1031(0.0, HEIGHT_OFFSET, 0.0)
        val clipped = clipCamera(anchor, eye, desired)
        return lookAt(clipped, focus)
    }

    /**
     * Raycasts from the eye toward the desired spot, excluding the anchor. On a field_1332 hit,
     * the camera is pulled back along the same line to 0.30 short of the hit. Example: desired 2.8
     * away, hit at 2.0, allowed 1.7, so delta is scaled by 1.7/2.8.
     */
    private fun clipCamera(anchor: class_742, eye: class_243, desired: class_243): class_243 {
        val level = class_310.method_1551().field_1687 ?: return desired
        val result = level.method_17742(class_3959(
            eye, desired,
            class_3959.class_3960.field_23142,
            class_3959.class_242.field_1348,
            anchor
        ))
        if (result.method_17783() != class_239.class_240.field_1332) return desired
        val delta = desired.method_1020(eye)
        val distance = delta.method_1033()
        // A near-zero delta returns the eye, which avoids dividing by zero.
        if (distance <= 0.0001) return eye
        val allowed = (result.method_17784().method_1022(eye) - 0.30).coerceAtLeast(0.0)
        return if (allowed < distance) eye.method_1019(delta.method_1021(allowed / distance)) else desired
    }

    private fun lookAt(position: class_243, focus: class_243): CameraPose {
        val direction = focus.method_1020(position)
        val horizontal = sqrt(direction.field_1352 * direction.field_1352 + direction.field_1350 * direction.field_1350)
        // This yaw matches horizontalLook's (−sin, cos) convention. Pitch is negated, so a focus
        // above the camera gives a negative pitch.
        return CameraPose(
            position.field_1352, position.field_1351, position.field_1350,
            Math.toDegrees(atan2(-direction.field_1352, direction.field_1350)).toFloat(),
            (-Math.toDegrees(atan2(direction.field_1351, horizontal))).toFloat()
        )
    }

    private fun interpolatePose(from: CameraPose, to: CameraPose, progress: Float): CameraPose {
        return CameraPose(
            class_3532.method_16436(progress.toDouble(), from.x, to.x),
            class_3532.method_16436(progress.toDouble(), from.y, to.y),
            class_3532.method_16436(progress.toDouble(), from.z, to.z),
            class_3532.method_17821(progress, from.yaw, to.yaw),
            class_3532.method_16439(progress, from.pitch, to.pitch)
        )
    }

    private fun horizontalLook(yaw: Float): class_243 {
        val radians = Math.toRadians(yaw.toDouble())
        return class_243(-sin(radians), 0.0, cos(radians))
    }

    @JvmStatic fun shouldHidePlayer(player: class_742): Boolean {
        val inst = instance ?: return false
        if (player !== inst.anchor) return false
        // Before the first cameraPose call, the intro's starting position stands in for the
        // camera.
        val camera = inst.lastCameraPos ?: class_243(inst.blendFrom.x, inst.blendFrom.y, inst.blendFrom.z)
        // Squared distances are compared, so the threshold is 0.81.
        return camera.method_1025(inst.anchor.method_33571()) < PLAYER_HIDE_DISTANCE * PLAYER_HIDE_DISTANCE
    }

    fun letterboxProgress(partialTick: Float): Float {
        val inst = instance ?: return 0f
        // During the outro the bars shrink from full to zero over the same 18-tick curve as the
        // camera.
        val t = if (inst.ending) 1f - easeInOutCubic((inst.outroTick + partialTick) / OUTRO_TICKS)
        else easeInOutCubic((inst.tick + partialTick) / LETTERBOX_TICKS)
        return t.coerceIn(0f, 1f)
    }

    /**
     * The curve maps 0→0, 0.5→0.5 and 1→1. Input is clamped first, so progress past the end holds
     * at 1.
     */
    private fun easeInOutCubic(p: Float): Float {
        val x = p.coerceIn(0f, 1f)
        return if (x < 0.5f) 4f * x * x * x else 1f - ((-2f * x + 2f).toDouble().pow(3.0)).toFloat() / 2f
    }

    class CameraPose(@JvmField val x: Double, @JvmField val y: Double, @JvmField val z: Double, @JvmField val yaw: Float, @JvmField val pitch: Float)

    private class Instance(
        val cutsceneId: UUID,
        val anchor: class_742,
        val blendFrom: CameraPose,
        val shot: CameraPose,
        val prevCameraType: class_5498,
        val prevHideGui: Boolean
    ) {
        /**
         * tick counts intro progress from start. serverCancel sets ending, outroTick and outroFrom
         * together.
         */
        var tick = 0
        var ending = false
        var outroTick = 0
        var outroFrom: CameraPose? = null
        var lastCameraPos: class_243? = null
    }
}

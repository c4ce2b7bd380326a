/*
 * Runs a server-driven camera route for the tutorial intro on the client. A start from the server
 * is first held as a PendingStart, then promoted to an Instance once the player and world are
 * ready and no other cinematic is active. A separate go message moves the instance from waiting to
 * playing, and it may arrive before or after promotion. Each tick walks the route through hold and
 * travel steps for each point, then an outro eases the camera back to the player's eye before the
 * saved options are restored. Rendering code pulls cameraPose and letterboxProgress each frame,
 * and the two callbacks report start and finish.
 */
package com.dorsalio.deltaclient.tutorial

import com.dorsalio.deltaclient.lakeguardian.LakeGuardianCinematic
import com.dorsalio.deltaclient.network.tutorial.TutorialIntroPoint
import com.dorsalio.deltaclient.palkia.CyrusCutscene
import com.dorsalio.deltaclient.palkia.DialgaTimeReversal
import com.dorsalio.deltaclient.palkia.PalkiaCutscene
import com.dorsalio.deltaclient.palkia.SpaceTimeCaptureCutscene
import com.dorsalio.deltaclient.wish.WishCinematic
import java.util.UUID
import kotlin.math.pow
import net.minecraft.class_243
import net.minecraft.class_304
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_3532
import net.minecraft.class_5498
import net.minecraft.class_742

/**
 * Client-side cinematic camera for the tutorial intro.
 * This class owns camera interpolation, input suppression, and a smooth return to the player.
 */
object TutorialIntroCinematic {
    /**
     * A start request waiting to be promoted. goReceived remembers a go that arrives before the
     * instance exists, and the request lapses at whichever comes first, its tick count or its
     * wall-clock deadline.
     */
    private class PendingStart(
        val sessionId: UUID,
        val points: List<TutorialIntroPoint>,
        var goReceived: Boolean = false,
        var ticksLeft: Int = PENDING_START_TICKS,
        val deadlineMillis: Long = System.currentTimeMillis() + PENDING_START_MAX_MS
    )

    class CameraPose(
        @JvmField val x: Double,
        @JvmField val y: Double,
        @JvmField val z: Double,
        @JvmField val yaw: Float,
        @JvmField val pitch: Float
    )

    /**
     * State of one running intro. waitingPose, previousCameraType and previousHideGui are captured
     * in start, so the waiting camera holds still and finish can put the options back.
     */
    private class Instance(
        val sessionId: UUID,
        val points: List<TutorialIntroPoint>,
        val anchor: class_742,
        val waitingPose: CameraPose,
        val previousCameraType: class_5498,
        val previousHideGui: Boolean
    ) {
        /**
         * Phases only move forward: WAITING_FOR_GO becomes PLAYING through beginPlaying, and
         * either of them becomes OUTRO through beginOutro.
         */
        var phase = Phase.WAITING_FOR_GO
        /**
         * Counts every tick the intro runs, across all phases; it drives the skip unlock, the go
         * timeout and the letterbox fade-in.
         */
        var activeTicks = 0
        val goDeadlineMillis = System.currentTimeMillis() + GO_WAIT_MAX_MS
        var pointIndex = 0
        /**
         * While true, the camera sits on points[pointIndex]; while false, it travels toward
         * points[pointIndex + 1].
         */
        var holding = true
        var holdTick = 0
        var travelTick = 0
        var outroTick = 0
        /**
         * Pose at the moment the outro began, so the return eases from wherever the camera
         * actually was.
         */
        var outroFrom: CameraPose? = null
        var skipped = false
        var lastCameraPos: class_243? = null
    }

    private enum class Phase { WAITING_FOR_GO, PLAYING, OUTRO }

    /**
     * Both limits apply, so a client whose ticks run slowly still gives up at the millisecond
     * deadline.
     */
    private const val PENDING_START_TICKS = 200
    private const val PENDING_START_MAX_MS = 10_000L
    private const val GO_WAIT_TICKS = 200
    private const val GO_WAIT_MAX_MS = 10_000L
    private const val LETTERBOX_TICKS = 12f
    private const val OUTRO_TICKS = 18
    private const val SKIP_UNLOCK_TICKS = 10
    private const val BAR_FRACTION = 0.14f

    private var pendingStart: PendingStart? = null
    private var instance: Instance? = null

    var onIntroStarted: ((UUID) -> Unit)? = null
    var onIntroFinished: ((UUID, Boolean) -> Unit)? = null

    /**
     * isActive, shouldFreezeInput and shouldFreezeMouse all test for a live instance; a start that
     * is only pending freezes nothing.
     */
    @JvmStatic fun isActive(): Boolean = instance != null
    @JvmStatic fun shouldFreezeInput(): Boolean = instance != null
    @JvmStatic fun shouldFreezeMouse(): Boolean = instance != null

    fun queueServerStart(sessionId: UUID, points: List<TutorialIntroPoint>) {
        if (points.isEmpty()) return
        // A repeated start for a session that is already queued or running is ignored.
        if (instance?.sessionId == sessionId || pendingStart?.sessionId == sessionId) return
        // Any other session's pending or running intro is dropped without notifying the server,
        // and at most 64 points are kept.
        clear()
        pendingStart = PendingStart(sessionId, points.take(64))
    }

    /**
     * The go is recorded on a matching pending start and also applied to a matching instance;
     * beginPlaying ignores it unless that instance is still waiting.
     */
    fun serverGo(sessionId: UUID) {
        pendingStart?.let { pending ->
            if (pending.sessionId == sessionId) pending.goReceived = true
        }
        instance?.takeIf { it.sessionId == sessionId }?.let(::beginPlaying)
    }

    /**
     * A cancelled pending start reports finished at once because it never showed; a running one
     * goes through the outro and reports when that ends. runCatching swallows exceptions thrown by
     * the callback.
     */
    fun serverCancel(sessionId: UUID, skipped: Boolean) {
        pendingStart?.takeIf { it.sessionId == sessionId }?.also {
            pendingStart = null
            runCatching { onIntroFinished?.invoke(sessionId, skipped) }
        }
        instance?.takeIf { it.sessionId == sessionId }?.let { beginOutro(it, skipped) }
    }

    @JvmStatic fun requestSkip() {
        val active = instance ?: return
        // Skipping unlocks after a short delay and is ignored once the outro has begun.
        if (active.activeTicks < SKIP_UNLOCK_TICKS || active.phase == Phase.OUTRO) return
        beginOutro(active, true)
    }

    /**
     * Restores the saved options through finish but never calls onIntroFinished.
     */
    fun clear() {
        pendingStart = null
        instance?.let { finish(it, notifyServer = false) }
    }

    fun tick() {
        val mc = class_310.method_1551()
        if (mc.method_1493()) return
        tickPendingStart(mc)
        val active = instance ?: return
        val player = mc.field_1724
        val level = mc.field_1687
        // Ends silently if the level is gone, the player object was replaced, or the anchor died,
        // was removed or moved to another level.
        if (level == null || player !== active.anchor || !active.anchor.method_5805() || active.anchor.method_31481() || active.anchor.method_37908() !== level) {
            finish(active, notifyServer = false)
            return
        }

        // Camera type and the saved hide-GUI option are reapplied every tick, so changes made
        // elsewhere during the intro are overridden until finish restores them.
        if (mc.field_1690.method_31044() != class_5498.field_26665) mc.field_1690.method_31043(class_5498.field_26665)
        if (!mc.field_1690.field_1842) mc.field_1690.field_1842 = true

        active.activeTicks++
        when (active.phase) {
            // With no go, e.g. 200 ticks after start, the intro falls into the outro flagged as
            // skipped.
            Phase.WAITING_FOR_GO -> if (active.activeTicks >= GO_WAIT_TICKS || System.currentTimeMillis() > active.goDeadlineMillis) {
                beginOutro(active, skipped = true)
            }
            Phase.PLAYING -> tickRoute(active)
            Phase.OUTRO -> {
                // outroTick starts at 0, so finish runs on the 18th outro tick and reports with
                // notifyServer set.
                active.outroTick++
                if (active.outroTick >= OUTRO_TICKS) finish(active, notifyServer = true)
            }
        }
    }

    private fun tickPendingStart(mc: class_310) {
        val pending = pendingStart ?: return
        if (mc.field_1687 == null) {
            pendingStart = null
            return
        }
        // Decrements before checking, so with 200 ticks an unpromoted request lapses on its 200th
        // tick; the early returns below keep it queued while its countdown runs.
        pending.ticksLeft--
        if (pending.ticksLeft <= 0 || System.currentTimeMillis() > pending.deadlineMillis) {
            pendingStart = null
            return
        }
        val player = mc.field_1724 ?: return
        // Waits for field_1755 to be null and the player's field_6012 to reach 5, besides the
        // player being alive, present and in the current level.
        if (mc.field_1755 != null || player.field_6012 < 5 || !player.method_5805() || player.method_31481() || player.method_37908() !== mc.field_1687) return
        if (otherCinematicActive()) return
        pendingStart = null
        start(pending, player)
    }

    private fun otherCinematicActive(): Boolean = CyrusCutscene.isActive() ||
        PalkiaCutscene.isActive() ||
        SpaceTimeCaptureCutscene.shouldFreezeInput() ||
        LakeGuardianCinematic.isCameraActive() ||
        WishCinematic.isCameraActive() ||
        DialgaTimeReversal.isActive()

    private fun start(pending: PendingStart, anchor: class_742) {
        val mc = class_310.method_1551()
        // If these guards fail, the pending request was already cleared by the caller, so it is
        // dropped with no callback.
        if (instance != null || mc.field_1687 == null || !anchor.method_5805() || otherCinematicActive()) return
        val camera = mc.field_1773.method_19418()
        val active = Instance(
            sessionId = pending.sessionId,
            points = pending.points,
            anchor = anchor,
            waitingPose = CameraPose(camera.method_19326().field_1352, camera.method_19326().field_1351, camera.method_19326().field_1350, camera.method_19330(), camera.method_19329()),
            previousCameraType = mc.field_1690.method_31044(),
            previousHideGui = mc.field_1690.field_1842
        )
        // class_304.method_1437 is called here, in beginOutro and in finish, at each change of
        // control.
        class_304.method_1437()
        mc.field_1690.method_31043(class_5498.field_26665)
        mc.field_1690.field_1842 = true
        instance = active
        runCatching { onIntroStarted?.invoke(active.sessionId) }
        // Replays a go that arrived while the start was still queued.
        if (pending.goReceived) beginPlaying(active)
    }

    private fun beginPlaying(active: Instance) {
        if (instance !== active || active.phase != Phase.WAITING_FOR_GO) return
        active.phase = Phase.PLAYING
        active.pointIndex = 0
        active.holding = true
        active.holdTick = 0
        active.travelTick = 0
    }

    /**
     * Example: a point with holdTicks 20 followed by one with travelTicks 40 takes 20 ticks
     * raising holdTick, one tick switching to travel, then 40 travel ticks before pointIndex
     * becomes 1. A hold of 0 still costs that one switching tick. After the last point's hold, the
     * outro starts with skipped false.
     */
    private fun tickRoute(active: Instance) {
        if (active.holding) {
            val hold = active.points[active.pointIndex].holdTicks.coerceAtLeast(0)
            if (active.holdTick < hold) {
                active.holdTick++
                return
            }
            if (active.pointIndex >= active.points.lastIndex) {
                beginOutro(active, skipped = false)
            } else {
                active.holding = false
                active.travelTick = 0
            }
            return
        }

        // Travel time comes from the destination point; the floor of 1 ensures the step always
        // ends.
        val duration = active.points[active.pointIndex + 1].travelTicks.coerceAtLeast(1)
        active.travelTick++
        if (active.travelTick >= duration) {
            active.pointIndex++
            active.holding = true
            active.holdTick = 0
            active.travelTick = 0
        }
    }

    private fun beginOutro(active: Instance, skipped: Boolean) {
        if (instance !== active) return
        // A second call during the outro only ORs in skipped, so a natural end can become skipped
        // but never the reverse.
        if (active.phase == Phase.OUTRO) {
            active.skipped = active.skipped || skipped
            return
        }
        active.outroFrom = currentPose(active, 0f)
        active.skipped = skipped
        active.outroTick = 0
        active.phase = Phase.OUTRO
        class_304.method_1437()
    }

    private fun finish(active: Instance, notifyServer: Boolean) {
        // The identity check makes repeated calls no-ops, and instance is cleared before the
        // callback, so isActive is already false inside it.
        if (instance !== active) return
        instance = null
        class_304.method_1437()
        val mc = class_310.method_1551()
        mc.field_1690.method_31043(active.previousCameraType)
        mc.field_1690.field_1842 = active.previousHideGui
        if (notifyServer) runCatching { onIntroFinished?.invoke(active.sessionId, active.skipped) }
    }

    @JvmStatic fun cameraPose(partialTick: Float): CameraPose? {
        val active = instance ?: return null
        // Any exception while computing the pose yields null instead of reaching the caller.
        return runCatching {
            currentPose(active, partialTick).also {
                active.lastCameraPos = class_243(it.x, it.y, it.z)
            }
        }.getOrNull()
    }

    private fun currentPose(active: Instance, partialTick: Float): CameraPose = when (active.phase) {
        Phase.WAITING_FOR_GO -> active.waitingPose
        Phase.PLAYING -> routePose(active, partialTick)
        Phase.OUTRO -> outroPose(active, partialTick)
    }

    /**
     * Example: travelTicks 40, travelTick 10, partialTick 0.5 gives raw 10.5 / 40 = 0.2625, eased
     * to about 0.072. Yaw uses method_17821 while pitch uses method_16439.
     */
    private fun routePose(active: Instance, partialTick: Float): CameraPose {
        val from = active.points[active.pointIndex]
        // The lastIndex guard keeps the read of pointIndex + 1 inside the list.
        if (active.holding || active.pointIndex >= active.points.lastIndex) return from.toCameraPose()
        val to = active.points[active.pointIndex + 1]
        val duration = to.travelTicks.coerceAtLeast(1).toFloat()
        val raw = ((active.travelTick + partialTick) / duration).coerceIn(0f, 1f)
        val progress = easeInOutCubic(raw)
        return CameraPose(
            class_3532.method_16436(progress.toDouble(), from.x, to.x),
            class_3532.method_16436(progress.toDouble(), from.y, to.y),
            class_3532.method_16436(progress.toDouble(), from.z, to.z),
            class_3532.method_17821(progress, from.yaw, to.yaw),
            class_3532.method_16439(progress, from.pitch, to.pitch)
        )
    }

    private fun outroPose(active: Instance, partialTick: Float): CameraPose {
        val from = active.outroFrom ?: active.waitingPose
        val mc = class_310.method_1551()
        // The target is field_1719 when set, else the anchor, recomputed every frame so the return
        // follows a moving player.
        val homeEntity = mc.field_1719 ?: active.anchor
        val eye = homeEntity.method_5836(partialTick)
        val home = CameraPose(
            eye.field_1352,
            eye.field_1351,
            eye.field_1350,
            homeEntity.method_5705(partialTick),
            homeEntity.method_5695(partialTick)
        )
        val raw = ((active.outroTick + partialTick) / OUTRO_TICKS.toFloat()).coerceIn(0f, 1f)
        val progress = easeInOutCubic(raw)
        return CameraPose(
            class_3532.method_16436(progress.toDouble(), from.x, home.x),
            class_3532.method_16436(progress.toDouble(), from.y, home.y),
            class_3532.method_16436(progress.toDouble(), from.z, home.z),
            class_3532.method_17821(progress, from.yaw, home.yaw),
            class_3532.method_16439(progress, from.pitch, home.pitch)
        )
    }

    private fun TutorialIntroPoint.toCameraPose(): CameraPose = CameraPose(x, y, z, yaw, pitch)

    @JvmStatic fun shouldHidePlayer(player: class_742): Boolean {
        val active = instance ?: return false
        return player === active.anchor
    }

    /**
     * Fades in over 12 ticks of activeTicks, counting the waiting phase, and fades out in step
     * with the outro camera. Example: activeTicks 6, partialTick 0 gives 0.5, which the easing
     * leaves at 0.5.
     */
    fun letterboxProgress(partialTick: Float): Float {
        val active = instance ?: return 0f
        val value = if (active.phase == Phase.OUTRO) {
            1f - easeInOutCubic(((active.outroTick + partialTick) / OUTRO_TICKS).coerceIn(0f, 1f))
        } else {
            easeInOutCubic(((active.activeTicks + partialTick) / LETTERBOX_TICKS).coerceIn(0f, 1f))
        }
        return value.coerceIn(0f, 1f)
    }

    fun renderOverlay(graphics: class_332, partialTick: Float) {
        val active = instance ?: return
        val progress = letterboxProgress(partialTick)
        if (progress <= 0f) return
        val mc = class_310.method_1551()
        val font = mc.field_1772
        val width = graphics.method_51421()
        val height = graphics.method_51443()
        // Example: height 240 at full progress gives 240 × 0.14 = 33.6, truncated to 33 pixels.
        val bar = (height * BAR_FRACTION * progress).toInt()
        if (bar <= 0) return

        val current = captionPoint(active)
        if (current.title.isNotBlank()) {
            // The title sits 5 pixels below the top of the bottom bar; the subtitle goes 11 pixels
            // lower only if that stays above height - 2.
            val titleY = height - bar + 5
            graphics.method_25300(font, current.title, width / 2, titleY, -1)
            if (current.subtitle.isNotBlank() && titleY + 11 < height - 2) {
                graphics.method_25300(font, current.subtitle, width / 2, titleY + 11, 0xFFB8C4D0.toInt())
            }
        }

        // Shown under the same conditions requestSkip accepts: right-aligned with a 7-pixel margin
        // but at least 4 from the left, and vertically centred in the top bar.
        if (active.activeTicks >= SKIP_UNLOCK_TICKS && active.phase != Phase.OUTRO) {
            val skip = "Press SPACE to skip"
            val x = (width - font.method_1727(skip) - 7).coerceAtLeast(4)
            val y = ((bar - font.field_2000) / 2).coerceAtLeast(3)
            graphics.method_51433(font, skip, x, y, 0xFFD8FFFF.toInt(), true)
        }
    }

    /**
     * While travelling, the caption belongs to the destination point; otherwise to the current
     * point, clamped into the list.
     */
    private fun captionPoint(active: Instance): TutorialIntroPoint = when {
        active.phase == Phase.WAITING_FOR_GO -> active.points.first()
        active.phase == Phase.PLAYING && !active.holding && active.pointIndex < active.points.lastIndex -> active.points[active.pointIndex + 1]
        else -> active.points[active.pointIndex.coerceIn(0, active.points.lastIndex)]
    }

    /**
     * Symmetric cubic ease: 0.25 gives 4 × 0.015625 = 0.0625, and 0.75 gives 1 - 0.5³ / 2 =
     * 0.9375.
     */
    private fun easeInOutCubic(value: Float): Float {
        val x = value.coerceIn(0f, 1f)
        return if (x < 0.5f) 4f * x * x * x else 1f - (-2f * x + 2f).pow(3f) / 2f
    }
}

/*
 * Runs a client cutscene in three stages: a server order is queued as pendingStart, becomes
 * awaitingGo once the player and both entities are loaded (freezing input and firing
 * onCutsceneStarted), and becomes a running Instance when serverGo supplies the start game time.
 * tick() must run each client tick to advance these stages and to derive the timeline tick from
 * level game time minus that start time. The render hooks read the same Instance:
 * beforeEntitiesRender swaps the player's hand items and moves the ball along an interpolated
 * path, and afterEntitiesRender puts them back. The camera pose, letterbox and player hiding come
 * from the same state, and finish restores the saved camera type and HUD flag.
 */
package com.dorsalio.deltaclient.palkia

import com.cobblemon.mod.common.CobblemonItems
import com.cobblemon.mod.common.entity.pokeball.EmptyPokeBallEntity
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
import net.minecraft.class_1268
import net.minecraft.class_1799
import net.minecraft.class_239
import net.minecraft.class_243
import net.minecraft.class_304
import net.minecraft.class_310
import net.minecraft.class_3959
import net.minecraft.class_408
import net.minecraft.class_5498
import net.minecraft.class_742

/**
 * Client side of the server-ordered capture cutscene: holds a fixed camera, hides the HUD and
 * freezes player actions for the length of the timeline.
 */
object SpaceTimeCaptureCutscene {

    /**
     * Timeline ticks counted from the server start game time: the ball is held from
     * BALL_REVEAL_TICK until THROW_TICK, flies until IMPACT_TICK, drops from BOSS_HIDDEN_TICK to
     * LAND_TICK, and the closing letterbox runs from OUTRO_TICK to TOTAL_TICKS, where the cutscene
     * ends.
     */
    const val CRY_TICK = 10
    const val BALL_REVEAL_TICK = 110
    const val THROW_TICK = 135
    const val IMPACT_TICK = 153
    const val BEAM_TICK = 167
    const val BOSS_HIDDEN_TICK = 197
    const val LAND_TICK = 215
    const val HOP_TICK = 237
    const val CAPTURED_TICK = 268
    const val OUTRO_TICK = 293
    const val TOTAL_TICKS = 330

    /**
     * Added height in blocks at the middle of the throw, where sin(PI * 0.5) is 1.
     */
    private const val THROW_ARC_HEIGHT = 1.5
    /**
     * Length of the opening letterbox ease; the closing ease spans TOTAL_TICKS - OUTRO_TICK, 37
     * ticks.
     */
    private const val LETTERBOX_TICKS = 15f
    /**
     * Each wait is bounded by a tick count and a wall-clock limit, whichever runs out first. Both
     * are checked only on unpaused ticks, so a long pause ends the wait on the first tick after
     * it.
     */
    private const val PENDING_START_TICKS = 100
    private const val PENDING_START_MAX_MS = 5_000L
    private const val GO_WAIT_TICKS = 200
    private const val GO_WAIT_MAX_MS = 10_000L
    /**
     * Camera-to-eye closeness below which shouldHidePlayer hides the anchor.
     */
    private const val PLAYER_HIDE_DISTANCE = 1.0

    /**
     * queueServerStart clears everything before queueing, tickPendingStart moves pending into
     * awaitingGo, and start clears awaitingGo as it sets instance, so one stage at a time is meant
     * to hold state.
     */
    private var pendingStart: PendingStart? = null
    private var awaitingGo: AwaitingGo? = null
    private var instance: Instance? = null
    /**
     * One stack reused every frame as the rendered held ball; it sits in the player's hand only
     * between beforeEntitiesRender and the following restore.
     */
    private val ancientOriginBall = class_1799(CobblemonItems.ANCIENT_ORIGIN_BALL)
    /**
     * Originals saved by the render hooks; clear and finish restore them too, so nothing stays
     * swapped after the cutscene.
     */
    private var savedHands: SavedHands? = null
    private var savedBallTransform: SavedBallTransform? = null

    /** Called with the capture id when this client acknowledges it is ready for the cutscene. */
    var onCutsceneStarted: ((UUID) -> Unit)? = null

    /** True only while this cutscene owns the camera. */
    @JvmStatic
    fun isActive(): Boolean = instance != null

    /** Freezes input from the readiness acknowledgement until the cutscene ends. */
    @JvmStatic
    fun shouldFreezeInput(): Boolean = instance != null || awaitingGo != null

    /** Keeps the mouse still while input is frozen. */
    @JvmStatic
    fun shouldFreezeMouse(): Boolean = instance != null || awaitingGo != null

    /** Blocks attacks, breaking, item use, and continuous actions during the handshake and the cutscene. */
    @JvmStatic
    fun shouldBlockActions(): Boolean = instance != null || awaitingGo != null

    /**
     * Queues a server-ordered start; ignored if the same capture is already queued, waiting or running.
     */
    fun queueServerStart(
        captureId: UUID,
        bossEntityId: Int,
        ballEntityId: Int,
        focus: class_243,
        landing: class_243
    ) {
        // A repeated order for the same capture is ignored so a waiting or running cutscene is not
        // restarted; a different capture id replaces whatever is queued, waiting or running.
        if (
            instance?.captureId == captureId ||
            awaitingGo?.captureId == captureId ||
            pendingStart?.captureId == captureId
        ) return

        // clear finishes any running instance and releases keys if a go-wait lock was held, so the
        // new capture starts from an empty state.
        clear()
        pendingStart = PendingStart(captureId, bossEntityId, ballEntityId, focus, landing)
    }

    /**
     * Receives the server's start game time for a capture this client is waiting on.
     */
    fun serverGo(captureId: UUID, startGameTime: Long) {
        // A go for a capture this client is not waiting on, including one that arrives before
        // acknowledgement, is dropped.
        val waiting = awaitingGo?.takeIf { it.captureId == captureId } ?: return
        waiting.startGameTime = startGameTime
        // Tries to start at once; if the player or entities are not ready, tickAwaitingGo retries
        // each tick because startGameTime is now set.
        tryStartAfterGo(class_310.method_1551(), waiting)
    }

    /**
     * Drops any pending, waiting or running state for the given capture.
     */
    fun serverCancel(captureId: UUID) {
        // Each stage is checked on its own; a cancel for another capture id changes nothing.
        if (pendingStart?.captureId == captureId) pendingStart = null
        if (awaitingGo?.captureId == captureId) {
            awaitingGo = null
            class_304.method_1437()
        }
        // finish restores camera and HUD only for the matching instance.
        instance?.takeIf { it.captureId == captureId }?.let(::finish)
    }

    /** Removes any client-local ownership of the cinematic camera and restores HUD visibility. */
    fun clear() {
        pendingStart = null
        // Remembered before awaitingGo is nulled so keys are released only when a go-wait lock was
        // actually held.
        val hadAwaitingLock = awaitingGo != null
        awaitingGo = null
        restoreRenderedHands()
        restoreRenderedBallTransform()
        // finish releases keys itself, so the explicit release is needed only when no instance
        // ran.
        instance?.let(::finish) ?: run {
            if (hadAwaitingLock) class_304.method_1437()
        }
    }

    /**
     * Moves a ready pending start into the go-wait state, locks actions and notifies the started hook.
     * The camera stays put until the server's go arrives.
     */
    private fun acknowledgeReady(pending: PendingStart, anchor: class_742) {
        // A second acknowledgement while another capture waits or runs is ignored; the pending
        // start is then lost because the caller already cleared it.
        if (instance != null || awaitingGo != null) return
        awaitingGo = AwaitingGo(
            pending.captureId,
            pending.bossEntityId,
            pending.ballEntityId,
            pending.focus,
            pending.landing
        )
        cancelOngoingActions(class_310.method_1551(), anchor)
        // runCatching keeps an exception from the hook from escaping tick; the go-wait state and
        // action freeze are already in place either way.
        runCatching { onCutsceneStarted?.invoke(pending.captureId) }
    }

    /**
     * Starts the cutscene once the go time is known and the player and both entities are present.
     */
    private fun tryStartAfterGo(mc: class_310, waiting: AwaitingGo) {
        // The identity check drops a stale AwaitingGo that a newer capture has replaced.
        if (awaitingGo != waiting || instance != null) return

        // Each missing piece returns quietly; tickAwaitingGo retries on later ticks until its
        // limits run out.
        val startGameTime = waiting.startGameTime ?: return
        val level = mc.field_1687 ?: return
        val anchor = mc.field_1724 ?: return
        if (
            !anchor.method_5805() ||
            anchor.method_31481() ||
            anchor.method_37908() !== level
        ) return

        if (mc.field_1719 != null && mc.field_1719 !== anchor) return

        // boss and ball are not used further; fetching them only requires both entity ids to be
        // loaded in this level.
        val boss = level.method_8469(waiting.bossEntityId) ?: return
        val ball = level.method_8469(waiting.ballEntityId) ?: return

        start(waiting, anchor, startGameTime)
    }

    private fun start(
        waiting: AwaitingGo,
        anchor: class_742,
        startGameTime: Long
    ) {
        val mc = class_310.method_1551()
        // A running CyrusCutscene or TutorialIntroCinematic blocks the start; awaitingGo stays
        // set, so later ticks retry.
        if (
            instance != null ||
            CyrusCutscene.isActive() ||
            TutorialIntroCinematic.isActive() ||
            mc.field_1687 == null ||
            !anchor.method_5805()
        ) return
        if (mc.field_1719 != null && mc.field_1719 !== anchor) return

        // The Palkia, lake guardian, Wish and Dialga effects give way and are cleared instead.
        if (PalkiaCutscene.isActive()) PalkiaCutscene.clear()
        if (LakeGuardianCinematic.isCameraActive()) LakeGuardianCinematic.clear()
        if (WishCinematic.isActive()) WishCinematic.clear()
        DialgaTimeReversal.clear()
        val inst = Instance(
            waiting.captureId,
            anchor,
            waiting.bossEntityId,
            waiting.ballEntityId,
            waiting.focus,
            waiting.landing,
            startGameTime
        )
        // Saved before being overwritten so finish can put back the player's own camera type and
        // HUD flag.
        inst.prevHideGui = mc.field_1690.field_1842
        inst.prevCameraType = mc.field_1690.method_31044()
        // The pose is computed once here from current positions and held for the whole timeline.
        inst.fixedCameraPose = createFixedCameraPose(inst)
        @Suppress("DEPRECATION")
        mc.field_1690.method_31043(class_5498.field_26665)
        @Suppress("DEPRECATION")
        mc.field_1690.field_1842 = true
        // awaitingGo is dropped only as instance is set, so the freeze checks stay true across the
        // switch.
        awaitingGo = null
        instance = inst
        // Held actions are cancelled again at the start of the timeline, as at acknowledgement.
        cancelOngoingActions(mc, anchor)
    }

    private fun finish(inst: Instance) {
        // An instance already replaced or finished is ignored, so a repeated call does nothing.
        if (instance !== inst) return
        restoreRenderedHands()
        restoreRenderedBallTransform()
        class_304.method_1437()
        instance = null
        val mc = class_310.method_1551()
        @Suppress("DEPRECATION")
        mc.field_1690.method_31043(inst.prevCameraType)
        @Suppress("DEPRECATION")
        mc.field_1690.field_1842 = inst.prevHideGui
    }

    /**
     * Releases held keys and stops item use and block breaking so no held action carries on
     * underneath the cutscene.
     */
    private fun cancelOngoingActions(mc: class_310, anchor: class_742) {
        class_304.method_1437()
        val gameMode = mc.field_1761 ?: return
        if (anchor.method_6115()) gameMode.method_2897(anchor)
        if (gameMode.method_2923()) gameMode.method_2925()
    }

    fun tick() {
        val mc = class_310.method_1551()
        // While paused no stage advances and neither counters nor deadlines are checked.
        if (mc.method_1493()) return

        // Pending runs before go-wait, so a capture acknowledged this tick also gets its first
        // go-wait countdown in the same tick.
        tickPendingStart(mc)
        tickAwaitingGo(mc)

        val inst = instance ?: return
        val level = mc.field_1687
        // Ends the cutscene if the world unloads, the local player changes, or the anchor dies, is
        // removed or is in another level.
        if (
            level == null ||
            mc.field_1724 !== inst.anchor ||
            !inst.anchor.method_5805() ||
            inst.anchor.method_31481() ||
            inst.anchor.method_37908() !== level
        ) {
            finish(inst)
            return
        }

        // Camera type and hidden HUD are reapplied each tick in case they changed; finish restores
        // the values saved in start.
        @Suppress("DEPRECATION")
        if (mc.field_1690.method_31044() != class_5498.field_26665) {
            @Suppress("DEPRECATION")
            mc.field_1690.method_31043(class_5498.field_26665)
        }

        @Suppress("DEPRECATION")
        if (!mc.field_1690.field_1842) {
            @Suppress("DEPRECATION")
            mc.field_1690.field_1842 = true
        }

        val previousTick = inst.tick
        // Example: start 1000 and level time 1135 give tick 135; before 1000 it clamps to 0, and a
        // huge gap clamps to Int.MAX_VALUE so toInt cannot overflow.
        val targetTick = (level.method_8510() - inst.startGameTime)
            .coerceAtLeast(0L)
            .coerceAtMost(Int.MAX_VALUE.toLong())
            .toInt()
        // Until the start time is reached, timelineTime stays at 0, so the letterbox and ball path
        // do not begin early.
        inst.timelineReleased = level.method_8510() >= inst.startGameTime
        inst.tick = targetTick
        // Fires once when the tick crosses THROW_TICK, even across skipped ticks, e.g. previous
        // 130 and target 140.
        if (!inst.throwSwingPlayed && previousTick < THROW_TICK && targetTick >= THROW_TICK) {
            inst.throwSwingPlayed = true
            // The throw start is taken from the player's position at this moment and kept for the
            // rendered arc.
            inst.throwStart = captureBallThrowStart(inst)
            inst.anchor.method_23667(class_1268.field_5808, false)
        }

        // At 330 or later the cutscene ends and finish restores camera, HUD and render swaps.
        if (targetTick >= TOTAL_TICKS) finish(inst)
    }

    private fun tickPendingStart(mc: class_310) {
        val pending = pendingStart ?: return
        // Decremented before the checks, so a pending start of 100 ticks gets 99 unpaused
        // readiness checks and is dropped on the 100th.
        pending.ticksLeft--
        if (pending.ticksLeft <= 0 || System.currentTimeMillis() > pending.deadlineMillis) {
            pendingStart = null
            return
        }
        // While another cutscene runs, the pending start waits but keeps counting down.
        if (CyrusCutscene.isActive() || TutorialIntroCinematic.isActive()) return

        val level = mc.field_1687 ?: return
        val anchor = mc.field_1724 ?: return
        // Waits while a screen is open, unless that screen is a class_408.
        if (mc.field_1755 != null && mc.field_1755 !is class_408) return
        // Also waits until anchor.field_6012 reaches 5 and the anchor is alive, not removed and in
        // the current level.
        if (anchor.field_6012 < 5 || !anchor.method_5805() || anchor.method_31481() || anchor.method_37908() !== level) return

        if (mc.field_1719 != null && mc.field_1719 !== anchor) return

        // boss and ball are only fetched to require both ids to be loaded.
        val boss = level.method_8469(pending.bossEntityId) ?: return
        val ball = level.method_8469(pending.ballEntityId) ?: return

        // Cleared before acknowledgement, so an ignored acknowledgement does not leave it queued.
        pendingStart = null
        acknowledgeReady(pending, anchor)
    }

    /** Counts the go-wait down on unpaused ticks and drops the lock once ticks or time run out. */
    private fun tickAwaitingGo(mc: class_310) {
        val waiting = awaitingGo ?: return
        // Example: after 200 unpaused ticks or 10 seconds of wall time, whichever comes first,
        // keys are released and the freeze ends without starting.
        waiting.ticksLeft--
        if (waiting.ticksLeft <= 0 || System.currentTimeMillis() > waiting.deadlineMillis) {
            awaitingGo = null
            class_304.method_1437()
            return
        }
        // Retries each tick once the go has arrived but the start conditions failed.
        if (waiting.startGameTime != null) tryStartAfterGo(mc, waiting)
    }

    /**
     * Swaps in the render-only hand items and ball position for this frame; afterEntitiesRender
     * puts the originals back.
     */
    fun beforeEntitiesRender(partialTick: Float) {
        // Leftover swaps from a frame whose afterEntitiesRender did not run are restored first, so
        // a swapped value is not saved as an original.
        restoreRenderedHands()
        restoreRenderedBallTransform()
        val inst = instance ?: return
        applySmoothCaptureBallTransform(inst, partialTick)
        val player = inst.anchor
        val originalMainHand = player.method_6047()
        val originalOffHand = player.method_6079()
        // Saved before swapping so restoreRenderedHands can put the real items back after entities
        // render.
        savedHands = SavedHands(player, originalMainHand, originalOffHand)
        // The ball prop is held only between its reveal and the throw; both hands are empty otherwise.
        val heldBall = when (inst.tick) {
            in BALL_REVEAL_TICK until THROW_TICK -> ancientOriginBall
            else -> class_1799.field_8037
        }
        player.method_6122(class_1268.field_5808, heldBall)
        player.method_6122(class_1268.field_5810, class_1799.field_8037)
    }

    fun afterEntitiesRender() {
        restoreRenderedHands()
        restoreRenderedBallTransform()
    }

    private fun restoreRenderedHands() {
        // savedHands is cleared before writing back, so a repeated call does nothing.
        savedHands?.let { saved ->
            savedHands = null
            saved.player.method_6122(class_1268.field_5808, saved.mainHand)
            saved.player.method_6122(class_1268.field_5810, saved.offHand)
        }
    }

    /**
     * Moves only the rendered ball between game ticks. The server timeline is untouched; the current
     * and previous positions are overwritten for this frame so the ball follows the interpolated path.
     */
    private fun applySmoothCaptureBallTransform(inst: Instance, partialTick: Float) {
        // Null before the throw, so the ball is left alone until THROW_TICK.
        val position = smoothCaptureBallPosition(inst, partialTick) ?: return
        val level = class_310.method_1551().field_1687 ?: return
        // Only an EmptyPokeBallEntity is moved; any other entity under the id is left as it is.
        val ball = level.method_8469(inst.ballEntityId) as? EmptyPokeBallEntity ?: return
        // The current position and both coordinate triples are saved, since all are overwritten
        // below.
        savedBallTransform = SavedBallTransform(
            ball,
            ball.method_19538(),
            ball.field_6014,
            ball.field_6036,
            ball.field_5969,
            ball.field_6038,
            ball.field_5971,
            ball.field_5989
        )
        // Setting both triples to the same point as the position leaves no gap to interpolate, so
        // the ball draws at the computed point.
        ball.method_33574(position)
        ball.field_6014 = position.field_1352
        ball.field_6036 = position.field_1351
        ball.field_5969 = position.field_1350
        ball.field_6038 = position.field_1352
        ball.field_5971 = position.field_1351
        ball.field_5989 = position.field_1350
    }

    private fun restoreRenderedBallTransform() {
        savedBallTransform?.let { saved ->
            savedBallTransform = null
            // A ball removed since the frame began is not written back.
            if (saved.ball.method_31481()) return@let
            saved.ball.method_33574(saved.position)
            saved.ball.field_6014 = saved.xo
            saved.ball.field_6036 = saved.yo
            saved.ball.field_5969 = saved.zo
            saved.ball.field_6038 = saved.xOld
            saved.ball.field_5971 = saved.yOld
            saved.ball.field_5989 = saved.zOld
        }
    }

    private fun smoothCaptureBallPosition(inst: Instance, partialTick: Float): class_243? {
        // Uses the fractional tick, so the path moves between game ticks.
        val elapsed = timelineTime(inst, partialTick).toDouble()
        if (elapsed < THROW_TICK) return null
        // If rendering reaches the throw before tick() records throwStart, it is computed here and
        // kept.
        val start = inst.throwStart ?: captureBallThrowStart(inst).also { inst.throwStart = it }

        return when {
            elapsed <= IMPACT_TICK -> {
                // Example: at elapsed 144, progress is (144 - 135) / 18 = 0.5, so the ball is
                // midway between start and focus and 1.5 blocks above that line.
                val flightProgress = (
                    (elapsed - THROW_TICK) /
                        (IMPACT_TICK - THROW_TICK).toDouble()
                ).coerceIn(0.0, 1.0)
                val arcHeight = sin(Math.PI * flightProgress) * THROW_ARC_HEIGHT
                start.method_35590(inst.fallbackFocus, flightProgress).method_1031(0.0, arcHeight, 0.0)
            }
            // Between impact and BOSS_HIDDEN_TICK the ball stays at the focus.
            elapsed < BOSS_HIDDEN_TICK -> inst.fallbackFocus
            elapsed <= LAND_TICK -> {
                // elapsed is a Double, so the division is not integer; at 206, (206 - 197) / 18 =
                // 0.5, squared 0.25, so the ball is a quarter of the way down. Only y changes, and
                // after LAND_TICK it stays at landing.
                val descentProgress = ((elapsed - BOSS_HIDDEN_TICK) / (LAND_TICK - BOSS_HIDDEN_TICK)).coerceIn(0.0, 1.0)
                val gravityProgress = descentProgress * descentProgress
                class_243(
                    inst.fallbackFocus.field_1352,
                    inst.fallbackFocus.field_1351 + ((inst.landing.field_1351 - inst.fallbackFocus.field_1351) * gravityProgress),
                    inst.fallbackFocus.field_1350
                )
            }
            else -> inst.landing
        }
    }

    private fun captureBallThrowStart(inst: Instance): class_243 {
        // Horizontal direction from player to focus; when the focus is almost straight above or
        // below, the player's yaw is used instead.
        val horizontalToBoss = inst.fallbackFocus.method_1020(inst.anchor.method_19538())
        val forward = class_243(horizontalToBoss.field_1352, 0.0, horizontalToBoss.field_1350).let {
            if (it.method_1027() > 0.0001) it.method_1029()
            else horizontalLook(inst.anchor.method_36454())
        }
        // A quarter turn of forward in the horizontal plane; the -0.25 factor below moves the
        // start toward the opposite side.
        val right = class_243(-forward.field_1350, 0.0, forward.field_1352)
        // Start point: 0.4 ahead of method_33571, 0.25 along -right and 0.35 down.
        return inst.anchor.method_33571()
            .method_1019(forward.method_1021(0.4))
            .method_1019(right.method_1021(-0.25))
            .method_1031(0.0, -0.35, 0.0)
    }

    /**
     * Fixed world camera pose held for the whole capture.
     */
    class CameraPose(
        @JvmField val x: Double,
        @JvmField val y: Double,
        @JvmField val z: Double,
        @JvmField val yaw: Float,
        @JvmField val pitch: Float
    )

    /**
     * The partial tick is ignored because the pose is fixed; null when no cutscene runs.
     */
    @JvmStatic
    fun cameraPose(_partialTick: Float): CameraPose? {
        val inst = instance ?: return null
        return inst.fixedCameraPose
    }

    /**
     * Per-run state created in start and read by tick and the render hooks until finish.
     */
    private class Instance(
        val captureId: UUID,
        val anchor: class_742,
        val bossEntityId: Int,
        val ballEntityId: Int,
        val fallbackFocus: class_243,
        val landing: class_243,
        val startGameTime: Long
    ) {
        var tick = 0
        var timelineReleased = false
        var throwSwingPlayed = false
        var throwStart: class_243? = null
        var prevHideGui = false
        /**
         * Overwritten in start before finish reads it.
         */
        var prevCameraType: class_5498 = class_5498.field_26664
        var fixedCameraPose: CameraPose? = null

        /** Keeps the same apparent left/right vantage for the entire modal. */
        val sideSign: Double = run {
            // Computed once at construction: if the boss-side perpendicular points the way the
            // player looks the sign is -1, otherwise 1; createFixedCameraPose multiplies its side
            // vector by it.
            val anchorEye = anchor.method_5836(1f)
            val bossSide = horizontalPerpendicular(fallbackFocus.method_1020(anchorEye))
            val lookRad = Math.toRadians(anchor.method_36454().toDouble())
            val look = class_243(-sin(lookRad), 0.0, cos(lookRad))
            if (bossSide.method_1026(look) > 0.0) -1.0 else 1.0
        }
    }

    /** Fixed client camera captured when the server's authoritative start notification arrives. */
    private fun createFixedCameraPose(inst: Instance): CameraPose {
        val level = class_310.method_1551().field_1687
        val playerRoot = inst.anchor.method_19538()
        // 0.62 of the player's height above their feet.
        val playerFocus = playerRoot.method_1031(0.0, inst.anchor.method_17682() * 0.62, 0.0)
        // Uses the live boss position if loaded and not removed, otherwise the server's focus
        // point.
        val bossFocus = (level?.method_8469(inst.bossEntityId)?.takeUnless { it.method_31481() }?.let { entity ->
            entity.method_19538().method_1031(0.0, entity.method_17682() * 0.6, 0.0)
        }) ?: inst.fallbackFocus

        val toBoss = bossFocus.method_1020(playerFocus)
        val horizontalToBoss = class_243(toBoss.field_1352, 0.0, toBoss.field_1350)
        val dir = if (horizontalToBoss.method_1027() > 0.0001) {
            horizontalToBoss.method_1029()
        } else {
            horizontalLook(inst.anchor.method_36454())
        }
        // Perpendicular to dir, flipped by sideSign so the camera keeps the chosen side.
        val side = class_243(-dir.field_1350, 0.0, dir.field_1352).method_1021(inst.sideSign)
        val distance = horizontalToBoss.method_1033()
        // Camera looks at a point 56% of the way from player to boss.
        val focus = playerFocus.method_35590(bossFocus, 0.56)
        // Example: distance 10 gives 6.5 + 4.5 = 11; distance 2 gives 7.4, raised to 8.5; distance
        // 20 gives 15.5, capped at 12.
        val cameraDistance = (6.5 + distance * 0.45).coerceIn(8.5, 12.0)
        // Sideways by cameraDistance, 0.8 back along dir, and 2 to 2.7 blocks up; distance 20 adds
        // 0.5.
        val idealPosition = focus
            .method_1019(side.method_1021(cameraDistance))
            .method_1019(dir.method_1021(-0.8))
            .method_1031(0.0, 2.0 + (distance * 0.025).coerceAtMost(0.7), 0.0)
        val cameraPosition = clampAgainstBlocks(inst.anchor, focus, idealPosition)
        val look = lookAt(cameraPosition, focus)
        return CameraPose(cameraPosition.field_1352, cameraPosition.field_1351, cameraPosition.field_1350, look.first, look.second)
    }

    /** Pulls the camera in toward the focus when a block lies between them. */
    private fun clampAgainstBlocks(anchor: class_742, focus: class_243, desired: class_243): class_243 {
        val level = class_310.method_1551().field_1687 ?: return desired
        val ray = desired.method_1020(focus)
        val length = ray.method_1033()
        if (length < 0.0001) return desired
        // Ray from focus out to the desired camera point, passing the anchor so the player's own
        // entity is not counted.
        val hit = level.method_17742(
            class_3959(
                focus,
                desired,
                class_3959.class_3960.field_23142,
                class_3959.class_242.field_1348,
                anchor
            )
        )
        // No block hit keeps the desired spot.
        if (hit.method_17783() != class_239.class_240.field_1332) return desired
        // Example: a hit 5 blocks out gives 4.7; with desired 10 away the camera moves to 47% of
        // the ray. 0.2 is the minimum.
        val safeDistance = (hit.method_17784().method_1022(focus) - 0.3).coerceAtLeast(0.2)
        return if (safeDistance < length) focus.method_1019(ray.method_1021(safeDistance / length)) else desired
    }

    private fun lookAt(from: class_243, to: class_243): Pair<Float, Float> {
        val delta = to.method_1020(from)
        val horizontal = sqrt(delta.field_1352 * delta.field_1352 + delta.field_1350 * delta.field_1350)
        // Yaw uses atan2(-dx, dz), matching horizontalLook's (-sin, cos) direction; pitch is
        // negative when looking up.
        val yaw = Math.toDegrees(atan2(-delta.field_1352, delta.field_1350)).toFloat()
        val pitch = (-Math.toDegrees(atan2(delta.field_1351, horizontal))).toFloat()
        return yaw to pitch
    }

    /** Hides the anchor player when the fixed camera sits at their eyes, and always while no pose exists. */
    @JvmStatic
    fun shouldHidePlayer(player: class_742): Boolean {
        // Only the anchor is hidden, and it is hidden while no pose exists yet.
        val inst = instance ?: return false
        if (player !== inst.anchor) return false
        val pose = inst.fixedCameraPose ?: return true
        return class_243(pose.x, pose.y, pose.z).method_1025(inst.anchor.method_33571()) < PLAYER_HIDE_DISTANCE
    }

    /** Opening and closing letterbox frames share the timeline clock. */
    fun letterboxProgress(partialTick: Float): Float {
        val inst = instance ?: return 0f
        val elapsed = timelineTime(inst, partialTick)
        // Example: elapsed 7.5 gives enter 0.5, reaching 1 at 15; elapsed 311.5 gives (311.5 -
        // 293) / 37 = 0.5, so exit is 0.5, and 0 at TOTAL_TICKS.
        val enter = easeInOutCubic(elapsed / LETTERBOX_TICKS)
        val exit = 1f - easeInOutCubic((elapsed - OUTRO_TICK) / (TOTAL_TICKS - OUTRO_TICK))
        // minOf lets whichever ease is lower set the bars, so the opening and closing bars do not
        // overlap.
        return minOf(enter, exit).coerceIn(0f, 1f)
    }

    /**
     * Zero until timelineReleased, so frames before the start show the opening state.
     */
    private fun timelineTime(inst: Instance, partialTick: Float): Float =
        if (inst.timelineReleased) inst.tick + partialTick else 0f

    private fun horizontalLook(yawDegrees: Float): class_243 {
        val yaw = Math.toRadians(yawDegrees.toDouble())
        return class_243(-sin(yaw), 0.0, cos(yaw))
    }

    private fun horizontalPerpendicular(toBoss: class_243): class_243 {
        val horizontal = class_243(toBoss.field_1352, 0.0, toBoss.field_1350)
        // Returns unit x when toBoss has no horizontal part.
        if (horizontal.method_1027() < 0.0001) return class_243(1.0, 0.0, 0.0)
        val direction = horizontal.method_1029()
        return class_243(-direction.field_1350, 0.0, direction.field_1352)
    }

    private fun easeInOutCubic(value: Float): Float {
        val t = value.coerceIn(0f, 1f)
        // 4t³ below 0.5, mirrored above; clamping maps inputs below 0 to 0 and above 1 to 1.
        return if (t < 0.5f) 4f * t * t * t else 1f - (-2f * t + 2f).pow(3) / 2f
    }

    /**
     * The countdown and deadline start when the order is queued.
     */
    private class PendingStart(
        val captureId: UUID,
        val bossEntityId: Int,
        val ballEntityId: Int,
        val focus: class_243,
        val landing: class_243,
        var ticksLeft: Int = PENDING_START_TICKS,
        val deadlineMillis: Long = System.currentTimeMillis() + PENDING_START_MAX_MS
    )

    /**
     * startGameTime stays null until serverGo, and the go-wait countdown starts at
     * acknowledgement.
     */
    private class AwaitingGo(
        val captureId: UUID,
        val bossEntityId: Int,
        val ballEntityId: Int,
        val focus: class_243,
        val landing: class_243,
        var startGameTime: Long? = null,
        var ticksLeft: Int = GO_WAIT_TICKS,
        val deadlineMillis: Long = System.currentTimeMillis() + GO_WAIT_MAX_MS
    )

    private class SavedHands(
        val player: class_742,
        val mainHand: class_1799,
        val offHand: class_1799
    )

    private class SavedBallTransform(
        val ball: EmptyPokeBallEntity,
        val position: class_243,
        val xo: Double,
        val yo: Double,
        val zo: Double,
        val xOld: Double,
        val yOld: Double,
        val zOld: Double
    )
}

/*
 * Drives a scripted camera from two server packet streams, a finale sequence and an event
 * timeline, and hands the resulting pose to render code through cameraPose and letterboxProgress.
 * handle and handleEventCamera turn each packet into a normalized Step, which either redirects the
 * one live Instance or waits in a PendingStart until tick finds a player who can take the view. A
 * live camera runs MOVE, then HOLD, then OUTRO, advanced once per client tick, while computePose
 * fills in the frames between ticks from the partial tick. At most one Instance exists at a time,
 * and finish is the only place that releases it, restores the saved camera type and HUD flag, and
 * sends the closing ack through onAck or onEventAck.
 */
package com.dorsalio.deltaclient.palkia

import com.cobblemon.mod.common.client.CobblemonClient
import com.dorsalio.deltaclient.gui.ultraspace.UltraSpaceDeparture
import com.dorsalio.deltaclient.gui.underground.ExplorerKitDescent
import com.dorsalio.deltaclient.lakeguardian.LakeGuardianCinematic
import com.dorsalio.deltaclient.network.adventure.AdventureEventCameraPacket
import com.dorsalio.deltaclient.network.adventure.AdventureFinaleCutscenePacket
import com.dorsalio.deltaclient.network.screenshake.ScreenShakeState
import com.dorsalio.deltaclient.tutorial.TutorialIntroCinematic
import com.dorsalio.deltaclient.wish.WishCinematic

import java.util.UUID

import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin
import kotlin.random.Random

import net.minecraft.class_1297
import net.minecraft.class_239
import net.minecraft.class_243
import net.minecraft.class_2960
import net.minecraft.class_304
import net.minecraft.class_310
import net.minecraft.class_3414
import net.minecraft.class_3419
import net.minecraft.class_3959
import net.minecraft.class_4076
import net.minecraft.class_408
import net.minecraft.class_5498
import net.minecraft.class_742

/**
 * Camera cutscene for the rogue finale and for adventure event-timeline shots: flies the local view to
 * server-chosen shots, holds there, and pans home, restoring the player's camera type and HUD setting
 * on release. Every step is acknowledged back through [onAck] / [onEventAck].
 */
object RogueFinaleCutscene {

    /** Default move timings per finale step, used when the server sends a non-positive move time. */
    private const val DEFAULT_INTRO_TICKS = 120
    /**
     * Step 2 is the only finale step that falls back to this pan time; steps 3 and 4 use the focus
     * time below.
     */
    private const val DEFAULT_PAN_TICKS = 70
    private const val DEFAULT_FOCUS_TICKS = 50
    /**
     * Lower bound on the flight length of a finale step 4 move, so a roar always gets a visible
     * flight: a step with moveTicks 10 flies for 30 ticks, while the default of 50 stays 50.
     */
    private const val FRESH_ROAR_MOVE_TICKS = 30

    /** Caps applied to server-sent move and hold times. */
    private const val MAX_MOVE_TICKS = 600
    /**
     * Hold times are clamped into 0..1200, so a negative hold becomes 0, which holdLimit then
     * treats as "no hold sent".
     */
    private const val MAX_HOLD_TICKS = 1200

    /** Hold bound used when a step sends no hold time of its own. */
    private const val OPEN_HOLD_SAFETY_TICKS = 60 * 20 * 4
    /**
     * Also the default pan-home length for an event return whose move time is non-positive.
     */
    const val OUTRO_TICKS = 15
    /**
     * Kept as a float so the letterbox ramp divides into a fraction rather than an integer.
     */
    private const val LETTERBOX_TICKS = 15.0f
    /**
     * Tick budget for a queued start; the deadline below bounds it in wall-clock time, so a start
     * still expires on ticks where tick returns before reaching the pending checks.
     */
    private const val PENDING_START_TICKS = 200
    private const val PENDING_START_MAX_MS = 10_000L

    /** Exponential smoothing: live-tracked focus, and the approach distance toward the boss's size. */
    private const val FOCUS_SMOOTHING = 0.35
    /**
     * Each boss-move tick closes 15% of the gap to the target distance: 20 toward 30 becomes 21.5,
     * then 22.775.
     */
    private const val DISTANCE_SMOOTHING = 0.15

    /** Where the aim point sits up the boss, as a fraction of its height. */
    private const val BOSS_CENTER_FRACTION = 0.55

    /** Below this distance to the player's eye, the view is forced to first person. */
    private const val NEAR_EYE_DISTANCE = 1.0

    /** Minimum distance kept between the focus and a clipped boss vantage. */
    private const val VANTAGE_MIN_CLEARANCE = 4.0

    /** Home presentation distance used when reconstructing a third-person return view. */
    private const val THIRD_PERSON_DISTANCE = 4.0

    /** Default volume of the finale cry. */
    private const val DEFAULT_CRY_VOLUME = 3.0f

    /** Ceiling on any server-driven sound volume. */
    private const val MAX_CRY_VOLUME = 16.0f

    /** Default volume for event-timeline sound cues. */
    private const val DEFAULT_EVENT_SOUND_VOLUME = 1.0f

    /**
     * Default and clamps for the event sound pitch: a non-positive or non-finite value falls back to
     * neutral, anything else is clamped.
     */
    private const val DEFAULT_SOUND_PITCH = 1.0f
    /**
     * A pitch of 0.2 becomes 0.5 and 3.0 becomes 2.0, while 0 or NaN falls back to 1.0.
     */
    private const val MIN_SOUND_PITCH = 0.5f
    private const val MAX_SOUND_PITCH = 2.0f

    /** Degrees of camera shake per unit of server shake intensity. */
    private const val SHAKE_DEGREES_PER_INTENSITY = 2.0f

    /** Ceilings for server-driven shake. */
    private const val MAX_SHAKE_INTENSITY = 4.0f
    /**
     * Shake durations are clamped into 0..600 ticks; a zero duration disables the shake in
     * startShake.
     */
    private const val MAX_SHAKE_TICKS = 10 * 60

    /** Fallback letterbox accent when no step has set one. */
    const val RAYQUAZA_ACCENT = -1001596784

    /**
     * One beat in the camera plan, whatever the packet that delivered it. The shot camera is null for
     * finale beats.
     */
    private class Step(
        val token: Int,
        val kind: Int,
        val entityId: Int,
        val focus: class_243,
        val moveTicks: Int,
        val holdTicks: Int,
        val cryId: String,
        val cryVolume: Float,
        val shakeIntensity: Float,
        val shakeTicks: Int,
        /** HUD accent for this beat; 0 = keep the current accent. */
        val accentArgb: Int,
        val source: Source = Source.FINALE,
        /** Shot camera position; null on finale beats. */
        val cam: RogueFinaleCameraPath.V3? = null,
        /** Pitch multiplier for the beat's sound. */
        val soundPitch: Float = 1.0f,
    ) {
        /** True when the focus and the shot camera (if any) are finite. */
        val finite: Boolean
            get() = focus.field_1352.isFinite() && focus.field_1351.isFinite() && focus.field_1350.isFinite() &&
                (cam == null || cam.x.isFinite() && cam.y.isFinite() && cam.z.isFinite())

        /**
         * Two factories normalize the two packet types into the same Step shape, so everything
         * downstream sees only clamped times, trimmed sound ids and bounded volumes.
         */
        companion object {
            // Finale beats carry no shot camera, so their camera position is always derived from
            // the boss vantage.
            fun of(packet: AdventureFinaleCutscenePacket): Step {
                // Default flight length by finale step: 1 gives 120, 2 gives 70, and 3 or 4 give
                // 50.
                val defaultMove = when (packet.step) {
                    1 -> DEFAULT_INTRO_TICKS
                    2 -> DEFAULT_PAN_TICKS
                    else -> DEFAULT_FOCUS_TICKS
                }
                // A non-positive move time takes the step default and anything else is capped at
                // 600, so finale moves are always at least one tick long.
                return Step(
                    token = packet.token,
                    kind = packet.step,
                    entityId = packet.entityId,
                    focus = class_243(packet.focusX, packet.focusY, packet.focusZ),
                    moveTicks = if (packet.moveTicks <= 0) defaultMove else packet.moveTicks.coerceAtMost(MAX_MOVE_TICKS),
                    holdTicks = packet.holdTicks.coerceIn(0, MAX_HOLD_TICKS),
                    cryId = packet.cryId.trim(),
                    cryVolume = if (!packet.cryVolume.isFinite() || packet.cryVolume <= 0f) DEFAULT_CRY_VOLUME
                    else packet.cryVolume.coerceAtMost(MAX_CRY_VOLUME),
                    shakeIntensity = if (packet.shakeIntensity.isFinite()) {
                        // Non-finite intensity disables the shake; finite values are clamped into
                        // 0..4.
                        packet.shakeIntensity.coerceIn(0f, MAX_SHAKE_INTENSITY)
                    } else 0f,
                    shakeTicks = packet.shakeTicks.coerceIn(0, MAX_SHAKE_TICKS),
                    accentArgb = packet.accentArgb,
                )
            }

            /** Event-timeline cue: step 1 opens a shot, 2 is a beat, 3 returns home. */
            fun of(packet: AdventureEventCameraPacket): Step =
                Step(
                    token = packet.token,
                    kind = packet.step,
                    entityId = packet.targetEntityId,
                    focus = class_243(packet.lookX, packet.lookY, packet.lookZ),
                    moveTicks = when (packet.step) {
                        // An opening shot may have a move time of 0, which beginShot treats as an
                        // instant arrival.
                        1 -> packet.moveTicks.coerceIn(0, MAX_MOVE_TICKS)
                        // A return with no move time pans home over the standard outro length.
                        3 -> if (packet.moveTicks <= 0) {
                            // Equals the value beginOutro uses when called without a tick count.
                            OUTRO_TICKS
                        } else {
                            // Event beats (step 2) fall through to 0 below, since a beat never
                            // moves the camera.
                            packet.moveTicks.coerceAtMost(MAX_MOVE_TICKS)
                        }
                        else -> 0
                    },
                    holdTicks = packet.holdTicks.coerceIn(0, MAX_HOLD_TICKS),
                    cryId = packet.soundId.trim(),
                    cryVolume = if (!packet.soundVolume.isFinite() || packet.soundVolume <= 0f) {
                        // Event sounds fall back to a volume of 1 rather than the louder finale
                        // cry default.
                        DEFAULT_EVENT_SOUND_VOLUME
                    } else {
                        // Shares the finale's volume ceiling of 16.
                        packet.soundVolume.coerceAtMost(MAX_CRY_VOLUME)
                    },
                    shakeIntensity = if (packet.shakeIntensity.isFinite()) {
                        // Same clamp as finale beats: NaN or infinite disables the shake, and
                        // anything else lands in 0..4.
                        packet.shakeIntensity.coerceIn(0f, MAX_SHAKE_INTENSITY)
                    } else 0f,
                    shakeTicks = packet.shakeTicks.coerceIn(0, MAX_SHAKE_TICKS),
                    accentArgb = if (packet.accentArgb == 0) -11665415 else packet.accentArgb,
                    source = Source.EVENT,
                    cam = RogueFinaleCameraPath.V3(packet.camX, packet.camY, packet.camZ),
                    soundPitch = if (!packet.soundPitch.isFinite() || packet.soundPitch <= 0f) {
                        // Non-positive or non-finite pitch plays the sound unshifted.
                        DEFAULT_SOUND_PITCH
                    } else {
                        // Finale beats never set soundPitch, so they always play at the
                        // constructor default of 1.0.
                        packet.soundPitch.coerceIn(MIN_SOUND_PITCH, MAX_SOUND_PITCH)
                    },
                )
        }
    }

    /**
     * tick only ever moves forward through these, MOVE to HOLD to OUTRO, but apply and applyShot
     * can reset a live camera back to MOVE.
     */
    private enum class Phase { MOVE, HOLD, OUTRO }

    /**
     * Which view this shot flies to: the intro orbits the player, a boss shot takes a vantage off the
     * boss, and a point shot flies to the step's fixed camera.
     */
    private enum class Shot { INTRO, BOSS, POINT }

    /** Which packet stream drives this camera. */
    private enum class Source { FINALE, EVENT }

    /**
     * All state of the one live camera: the values saved at start for restoring on release, the
     * current beat, the phase clock, the flight and vantage, the smoothed focus and the decaying
     * shake.
     */
    private class Instance(
        val anchor: class_742,
        val source: Source,
        val prevCameraType: class_5498,
        val prevHideGui: Boolean,
        val battleAtStart: UUID?,
        /** Current beat; replaced when a new step is applied to the live camera. */
        var step: Step,
        focus: RogueFinaleCameraPath.V3,
    ) {
        /**
         * A fresh camera starts mid-flight; start immediately calls one of the begin functions,
         * which set the real shot and timing.
         */
        var phase: Phase = Phase.MOVE
        /**
         * Ticks spent in the current phase, reset by every transition; computePose adds the
         * partial tick to interpolate within a tick.
         */
        var phaseTick: Int = 0
        /** Ticks since this camera started, for the letterbox ramp. */
        var lifeTick: Int = 0
        var shot: Shot = Shot.INTRO
        /**
         * Every path that sets this keeps it positive, since computePose divides the phase time by
         * it.
         */
        var moveTicks: Int = 1
        /**
         * Tick count at which HOLD turns into OUTRO, taken from holdLimit on arrival.
         */
        var holdLimit: Int = 0
        /** Player yaw captured when the intro began. */
        var introYaw: Double = 0.0
        /** The flight toward the shot; null for the intro. */
        var move: RogueFinaleCameraPath.Move? = null
        /**
         * Direction from which the boss vantage is taken, fixed when the move begins.
         */
        var approachYaw: Double = 0.0
        /**
         * Eased toward vantageDistanceTarget during boss moves so the camera backs off smoothly as
         * the boss grows.
         */
        var vantageDistance: Double = 20.0
        var vantageDistanceTarget: Double = 20.0
        /** Vantage fixed on arrival; null while it is recomputed each frame. */
        var vantage: RogueFinaleCameraPath.V3? = null
        /** Fixed shot camera for [Shot.POINT]. */
        var shotCam: RogueFinaleCameraPath.V3? = null
        /**
         * What arrive plays when the flight ends: a cry if the step has a sound, a shake for roars
         * and event shots.
         */
        var arrivalCry: Boolean = false
        var arrivalShake: Boolean = false
        /** Skip the arrival cue because it already played during the move. */
        var arrivalSilent: Boolean = false
        /**
         * Pose the pan home starts from, captured when the outro begins.
         */
        var outroFrom: RogueFinaleCameraPath.Pose? = null
        /**
         * Length of the current pan home; beginOutro keeps it at least 1 because the outro
         * fraction divides by it.
         */
        var outroTicks: Int = OUTRO_TICKS
        /** The return step waiting for the pan home; acked instead of [step] when the camera is released. */
        var returnStep: Step? = null
        /**
         * Last pose handed to render code; redirects and the outro start from here so the view
         * never jumps.
         */
        var lastPose: RogueFinaleCameraPath.Pose? = null
        /** HUD accent for this camera's letterbox. */
        var accent: Int = RAYQUAZA_ACCENT

        /**
         * Focus values from the previous and current tick, interpolated by the partial tick in
         * computePose.
         */
        var prevFocus: RogueFinaleCameraPath.V3 = focus
        var focus: RogueFinaleCameraPath.V3 = focus

        /**
         * Peak shake in degrees, with the total and remaining ticks that set its decay.
         */
        var shakeMax: Float = 0f
        var shakeTotal: Int = 0
        var shakeLeft: Int = 0
        /**
         * Previous-tick shake angles, interpolated with the current ones in cameraPose.
         */
        var prevShakeYaw: Float = 0f
        var prevShakePitch: Float = 0f
        var shakeYaw: Float = 0f
        var shakePitch: Float = 0f
    }

    /**
     * A start waiting until the local player can take the camera. It gives up after a tick budget or
     * a wall-clock deadline, whichever comes first.
     */
    private class PendingStart(
        val step: Step,
        var ticksLeft: Int = PENDING_START_TICKS,
        val deadlineMillis: Long = System.currentTimeMillis() + PENDING_START_MAX_MS,
    )

    /**
     * One waiting slot per stream; a newer start simply replaces the older one in its slot.
     */
    private var pendingStart: PendingStart? = null
    private var pendingEventStart: PendingStart? = null
    /**
     * The only live camera; non-null means the view is forced.
     */
    private var instance: Instance? = null

    /** Receives finale acks as (token, value). */
    var onAck: ((token: Int, step: Int) -> Unit)? = null

    /** Receives event-camera acks as (token, value). */
    var onEventAck: ((token: Int, step: Int) -> Unit)? = null

    /** True while a forced camera owns the view. */
    @JvmStatic
    fun isActive(): Boolean = instance != null

    /**
     * Input and mouse freezing both follow the live camera exactly, so they begin and end with it.
     */
    @JvmStatic
    fun shouldFreezeInput(): Boolean = instance != null

    @JvmStatic
    fun shouldFreezeMouse(): Boolean = instance != null

    /** Finale step from the server: 0 clears, 1-4 start or redirect the camera. */
    fun handle(packet: AdventureFinaleCutscenePacket) {
        // Step 0 clears only finale state and sends no ack.
        if (packet.step == 0) {
            clearFinale()
            return
        }
        // Unknown step numbers are dropped without an ack.
        if (packet.step !in 1..4) return
        val step = Step.of(packet)
        // The event stream is also checked here, because a finale packet must displace a live
        // event camera.
        val active = instance
        // A token that is already running or waiting is a resend.
        val known = (active != null && active.source == Source.FINALE && active.step.token == step.token) ||
            pendingStart?.step?.token == step.token
        // A duplicate token is ignored silently, so the server gets one ack per token.
        if (known) return
        // Three cases: nothing live, an event camera live, or a finale camera live.
        when {
            // A newer finale start overwrites an older waiting one without acking it.
            active == null -> pendingStart = PendingStart(step)
            active.source == Source.EVENT -> {
                // The finale takes over from a running event camera.
                finish(active, null)
                // The finale then waits for the normal start checks instead of starting in the
                // same call.
                pendingStart = PendingStart(step)
            }
            else -> apply(active, step)
        }
    }

    /** Event-timeline camera: 0 clears, 1 opens a shot, 2 plays a beat, 3 returns home. */
    fun handleEventCamera(packet: AdventureEventCameraPacket) {
        // Step 0 clears only event state and sends no ack.
        if (packet.step == 0) {
            clearEvent()
            return
        }
        if (packet.step !in 1..3) return
        val step = Step.of(packet)
        // A live finale camera counts as no event camera here, so an opening shot gets queued
        // until the finale ends.
        val active = instance?.takeIf { it.source == Source.EVENT }
        // The current beat's token arriving again is a resend and gets no second ack.
        if (active?.step?.token == step.token) return
        // A return already in progress for this token is a resend.
        val pendingRelease = active?.returnStep?.takeIf { it.token == step.token }
        if (pendingRelease != null) {
            return
        }
        // A token already queued is a resend too.
        val pendingToken = pendingEventStart
        if (pendingToken?.step?.token == step.token) return
        when (packet.step) {
            1 -> {
                // A non-finite focus or shot camera is refused with ack 4 before any camera state
                // changes.
                if (!step.finite) {
                    sendAck(step, 4)
                } else if (active != null) {
                    // Flies from the current rendered pose instead of starting a new camera.
                    applyShot(active, step)
                } else {
                    // Only one queued open: the older one is given up.
                    pendingEventStart?.let { sendAck(it.step, 4) }
                    // The open waits in the queue for a startable player and an idle camera.
                    pendingEventStart = PendingStart(step)
                }
            }
            2 -> {
                // A beat never changes the shot; without a live event camera it still plays its
                // sound and shakes the screen.
                if (active != null) beatInPose(active, step) else beatWithoutShot(step)
            }
            else -> {
                // With a live event camera the return pans home, and the ack is sent by finish
                // when the pan completes.
                if (active != null) {
                    returnHome(active, step)
                } else {
                    // No live camera: give up any queued open and report the return as done.
                    pendingEventStart?.let {
                        // The queued open is given up with ack 4, then the return itself is acked
                        // as completed.
                        pendingEventStart = null
                        sendAck(it.step, 4)
                    }
                    // Same completion value that finish sends at the end of a pan home.
                    sendAck(step, 3)
                }
            }
        }
    }

    /** Drop any live or waiting camera without an ack. */
    fun clear() {
        // Both queues and any live camera are cleared, whichever stream it belongs to.
        pendingStart = null
        pendingEventStart = null
        // finish with a null ack restores camera type and HUD but tells no one.
        instance?.let { finish(it, null) }
    }

    /** Drop only the live or pending finale camera, sparing a live event camera. */
    private fun clearFinale() {
        // The queued finale start is always dropped, even when an event camera is the one live.
        pendingStart = null
        val active = instance ?: return
        if (active.source == Source.FINALE) finish(active, null)
    }

    /** Drop only the live or pending event camera, sparing a live finale camera. */
    private fun clearEvent() {
        // The queued event open is dropped without the ack 4 that other paths send.
        pendingEventStart = null
        val active = instance ?: return
        if (active.source == Source.EVENT) finish(active, null)
    }

    /** Accent for the letterbox bars: the current camera's accent, or Rayquaza while idle. */
    fun letterboxAccent(): Int = instance?.accent ?: RAYQUAZA_ACCENT

    /**
     * Runs every tick to promote a waiting finale start once a player can take the view.
     */
    private fun tickPendingStart(mc: class_310) {
        val pending = pendingStart ?: return
        // With no current world the wait is dropped silently instead of timing out with an ack.
        if (mc.field_1687 == null) {
            pendingStart = null
            return
        }
        // The budget is charged before the check, so a start gets at most 199 tries.
        pending.ticksLeft--
        if (pending.ticksLeft > 0 && System.currentTimeMillis() <= pending.deadlineMillis) {
            // A player that cannot take the camera yet keeps the start waiting for the next tick.
            val player = startablePlayer(mc) ?: return
            pendingStart = null
            start(mc, player, pending.step)
            return
        }
        // Timed out before the player could take the camera.
        pendingStart = null
        // Ran out of ticks or wall-clock time: refused with ack 4.
        sendAck(pending.step, 4)
    }

    /**
     * Same waiting logic as the finale queue, but event opens also yield to any live camera and to
     * a queued finale.
     */
    private fun tickPendingEventStart(mc: class_310) {
        val pending = pendingEventStart ?: return
        if (mc.field_1687 == null) {
            pendingEventStart = null
            return
        }
        // The budget runs down even while the open is blocked by another camera, so a long finale
        // can time it out.
        pending.ticksLeft--
        if (pending.ticksLeft > 0 && System.currentTimeMillis() <= pending.deadlineMillis) {
            // Event cameras wait until no camera is live and no finale is queued.
            if (instance == null && pendingStart == null) {
                val player = startablePlayer(mc) ?: return
                pendingEventStart = null
                start(mc, player, pending.step)
            }
            // Stays queued while blocked or while no player is startable.
            return
        }
        // Given up: the server hears ack 4 for the open.
        pendingEventStart = null
        sendAck(pending.step, 4)
    }

    /**
     * Returns the local player only when every start condition holds; any failure returns null and
     * the start keeps waiting.
     */
    private fun startablePlayer(mc: class_310): class_742? {
        val player = mc.field_1724 ?: return null
        // Any open screen other than chat blocks the start.
        val screen = mc.field_1755
        // An open chat screen still lets the camera start.
        if (screen != null && screen !is class_408) return null
        // The player must also be alive, not removed, and have field_6012 of at least 5.
        if (player.field_6012 < 5 || !player.method_5805() || player.method_31481()) return null
        // The player must be in the current world.
        if (player.method_37908() != mc.field_1687) return null
        // A field_1719 that is set and is not the player blocks the start.
        if (mc.field_1719 != null && mc.field_1719 !== player) return null
        // Never takes the view from one of the listed cinematics.
        if (otherCinematicActive()) return null
        // The player's own chunk must be loaded.
        val level = mc.field_1687 ?: return null
        val pos = player.method_24515()
        if (!level.method_2935().method_12123(
                class_4076.method_18675(pos.method_10263()),
                class_4076.method_18675(pos.method_10260()),
            )
        ) return null
        // Every check passed; tick goes on to start the camera for this player.
        return player
    }

    /** Other cinematics that own the camera. */
    private fun otherCinematicActive(): Boolean =
        PalkiaCutscene.isActive() || CyrusCutscene.isActive() || TutorialIntroCinematic.isActive() ||
            SpaceTimeCaptureCutscene.isActive() || DialgaTimeReversal.isActive() ||
            ExplorerKitDescent.isPlaying ||
            UltraSpaceDeparture.isPlaying

    /**
     * Creates the live camera for one step, records what must be restored, and sends the start
     * ack.
     */
    private fun start(mc: class_310, anchor: class_742, step: Step) {
        // Repeats the readiness checks because tick can reach here after state changed.
        if (instance != null || mc.field_1687 == null || !anchor.method_5805()) return
        // These two cinematics are cleared rather than waited for, unlike those in
        // otherCinematicActive.
        if (LakeGuardianCinematic.isCameraActive()) {
            LakeGuardianCinematic.clear()
        }
        if (WishCinematic.isCameraActive()) {
            WishCinematic.clear()
        }
        // The flight begins at the camera as it is rendered now, so the switch shows no jump.
        val cam = mc.field_1773.method_19418()
        // Where the view stands right now; the flight starts from here.
        val fromPose = RogueFinaleCameraPath.Pose(
            RogueFinaleCameraPath.V3(cam.method_19326().field_1352, cam.method_19326().field_1351, cam.method_19326().field_1350),
            cam.method_19330().toDouble(), cam.method_19329().toDouble(),
        )
        // Saves the camera type, the HUD flag and the battle id before anything is changed, so
        // finish can restore them and tick can spot a new battle.
        val inst = Instance(
            anchor,
            step.source,
            mc.field_1690.method_31044(),
            mc.field_1690.field_1842,
            CobblemonClient.battle?.battleId,
            step,
            liveFocus(step) ?: step.focus.toV3(),
        )
        // An accent of 0 keeps the default accent.
        if (step.accentArgb != 0) inst.accent = step.accentArgb
        // Called again in finish, so these calls bracket the camera's life.
        class_304.method_1437()
        // Set before the ack, so an ack callback already sees isActive() true.
        instance = inst
        // Ack 0 means the step was taken by a camera.
        sendAck(step, 0)
        // Event cameras always fly to a fixed shot; finale steps choose by kind: 1 orbits the
        // player, 2 and 3 fly to the boss from opposite sides, 4 flies in and roars.
        if (step.source == Source.EVENT) {
            beginShot(inst, fromPose)
        } else when (step.kind) {
            1 -> beginIntro(inst)
            2 -> beginMove(inst, fromPose, preferRightSide = true, roar = false)
            3 -> beginMove(inst, fromPose, preferRightSide = false, roar = false)
            else -> beginMove(inst, fromPose, preferRightSide = false, roar = true)
        }
        // The HUD flag is forced on only after its old value is saved in the Instance.
        mc.field_1690.field_1842 = true
        // Sets the camera type right away so the first forced frame renders with it.
        enforceView(mc, inst)
    }

    /** A new finale step while the finale camera is live: continue from the current pose. */
    private fun apply(inst: Instance, step: Step) {
        // The pose is read before the step is replaced, so the new move starts where the old one
        // is on screen.
        val pose = inst.lastPose ?: computePose(inst, 1f)
        inst.step = step
        // A zero accent leaves the previous beat's accent in place.
        if (step.accentArgb != 0) inst.accent = step.accentArgb
        sendAck(step, 0)
        when (step.kind) {
            1 -> beginIntro(inst)
            2 -> beginMove(inst, pose, preferRightSide = true, roar = false)
            3 -> beginMove(inst, pose, preferRightSide = false, roar = false)
            else -> {
                // A roar during the pan home flies back to the boss instead of roaring at the home
                // pose.
                if (inst.phase == Phase.OUTRO) {
                    beginMove(inst, pose, preferRightSide = false, roar = true)
                    return
                }
                // Otherwise the roar plays where the camera is now, with no new flight.
                roarInPose(inst)
            }
        }
    }

    /** Intro shot: orbit around the player, starting from the player's current yaw. */
    private fun beginIntro(inst: Instance) {
        // Clears move and vantage because the intro pose comes from introPose around the eye, not
        // from a flight.
        inst.shot = Shot.INTRO
        // Turns the body to match the view yaw before the orbit starts; tick repeats this every
        // tick of an intro.
        squareBody(inst.anchor)
        // The orbit is measured from this yaw, so the player turning later does not swing the
        // camera.
        inst.introYaw = inst.anchor.method_36454().toDouble()
        inst.move = null
        inst.vantage = null
        // Intro arrival sends ack 1 rather than 2, see arrive.
        inst.moveTicks = inst.step.moveTicks
        inst.arrivalCry = false
        inst.arrivalShake = false
        inst.arrivalSilent = false
        inst.phase = Phase.MOVE
        inst.phaseTick = 0
    }

    /** Turn the body and head to the player's yaw; a riding player is left alone. */
    private fun squareBody(player: class_742) {
        // Riding players keep their body angles.
        if (player.method_5765()) return
        val yaw = player.method_36454()
        // All four fields take the same yaw.
        player.field_6283 = yaw
        player.field_6220 = yaw
        player.field_6241 = yaw
        player.field_6259 = yaw
    }

    /** Fly toward the boss vantage; [preferRightSide] picks the side and [roar] shakes on arrival. */
    private fun beginMove(inst: Instance, from: RogueFinaleCameraPath.Pose, preferRightSide: Boolean, roar: Boolean) {
        // Starts a flight from a given pose to a vantage off the boss, chosen from the step's
        // focus and the boss's size.
        val step = inst.step
        // The boss may be absent; vantageDistance then gets a null height.
        val boss = bossEntity(step)
        // The live boss position wins over the packet's focus point.
        val focus = liveFocus(step) ?: step.focus.toV3()
        inst.prevFocus = focus
        inst.focus = focus
        val eye = inst.anchor.method_5836(1f).toV3()
        // The approach direction comes from the player's eye, the focus and the player's yaw, and
        // stays fixed for this move.
        inst.approachYaw = RogueFinaleCameraPath.approachYaw(eye, focus, inst.anchor.method_36454().toDouble())
        // The initial distance comes from the boss height; tickFocus keeps easing it while the
        // boss moves.
        inst.vantageDistance = RogueFinaleCameraPath.vantageDistance(boss?.method_17682()?.toDouble())
        inst.vantageDistanceTarget = inst.vantageDistance
        // The move curves through the side picked by preferRightSide.
        inst.move = RogueFinaleCameraPath.Move(from, focus, inst.approachYaw, preferRightSide)
        inst.vantage = null
        inst.shot = Shot.BOSS
        // Roar flights are at least 30 ticks long.
        inst.moveTicks = if (roar) maxOf(step.moveTicks, FRESH_ROAR_MOVE_TICKS) else step.moveTicks
        // A cry on arrival needs only a non-empty sound id; playSoundAt skips empty ids anyway.
        inst.arrivalCry = step.cryId.isNotEmpty()
        // Only roars shake when they arrive.
        inst.arrivalShake = roar
        inst.arrivalSilent = false
        inst.phase = Phase.MOVE
        inst.phaseTick = 0
    }

    /**
     * Roar without moving: play the cry and shake now. During a move the arrival cue is silenced;
     * otherwise the camera settles into a fresh hold.
     */
    private fun roarInPose(inst: Instance) {
        // Cry and shake fire at once, before any phase change.
        playCry(inst)
        startShake(inst)
        // Ack 2 here means the roar already played, whether or not a flight is in progress.
        sendAck(inst.step, 2)
        // During a flight the arrival must not replay the cue, so arrive is told to stay silent,
        // and its ack is skipped too.
        if (inst.phase == Phase.MOVE) {
            inst.arrivalCry = false
            inst.arrivalShake = false
            inst.arrivalSilent = true
            return
        }
        // A boss shot with no fixed vantage yet gets one now, so the hold does not keep tracking
        // the boss.
        if (inst.shot == Shot.BOSS && inst.vantage == null) {
            inst.vantage = currentVantage(inst)
        }
        inst.phase = Phase.HOLD
        inst.phaseTick = 0
        // The hold restarts with the roar step's own hold time.
        inst.holdLimit = holdLimit(inst.step)
    }

    /** A new event shot while an event camera is live: fly from the current rendered pose. */
    private fun applyShot(inst: Instance, step: Step) {
        // The pose is read before any state changes so the new shot starts from what is on screen.
        val pose = inst.lastPose ?: computePose(inst, 1f)
        inst.step = step
        // A return waiting on the pan home is dropped unacked, and the new shot flies from the
        // outro pose.
        inst.returnStep = null
        if (step.accentArgb != 0) inst.accent = step.accentArgb
        // Ack 0 for the new shot is sent before any instant-arrival ack from beginShot.
        sendAck(step, 0)
        beginShot(inst, pose)
    }

    /** Fly to the step's fixed shot camera; a non-positive move time arrives at once. */
    private fun beginShot(inst: Instance, from: RogueFinaleCameraPath.Pose) {
        // Sets up a flight to the step's shot camera; the focus can follow a live boss if the step
        // names one.
        val step = inst.step
        val focus = liveFocus(step) ?: step.focus.toV3()
        inst.prevFocus = focus
        inst.focus = focus
        inst.shot = Shot.POINT
        inst.shotCam = step.cam
        inst.vantage = null
        // The flight ends at the shot camera clipped against terrain from the focus.
        inst.move = RogueFinaleCameraPath.shotMove(from, currentVantage(inst, focus), focus)
        // Never below 1, so the flight fraction never divides by zero.
        inst.moveTicks = maxOf(1, step.moveTicks)
        inst.arrivalCry = step.cryId.isNotEmpty()
        // Event shots always ask for a shake on arrival; startShake ignores it when the step has
        // no intensity or duration.
        inst.arrivalShake = true
        inst.arrivalSilent = false
        inst.phase = Phase.MOVE
        inst.phaseTick = 0
        // An instant shot arrives now, so ack 0 and ack 2 go out in the same call.
        if (step.moveTicks <= 0) arrive(inst)
    }

    /** Event beat while an event camera is live: sound and camera shake. */
    private fun beatInPose(inst: Instance, beat: Step) {
        // The sound plays at the boss or the beat's focus if either is usable, else at the
        // camera's current focus.
        playSoundAt(beat, beatSoundPos(beat) ?: inst.focus)
        // The beat's own shake replaces any shake still running.
        startShake(inst, beat)
        // Beats are acked at once, since they have no flight or hold.
        sendAck(beat, 2)
    }

    /** Event beat with no event camera: sound at the beat or the player, and a screen shake. */
    private fun beatWithoutShot(beat: Step) {
        // Falls back to the local player's eye; with no player the sound is skipped, but the shake
        // and ack still happen.
        val at = beatSoundPos(beat) ?: class_310.method_1551().field_1724?.method_5836(1.0f)?.toV3()
        // This call only places the sound; playSoundAt still checks the id.
        if (at != null) playSoundAt(beat, at)
        if (beat.shakeIntensity > 0f && beat.shakeTicks > 0) {
            // Screen shake stands in for the camera shake when no camera is live.
            ScreenShakeState.trigger(beat.shakeIntensity, beat.shakeTicks)
        }
        // Acked with 2 even when nothing could play.
        sendAck(beat, 2)
    }

    /** The live boss position, else the beat's focus when it is set and finite. */
    private fun beatSoundPos(beat: Step): RogueFinaleCameraPath.V3? =
        liveFocus(beat) ?: beat.focus.takeIf { it != class_243.field_1353 && beat.finite }?.toV3()

    /** Event return: pan home over the return step's move time. */
    private fun returnHome(inst: Instance, ret: Step) {
        // Saved so finish acks the return's token rather than the shot's.
        inst.returnStep = ret
        // The return step's move time sets how long the pan home takes.
        beginOutro(inst, ret.moveTicks)
    }

    /** The camera reached its shot: settle into the hold and fire the arrival cue once. */
    private fun arrive(inst: Instance) {
        // The vantage is fixed on arrival so the hold keeps a steady view even if the boss moves.
        if (inst.shot != Shot.INTRO) inst.vantage = currentVantage(inst, inst.focus)
        inst.phase = Phase.HOLD
        inst.phaseTick = 0
        // The hold deadline is taken from the step that arrived.
        inst.holdLimit = holdLimit(inst.step)
        // A roar that already played mid-flight skips the cue and the arrival ack.
        if (inst.arrivalSilent) return
        if (inst.arrivalCry) playCry(inst)
        if (inst.arrivalShake) startShake(inst, inst.step)
        // Ack 1 marks the end of the intro orbit, 2 the arrival at any other shot.
        val ack = if (inst.shot == Shot.INTRO) 1 else 2
        sendAck(inst.step, ack)
    }

    /** The hold deadline for a beat: its own hold, or the safety bound when none is sent. */
    private fun holdLimit(step: Step): Int =
        if (step.holdTicks <= 0) OPEN_HOLD_SAFETY_TICKS else step.holdTicks

    /** Begin the pan home from the last rendered pose. */
    private fun beginOutro(inst: Instance, ticks: Int = OUTRO_TICKS) {
        // The pan home starts from the last rendered pose if there is one.
        inst.outroFrom = inst.lastPose ?: computePose(inst, 1f)
        // A 0 from a caller still gives a one-tick pan, since the outro fraction divides by this.
        inst.outroTicks = maxOf(1, ticks)
        inst.phase = Phase.OUTRO
        // HOLD ends here; finish runs once this phase clock reaches outroTicks.
        inst.phaseTick = 0
    }

    /** Release the camera once, restoring the saved camera type and HUD setting; [ack] null sends none. */
    private fun finish(inst: Instance, ack: Int?) {
        // Only the camera that is live right now can be finished, so repeated or stale calls do
        // nothing.
        if (instance !== inst) return
        // Cleared first, so the view, input and mouse are released before any ack callback runs.
        instance = null
        class_304.method_1437()
        val mc = class_310.method_1551()
        // Puts back the camera type and HUD flag saved in start, undoing every change made by
        // enforceView.
        mc.field_1690.method_31043(inst.prevCameraType)
        mc.field_1690.field_1842 = inst.prevHideGui
        // A pending return step receives the ack instead of the shot it ended.
        if (ack != null) sendAck(inst.returnStep ?: inst.step, ack)
    }

    /** Route a beat's ack to the callback of its source; callback failures are ignored. */
    private fun sendAck(step: Step, value: Int) {
        // Event steps go to onEventAck, finale steps to onAck; with no callback set the ack is
        // dropped.
        val sink = if (step.source == Source.EVENT) onEventAck else onAck
        // A callback that throws cannot break the camera update that called it.
        runCatching { sink?.invoke(step.token, value) }
    }

    /** Called every client tick. */
    fun tick() {
        // Drives the queues, then the live camera: validity checks, focus and shake updates, phase
        // advance, and view enforcement.
        val mc = class_310.method_1551()
        // On ticks where this holds, nothing advances, not even the pending tick budgets.
        if (mc.method_1493()) return
        // The finale queue is served first, so a finale and an event open that are ready on the
        // same tick start the finale.
        tickPendingStart(mc)
        tickPendingEventStart(mc)
        val inst = instance ?: return
        // The camera ends when its player is gone, dead, or in another world.
        if (mc.field_1687 == null ||
            mc.field_1724 !== inst.anchor ||
            !inst.anchor.method_5805() || inst.anchor.method_31481() || inst.anchor.method_37908() != mc.field_1687) {
            // A finale camera lost this way is acked with 4; an event camera ends without an ack.
            finish(inst, if (inst.source == Source.FINALE) 4 else null)
            return
        }
        // A different battle than the one at start ends the camera.
        val battleId = CobblemonClient.battle?.battleId
        // Leaving a battle does not end the camera, but a battle id other than the one saved at
        // start does.
        if (battleId != null && battleId != inst.battleAtStart) {
            finish(inst, null)
            return
        }
        // This cinematic is cleared on every tick, not only at start.
        if (WishCinematic.isCameraActive()) {
            WishCinematic.clear()
        }
        // Drives the letterbox fade-in; it is never reset by redirects.
        inst.lifeTick++
        tickFocus(inst)
        // Shake is advanced before the phase, so arrival shakes begin on the following tick.
        tickShake(inst)
        // Incremented before the checks, so a 50-tick move arrives on the 50th tick after it
        // began.
        inst.phaseTick++
        when (inst.phase) {
            // Arrival runs inside tick, so cues and acks fire on a tick boundary.
            Phase.MOVE -> if (inst.phaseTick >= inst.moveTicks) arrive(inst)
            // An unbounded hold still ends after the safety bound of 4800 ticks.
            Phase.HOLD -> if (inst.phaseTick >= inst.holdLimit) beginOutro(inst)
            // finish sends ack 3 here, for the return step if there is one.
            Phase.OUTRO -> if (inst.phaseTick >= inst.outroTicks) {
                finish(inst, 3)
                // Returns so no view is enforced for a camera that was just released.
                return
            }
        }
        // During the intro the body keeps facing the orbit's start direction.
        if (inst.shot == Shot.INTRO) squareBody(inst.anchor)
        // Reapplied every tick in case anything else changed the camera type or HUD flag.
        enforceView(mc, inst)
    }

    /**
     * Moves the focus toward the live boss or the step's point, and eases the boss vantage
     * distance.
     */
    private fun tickFocus(inst: Instance) {
        // The old focus is kept for interpolation between ticks.
        inst.prevFocus = inst.focus
        val target = liveFocus(inst.step) ?: inst.step.focus.toV3()
        // Exponential smoothing: from 0 toward a target of 10 the focus goes 3.5, then 5.775,
        // reaching it only gradually.
        inst.focus = inst.focus.lerp(target, FOCUS_SMOOTHING)
        // While flying to a boss shot, the vantage distance follows the boss's live height.
        if (inst.phase == Phase.MOVE && inst.shot == Shot.BOSS) {
            // If the boss disappears, the last target is kept and the easing continues toward it.
            bossEntity(inst.step)?.let {
                // A growing boss pushes the target distance out during the flight.
                inst.vantageDistanceTarget =
                    RogueFinaleCameraPath.vantageDistance(it.method_17682().toDouble())
            }
            // Once the shot arrives the vantage is fixed, so this easing only affects the flight.
            inst.vantageDistance +=
                (inst.vantageDistanceTarget - inst.vantageDistance) * DISTANCE_SMOOTHING
        }
    }

    /**
     * Decay the camera shake: each tick rolls a random offset scaled by the remaining fraction, so the
     * wobble dies out to zero.
     */
    private fun tickShake(inst: Instance) {
        // Previous angles are saved first so rendering can interpolate across the tick.
        inst.prevShakeYaw = inst.shakeYaw
        inst.prevShakePitch = inst.shakePitch
        // Both counts are checked, so an unloaded shake stays at zero.
        if (inst.shakeLeft > 0 && inst.shakeTotal > 0) {
            // Decremented before the amplitude is computed, so the final shaking tick has
            // amplitude 0.
            inst.shakeLeft--
            val amp = inst.shakeMax * inst.shakeLeft / inst.shakeTotal
            // Intensity 1 for 10 ticks gives a 2-degree peak; the first tick rolls within 1.8
            // degrees, the next 1.6, and so on down to 0.
            inst.shakeYaw = (Random.nextFloat() * 2f - 1f) * amp
            inst.shakePitch = (Random.nextFloat() * 2f - 1f) * amp
        } else {
            // With no shake left the offsets are held at zero.
            inst.shakeYaw = 0f
            inst.shakePitch = 0f
        }
    }

    /** Load a camera shake from the step; ignored when its intensity or duration is non-positive. */
    private fun startShake(inst: Instance, step: Step = inst.step) {
        // A zero intensity or duration leaves any running shake untouched.
        if (step.shakeIntensity <= 0f || step.shakeTicks <= 0) return
        // Intensity 4, the maximum, gives an 8-degree peak.
        inst.shakeMax = step.shakeIntensity * SHAKE_DEGREES_PER_INTENSITY
        inst.shakeTotal = step.shakeTicks
        // Restarts the decay from full strength even when a shake is already running.
        inst.shakeLeft = step.shakeTicks
    }

    /**
     * Force first person while the camera is near the player's eye and third person otherwise, and
     * keep the HUD hidden.
     */
    private fun enforceView(mc: class_310, inst: Instance) {
        // Compares the poses at the start and end of this tick with the player's eye.
        val eye = inst.anchor.method_5836(1f).toV3()
        // A pose that fails to compute counts as not near, which selects third person.
        val near = runCatching {
            min(
                computePose(inst, 0f).pos.distanceTo(eye),
                computePose(inst, 1f).pos.distanceTo(eye),
            ) < NEAR_EYE_DISTANCE
        }.getOrDefault(false)
        // Either pose within 1 block of the eye selects first person.
        val wanted = if (near) class_5498.field_26664 else class_5498.field_26665
        // The option is written only when it differs, so unchanged frames leave it alone.
        if (mc.field_1690.method_31044() != wanted) mc.field_1690.method_31043(wanted)
        // Re-hides the HUD every tick, even if something else turned it back on.
        if (!mc.field_1690.field_1842) mc.field_1690.field_1842 = true
    }

    /** Camera position and angles (degrees) for one frame. */
    class CameraPose(
        @JvmField val x: Double,
        @JvmField val y: Double,
        @JvmField val z: Double,
        @JvmField val yaw: Float,
        @JvmField val pitch: Float,
    )

    /**
     * The camera pose for this frame, or null when no camera is active or the pose could not be
     * computed. Shake is added to yaw and pitch.
     */
    @JvmStatic
    fun cameraPose(partialTick: Float): CameraPose? {
        /**
         * Null means nothing is forcing the camera and the normal view applies.
         */
        val inst = instance ?: return null
        return try {
            val pose = computePose(inst, partialTick)
            // Storing the rendered pose lets apply, applyShot and beginOutro start from what was
            // shown.
            inst.lastPose = pose
            // The shake offsets are interpolated across the tick with the local lerp and added on
            // top of the path's angles.
            val yaw = pose.yaw.toFloat() + lerp(partialTick, inst.prevShakeYaw, inst.shakeYaw)
            // Pitch is clamped after the shake so the view never tips past straight up or down.
            val pitch = (pose.pitch.toFloat() + lerp(partialTick, inst.prevShakePitch, inst.shakePitch))
                .coerceIn(-90f, 90f)
            CameraPose(pose.pos.x, pose.pos.y, pose.pos.z, yaw, pitch)
        } catch (e: Exception) {
            // A failed pose means no camera this frame rather than a crash in the render loop.
            null
        }
    }

    /**
     * Builds the pose from the phase and shot; partial blends eye and focus between ticks.
     */
    private fun computePose(inst: Instance, partial: Float): RogueFinaleCameraPath.Pose {
        val eye = inst.anchor.method_5836(partial).toV3()
        val focus = inst.prevFocus.lerp(inst.focus, partial.toDouble())
        // Phase time including the fraction of the current tick.
        val t = inst.phaseTick.toDouble() + partial
        val moveTicks = inst.moveTicks.toDouble()
        return when (inst.phase) {
            Phase.MOVE, Phase.HOLD -> when (inst.shot) {
                // During the hold the orbit is pinned at its end point by passing the full move
                // time.
                Shot.INTRO -> clipIntro(
                    RogueFinaleCameraPath.introPose(eye, inst.introYaw, if (inst.phase == Phase.HOLD) moveTicks else t, moveTicks),
                    eye,
                )
                Shot.BOSS, Shot.POINT -> {
                    // Before arrival the vantage is recomputed from the smoothed focus every
                    // frame.
                    val vantage = inst.vantage ?: currentVantage(inst, focus)
                    val m = inst.move
                    // Mid-flight the path fraction is t over the move length; otherwise the camera
                    // simply looks at the focus from the vantage.
                    if (inst.phase == Phase.MOVE && m != null) m.pose(t / moveTicks, focus, vantage)
                    else RogueFinaleCameraPath.lookAt(vantage, focus)
                }
            }
            // The outro eases from the start pose to a home pose rebuilt each frame, following the
            // player as they move.
            Phase.OUTRO -> RogueFinaleCameraPath.blend(
                inst.outroFrom ?: homePose(inst, partial),
                homePose(inst, partial),
                RogueFinaleCameraPath.easeInOutCubic(t / inst.outroTicks),
            )
        }
    }

    /**
     * Where the shot's camera should be now: the fixed camera for [Shot.POINT], otherwise the boss
     * vantage; both clipped against terrain from the focus.
     */
    private fun currentVantage(
        inst: Instance,
        focus: RogueFinaleCameraPath.V3 = inst.focus,
    ): RogueFinaleCameraPath.V3 {
        // Only point shots use the fixed shot camera; boss and intro shots take the vantage.
        val cam = inst.shotCam
        // Point shots keep at least 1.5 blocks from the focus after clipping.
        if (inst.shot == Shot.POINT && cam != null) return clip(from = focus, to = cam, minDistance = 1.5, margin = 0.3)
        // Boss vantage from the focus, the fixed approach yaw and the eased distance.
        val desired = RogueFinaleCameraPath.vantage(focus, inst.approachYaw, inst.vantageDistance)
        // A clipped boss vantage keeps 4 blocks of clearance from the focus.
        return clip(from = focus, to = desired, minDistance = VANTAGE_MIN_CLEARANCE, margin = 0.3)
    }

    /** Clip the intro orbit against terrain; a clipped camera looks just below the player's eye. */
    private fun clipIntro(pose: RogueFinaleCameraPath.Pose, eye: RogueFinaleCameraPath.V3): RogueFinaleCameraPath.Pose {
        // Clipping runs from the eye outward, with no minimum distance.
        val pulled = clip(from = eye, to = pose.pos, minDistance = 0.0, margin = 0.3)
        // Unclipped orbit poses keep the angles introPose gave them.
        if (pulled == pose.pos) return pose
        // The clipped camera aims at a point 0.25 below the eye.
        return RogueFinaleCameraPath.lookAt(pulled, RogueFinaleCameraPath.V3(eye.x, eye.y - 0.25, eye.z))
    }

    /** The home pose to blend toward, rebuilt for the camera type saved at start. */
    private fun homePose(inst: Instance, partial: Float): RogueFinaleCameraPath.Pose {
        // Uses the player's interpolated eye and angles so the pan home ends exactly on the
        // restored view.
        val player = inst.anchor
        val eye = player.method_5836(partial).toV3()
        // Interpolated yaw and pitch, matching the eye position.
        val yaw = player.method_5705(partial).toDouble()
        val pitch = player.method_5695(partial).toDouble()
        return when (inst.prevCameraType) {
            // The restored camera type decides which home view the pan aims for.
            class_5498.field_26665 -> thirdPerson(eye, yaw, pitch)
            // Front view looks back at the face along the same line.
            class_5498.field_26666 -> thirdPerson(eye, yaw + 180.0, -pitch)
            else -> RogueFinaleCameraPath.Pose(eye, yaw, pitch)
        }
    }

    /** A third-person camera [THIRD_PERSON_DISTANCE] behind the eye along the look direction, clipped to terrain. */
    private fun thirdPerson(eye: RogueFinaleCameraPath.V3, yaw: Double, pitch: Double): RogueFinaleCameraPath.Pose {
        // Converts the angles to a unit look vector in degrees-based yaw and pitch convention.
        val yr = Math.toRadians(yaw)
        val pr = Math.toRadians(pitch)
        // Yaw 0 and pitch 0 give (0, 0, 1); pitch 90 gives (0, -1, 0).
        val look = RogueFinaleCameraPath.V3(-sin(yr) * cos(pr), -sin(pr), cos(yr) * cos(pr))
        // The camera stands 4 blocks back from the eye along the look direction.
        val to = eye.minus(look * THIRD_PERSON_DISTANCE)
        // Clipped from the eye with a smaller margin than the shot cameras.
        return RogueFinaleCameraPath.Pose(clip(eye, to, minDistance = 0.0, margin = 0.1), yaw, pitch)
    }

    /** Pull [to] back toward [from] when a block lies between them. */
    private fun clip(
        from: RogueFinaleCameraPath.V3,
        to: RogueFinaleCameraPath.V3,
        minDistance: Double,
        margin: Double,
    ): RogueFinaleCameraPath.V3 {
        // Casts a ray from from to to and lets pullIn decide how far to pull the camera back.
        val mc = class_310.method_1551()
        // With no world the target comes back unclipped.
        val level = mc.field_1687 ?: return to
        val a = class_243(from.x, from.y, from.z)
        val b = class_243(to.x, to.y, to.z)
        // The ray ignores the anchor player, or the local player when no camera is live; with
        // neither, the target is returned as is.
        val hit = level.method_17742(class_3959(
            a, b,
            class_3959.class_3960.field_23142,
            class_3959.class_242.field_1348,
            instance?.anchor ?: mc.field_1724 ?: return to,
        ))
        // The hit distance from the start is used only when a block is hit; otherwise pullIn
        // receives null.
        val along = if (hit.method_17783() == class_239.class_240.field_1332) hit.method_17784().method_1022(a) else null
        // pullIn applies minDistance and margin to the hit distance.
        return RogueFinaleCameraPath.pullIn(from, to, along, minDistance, margin)
    }

    /** Letterbox bar progress: ramps in as the camera starts and back out during the outro. */
    fun letterboxProgress(partialTick: Float): Float {
        // Zero when no camera is live, so the bars are hidden.
        val inst = instance ?: return 0f
        // Eases in over the first 15 ticks of the camera's life: 0 at start, 1 from tick 15.
        val inP = RogueFinaleCameraPath.easeInOutCubic((inst.lifeTick + partialTick) / LETTERBOX_TICKS.toDouble())
        // During the outro the bars ease out over the outro length, reaching 0 as finish runs.
        val outP = if (inst.phase == Phase.OUTRO) {
            1.0 - RogueFinaleCameraPath.easeInOutCubic((inst.phaseTick + partialTick).toDouble() / inst.outroTicks)
        } else 1.0
        // The smaller value wins, so an outro that starts early in the life still shows only a
        // partial fade-in.
        return min(inP, outP).toFloat().coerceIn(0f, 1f)
    }

    /**
     * Plain linear interpolation with t first: lerp(0.5, 2, 4) is 3.
     */
    private fun lerp(t: Float, a: Float, b: Float): Float = a + (b - a) * t

    /**
     * Copies the three coordinates into the path's vector type.
     */
    private fun class_243.toV3(): RogueFinaleCameraPath.V3 =
        RogueFinaleCameraPath.V3(field_1352, field_1351, field_1350)

    /** The live boss's aim point, or null when the boss entity is not present. */
    private fun liveFocus(step: Step): RogueFinaleCameraPath.V3? {
        // Without a live boss the caller falls back to the step's fixed focus.
        val boss = bossEntity(step) ?: return null
        // Aims 55% up the boss: a boss standing at y 64 with height 4 gives y 66.2.
        return RogueFinaleCameraPath.V3(
            boss.method_23317(),
            boss.method_23318() + boss.method_17682() * BOSS_CENTER_FRACTION,
            boss.method_23321(),
        )
    }

    /**
     * A negative entity id means the step names no boss.
     */
    private fun bossEntity(step: Step): class_1297? {
        if (step.entityId < 0) return null
        val level = class_310.method_1551().field_1687 ?: return null
        // An id with no entity in the current world gives null.
        val boss = level.method_8469(step.entityId) ?: return null
        // Dead or removed entities are treated as absent.
        return boss.takeIf { it.method_5805() && !it.method_31481() }
    }

    /** Play the step's sound at the boss, or at the focus when the boss is gone. */
    private fun playCry(inst: Instance) {
        // Sounds use the current step, so a redirect changes which sound plays.
        val step = inst.step
        // Falls back to the smoothed focus when the boss is gone.
        val pos = liveFocus(inst.step) ?: inst.focus
        playSoundAt(step, pos)
    }

    /** Play the step's sound at [pos]; nothing when the step has no sound id, and failures are ignored. */
    private fun playSoundAt(step: Step, pos: RogueFinaleCameraPath.V3) {
        // Steps with a blank sound id are silent, since ids were trimmed in Step.of.
        if (step.cryId.isEmpty()) return
        // An unparseable id or a failed play is ignored, so a bad id cannot break the tick.
        runCatching {
            // The id string is parsed each time the sound plays.
            val id = class_2960.method_60654(step.cryId)
            // Plays through the current world at the given point with the step's volume and pitch;
            // with no world nothing plays.
            class_310.method_1551().field_1687?.method_8486(
                pos.x, pos.y, pos.z,
                class_3414.method_47908(id),
                class_3419.field_15251,
                step.cryVolume,
                step.soundPitch,
                false,
            )
        }
    }
}

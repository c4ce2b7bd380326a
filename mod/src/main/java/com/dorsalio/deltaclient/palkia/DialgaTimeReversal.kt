package com.dorsalio.deltaclient.palkia

import com.dorsalio.deltaclient.tutorial.TutorialIntroCinematic
import java.util.ArrayDeque
import kotlin.math.cos
import kotlin.math.sin
import net.minecraft.class_243
import net.minecraft.class_310
import net.minecraft.class_3532
import net.minecraft.class_5498
import net.minecraft.class_742

/**
 * Renders the local player's camera and body from a short, delayed buffer of
 * sampled poses while Dialga's effect is active, then blends back to the live
 * view once the effect ends.
 *
 * Samples are taken when the effect starts and on every authoritative teleport;
 * the presented pose is interpolated between them [PRESENTATION_DELAY_NANOS]
 * behind real time. Only the local player is affected.
 */
object DialgaTimeReversal {

    /** How far behind real time the presented pose lags. */
    private const val PRESENTATION_DELAY_NANOS = 100_000_000L

    /** Minimum spacing between consecutive samples. */
    private const val SAMPLE_INTERVAL_NANOS = 50_000_000L

    /** Duration of the blend from the delayed pose back to the live view. */
    private const val RELEASE_BLEND_NANOS = 140_000_000L

    /** Retained sample count. */
    private const val MAX_SAMPLES = 8

    private var ticksRemaining: Int = 0

    private var visualState: VisualState? = null

    @JvmStatic
    fun isActive(): Boolean = ticksRemaining > 0

    /**
     * Sets the remaining duration. Only the transition to active captures a new
     * visual state; a zero duration starts the release blend.
     */
    fun setDuration(durationTicks: Int) {
        val d = durationTicks.coerceAtLeast(0)
        // The intro cinematic takes precedence; ignore the Dialga packet while it runs.
        if (d > 0 && TutorialIntroCinematic.isActive()) return
        if (d > 0) {
            val wasActive = isActive()
            ticksRemaining = d
            // Extending a duration that is already active keeps the existing samples; only a fresh
            // activation captures a new state. With no player present the state stays null and
            // nothing is rendered until a teleport captures one.
            if (!wasActive) {
                visualState = class_310.method_1551().field_1724?.let { player ->
                    val now = System.nanoTime()
                    VisualState(player, capture(player, 1f, now))
                }
            }
            return
        }
        ticksRemaining = 0
        beginRelease()
    }

    @JvmStatic
    fun onAuthoritativeTeleport(player: class_742?) {
        if (!isActive() || player == null) return
        val now = System.nanoTime()
        val film = visualState
        if (film != null && film.player === player) {
            val lastTime = film.samples.peekLast()?.timeNanos ?: now
            // Keep samples at least one interval apart so interpolation has a usable span.
            film.samples.addLast(capture(player, 1f, maxOf(now, lastTime + SAMPLE_INTERVAL_NANOS)))
            // At most 8 samples are kept; the oldest ones are dropped first.
            while (film.samples.size > MAX_SAMPLES) {
                film.samples.removeFirst()
            }
            return
        }
        // A teleport for a player the current state does not belong to, or arriving when there is
        // no state, starts a fresh state from this pose.
        visualState = VisualState(player, capture(player, 1f, now))
    }

    fun tick() {
        // The release begins only on the tick that reaches zero, not on every tick after that.
        if (ticksRemaining > 0 && --ticksRemaining == 0) {
            beginRelease()
        }
        // Finish the release blend once its wall-clock duration has elapsed.
        expireReleaseIfNeeded(System.nanoTime())
    }

    /**
     * Hard reset: drops the remaining duration and any visual state.
     */
    fun clear() {
        ticksRemaining = 0
        visualState = null
    }

    /**
     * The camera position and viewing direction taken from the delayed pose,
     * blended back toward [vanillaPosition], [vanillaYaw] and [vanillaPitch]
     * while releasing.
     *
     * Returns null when there is no visual state, when it belongs to a different
     * player or world, or once the release blend has finished. The caller falls
     * back to vanilla.
     */
    @JvmStatic
    fun cameraPose(
        partialTick: Float,
        vanillaPosition: class_243,
        vanillaYaw: Float,
        vanillaPitch: Float,
    ): CameraPose? {
        val film = visualState ?: return null
        val client = class_310.method_1551()
        val player = client.field_1724
        // The state is tied to one player instance in the current world. After a respawn, a
        // dimension change or a disconnect it is dropped instead of showing stale poses.
        if (player == null || player !== film.player || player.method_31481() || player.method_37908() !== client.field_1687) {
            visualState = null
            return null
        }
        val now = System.nanoTime()
        // The pose is shown 100 ms late, which leaves samples on both sides of the presentation
        // time to interpolate between.
        val presentationTime = now - PRESENTATION_DELAY_NANOS
        val releasing = film.releaseStartNanos >= 0L
        val sampled = if (releasing) {
            // During the release the pose frozen by beginRelease is used, so the start of the
            // blend does not move.
            film.releasePose ?: sample(film, presentationTime)
        } else {
            sample(film, presentationTime)
        }
        val visualPose = toCameraPose(sampled, player, partialTick, vanillaPosition)
        if (!releasing) return visualPose

        // Example: 70 ms into the 140 ms release gives a progress of 0.5, which smoothstep eases
        // to 0.5. At 35 ms the progress is 0.25 and the eased value is 0.15625.
        val progress = (
            (now - film.releaseStartNanos).toDouble() / RELEASE_BLEND_NANOS
            ).coerceIn(0.0, 1.0).toFloat()
        if (progress >= 1f) {
            visualState = null
            return null
        }
        val eased = progress * progress * (3f - 2f * progress)
        val position = class_243(visualPose.x, visualPose.y, visualPose.z)
            .method_35590(vanillaPosition, eased.toDouble())
        return CameraPose(
            position.field_1352, position.field_1351, position.field_1350,
            class_3532.method_17821(eased, visualPose.yaw, vanillaYaw),
            class_3532.method_17821(eased, visualPose.pitch, vanillaPitch),
        )
    }

    /**
     * The delayed body's world-space offset from [vanillaFeet]: feet =
     * `vanillaFeet + bodyOffset`. Null under the same conditions as [cameraPose].
     */
    @JvmStatic
    fun bodyOffset(partialTick: Float, vanillaFeet: class_243): class_243? {
        val film = visualState ?: return null
        val client = class_310.method_1551()
        val player = client.field_1724
        if (player == null || player !== film.player || player.method_31481() || player.method_37908() !== client.field_1687) {
            visualState = null
            return null
        }
        val now = System.nanoTime()
        val presentationTime = now - PRESENTATION_DELAY_NANOS
        val releasing = film.releaseStartNanos >= 0L
        val sampled = if (releasing) {
            film.releasePose ?: sample(film, presentationTime)
        } else {
            sample(film, presentationTime)
        }
        var feet = sampled.feet
        if (releasing) {
            val progress = (
                (now - film.releaseStartNanos).toDouble() / RELEASE_BLEND_NANOS
                ).coerceIn(0.0, 1.0).toFloat()
            if (progress >= 1f) {
                visualState = null
                return null
            }
            val eased = progress * progress * (3f - 2f * progress)
            feet = feet.method_35590(vanillaFeet, eased.toDouble())
        }
        // The result is returned as an offset from the vanilla feet, so the caller adds it to the
        // vanilla feet position.
        return feet.method_1020(vanillaFeet)
    }

    private fun beginRelease() {
        val film = visualState ?: return
        // Once a release has started it is never restarted, so repeated zero durations or tick
        // expiries keep the original blend.
        if (film.releaseStartNanos >= 0L) return
        val now = System.nanoTime()
        // Preserve the last rendered presentation time as the handoff pose.
        film.releasePose = sample(film, now - PRESENTATION_DELAY_NANOS)
        film.releaseStartNanos = now
    }

    private fun expireReleaseIfNeeded(now: Long) {
        val film = visualState ?: return
        val start = film.releaseStartNanos
        if (start >= 0L && now - start >= RELEASE_BLEND_NANOS) visualState = null
    }

    private fun sample(film: VisualState, presentationTime: Long): TimedPose {
        // Drops the oldest sample only while the second one is already at or before the
        // presentation time, so the first two always bracket it. At least two samples are kept, so
        // the newest pose is never discarded.
        while (film.samples.size >= 3 && film.samples.elementAt(1).timeNanos <= presentationTime) {
            film.samples.removeFirst()
        }
        val first = film.samples.peekFirst()
        // With a single sample there is nothing to interpolate between, so that pose is returned
        // as is. The deque is never empty, because it starts with the initial pose and trimming
        // leaves at least two.
        val second = film.samples.elementAtOrNull(1) ?: return first!!
        // Clamped to 1 ns so that two samples sharing a timestamp cannot cause a division by zero.
        val denominator = (second.timeNanos - first.timeNanos).coerceAtLeast(1L)
        // Example: samples at 0 and 50 ms with a presentation time of 20 ms give t = 0.4. A
        // presentation time earlier than the first sample clamps to 0, so the first pose is held.
        val t = ((presentationTime - first.timeNanos).toDouble() / denominator)
            .coerceIn(0.0, 1.0)
            .toFloat()
        return TimedPose(
            feet = first.feet.method_35590(second.feet, t.toDouble()),
            eye = first.eye.method_35590(second.eye, t.toDouble()),
            yaw = class_3532.method_17821(t, first.yaw, second.yaw),
            pitch = class_3532.method_17821(t, first.pitch, second.pitch),
            timeNanos = presentationTime,
        )
    }

    private fun toCameraPose(
        sampled: TimedPose,
        player: class_742,
        partialTick: Float,
        vanillaPosition: class_243,
    ): CameraPose {
        val cameraType = class_310.method_1551().field_1690.method_31044()
        // In front-facing third person the camera looks back at the player, so the yaw is turned
        // by 180 degrees and the pitch is negated.
        val yaw = if (cameraType == class_5498.field_26666) {
            class_3532.method_15393(sampled.yaw + 180f)
        } else {
            sampled.yaw
        }
        val pitch = if (cameraType == class_5498.field_26666) -sampled.pitch else sampled.pitch

        val eye = if (cameraType == class_5498.field_26664) {
            sampled.eye
        } else {
            // Keep vanilla's current camera distance (capped at 5 blocks), placed
            // behind the delayed eye along the view direction.
            val authoritativeEye = player.method_5836(partialTick)
            // The camera keeps vanilla's distance from the eye, capped at 5 blocks. This preserves
            // any shortening vanilla applied, for example from wall collisions.
            val distance = vanillaPosition.method_1022(authoritativeEye).coerceIn(0.0, 5.0)
            val direction = viewDirection(yaw, pitch)
            // The camera is moved back from the delayed eye against the view direction.
            sampled.eye.method_1020(direction.method_1021(distance))
        }
        return CameraPose(eye.field_1352, eye.field_1351, eye.field_1350, yaw, pitch)
    }

    private fun capture(player: class_742, partialTick: Float, timeNanos: Long) = TimedPose(
        feet = player.method_30950(partialTick),
        eye = player.method_5836(partialTick),
        yaw = player.method_5705(partialTick),
        pitch = player.method_5695(partialTick),
        timeNanos = timeNanos,
    )

    private fun viewDirection(yaw: Float, pitch: Float): class_243 {
        // This uses the game's convention, where yaw 0 looks along +Z and a positive pitch looks
        // down.
        val yawRadians = Math.toRadians(yaw.toDouble())
        val pitchRadians = Math.toRadians(pitch.toDouble())
        val horizontal = cos(pitchRadians)
        return class_243(
            -sin(yawRadians) * horizontal,
            -sin(pitchRadians),
            cos(yawRadians) * horizontal,
        )
    }

    class CameraPose(@JvmField val x: Double, @JvmField val y: Double, @JvmField val z: Double, @JvmField val yaw: Float, @JvmField val pitch: Float)

    private data class TimedPose(
        val feet: class_243,
        val eye: class_243,
        val yaw: Float,
        val pitch: Float,
        val timeNanos: Long,
    )

    private class VisualState(val player: class_742, initial: TimedPose) {
        val samples: ArrayDeque<TimedPose> = ArrayDeque<TimedPose>().apply { add(initial) }
        /**
         * A value of -1 means no release has started; any non-negative value is the
         * System.nanoTime at which the release began.
         */
        var releaseStartNanos: Long = -1L
        var releasePose: TimedPose? = null
    }
}

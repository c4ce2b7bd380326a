/*
 * Turns per-frame head and hand poses into a battle log opacity between 0 and 1. update scores how
 * directly the head faces the panel and how far the hand's up axis points at the eye, and checks
 * how far the wrist sits below the eye. It holds these against strict thresholds to show the log
 * and looser ones to keep it. beginFade and updateFade then ease the opacity over time. State
 * carries between calls, so timestamps must rise; a backward step or a gap over half a second
 * resets to hidden.
 */
package com.dorsalio.deltaclient.vr.vivecraft

import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sqrt
import org.joml.Vector3fc

/**
 * Decides battle log visibility from gaze and wrist pose, with hysteresis and timed fades.
 */
class BattleLogVisibility {
    var opacity = 0f
        private set

    private var initialized = false
    private var visible = false
    private var lastUpdate = 0L
    /**
     * Time the pose first failed the exit thresholds while visible; null when no hide countdown is
     * running.
     */
    private var outsideSince: Long? = null
    private var fadeStart = 0L
    private var fadeFrom = 0f
    /**
     * Scaled by the distance left to the target, so a fade that reverses halfway takes half the
     * full time.
     */
    private var fadeDuration = 0.0

    /**
     * @param headForward view direction
     * @param headToPanel direction from eye to the battle log anchor
     * @param handToHead world-space eye minus wrist position
     * @param handUp local +Y axis of the held hand controller
     * @param worldScale player VR scale, used to normalize the hand height
     */
    fun update(
        headForward: Vector3fc,
        headToPanel: Vector3fc,
        handToHead: Vector3fc,
        handUp: Vector3fc,
        worldScale: Float,
        nowNanos: Long,
        keepVisible: Boolean = false,
    ): Float {
        // Both scores are cosines, where 1 means aligned; null when a vector is non-finite or near
        // zero length.
        val gaze = headForward.normalizedDot(headToPanel)
        val activation = handUp.normalizedDot(handToHead)
        if (gaze == null || activation == null || !worldScale.isFinite() || worldScale <= 0f) {
            reset(); return opacity
        }

        val elapsed = nowNanos - lastUpdate
        // After a reset, initialized is false, so the branch below restarts the fades from this
        // frame.
        if (initialized && (elapsed < 0L || elapsed > MAX_TRACKING_GAP_NS)) reset()
        // A repeated timestamp returns the cached opacity and changes no state.
        if (initialized && elapsed == 0L) return opacity
        if (initialized) updateFade(nowNanos) else {
            initialized = true; fadeStart = nowNanos
        }
        lastUpdate = nowNanos

        // Entering needs the gaze within 55° and the wrist within 80°, with a drop of at most
        // 0.80; staying loosens these to 75°, 88° and 0.95.
        val thresholds = if (visible) EXIT else ENTER
        // Eye minus wrist height, divided by worldScale, so the drop limits hold at any player
        // scale.
        val normalizedHandHeight = handToHead.y().toDouble() / worldScale
        val shouldStayVisible = gaze >= thresholds.gaze &&
            activation >= thresholds.wrist && normalizedHandHeight <= thresholds.maximumDrop
        // keepVisible only holds a log that is shown or still fading; it never opens one at
        // opacity 0.
        if (shouldStayVisible || (keepVisible && (visible || opacity > 0f))) {
            outsideSince = null
            if (!visible) beginFade(true, nowNanos)
        } else if (visible) {
            // If the pose fails from 1.00 s on, hideAt is 1.35 s; the fade starts at hideAt, so a
            // late frame lands partway through it.
            val confirmedAt = outsideSince ?: nowNanos.also { outsideSince = it }
            val hideAt = confirmedAt + HIDE_GRACE_NS
            if (nowNanos >= hideAt) {
                beginFade(false, hideAt); outsideSince = null
            }
        }
        updateFade(nowNanos)
        return opacity
    }

    fun reset() {
        opacity = 0f
        initialized = false
        visible = false
        lastUpdate = 0L
        outsideSince = null
        fadeStart = 0L
        fadeFrom = 0f
        fadeDuration = 0.0
    }

    private fun beginFade(show: Boolean, nowNanos: Long) {
        // Settles the current opacity first so the new fade starts from it; reversing at 0.6
        // toward shown takes 180 ms × 0.4 = 72 ms.
        updateFade(nowNanos)
        visible = show
        fadeFrom = opacity
        fadeStart = nowNanos
        fadeDuration = (if (show) FADE_IN_NS else FADE_OUT_NS) * abs((if (show) 1f else 0f) - fadeFrom)
    }

    private fun updateFade(nowNanos: Long) {
        val target = if (visible) 1f else 0f
        val progress = if (fadeDuration <= 0.0) 1.0
        else ((nowNanos - fadeStart) / fadeDuration).coerceIn(0.0, 1.0)
        // Smoothstep easing gives zero slope at both ends of the fade.
        val eased = progress * progress * (3.0 - 2.0 * progress)
        opacity = (fadeFrom + (target - fadeFrom) * eased).toFloat().coerceIn(0f, 1f)
    }

    private data class Threshold(val gaze: Double, val wrist: Double, val maximumDrop: Double)

    private fun Vector3fc.normalizedDot(other: Vector3fc): Double? {
        if (!isFinite || !other.isFinite) return null
        val left = x().toDouble() * x() + y().toDouble() * y() + z().toDouble() * z()
        val right = other.x().toDouble() * other.x() + other.y().toDouble() * other.y() + other.z().toDouble() * other.z()
        if (left < 1.0e-12 || right < 1.0e-12) return null
        return ((x().toDouble() * other.x() + y().toDouble() * other.y() + z().toDouble() * other.z()) /
            sqrt(left * right)).coerceIn(-1.0, 1.0)
    }

    private companion object {
        val ENTER = Threshold(cos(Math.toRadians(55.0)), cos(Math.toRadians(80.0)), 0.80)
        val EXIT = Threshold(cos(Math.toRadians(75.0)), cos(Math.toRadians(88.0)), 0.95)
        const val MAX_TRACKING_GAP_NS = 500_000_000L
        const val HIDE_GRACE_NS = 350_000_000L
        const val FADE_IN_NS = 180_000_000.0
        const val FADE_OUT_NS = 350_000_000.0
    }
}

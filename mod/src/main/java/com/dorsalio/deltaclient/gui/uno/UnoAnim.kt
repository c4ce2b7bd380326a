package com.dorsalio.deltaclient.gui.uno

import kotlin.math.exp

/**
 * UNO-specific card animation state.
 *
 * Every card that exists has a [CardVisual]: where it is *right now*
 * (x, y, rot, scale, flipT) plus the target it is relaxing toward. Tweens are
 * registered via [add], which marks the card as in flight until its last
 * tween lands; cards not in flight relax toward their targets in [update].
 *
 * [hasten] pulls the start of pending tweens earlier.
 * [inputBlocked] is true while any registered tween is blocking.
 */
class UnoAnim {
    /** Live per-card motion state the renderer reads. */
    class CardVisual(val cardId: Int) {
        var x = 0f; var y = 0f; var rot = 0f; var scale = 1f; var flipT = 1f // 0 = back face, 1 = front face
        var tx = 0f; var ty = 0f; var trot = 0f; var tscale = 1f; var tflipT = 1f // chase targets
        var wobbleMs = 0f   // remaining wobble time (ms), counts down in settle
        var inFlight = false

        fun snap() { x = tx; y = ty; rot = trot; scale = tscale; flipT = tflipT }

        /** Frame-rate-independent relaxation toward the targets. */
        fun settle(dtMs: Float) {
            // While a tween is registered for this card, update writes x/y/rot/scale directly, so
            // relaxing here too would fight the tween.
            if (inFlight) return // arc tween owns this card this frame
            // Exponential decay with a 55 ms time constant: after one 16 ms frame k is about 0.25,
            // after 55 ms about 0.63, so the result depends on elapsed time, not frame count.
            val k = 1f - exp(-dtMs / 55f)
            x += (tx - x) * k; y += (ty - y) * k; rot += (trot - rot) * k
            scale += (tscale - scale) * k
            flipT += (tflipT - flipT) * (1f - exp(-dtMs / 45f))
            if (wobbleMs > 0f) wobbleMs = (wobbleMs - dtMs).coerceAtLeast(0f)
        }
    }

    /** Easing functions — ease-out overshoot gives the "spring landing" candy feel. */
    object CandyEase {
        fun easeInQuad(t: Float) = t * t
        fun easeOutQuad(t: Float) = 1f - (1f - t) * (1f - t)
        fun easeOutCubic(t: Float) = 1f - (1f - t).let { it * it * it }
        fun easeInCubic(t: Float) = t * t * t
        fun easeOutBack(t: Float): Float {
            // With c1 = 1.70158 the curve overshoots 1 by about 10% near t ≈ 0.7 before settling
            // at 1 at t = 1.
            val c1 = 1.70158f; val u = t - 1f
            return 1f + (c1 + 1f) * u * u * u + c1 * u * u
        }
    }

    /** A registered tween waiting on a clock. */
    class CardTween(
        val cardId: Int,
        val fromX: Float, val fromY: Float, val fromRot: Float, val fromScale: Float,
        val toX: Float, val toY: Float, val toRot: Float, val toScale: Float,
        var startMs: Long,
        val durMs: Long,
        val arcHeight: Float = 0f,
        val spinDeg: Float = 0f,
        /** Fraction of the flight (0..1) at which the card is edge-on while
         * turning from back to face. -1 = no flip. */
        val flipAtT: Float = -1f,
        val easing: (Float) -> Float = CandyEase::easeOutCubic,
        val blocking: Boolean = true,
        val onLand: (() -> Unit)? = null,
    )

    val visuals = HashMap<Int, CardVisual>()
    val tweens = ArrayList<CardTween>()
    private var lastMs = -1L

    fun visual(cardId: Int): CardVisual = visuals.getOrPut(cardId) { CardVisual(cardId) }

    fun clear() {
        visuals.clear(); tweens.clear(); lastMs = -1L
    }

    /** Register a tween and mark its card as in flight. */
    fun add(tween: CardTween) {
        visual(tween.cardId).inFlight = true
        tweens.add(tween)
    }

    fun isInFlight(cardId: Int): Boolean = visuals[cardId]?.inFlight == true

    /** True while a blocking tween is live. */
    val inputBlocked: Boolean get() = tweens.any { it.blocking }

    /** Move the start of pending tweens [ms] earlier, never before the last frame. */
    fun hasten(ms: Long) {
        if (lastMs < 0) return
        // Only tweens still in the future move, and never before the last frame's time, so nothing
        // already running jumps backwards.
        for (t in tweens) if (t.startMs > lastMs) t.startMs = (t.startMs - ms).coerceAtLeast(lastMs)
    }

    /** Advance all tweens to [nowMs], fire landing callbacks and settle the
     * chase visuals. */
    fun update(nowMs: Long) {
        // The first update after construction or clear sees dt = 0.
        if (lastMs < 0) lastMs = nowMs
        // Clamped to 0..100 ms so a stalled frame or a clock going backwards cannot make settle
        // jump straight to the targets or move away from them.
        val dt = (nowMs - lastMs).coerceIn(0, 100).toFloat()
        lastMs = nowMs

        val landed = ArrayList<CardTween>()
        val it = tweens.iterator()
        while (it.hasNext()) {
            val tw = it.next()
            val v = visual(tw.cardId)
            val raw = ((nowMs - tw.startMs).toFloat() / tw.durMs).coerceIn(0f, 1f)
            // The progress fraction is computed first but discarded for tweens that have not
            // started, so the card keeps whatever pose it has until its start time.
            if (nowMs < tw.startMs) continue // not started yet
            val e = tw.easing(raw)
            v.x = tw.fromX + (tw.toX - tw.fromX) * e
            // The arc term 4·raw·(1−raw) is 0 at both ends and 1 at raw = 0.5, so the card rises
            // arcHeight above the straight line midway and lands exactly on toY.
            v.y = tw.fromY + (tw.toY - tw.fromY) * e - tw.arcHeight * 4f * raw * (1f - raw)
            // Spin is added on top of the rotation delta and shares the easing, so a card can turn
            // extra full circles yet still end at toRot + spinDeg.
            v.rot = tw.fromRot + (tw.toRot - tw.fromRot) * e + tw.spinDeg * e
            v.scale = tw.fromScale + (tw.toScale - tw.fromScale) * e
            if (tw.flipAtT >= 0f) {
                // back-face-first flip: 0 back → 0.5 edge-on at flipAtT → 1 face-on
                v.flipT = if (raw < tw.flipAtT) (0.5f - 0.5f * (tw.flipAtT - raw) / tw.flipAtT).coerceIn(0f, 0.5f)
                else (0.5f + 0.5f * (raw - tw.flipAtT) / (1f - tw.flipAtT)).coerceIn(0.5f, 1f)
                v.tflipT = 1f
            }
            if (raw >= 1f) {
                v.tx = tw.toX; v.ty = tw.toY; v.trot = tw.toRot; v.tscale = tw.toScale
                if (tw.flipAtT >= 0f) v.tflipT = 1f
                v.snap()
                landed.add(tw)
                it.remove()
                // A card can have several queued tweens; it stays in flight until the last one for
                // it is removed.
                v.inFlight = tweens.any { other -> other.cardId == tw.cardId }
            }
        }
        // Callbacks run after iteration so they may add new tweens without disturbing the
        // iterator.
        for (tw in landed) tw.onLand?.invoke()

        for (v in visuals.values) v.settle(dt)
    }
}

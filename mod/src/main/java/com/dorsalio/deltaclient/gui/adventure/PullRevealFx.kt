/*
 * Shared effects of the Adventure reveals (banner pulls, item picks, the shop and the subjugate
 * throw): easing curves, the reduced-effects switch, glows, rays, rings, cracks, sparkles, the
 * border shimmer, the cry and the reveal sounds. Missing from every part; written from its callers.
 */
package com.dorsalio.deltaclient.gui.adventure

import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.dorsalio.deltaclient.DeltaClientConfig
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_3414
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin

object PullRevealFx {
    /** Eases out: fast at the start, settling at exactly 1 at t = 1 (t is clamped to 0..1). */
    fun easeOutCubic(t: Float): Float {
        val x = 1.0f - t.coerceIn(0.0f, 1.0f)
        return 1.0f - x * x * x
    }

    /** Eases out past 1 near the end, settling at exactly 1 at t = 1 (t is clamped to 0..1). */
    fun easeOutBack(t: Float): Float {
        val c1 = 1.70158f
        val c3 = c1 + 1.0f
        val x = t.coerceIn(0.0f, 1.0f) - 1.0f
        return 1.0f + c3 * x * x * x + c1 * x * x
    }

    /** Eases in: slow at the start (t is clamped to 0..1). */
    fun easeInCubic(t: Float): Float {
        val x = t.coerceIn(0.0f, 1.0f)
        return x * x * x
    }

    /** The player's reduced-effects setting: flashes dimmed, rays and shimmer held still. */
    fun reducedEffects(): Boolean = DeltaClientConfig.data.reducedEffects

    /** A flash's alpha, cut to a quarter with reduced effects; always 0..255. */
    fun flashAlpha(alpha: Int, reduced: Boolean): Int =
        (if (reduced) alpha / 4 else alpha).coerceIn(0, 255)

    /** Ray rotation in radians: one turn every 12 seconds of [time] ms. */
    fun rayAngle(time: Long): Float = (time % 12_000L) / 12_000f * 2f * PI.toFloat()

    /** When a shiny card recolours: halfway through its [flashMs] sparkle starting at [shinyAt]. */
    fun shineSwapAt(shinyAt: Long, flashMs: Long): Long = shinyAt + flashMs / 2

    /** A soft round glow: rings of [color] fading outwards from the centre over [radius]. */
    fun drawGlow(g: class_332, cx: Number, cy: Number, radius: Float, color: Int, strength: Float) {
        val x = cx.toFloat(); val y = cy.toFloat()
        val steps = 8
        for (i in steps downTo 1) {
            val r = radius * i / steps
            val a = (28f * strength * (steps - i + 1) / steps).roundToInt().coerceIn(0, 255)
            if (a == 0) continue
            g.method_25294((x - r).roundToInt(), (y - r * 0.7f).roundToInt(), (x + r).roundToInt(), (y + r * 0.7f).roundToInt(), argb(a, color))
            g.method_25294((x - r * 0.7f).roundToInt(), (y - r).roundToInt(), (x + r * 0.7f).roundToInt(), (y + r).roundToInt(), argb(a, color))
        }
    }

    /**
     * [count] rays of [length] from the centre, turned by [angle]. [color] gives each ray's
     * colour; one without alpha bits takes [alpha].
     */
    fun drawRays(g: class_332, cx: Float, cy: Float, length: Float, count: Int, angle: Float, alpha: Int, color: (Int) -> Int) {
        for (i in 0 until count) {
            val c = color(i)
            val argb = if (c ushr 24 != 0) c else argb(alpha, c)
            val a = angle + i * 2f * PI.toFloat() / count
            // Each ray is a line of small squares, thinning towards its tip.
            var d = 6f
            while (d < length) {
                val half = (3f * (1f - d / length)).coerceAtLeast(0.5f)
                val x = cx + cos(a) * d; val y = cy + sin(a) * d
                g.method_25294((x - half).roundToInt(), (y - half).roundToInt(), (x + half).roundToInt().coerceAtLeast((x - half).roundToInt() + 1), (y + half).roundToInt().coerceAtLeast((y - half).roundToInt() + 1), argb)
                d += 3f
            }
        }
    }

    /** A ring of [radius] and [thickness] around the centre. */
    fun strokeRing(g: class_332, cx: Float, cy: Float, radius: Float, thickness: Float, color: Int) {
        val segments = (radius * 2f).roundToInt().coerceIn(12, 180)
        val t = thickness.roundToInt().coerceAtLeast(1)
        for (i in 0 until segments) {
            val a = i * 2f * PI.toFloat() / segments
            val x = (cx + cos(a) * radius).roundToInt(); val y = (cy + sin(a) * radius).roundToInt()
            g.method_25294(x - t / 2, y - t / 2, x - t / 2 + t, y - t / 2 + t, color)
        }
    }

    /** Cracks spreading over a ball at the centre: [progress] 0..1 sets how far five cracks reach. */
    fun drawCracks(g: class_332, cx: Float, cy: Float, progress: Float, color: Int) {
        val p = progress.coerceIn(0f, 1f)
        for (k in 0 until 5) {
            var a = k * 2f * PI.toFloat() / 5 + 0.4f
            var x = cx; var y = cy
            val steps = (6 * p).roundToInt()
            for (s in 0 until steps) {
                // Each step bends the crack a little, alternating sides.
                a += if ((s + k) % 2 == 0) 0.35f else -0.3f
                x += cos(a) * 2.5f; y += sin(a) * 2.5f
                g.method_25294(x.roundToInt(), y.roundToInt(), x.roundToInt() + 1, y.roundToInt() + 1, color)
            }
        }
    }

    /**
     * [count] sparkles flying out of [from] over [durationMs], kept inside [clip], [elapsed] ms
     * after the burst; each drifts [drift] px and is [size] px; reduced effects keep them still.
     */
    fun drawSparkleBurst(
        g: class_332, from: IntArray, clip: IntArray, elapsed: Long, durationMs: Long, count: Int,
        drift: Float, size: Int, reduced: Boolean, color: (Int) -> Int,
    ) {
        if (elapsed < 0L || elapsed >= durationMs) return
        val p = elapsed.toFloat() / durationMs
        val cx = (from[0] + from[2]) / 2f; val cy = (from[1] + from[3]) / 2f
        val reach = (from[2] - from[0]) / 2f + (if (reduced) 0f else drift * easeOutCubic(p))
        val a = ((1f - p) * 255f).roundToInt()
        g.method_44379(clip[0], clip[1], clip[2], clip[3])
        for (i in 0 until count) {
            val ang = i * 2f * PI.toFloat() / count
            val x = (cx + cos(ang) * reach).roundToInt(); val y = (cy + sin(ang) * reach).roundToInt()
            g.method_25294(x, y, x + size, y + size, argb(a, color(i)))
        }
        g.method_44380()
    }

    /**
     * A bright run travelling round [bounds] once per [period], at [phase] in it; [color] maps the
     * position along the run (0..1) to a colour. [reduced] draws the whole border in its base colour.
     */
    fun drawBorderShimmer(g: class_332, bounds: IntArray, phase: Long, period: Long, reduced: Boolean, color: (Float) -> Int) {
        val w = bounds[2] - bounds[0]; val h = bounds[3] - bounds[1]
        val perimeter = 2 * (w + h)
        if (perimeter <= 0) return
        val head = (phase.toFloat() / period * perimeter).roundToInt()
        val run = perimeter / 4
        for (d in 0 until perimeter step 2) {
            val behind = Math.floorMod(head - d, perimeter)
            val t = if (reduced || behind > run) 0f else 1f - behind.toFloat() / run
            val (x, y) = when {
                d < w -> bounds[0] + d to bounds[1]
                d < w + h -> bounds[2] - 1 to bounds[1] + (d - w)
                d < 2 * w + h -> bounds[2] - 1 - (d - w - h) to bounds[3] - 1
                else -> bounds[0] to bounds[3] - 1 - (d - 2 * w - h)
            }
            g.method_25294(x, y, x + 2, y + 2, argb(160 + (95 * t).roundToInt(), color(t)))
        }
    }

    /** A model can cry once it has been drawn (its model is known). */
    fun hasCry(state: FloatingState): Boolean = state.currentModel != null

    /** Restarts the model's animations with its cry. */
    fun playCry(state: FloatingState) {
        state.activeAnimations.clear()
        state.addFirstAnimation(setOf("cry"))
    }

    /** Plays [sound] (an id) as a fadeable UI sound; null for an unknown id or a failed play. */
    fun play(sound: String, pitch: Float, volume: Float): FadingUiSound? {
        val id = class_2960.method_12829(sound) ?: return null
        return runCatching {
            FadingUiSound(class_3414.method_47908(id), pitch, volume).also {
                class_310.method_1551().method_1483().method_4873(it)
            }
        }.getOrNull()
    }

    private fun argb(alpha: Int, rgb: Int): Int = (alpha.coerceIn(0, 255) shl 24) or (rgb and 0xFFFFFF)
}

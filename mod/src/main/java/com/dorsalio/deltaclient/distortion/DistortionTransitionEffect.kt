/*
 * trigger stores the world tick. From then on, progress turns the elapsed ticks plus the partial
 * tick into t in 0..1 over 18 ticks. fovMultiplier and renderOverlay both shape their output from
 * this t. Both return neutral values once t reaches 1, and also when no trigger is active or there
 * is no world.
 */
package com.dorsalio.deltaclient.distortion

import com.mojang.blaze3d.systems.RenderSystem
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_9779
import kotlin.math.PI
import kotlin.math.min
import kotlin.math.sin

/**
 * Cinematic warp: subtle FOV wobble plus swirling overlay.
 */
object DistortionTransitionEffect {
    private const val DURATION_TICKS = 18f
    private const val FOV_WOBBLE_CYCLES = 1.9
    private const val FOV_WOBBLE_AMPLITUDE = 0.085
    private const val OVERLAY_PEAK_ALPHA = 0.42f

    /**
     * Long.MIN_VALUE serves as the idle sentinel, and progress reports it as finished.
     */
    private var startTick: Long = Long.MIN_VALUE

    fun trigger(gameTime: Long) {
        startTick = gameTime
    }

    fun clear() {
        startTick = Long.MIN_VALUE
    }

    private fun progress(partial: Float): Float {
        if (startTick == Long.MIN_VALUE) return 1f
        val world = class_310.method_1551().field_1687 ?: return 1f
        // Nine ticks after trigger with partial 0, t is 9/18 = 0.5.
        val t = ((world.method_8510() - startTick) + partial) / DURATION_TICKS
        return t.coerceIn(0f, 1f)
    }

    @JvmStatic
    fun fovMultiplier(partial: Float): Double {
        val t = progress(partial)
        if (t >= 1f) return 1.0
        // The squared falloff damps the wobble. At t = 0.5 the envelope is 0.25, so the FOV strays
        // at most about 0.085 × 0.25 ≈ 0.021 from 1.
        val envelope = (1.0 - t) * (1.0 - t)
        return 1.0 + FOV_WOBBLE_AMPLITUDE * envelope * sin(2 * PI * FOV_WOBBLE_CYCLES * t)
    }

    fun renderOverlay(graphics: class_332, deltaTracker: class_9779) {
        val t = progress(deltaTracker.method_60637(false))
        if (t >= 1f) return

        // Alpha ramps up over the first quarter of the effect and fades linearly after that. At t
        // = 0.125 it is 0.42 × 0.875 × 0.5 ≈ 0.184.
        val alpha = OVERLAY_PEAK_ALPHA * (1f - t) * min(1f, t * 4f)
        if (alpha <= 0.01f) return

        DistortionSwirlTextures.register()
        val width = graphics.method_51421()
        val height = graphics.method_51443()
        val scroll = t * 40f

        RenderSystem.enableBlend()
        graphics.method_51422(0.72f, 0.45f, 1f, alpha)
        // The two tinted passes scroll their texture offsets in opposite directions, which gives
        // the swirling look.
        graphics.method_25293(
            DistortionSwirlTextures.SWIRL_ATLAS,
            0,
            0,
            width,
            height,
            scroll,
            20f + scroll * 0.4f,
            256,
            128,
            256,
            512,
        )
        graphics.method_51422(0.4f, 0.48f, 1f, alpha * 0.7f)
        graphics.method_25293(
            DistortionSwirlTextures.SWIRL_ATLAS,
            0,
            0,
            width,
            height,
            96f - scroll,
            300f - scroll * 0.3f,
            256,
            128,
            256,
            512,
        )
        // Color and blend are reset so that later GUI draws are not tinted or blended.
        graphics.method_51422(1f, 1f, 1f, 1f)
        RenderSystem.disableBlend()
    }
}

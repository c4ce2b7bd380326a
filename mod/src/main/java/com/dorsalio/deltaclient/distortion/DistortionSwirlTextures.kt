package com.dorsalio.deltaclient.distortion

import com.dorsalio.deltaclient.util.assetResource
import kotlin.math.PI
import kotlin.math.sin
import net.minecraft.class_1011
import net.minecraft.class_1043
import net.minecraft.class_2960
import net.minecraft.class_310

/**
 * Procedurally generated swirl atlas for the dome: two SIZE×SIZE regions stacked vertically, each a
 * sine-warped band pattern with streaks, stored as grey luminance with varying alpha.
 */
object DistortionSwirlTextures {
    val SWIRL_ATLAS: class_2960 = assetResource("textures/environment/distortion_swirl_atlas")
    private const val SIZE = 256
    private var registered = false

    /** Builds the atlas and registers it with the texture manager on the first call. */
    fun register() {
        if (registered) return
        // Flag is set before building, so a failure during building is not retried on later calls.
        registered = true
        // Atlas is SIZE wide and twice SIZE tall: region 0 occupies rows 0..255, region 1 rows
        // 256..511, matching REGION_HEIGHT of 0.5.
        val image = class_1011(SIZE, SIZE * 2, false)
        fillRegion(image, 0, 4.0, 1.9, 0.55, 0.0)
        fillRegion(image, SIZE, 3.0, 2.6, 0.75, 2.1)
        class_310.method_1551().field_1764.method_4616(SWIRL_ATLAS, class_1043(image))
    }

    private fun fillRegion(image: class_1011, rowOffset: Int, bands: Double, warp: Double, streak: Double, phase: Double) {
        for (yPixel in 0 until SIZE) {
            // Both axes span one full period across the region, so the pattern tiles seamlessly in
            // U and V.
            val v = 2.0 * PI * yPixel / SIZE
            for (xPixel in 0 until SIZE) {
                val u = 2.0 * PI * xPixel / SIZE
                val warped = warp * sin(u + phase) + 0.7 * warp * sin(2.0 * u - 3.0 * v + phase * 1.3)
                val band = sin(bands * v + warped)
                val streaks = streak * sin(u + 2.0 * v + 1.1 * sin(3.0 * u + phase))
                // The sum lies in -(1+streak)..(1+streak), so dividing and shifting maps it into
                // 0..1 before smoothstep.
                var t = ((band + streaks) / (1.0 + streak) + 1.0) * 0.5
                t = t * t * (3.0 - 2.0 * t)   // smoothstep
                // Pixel is packed as alpha in the top byte with equal luminance in the three
                // colour bytes, so the vertex colour alone tints it; alpha spans 40..205.
                val alpha = (40 + 165 * t).toInt().coerceIn(0, 255)
                val lum = (160 + 95 * t).toInt().coerceIn(0, 255)
                image.method_4305(xPixel, rowOffset + yPixel, (alpha shl 24) or (lum shl 16) or (lum shl 8) or lum)
            }
        }
    }
}

/*
 * End-style sky effects, built with the field_25641 sky type and the two lighting flags that
 * EndBiomeSky passes in.
 */
package com.dorsalio.deltaclient.celestials

import net.minecraft.class_243
import net.minecraft.class_5294

/**
 * Sky effects for End biomes while the active dimension is not The End.
 */
class EndBiomeSkyEffects(
    forceBrightLightmap: Boolean,
    constantAmbientLight: Boolean,
) : class_5294(
    Float.NaN,
    false,
    class_5294.class_5401.field_25641,
    forceBrightLightmap,
    constantAmbientLight,
) {
    /**
     * Darkens fog to 15% of its input, so (1.0, 1.0, 1.0) becomes (0.15, 0.15, 0.15).
     */
    override fun method_28112(fogColor: class_243, brightness: Float): class_243 =
        fogColor.method_1021(0.15f.toDouble())

    override fun method_28110(x: Int, y: Int): Boolean = false

    override fun method_28109(timeOfDay: Float, partialTicks: Float): FloatArray? = null
}

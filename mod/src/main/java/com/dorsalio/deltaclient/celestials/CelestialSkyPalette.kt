/*
 * Groups three class_243 values used for sky, moon and shader coloring.
 */
package com.dorsalio.deltaclient.celestials

import net.minecraft.class_243

data class CelestialSkyPalette(
    val sky: class_243,
    val moon: class_243,
    val shader: class_243
)

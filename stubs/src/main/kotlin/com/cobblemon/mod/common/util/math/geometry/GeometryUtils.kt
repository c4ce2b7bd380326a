// Stand-in for Cobblemon's geometry helpers: only the members this mod calls.
package com.cobblemon.mod.common.util.math.geometry

/** Degrees to radians. */
fun Double.toRadians(): Float = Math.toRadians(this).toFloat()

/** Degrees to radians. */
fun Float.toRadians(): Float = Math.toRadians(this.toDouble()).toFloat()

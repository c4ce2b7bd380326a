/*
 * The palette of an ultra conduit's light: the palette colour nearest to a given colour, a palette
 * colour picked from a seed and a segment number (the same arguments give the same colour), and a
 * blend between two colours.
 */
package dev.delta.deltamod.conduit

object UltraConduitColors {
    private val PALETTE = intArrayOf(0xFF4FD8, 0x7A5CFF, 0x33C7FF, 0x4DFFB8, 0xFFE14D, 0xFF7A33)

    fun nearest(color: Int): Int = PALETTE.minBy { distance(it, color) }

    fun colorAt(seed: Long, segment: Long): Int {
        val mixed = java.util.Random(seed * 31 + segment).nextInt(PALETTE.size)
        return PALETTE[mixed]
    }

    /** Each channel goes from [from] to [to] as [progress] goes from 0 to 1. */
    fun blend(from: Int, to: Int, progress: Double): Int {
        val t = progress.coerceIn(0.0, 1.0)
        var result = 0
        for (shift in intArrayOf(16, 8, 0)) {
            val a = from shr shift and 255
            val b = to shr shift and 255
            result = result or ((a + (b - a) * t).toInt() shl shift)
        }
        return result
    }

    private fun distance(a: Int, b: Int): Int {
        var sum = 0
        for (shift in intArrayOf(16, 8, 0)) {
            val d = (a shr shift and 255) - (b shr shift and 255)
            sum += d * d
        }
        return sum
    }
}

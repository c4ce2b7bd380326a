/*
 * Accepts only a finite, roughly unit vector, with squared length 0.5 to 1.5, and returns it
 * rescaled to length one, otherwise null.
 */
package com.dorsalio.deltaclient.vr.server

import net.minecraft.class_243

internal object VrThrowDirection {
    fun normalized(x: Double, y: Double, z: Double): class_243? {
        if (!x.isFinite() || !y.isFinite() || !z.isFinite()) return null
        val direction = class_243(x, y, z)
        val lengthSquared = direction.method_1027()
        if (lengthSquared !in 0.5..1.5) return null
        return direction.method_1029()
    }
}

/*
 * Turns hp into a 0–1 fraction. Non-flat hp is clamped as given, and flat hp is divided by a
 * finite positive maxHp (30 of 120 gives 0.25). Otherwise the result is null.
 */
package com.dorsalio.deltaclient.vr

object VrBattleHealth {
    fun fraction(hp: Float, maxHp: Float, isHpFlat: Boolean): Float? {
        if (!hp.isFinite()) return null
        if (!isHpFlat) return hp.coerceIn(0f, 1f)

        return maxHp
            .takeIf { it.isFinite() && it > 0f }
            ?.let { hp / it }
            ?.coerceIn(0f, 1f)
    }
}

/*
 * A firefly: a speck that wanders slowly near where it appeared, glows in and out over its life and
 * is drawn translucent. BlockAmbience places them around firefly bushes.
 */
package dev.delta.deltamod.client

import kotlin.math.sin
import net.minecraft.class_2400
import net.minecraft.class_3999
import net.minecraft.class_4002
import net.minecraft.class_4003
import net.minecraft.class_638
import net.minecraft.class_703
import net.minecraft.class_707

class FireflyParticle private constructor(
    level: class_638,
    x: Double,
    y: Double,
    z: Double,
    sprites: class_4002,
) : class_4003(level, x, y, z) {
    init {
        method_18140(sprites)
        field_3847 = 200 + field_3840.method_43048(100)
        method_3083(0f)
    }

    override fun method_3070() {
        super.method_3070()
        // A small random nudge each tick keeps it wandering without drifting far.
        field_3852 = (field_3852 + (field_3840.method_43058() - 0.5) * NUDGE) * DAMPING
        field_3869 = (field_3869 + (field_3840.method_43058() - 0.5) * NUDGE) * DAMPING
        field_3850 = (field_3850 + (field_3840.method_43058() - 0.5) * NUDGE) * DAMPING
        // Glows in and out once over its life: dark at both ends, brightest halfway.
        method_3083(sin(Math.PI * field_3866 / field_3847).toFloat().coerceIn(0f, 1f))
    }

    override fun method_18122(): class_3999 = class_3999.field_17829

    class FireflyProvider(private val sprites: class_4002) : class_707<class_2400> {
        override fun method_3090(type: class_2400, level: class_638, x: Double, y: Double, z: Double, xSpeed: Double, ySpeed: Double, zSpeed: Double): class_703 =
            FireflyParticle(level, x, y, z, sprites)
    }

    private companion object {
        const val NUDGE = 0.004
        const val DAMPING = 0.96
    }
}

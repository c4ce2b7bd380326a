/*
 * Water thrown up by a geyser: it shoots up with the speed it was given, slows under gravity and
 * falls back, and is gone after a short life.
 */
package dev.delta.deltamod.client

import net.minecraft.class_2400
import net.minecraft.class_3999
import net.minecraft.class_4002
import net.minecraft.class_4003
import net.minecraft.class_638
import net.minecraft.class_703
import net.minecraft.class_707

class GeyserPlumeParticle private constructor(
    level: class_638,
    x: Double,
    y: Double,
    z: Double,
    xSpeed: Double,
    ySpeed: Double,
    zSpeed: Double,
    private val sprites: class_4002,
) : class_4003(level, x, y, z, xSpeed, ySpeed, zSpeed) {
    init {
        field_3847 = 20
        field_3844 = GRAVITY
        // A slight random spread keeps the column from looking like one line.
        field_3852 += (field_3840.method_43058() - 0.5) * SPREAD
        field_3850 += (field_3840.method_43058() - 0.5) * SPREAD
        method_18142(sprites)
    }

    override fun method_3070() {
        super.method_3070()
        method_18142(sprites)
    }

    override fun method_18122(): class_3999 = class_3999.field_17829

    class Provider(private val sprites: class_4002) : class_707<class_2400> {
        override fun method_3090(type: class_2400, level: class_638, x: Double, y: Double, z: Double, xSpeed: Double, ySpeed: Double, zSpeed: Double): class_703 =
            GeyserPlumeParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, sprites)
    }

    private companion object {
        const val GRAVITY = 1f
        const val SPREAD = 0.05
    }
}

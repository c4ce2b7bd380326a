/*
 * A leaf that drifts down from leaves, swaying from side to side as it falls, and settles when its
 * life runs out. Pale oak leaves fall a little slower than poplar leaves. ParticleFactories makes
 * them through the two providers, each with the sprites of its own particle type.
 */
package dev.delta.deltamod.client

import kotlin.math.cos
import net.minecraft.class_2400
import net.minecraft.class_3999
import net.minecraft.class_4002
import net.minecraft.class_4003
import net.minecraft.class_638
import net.minecraft.class_703
import net.minecraft.class_707

class FallingLeavesParticle private constructor(
    level: class_638,
    x: Double,
    y: Double,
    z: Double,
    sprites: class_4002,
    gravity: Float,
) : class_4003(level, x, y, z) {
    /** The phase of the sway, so leaves from one tree do not swing together. */
    private val swayPhase = field_3840.method_43057() * Math.PI.toFloat() * 2f

    init {
        method_18140(sprites)
        field_3844 = gravity
        field_3847 = 300
        field_3852 = 0.0
        field_3869 = 0.0
        field_3850 = 0.0
    }

    override fun method_3070() {
        super.method_3070()
        // Falls no faster than FALL_SPEED and sways sideways by a small cosine of its age.
        field_3869 = field_3869.coerceAtLeast(-FALL_SPEED)
        field_3852 = cos(field_3866 * SWAY_RATE + swayPhase) * SWAY
    }

    override fun method_18122(): class_3999 = class_3999.field_17829

    class PaleOakProvider(private val sprites: class_4002) : class_707<class_2400> {
        override fun method_3090(type: class_2400, level: class_638, x: Double, y: Double, z: Double, xSpeed: Double, ySpeed: Double, zSpeed: Double): class_703 =
            FallingLeavesParticle(level, x, y, z, sprites, 0.0175f)
    }

    class PoplarProvider(private val sprites: class_4002) : class_707<class_2400> {
        override fun method_3090(type: class_2400, level: class_638, x: Double, y: Double, z: Double, xSpeed: Double, ySpeed: Double, zSpeed: Double): class_703 =
            FallingLeavesParticle(level, x, y, z, sprites, 0.025f)
    }

    private companion object {
        const val FALL_SPEED = 0.05
        const val SWAY = 0.02
        const val SWAY_RATE = 0.1
    }
}

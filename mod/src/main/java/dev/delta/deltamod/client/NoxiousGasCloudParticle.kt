/*
 * A cloud of noxious gas: it draws nothing itself and, for its short life, lets off noxious gas
 * puffs around where it was made, rising with the speed it was given. It has no sprites, so
 * ParticleFactories registers its provider directly.
 */
package dev.delta.deltamod.client

import dev.delta.deltamod.particle.DeltaParticles
import net.minecraft.class_2400
import net.minecraft.class_3999
import net.minecraft.class_638
import net.minecraft.class_703
import net.minecraft.class_707

class NoxiousGasCloudParticle private constructor(
    level: class_638,
    x: Double,
    y: Double,
    z: Double,
    private val rise: Double,
) : class_703(level, x, y, z) {
    init {
        field_3847 = LIFE
    }

    override fun method_3070() {
        // Every tick of its life lets off PUFFS puffs within SPREAD of its centre.
        repeat(PUFFS) {
            field_3851.method_8406(
                DeltaParticles.NOXIOUS_GAS,
                field_3874 + (field_3840.method_43058() - 0.5) * SPREAD,
                field_3854 + field_3840.method_43058() * SPREAD / 2,
                field_3871 + (field_3840.method_43058() - 0.5) * SPREAD,
                0.0, rise, 0.0,
            )
        }
        super.method_3070()
    }

    override fun method_18122(): class_3999 = class_3999.field_17832

    class Provider : class_707<class_2400> {
        override fun method_3090(type: class_2400, level: class_638, x: Double, y: Double, z: Double, xSpeed: Double, ySpeed: Double, zSpeed: Double): class_703 =
            NoxiousGasCloudParticle(level, x, y, z, ySpeed)
    }

    private companion object {
        const val LIFE = 8
        const val PUFFS = 3
        const val SPREAD = 1.5
    }
}

/*
 * A geyser eruption: it draws nothing itself and, for its life, sends a plume up from where it was
 * made each tick and a base puff every few ticks. It has no sprites, so ParticleFactories registers
 * its provider directly.
 */
package dev.delta.deltamod.client

import dev.delta.deltamod.particle.DeltaParticles
import net.minecraft.class_2400
import net.minecraft.class_3999
import net.minecraft.class_638
import net.minecraft.class_703
import net.minecraft.class_707

class GeyserEruptionParticle private constructor(
    level: class_638,
    x: Double,
    y: Double,
    z: Double,
) : class_703(level, x, y, z) {
    init {
        field_3847 = LIFE
    }

    override fun method_3070() {
        field_3851.method_8406(DeltaParticles.GEYSER_PLUME, field_3874, field_3854, field_3871, 0.0, PLUME_SPEED, 0.0)
        if (field_3866 % BASE_EVERY == 0) {
            field_3851.method_8406(DeltaParticles.GEYSER_BASE, field_3874, field_3854, field_3871, 0.0, 0.0, 0.0)
        }
        super.method_3070()
    }

    override fun method_18122(): class_3999 = class_3999.field_17832

    class Provider : class_707<class_2400> {
        override fun method_3090(type: class_2400, level: class_638, x: Double, y: Double, z: Double, xSpeed: Double, ySpeed: Double, zSpeed: Double): class_703 =
            GeyserEruptionParticle(level, x, y, z)
    }

    private companion object {
        const val LIFE = 40
        const val PLUME_SPEED = 0.6
        const val BASE_EVERY = 5
    }
}

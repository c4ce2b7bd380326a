/*
 * Defines a client particle that moves with the velocity it is given, is drawn with
 * class_3999.field_17829, and is always built by Provider with SCALE 3.0. Once field_3866 passes
 * half of field_3847, each step passes method_3083 a value that shrinks as field_3866 grows.
 */
package dev.delta.deltamod.client

import net.minecraft.class_2400
import net.minecraft.class_3999
import net.minecraft.class_4002
import net.minecraft.class_4794
import net.minecraft.class_638
import net.minecraft.class_703
import net.minecraft.class_707

class NoxiousGasParticle private constructor(
    level: class_638,
    x: Double,
    y: Double,
    z: Double,
    xa: Double,
    ya: Double,
    za: Double,
    scale: Float,
    sprites: class_4002
) : class_4794(level, x, y, z, 0.1F, 0.1F, 0.1F, xa, ya, za, scale, sprites, 0.3F, 5, -0.02f, true) {
    private val fadeOutStartingPoint: Float

    init {
        this.field_3861 = 1.0f
        this.field_3842 = 1.0f
        this.field_3859 = 1.0f
        // Divides 6 by a random factor and multiplies by SCALE, and toInt truncates the result: a
        // draw of 0 gives 6 / 0.5 * 3 = 36, and a draw of 1 gives 6 / 1.0 * 3 = 18.
        this.field_3847 = (6.0 / (field_3840.method_43057() * 0.5 + 0.5) * scale).toInt()
        fadeOutStartingPoint = field_3847 / 2.0f
    }

    override fun method_3070() {
        super.method_3070()
        if (field_3866 > fadeOutStartingPoint) {
            val framesSinceFadeOutStart = field_3866 - fadeOutStartingPoint
            // This runs after super.method_3070 so its value replaces whatever the parent set:
            // with field_3847 at 36 and fadeOutStartingPoint at 18, field_3866 of 27 gives (36 -
            // 9) / 36 = 0.75.
            method_3083(((field_3847 - framesSinceFadeOutStart) / field_3847));
        }
    }

    override fun method_18122(): class_3999 {
        return class_3999.field_17829
    }

    class Provider(private val sprites: class_4002) : class_707<class_2400> {
        override fun method_3090(
            type: class_2400,
            level: class_638,
            x: Double,
            y: Double,
            z: Double,
            xSpeed: Double,
            ySpeed: Double,
            zSpeed: Double,
        ): class_703 {
            return NoxiousGasParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, SCALE, sprites)
        }
    }

    private companion object {
        const val SCALE = 3.0f
    }
}

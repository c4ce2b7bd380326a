package dev.delta.deltamod.world.generation

import net.minecraft.class_2338
import net.minecraft.class_243
import net.minecraft.class_3532
import net.minecraft.class_5819
import net.minecraft.class_5863

/**
 * Small wind offset helper.
 */
class WindOffsetter {
    private val originY: Int
    private val windSpeed: class_243?

    /** Creates a wind offsetter from a source Y and random provider. */
    constructor(originY: Int, randomSource: class_5819, floatProvider: class_5863) {
        this.originY = originY
        val speed = floatProvider.method_33920(randomSource)
        // The angle covers only half a circle, so the wind never has a negative z component before
        // scaling.
        val angle = class_3532.method_32750(randomSource, 0.0f, Math.PI.toFloat())
        this.windSpeed = class_243(
            (class_3532.method_15362(angle) * speed).toDouble(),
            0.0,
            (class_3532.method_15374(angle) * speed).toDouble()
        )
    }

    private constructor() {
        this.originY = 0
        this.windSpeed = null
    }

    /** Offsets the supplied position by the calculated wind displacement. */
    fun offset(blockPos: class_2338): class_2338 {
        // Only the no-wind instance has a null speed, and it returns the position unchanged.
        if (this.windSpeed == null) {
            return blockPos
        }

        // Positions below the origin get a positive delta and drift with the wind; positions above
        // drift the opposite way, and the origin itself is never moved.
        val yDelta = this.originY - blockPos.method_10264()
        val scaled = this.windSpeed.method_1021(yDelta.toDouble())
        // Flooring rounds negative displacements away from zero, unlike plain integer truncation.
        return blockPos.method_10069(class_3532.method_15357(scaled.field_1352), 0, class_3532.method_15357(scaled.field_1350))
    }

    companion object {
        /** Creates a no-op wind offsetter. */
        fun noWind(): WindOffsetter {
            return WindOffsetter()
        }
    }
}

/*
 * A bubble rising through the water over potent sulfur: it floats up, wobbles a little and pops
 * after a short life.
 */
package dev.delta.deltamod.client

import net.minecraft.class_2400
import net.minecraft.class_3999
import net.minecraft.class_4002
import net.minecraft.class_4003
import net.minecraft.class_638
import net.minecraft.class_703
import net.minecraft.class_707

class SulfurBubbleParticle private constructor(
    level: class_638,
    x: Double,
    y: Double,
    z: Double,
    sprites: class_4002,
) : class_4003(level, x, y, z) {
    init {
        method_18140(sprites)
        // Lifetime is 20 to 39 ticks.
        field_3847 = 20 + field_3840.method_43048(20)
        field_3869 = RISE
    }

    override fun method_3070() {
        super.method_3070()
        // Vertical speed is reset to RISE after super.method_3070() each tick, so whatever that
        // tick did to it, the next move starts from 0.04 again. That is about 0.8 blocks over a
        // 20-tick life.
        field_3869 = RISE
        // The sideways speeds are replaced each tick, not added to, with a fresh value between
        // -0.01 and 0.01. The wobble therefore never builds into a steady drift.
        field_3852 = (field_3840.method_43058() - 0.5) * WOBBLE
        field_3850 = (field_3840.method_43058() - 0.5) * WOBBLE
    }

    override fun method_18122(): class_3999 = class_3999.field_17829

    class Provider(private val sprites: class_4002) : class_707<class_2400> {
        override fun method_3090(type: class_2400, level: class_638, x: Double, y: Double, z: Double, xSpeed: Double, ySpeed: Double, zSpeed: Double): class_703 =
            SulfurBubbleParticle(level, x, y, z, sprites)
    }

    private companion object {
        const val RISE = 0.04
        const val WOBBLE = 0.02
    }
}

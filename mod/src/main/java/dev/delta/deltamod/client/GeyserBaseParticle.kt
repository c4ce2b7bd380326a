/*
 * Steam at a geyser's mouth (and the poof when one dies down): it spreads slowly outward with the
 * speed it was given, slows and fades out.
 */
package dev.delta.deltamod.client

import net.minecraft.class_2400
import net.minecraft.class_3999
import net.minecraft.class_4002
import net.minecraft.class_4003
import net.minecraft.class_638
import net.minecraft.class_703
import net.minecraft.class_707

class GeyserBaseParticle private constructor(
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
        // Lifetime is 20 to 29 ticks, since method_43048(10) adds 0 to 9.
        field_3847 = 20 + field_3840.method_43048(10)
        method_18142(sprites)
    }

    override fun method_3070() {
        // The drag and fade below come after super.method_3070(), so they use the age that this
        // tick has just advanced.
        super.method_3070()
        // Each tick scales the given speed by DRAG, so it falls off geometrically: 0.1 becomes
        // 0.09 and then 0.081, and after ten ticks it is about 0.035.
        field_3852 *= DRAG
        field_3869 *= DRAG
        field_3850 *= DRAG
        // Alpha falls linearly from 1 to 0 over the life. In a 20-tick life it is 0.5 at age 10.
        // toFloat keeps the division from being integer division, which would give 0.
        method_3083(1f - field_3866.toFloat() / field_3847)
        method_18142(sprites)
    }

    override fun method_18122(): class_3999 = class_3999.field_17829

    class Provider(private val sprites: class_4002) : class_707<class_2400> {
        override fun method_3090(type: class_2400, level: class_638, x: Double, y: Double, z: Double, xSpeed: Double, ySpeed: Double, zSpeed: Double): class_703 =
            GeyserBaseParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, sprites)
    }

    private companion object {
        const val DRAG = 0.9
    }
}

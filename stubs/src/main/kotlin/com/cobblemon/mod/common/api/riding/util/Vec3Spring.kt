// Stand-in for Cobblemon's Vec3Spring (a smoothed vector sampled each tick): only the members this
// mod calls. It keeps the last two samples and interpolates between them; averaging over more ticks
// is not kept.
package com.cobblemon.mod.common.api.riding.util

import net.minecraft.class_243

class Vec3Spring {
    var previous: class_243 = class_243.field_1353
    var current: class_243 = class_243.field_1353

    /** The value at this part of the tick. */
    fun getInterpolated(partialTicks: Float, ticks: Int): class_243 = previous.method_35590(current, partialTicks.toDouble())

    // Added for CosmeticPlayerMixin: a new sample; the spring's stiffness and damping are not simulated.
    fun update(value: class_243, stiffness: Double, damping: Double) {
        previous = current
        current = value
    }
}

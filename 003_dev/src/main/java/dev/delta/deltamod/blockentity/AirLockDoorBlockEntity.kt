/*
 * Keeps a 0-to-1 opening value for a door block entity: clientTick steps it, and opening reads it
 * back smoothed between ticks.
 */
package dev.delta.deltamod.blockentity

import net.minecraft.class_1937
import net.minecraft.class_2323
import net.minecraft.class_2338
import net.minecraft.class_2586
import net.minecraft.class_2680
import net.minecraft.class_3532

class AirLockDoorBlockEntity(pos: class_2338, state: class_2680) :
    class_2586(DeltaBlockEntities.AIR_LOCK_DOOR, pos, state) {

    /**
     * Starts at the end that matches the flag, so a newly created entity shows no motion.
     */
    private var progress = if (state.method_11654(class_2323.field_10945)) 1.0f else 0.0f
    private var previousProgress = progress

    fun opening(partialTick: Float): Float {
        return class_3532.method_16439(partialTick.coerceIn(0.0f, 1.0f), previousProgress, progress)
    }

    companion object {
        private const val STEP = 0.125f

        @JvmStatic
        fun clientTick(level: class_1937, pos: class_2338, state: class_2680, entity: AirLockDoorBlockEntity) {
            // Saving the old value first is what lets opening blend across the tick; from 0 with
            // the flag set it climbs 0.125, 0.25, ... and clamps at 1.0 on the eighth tick.
            entity.previousProgress = entity.progress
            entity.progress = if (state.method_11654(class_2323.field_10945)) {
                (entity.progress + STEP).coerceAtMost(1.0f)
            } else {
                (entity.progress - STEP).coerceAtLeast(0.0f)
            }
        }
    }
}

/*
 * Holds per-door data: an auto-open flag, an optional color, and an animation progress value that
 * runs from 0 to 1. The flag and color are saved to the tag, and the color also travels through
 * the class_9334.field_49644 component. clientTick moves progress each tick toward the end chosen
 * by the state's class_2323.field_10945 flag, and opening() gives a value between the last two
 * ticks for rendering.
 */
package dev.delta.deltamod.blockentity

import net.minecraft.class_1937
import net.minecraft.class_2323
import net.minecraft.class_2338
import net.minecraft.class_2487
import net.minecraft.class_2586
import net.minecraft.class_2596
import net.minecraft.class_2602
import net.minecraft.class_2622
import net.minecraft.class_2680
import net.minecraft.class_3532
import net.minecraft.class_7225
import net.minecraft.class_9282
import net.minecraft.class_9323
import net.minecraft.class_9334

class AirLockDoorBlockEntity(pos: class_2338, state: class_2680) :
    class_2586(DeltaBlockEntities.AIR_LOCK_DOOR, pos, state) {
    /**
     * Starts at whichever end matches the state, so a door created already in that state does not
     * animate in from the other end.
     */
    private var progress = if (state.method_11654(class_2323.field_10945)) 1.0f else 0.0f
    private var previousProgress = progress
    var autoOpen = false
        private set
    var color: Int? = null
        private set

    /**
     * Sets the flag and calls method_5431 so the new value is saved with the block entity.
     */
    fun enableAutoOpen() {
        autoOpen = true
        method_5431()
    }

    override fun method_11007(tag: class_2487, registries: class_7225.class_7874) {
        super.method_11007(tag, registries)
        tag.method_10556("AutoOpen", autoOpen)
        // The key is left out when color is null, and loading turns a missing int key back into
        // null.
        color?.let { tag.method_10569("Color", it) }
    }

    override fun method_11014(tag: class_2487, registries: class_7225.class_7874) {
        super.method_11014(tag, registries)
        autoOpen = tag.method_10577("AutoOpen")
        // 3 is the NBT int tag type
        color = if (tag.method_10573("Color", 3)) tag.method_10550("Color") else null
    }

    override fun method_57568(input: class_2586.class_9473) {
        super.method_57568(input)
        color = input.method_58694(class_9334.field_49644)?.comp_2384()
    }

    override fun method_57567(builder: class_9323.class_9324) {
        super.method_57567(builder)
        color?.let {
            builder.method_57840(
                class_9334.field_49644,
                class_9282(it, true),
            )
        }
    }

    override fun method_57569(tag: class_2487) {
        super.method_57569(tag)
        // Removes the Color key that method_11007 writes.
        tag.method_10551("Color")
    }

    override fun method_38235(): class_2596<class_2602> = class_2622.method_38585(this)

    override fun method_16887(registries: class_7225.class_7874): class_2487 = method_38244(registries)

    /**
     * partialTick is clamped to 0..1 before it is combined with previousProgress and progress, so
     * out-of-range values cannot reach past either end.
     */
    fun opening(partialTick: Float): Float {
        return class_3532.method_16439(partialTick.coerceIn(0.0f, 1.0f), this.previousProgress, this.progress)
    }

    companion object {
        /**
         * Each tick moves progress by 0.125, so a full swing from 0 to 1 takes 8 ticks, and the
         * value then holds at the bound.
         */
        private const val STEP = 0.125f

        @JvmStatic
        fun clientTick(level: class_1937, pos: class_2338, state: class_2680, entity: AirLockDoorBlockEntity) {
            // Saving the old value first gives opening() both ends of the current tick.
            entity.previousProgress = entity.progress
            entity.progress = if (state.method_11654(class_2323.field_10945)) {
                (entity.progress + STEP).coerceAtMost(1.0f)
            } else {
                (entity.progress - STEP).coerceAtLeast(0.0f)
            }
        }
    }
}

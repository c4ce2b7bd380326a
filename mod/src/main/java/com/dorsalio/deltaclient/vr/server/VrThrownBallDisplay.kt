/*
 * Builds a display entity showing a thrown ball's item stack. All settings go into one NBT
 * compound inside the constructor, which is then applied through method_5749. The ancient flag
 * selects a different scale and pivot.
 */
package com.dorsalio.deltaclient.vr.server

import net.minecraft.class_1299
import net.minecraft.class_1799
import net.minecraft.class_2487
import net.minecraft.class_2494
import net.minecraft.class_2499
import net.minecraft.class_3218
import net.minecraft.class_811
import net.minecraft.class_8113

/** Item display showing a thrown ball; invulnerable, without gravity and without collision. */
internal class VrThrownBallDisplay(level: class_3218, stack: class_1799, ancient: Boolean) :
    class_8113.class_8122(class_1299.field_42456, level) {
    init {
        val size = if (ancient) 0.28229812f else 0.37647060f
        val originY = if (ancient) 0.28180522f else 0.25f
        val originZ = if (ancient) -0.00078125f else 0.0f
        val data = class_2487()
        data.method_10566("item", stack.method_57358(level.method_30349()))
        data.method_10582("item_display", class_811.field_4315.method_15434())
        data.method_10569("teleport_duration", 1)
        data.method_10582("billboard", "fixed")
        data.method_10548("width", 0.25f)
        data.method_10548("height", 0.25f)
        val transformation = class_2487()
        transformation.method_10566(
            "translation", floats(-size * 0.5f, size * (0.5f - originY), size * (originZ - 0.5f))
        )
        transformation.method_10566("scale", floats(size, size, size))
        // The quaternion (0, 0, 0, 1) in x, y, z, w order means no rotation.
        transformation.method_10566("left_rotation", floats(0f, 0f, 0f, 1f))
        transformation.method_10566("right_rotation", floats(0f, 0f, 0f, 1f))
        data.method_10566("transformation", transformation)
        method_5749(data)
        method_5684(true)
        method_5875(true)
        field_5960 = true
    }

    override fun method_31746(): Boolean = false

    /**
     * Wraps each value as a float tag in argument order, so the list follows the x, y, z(, w)
     * order of the call.
     */
    private fun floats(vararg values: Float): class_2499 = class_2499().also { list ->
        values.forEach { list.add(class_2494.method_23244(it)) }
    }
}

/*
 * Defines a block with a single AXIS property and an ElevatorBlockEntity at each position. Its
 * render type hands drawing over to that entity. For its vanilla counterpart it always reports the
 * default state of class_2246.field_10153.
 */
package dev.delta.deltamod.blocks

import dev.delta.deltamod.blockentity.ElevatorBlockEntity
import dev.delta.deltamod.ditto.DittoBlock

import net.minecraft.class_2246
import net.minecraft.class_2248
import net.minecraft.class_2338
import net.minecraft.class_2343
import net.minecraft.class_2350
import net.minecraft.class_2464
import net.minecraft.class_2586
import net.minecraft.class_2680
import net.minecraft.class_2689
import net.minecraft.class_2741
import net.minecraft.class_2754
import net.minecraft.class_4970

class ElevatorBlock(properties: class_4970.class_2251) : class_2248(properties), DittoBlock, class_2343 {

    init {
        // The default axis is field_11052. Nothing here sets AXIS at placement, so a placed
        // elevator keeps that axis unless other code changes it.
        method_9590(field_10647.method_11664().method_11657(AXIS, class_2350.class_2351.field_11052))
    }

    override fun method_9515(builder: class_2689.class_2690<class_2248, class_2680>) {
        builder.method_11667(AXIS)
    }

    /**
     * Each position gets a new ElevatorBlockEntity built from pos and state.
     */
    override fun method_10123(pos: class_2338, state: class_2680): class_2586 {
        return ElevatorBlockEntity(pos, state)
    }

    /**
     * Drawn by the block entity's renderer, so the block itself renders nothing.
     */
    override fun method_9604(state: class_2680): class_2464 {
        return class_2464.field_11455
    }

    /**
     * Returns the same vanilla state whatever AXIS holds.
     */
    override fun getVanillaBlockState(state: class_2680): class_2680 {
        return class_2246.field_10153.method_9564()
    }

    companion object {
        /**
         * Reuses the shared axis property from class_2741 rather than defining a new one.
         */
        val AXIS: class_2754<class_2350.class_2351> = class_2741.field_12496
    }
}

/*
 * Defines a plant block that copies settings from class_2246.field_10479 and whose per-state
 * function returns 13 for every state. It accepts placement only on blocks in the
 * class_3481.field_29822 tag, on class_2246.field_10362, or on DeltaBlocks.MOSSY_FOREST_LOG. It
 * reports class_2246.field_10394's default state through DittoBlock, and its codec rebuilds it
 * from nothing.
 */
package dev.delta.deltamod.blocks

import com.mojang.serialization.MapCodec

import dev.delta.deltamod.ditto.DittoBlock

import net.minecraft.class_1922
import net.minecraft.class_2246
import net.minecraft.class_2261
import net.minecraft.class_2338
import net.minecraft.class_2680
import net.minecraft.class_3481
import net.minecraft.class_4970

class ForestTreeSprout : class_2261(class_4970.class_2251.method_9630(class_2246.field_10479).method_9631 { 13 }),
    DittoBlock {

    protected override fun method_9695(
        blockState: class_2680,
        blockGetter: class_1922,
        blockPos: class_2338
    ): Boolean {
        // Only the state is checked: the getter and position are ignored.
        return blockState.method_26164(class_3481.field_29822)
                || blockState.method_27852(class_2246.field_10362)
                || blockState.method_27852(DeltaBlocks.MOSSY_FOREST_LOG)
    }

    override fun getVanillaBlockState(state: class_2680): class_2680 = class_2246.field_10394.method_9564()

    protected override fun method_53969(): MapCodec<out class_2261> {
        return CODEC
    }

    companion object {
        /**
         * The lambda ignores the decoded properties and always builds a new sprout with its own
         * fixed settings.
         */
        val CODEC: MapCodec<ForestTreeSprout> = class_2261.method_54094 { properties: class_4970.class_2251? ->
            ForestTreeSprout()
        }
    }
}

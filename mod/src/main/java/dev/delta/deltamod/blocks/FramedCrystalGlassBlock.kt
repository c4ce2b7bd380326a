/*
 * Defines a glass-like block built from class_2246.field_10033's settings, with map color
 * class_3620.field_15978 and four state predicates that all return false. Through DittoBlock it
 * reports the default state of the same block its settings were copied from.
 */
package dev.delta.deltamod.blocks

import dev.delta.deltamod.ditto.DittoBlock

import net.minecraft.class_2246
import net.minecraft.class_2680
import net.minecraft.class_3620
import net.minecraft.class_4970
import net.minecraft.class_5555

class FramedCrystalGlassBlock : class_5555(
    class_4970.class_2251.method_55226(class_2246.field_10033).method_31710(class_3620.field_15978).method_22488().method_26235 { state, blockGetter, pos, entity -> false }.method_26236 { state, world, pos -> false }.method_26243 { state, world, pos -> false }
        .method_26245 { state, world, pos -> false }
), DittoBlock {
    override fun getVanillaBlockState(state: class_2680): class_2680 = class_2246.field_10033.method_9564()
}

/*
 * Defines an open block extending class_8812, built from class_8805(14406560) and a settings
 * chain; getVanillaBlockState maps every state of it to the default state of
 * class_2246.field_10102, and DesertSandBlock extends it.
 */
package dev.delta.deltamod.blocks

import dev.delta.deltamod.ditto.DittoBlock

import net.minecraft.class_2246
import net.minecraft.class_2498
import net.minecraft.class_2680
import net.minecraft.class_2766
import net.minecraft.class_3620
import net.minecraft.class_4970
import net.minecraft.class_8805
import net.minecraft.class_8812

open class DeltaSandBlock : class_8812(
    class_8805(14406560),
    class_4970.class_2251.method_9637()
        .method_31710(class_3620.field_15986)
        .method_51368(class_2766.field_12643)
        .method_9632(0.5F)
        .method_9626(class_2498.field_11526),
), DittoBlock {
    override fun getVanillaBlockState(state: class_2680): class_2680 {
        return class_2246.field_10102.method_9564()
    }
}

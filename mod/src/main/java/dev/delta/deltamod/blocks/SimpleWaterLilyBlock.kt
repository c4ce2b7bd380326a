/*
 * Overrides two boolean checks in terms of method_26215 and maps every state to
 * class_2246.field_10588.method_9564().
 */
package dev.delta.deltamod.blocks

import dev.delta.deltamod.ditto.DittoBlock
import net.minecraft.class_1922
import net.minecraft.class_2246
import net.minecraft.class_2338
import net.minecraft.class_2553
import net.minecraft.class_2680
import net.minecraft.class_4538
import net.minecraft.class_4970

class SimpleWaterLilyBlock(properties: class_4970.class_2251) : class_2553(properties), DittoBlock {
    /**
     * True whenever blockState itself is not method_26215; blockGetter and blockPos are not used.
     */
    override fun method_9695(blockState: class_2680, blockGetter: class_1922, blockPos: class_2338): Boolean {
        return !blockState.method_26215()
    }

    /**
     * Reads the state at blockPos.method_10074() and returns true unless that state is
     * method_26215.
     */
    override fun method_9558(blockState: class_2680, levelReader: class_4538, blockPos: class_2338): Boolean {
        return !levelReader.method_8320(blockPos.method_10074()).method_26215()
    }

    override fun getVanillaBlockState(state: class_2680): class_2680 {
        return class_2246.field_10588.method_9564()
    }

}

package dev.delta.deltamod.blocks

import dev.delta.deltamod.ditto.DittoBlock

import net.minecraft.class_2246
import net.minecraft.class_2248
import net.minecraft.class_2498
import net.minecraft.class_2680
import net.minecraft.class_3620
import net.minecraft.class_4970

/**
 * Base class of the relic sand blocks. Vanilla clients are shown the default state of
 * [class_2246.field_42728] instead.
 */
open class RelicSandBlock(properties: class_4970.class_2251) : class_2248(properties), DittoBlock {
    /**
     * Every state maps to one fixed fallback state, so no property of this block is ever shown to
     * vanilla clients.
     */
    override fun getVanillaBlockState(state: class_2680): class_2680 {
        return class_2246.field_42728.method_9564()
    }

    companion object {
        /**
         * Shared by subclasses; RelicSandSinkingBlock adds one more setting on top of these.
         */
        fun baseProperties(): class_4970.class_2251 =
            class_4970.class_2251.method_9637().method_31710(class_3620.field_15986)
                // Unbreakable, with a very high blast resistance.
                .method_9629(-1.0f, 3_600_000.0f)
                .method_9626(class_2498.field_42770)
    }
}

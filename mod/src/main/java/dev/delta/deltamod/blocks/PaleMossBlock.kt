/*
 * Defines a pale moss block whose vanilla fallback is a fixed vanilla block and whose bonemeal
 * growth places a registered configured feature one block above it. Bonemeal is accepted whenever
 * the block above is air, and growth always proceeds when asked. Whether anything actually appears
 * depends on the feature lookup in method_9652.
 */
package dev.delta.deltamod.blocks

import dev.delta.deltamod.ditto.DittoBlock
import net.minecraft.class_1937
import net.minecraft.class_2246
import net.minecraft.class_2248
import net.minecraft.class_2256
import net.minecraft.class_2338
import net.minecraft.class_2975
import net.minecraft.class_3218
import net.minecraft.class_4538
import net.minecraft.class_4970
import net.minecraft.class_5321
import net.minecraft.class_5819
import net.minecraft.class_2680
import net.minecraft.class_2960
import net.minecraft.class_7924

/**
 * Pale moss block that spreads a pale moss patch when bonemealed.
 */
@Suppress("Deprecation")
class PaleMossBlock(properties: class_4970.class_2251) : class_2248(properties), class_2256, DittoBlock {
    override fun getVanillaBlockState(state: class_2680): class_2680 =
        class_2246.field_28681.method_9564()

    /** Bonemeal works only while the block above is air. */
    override fun method_9651(level: class_4538, pos: class_2338, state: class_2680): Boolean =
        level.method_8320(pos.method_10084()).method_26215()

    override fun method_9650(
        level: class_1937,
        random: class_5819,
        pos: class_2338,
        state: class_2680,
    ): Boolean = true

    /** Places the pale moss patch feature on the block above, if the feature is registered. */
    override fun method_9652(
        level: class_3218,
        random: class_5819,
        pos: class_2338,
        state: class_2680,
    ) {
        // The configured-feature registry is looked up through the world's registry access. If the
        // registry or the PATCH entry is missing, the Optional chain is empty and nothing is
        // placed; otherwise the feature generates at the block above using the world's chunk
        // generator.
        level.method_30349()
            .method_33310(class_7924.field_41239)
            .flatMap { it.method_40264(PATCH) }
            .ifPresent { it.comp_349().method_12862(level, level.method_14178().method_12129(), random, pos.method_10084()) }
    }

    override fun method_55770(): class_2256.class_9077 = class_2256.class_9077.field_47834

    companion object {
        /**
         * This key lives in the configured-feature registry and must match a feature definition
         * under the delta namespace for bonemeal to do anything.
         */
        private val PATCH: class_5321<class_2975<*, *>> = class_5321.method_29179(
            class_7924.field_41239,
            class_2960.method_60655("delta", "pale_moss_patch_bonemeal"),
        )
    }
}

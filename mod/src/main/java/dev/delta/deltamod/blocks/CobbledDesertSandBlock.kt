/*
 * Defines a block with a two-valued variant property, BASE and CRYSTAL, built from the settings
 * and default state of class_2246.field_9979. The property is registered in method_9515, and the
 * default state is set to BASE in init. Using the block while holding RAW_CRYSTAL switches BASE to
 * CRYSTAL and returns early. Every other case falls through to the superclass handler.
 */
package dev.delta.deltamod.blocks

import dev.delta.deltamod.items.DeltaItems
import net.minecraft.class_1268
import net.minecraft.class_1657
import net.minecraft.class_1799
import net.minecraft.class_1937
import net.minecraft.class_2246
import net.minecraft.class_2248
import net.minecraft.class_2338
import net.minecraft.class_2680
import net.minecraft.class_2689
import net.minecraft.class_2754
import net.minecraft.class_3542
import net.minecraft.class_3965
import net.minecraft.class_4970
import net.minecraft.class_9062

class CobbledDesertSandBlock : SimpleDeltaBlock(
    class_4970.class_2251.method_9630(class_2246.field_9979),
    class_2246.field_9979.method_9564()
) {
    companion object {
        /**
         * A single shared instance is used for registering, defaulting, reading and writing the
         * variant.
         */
        val COBBLED_DESERT_SAND_VARIANT = CobbledDesertSandVariantProperty()
    }

    init {
        method_9590(field_10647.method_11664().method_11657(COBBLED_DESERT_SAND_VARIANT, CobbledDesertSandVariant.BASE))
    }

    class CobbledDesertSandVariantProperty : class_2754<CobbledDesertSandVariant>(
        "cobbled_desert_sand_variant",
        CobbledDesertSandVariant::class.java,
        CobbledDesertSandVariant.entries
    )

    /**
     * valueName is what method_15434 returns, so CRYSTAL is named "crystal".
     */
    enum class CobbledDesertSandVariant (val valueName: String) : class_3542 {
        BASE("base"),
        CRYSTAL("crystal");

        override fun method_15434(): String? {
            return valueName
        }
    }

    override fun method_9515(builder: class_2689.class_2690<class_2248, class_2680>) {
        builder.method_11667(COBBLED_DESERT_SAND_VARIANT)
    }

    override fun method_55765(
        itemStack: class_1799,
        blockState: class_2680,
        level: class_1937,
        blockPos: class_2338,
        player: class_1657,
        interactionHand: class_1268,
        blockHitResult: class_3965
    ): class_9062 {
        val heldItem = player.method_5998(interactionHand)
        // Raw crystal turns the base variant into the crystal variant
        if (heldItem.method_31574(DeltaItems.RAW_CRYSTAL) && !level.field_9236) {
            val currentVariant = blockState.method_11654(COBBLED_DESERT_SAND_VARIANT)
            // A block that is already CRYSTAL skips this branch, so it spends no second item.
            if (currentVariant == CobbledDesertSandVariant.BASE) {
                level.method_8501(blockPos, blockState.method_11657(COBBLED_DESERT_SAND_VARIANT, CobbledDesertSandVariant.CRYSTAL))
                // One item is taken only after the state is written, and never when method_7337 is
                // true.
                if (!player.method_7337()) heldItem.method_7934(1)
                return class_9062.method_55644(false)
            }
        }
        // This is reached for any other held item, when field_9236 is true, or when the variant is
        // already CRYSTAL.
        return super.method_55765(itemStack, blockState, level, blockPos, player, interactionHand, blockHitResult)
    }
}

/*
 * Adds a two-value variant property to DeltaSandBlock. The state starts as BASE, and using
 * DeltaItems.RAW_CRYSTAL on a BASE block switches it to CRYSTAL. The enum supplies its value names
 * through method_15434. The companion holds the single property instance that init, method_9515
 * and method_55765 all refer to.
 */
package dev.delta.deltamod.blocks

import dev.delta.deltamod.items.DeltaItems

import net.minecraft.class_1268
import net.minecraft.class_1657
import net.minecraft.class_1799
import net.minecraft.class_1937
import net.minecraft.class_2248
import net.minecraft.class_2338
import net.minecraft.class_2680
import net.minecraft.class_2689
import net.minecraft.class_2754
import net.minecraft.class_3542
import net.minecraft.class_3965
import net.minecraft.class_9062

class DesertSandBlock : DeltaSandBlock() {
    enum class DesertSandVariant(val valueName: String) : class_3542 {
        BASE("base"),
        CRYSTAL("crystal");

        override fun method_15434(): String? {
            return valueName
        }
    }

    class DesertSandVariantProperty : class_2754<DesertSandVariant>(
        "desert_sand_variant",
        DesertSandVariant::class.java,
        DesertSandVariant.entries,
    )

    init {
        /**
         * The default state carries BASE, so a newly set block is the base variant until
         * converted.
         */
        method_9590(field_10647.method_11664().method_11657(DESERT_SAND_VARIANT, DesertSandVariant.BASE))
    }

    override fun method_9515(builder: class_2689.class_2690<class_2248, class_2680>) {
        builder.method_11667(DESERT_SAND_VARIANT)
    }

    // Using raw crystal on base sand turns it into the crystal variant
    override fun method_55765(itemStack: class_1799, blockState: class_2680, level: class_1937, blockPos: class_2338, player: class_1657, interactionHand: class_1268, blockHitResult: class_3965): class_9062 {
        val heldStack = player.method_5998(interactionHand)
        // The held stack is read from player.method_5998(interactionHand) rather than the
        // itemStack argument; when level.field_9236 is true, nothing changes here and the call
        // goes to super.
        if (heldStack.method_31574(DeltaItems.RAW_CRYSTAL) && !level.field_9236) {
            val currentVariant = blockState.method_11654(DESERT_SAND_VARIANT)
            // Only BASE converts; a block that is already CRYSTAL falls through to super and the
            // item is kept.
            if (currentVariant == DesertSandVariant.BASE) {
                level.method_8501(blockPos, blockState.method_11657(DESERT_SAND_VARIANT, DesertSandVariant.CRYSTAL))

                // One item is removed per conversion unless player.method_7337() returns true.
                if (!player.method_7337()) {
                    heldStack.method_7934(1)
                }
                return class_9062.method_55644(false)
            }
        }

        return super.method_55765(itemStack, blockState, level, blockPos, player, interactionHand, blockHitResult)
    }

    companion object {
        val DESERT_SAND_VARIANT: DesertSandVariantProperty = DesertSandVariantProperty()
    }
}

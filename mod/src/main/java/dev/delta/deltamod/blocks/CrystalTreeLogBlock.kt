/*
 * Defines a block with settings copied from a vanilla block and a three-value variant property
 * that starts at BASE. Using it while holding DeltaItems.RAW_CRYSTAL advances the variant one
 * step, from BASE to ALTERNATE_1 to ALTERNATE_2, and consumes one item unless player.method_7337()
 * is true. At ALTERNATE_2 further uses change nothing. The companion's single property instance is
 * registered on the state builder and is also the one read and written during interaction.
 */
package dev.delta.deltamod.blocks

import dev.delta.deltamod.ditto.DittoBlock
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

@Suppress("OVERRIDE_DEPRECATION")
class CrystalTreeLogBlock : class_2248(
    class_4970.class_2251.method_9630(class_2246.field_9979)
), DittoBlock {
    init {
        // The default can name this property because method_9515 adds it to the state container.
        method_9590(field_10647.method_11664().method_11657(CRYSTAL_TREE_LOG_VARIANT, CrystalTreeLogVariant.BASE))
    }

    override fun method_9515(builder: class_2689.class_2690<class_2248, class_2680>) {
        builder.method_11667(CRYSTAL_TREE_LOG_VARIANT)
    }

    /**
     * Every variant reports the same vanilla default, so the variant is not carried over.
     */
    override fun getVanillaBlockState(state: class_2680): class_2680 = class_2246.field_9979.method_9564()

    override fun method_55765(itemStack: class_1799, blockState: class_2680, level: class_1937, blockPos: class_2338, player: class_1657, interactionHand: class_1268, blockHitResult: class_3965): class_9062 {
        val heldItem = player.method_5998(interactionHand)

        if (heldItem.method_31574(DeltaItems.RAW_CRYSTAL) && !level.field_9236) {
            val currentVariant = blockState.method_11654(CRYSTAL_TREE_LOG_VARIANT).ordinal

            // Ordinal 0 moves to 1 and 1 moves to 2. Ordinal 2 (ALTERNATE_2) skips the change and
            // consumes no item, but still returns below.
            if (currentVariant < CrystalTreeLogVariant.entries.size - 1) {
                val newVariant = CrystalTreeLogVariant.entries[
                    minOf(currentVariant + 1, CrystalTreeLogVariant.entries.size - 1)
                ]

                level.method_8501(blockPos, blockState.method_11657(CRYSTAL_TREE_LOG_VARIANT, newVariant))

                if (!player.method_7337()) {
                    heldItem.method_7934(1)
                }
            }

            // This branch runs only when field_9236 is false, so the argument here is always
            // false.
            return class_9062.method_55644(level.field_9236)
        }

        return super.method_55765(itemStack, blockState, level, blockPos, player, interactionHand, blockHitResult)
    }

    enum class CrystalTreeLogVariant(val valueName: String) : class_3542 {
        BASE("base"),
        ALTERNATE_1("alternate_1"),
        ALTERNATE_2("alternate_2");

        override fun method_15434(): String? {
            return this.valueName
        }
    }

    class CrystalTreeLogVariantProperty : class_2754<CrystalTreeLogVariant>(
        "crystal_tree_log_variant", CrystalTreeLogVariant::class.java, CrystalTreeLogVariant.entries
    )

    companion object {
        val CRYSTAL_TREE_LOG_VARIANT: CrystalTreeLogVariantProperty = CrystalTreeLogVariantProperty()
    }
}

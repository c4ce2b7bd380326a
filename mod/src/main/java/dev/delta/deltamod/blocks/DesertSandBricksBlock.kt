/*
 * Defines a sand-bricks block, built with class_2246.field_9979's properties, whose state holds
 * one of three variants. Using raw crystal on it while level.field_9236 is false advances the
 * variant one step. Every other use goes to the parent handler. The last variant accepts no
 * further steps.
 */
package dev.delta.deltamod.blocks

import dev.delta.deltamod.items.DeltaItems

import kotlin.math.min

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

class DesertSandBricksBlock : SimpleDeltaBlock(
    class_4970.class_2251.method_9630(class_2246.field_9979),
    class_2246.field_9979.method_9564(),
) {
    init {
        method_9590(field_10647.method_11664().method_11657(DESERT_SAND_BRICKS_VARIANT, DesertSandBricksVariant.BASE))
    }

    override fun method_9515(builder: class_2689.class_2690<class_2248, class_2680>) {
        builder.method_11667(DESERT_SAND_BRICKS_VARIANT)
    }

    override fun method_55765(
        itemStack: class_1799,
        blockState: class_2680,
        level: class_1937,
        blockPos: class_2338,
        player: class_1657,
        interactionHand: class_1268,
        blockHitResult: class_3965,
    ): class_9062 {
        // The stack is read from the player's hand rather than from the itemStack parameter.
        val heldItem = player.method_5998(interactionHand)

        // Using raw crystal on the bricks advances them to the next variant.
        if (heldItem.method_31574(DeltaItems.RAW_CRYSTAL) && !level.field_9236) {
            // The ordinals are BASE 0, ALTERNATE_1 1 and ALTERNATE_2 2.
            val currentVariant = blockState.method_11654(DESERT_SAND_BRICKS_VARIANT).ordinal

            // Only ordinals 0 and 1 advance, so the min below yields currentVariant + 1; for
            // example, 1 becomes ALTERNATE_2. At ordinal 2 the check 2 < 2 fails, so the state is
            // left as it is and no crystal is used.
            if (currentVariant < DesertSandBricksVariant.entries.size - 1) {
                level.method_8501(
                    blockPos,
                    blockState.method_11657(
                        DESERT_SAND_BRICKS_VARIANT,
                        DesertSandBricksVariant.entries[min(
                            currentVariant + 1,
                            DesertSandBricksVariant.entries.size - 1,
                        )],
                    ),
                )

                // One crystal is taken only when the variant changed and player.method_7337() is
                // false.
                if (!player.method_7337()) heldItem.method_7934(1)
            }

            // Returned whether or not the variant advanced, so a crystal use never falls through
            // to the parent handler.
            return class_9062.method_55644(level.field_9236)
        }

        return super.method_55765(itemStack, blockState, level, blockPos, player, interactionHand, blockHitResult)
    }

    /**
     * Entry order is the upgrade order. Each valueName is the name method_15434 gives for that
     * variant.
     */
    enum class DesertSandBricksVariant(val valueName: String) : class_3542 {
        BASE("base"),
        ALTERNATE_1("alternate_1"),
        ALTERNATE_2("alternate_2"),
        ;

        override fun method_15434(): String? = valueName
    }

    /**
     * All entries are allowed values, in declaration order.
     */
    class DesertSandBricksVariantProperty : class_2754<DesertSandBricksVariant>(
        "desert_sand_bricks_variant",
        DesertSandBricksVariant::class.java,
        DesertSandBricksVariant.entries,
    )

    companion object {
        /**
         * A single shared instance is used by init, method_9515 and the use handler.
         */
        val DESERT_SAND_BRICKS_VARIANT = DesertSandBricksVariantProperty()
    }
}

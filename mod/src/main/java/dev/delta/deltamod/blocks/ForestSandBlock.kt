/*
 * Defines a sand-like block whose state carries a facing direction and a marking variant, and
 * which reports another block's default state through DittoBlock. The companion object holds both
 * properties, method_9515 registers them, and the init block makes facing class_2350.field_11036
 * with UNMARKED the default. An interaction with one held item advances the marking and sets the
 * facing from the hit result, and another held item resets the marking to UNMARKED. Any other
 * interaction goes to the superclass.
 */
package dev.delta.deltamod.blocks

import dev.delta.deltamod.ditto.DittoBlock

import net.minecraft.class_1268
import net.minecraft.class_1657
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_1937
import net.minecraft.class_2246
import net.minecraft.class_2248
import net.minecraft.class_2338
import net.minecraft.class_2350
import net.minecraft.class_2498
import net.minecraft.class_2680
import net.minecraft.class_2689
import net.minecraft.class_2741
import net.minecraft.class_2753
import net.minecraft.class_2754
import net.minecraft.class_2766
import net.minecraft.class_3542
import net.minecraft.class_3620
import net.minecraft.class_3965
import net.minecraft.class_4970
import net.minecraft.class_8805
import net.minecraft.class_8812
import net.minecraft.class_9062

class ForestSandBlock : class_8812(class_8805(14406560), class_4970.class_2251.method_9637()
    .method_31710(class_3620.field_15986)
    .method_51368(class_2766.field_12643)
    .method_9632(0.5f)
    .method_9626(class_2498.field_11526)), DittoBlock {

    /**
     * The seven marking values, in an order that the cycling in method_55765 depends on through
     * their ordinals.
     */
    enum class MarkedSandVariant(val valueName: String) : class_3542 {
        UNMARKED("unmarked"),
        VERTICAL("vertical"),
        HORIZONTAL("horizontal"),
        TOP_LEFT("top_left"),
        TOP_RIGHT("top_right"),
        BOTTOM_RIGHT("bottom_right"),
        BOTTOM_LEFT("bottom_left");

        /**
         * Returns the lowercase name given to each constant, so the names come from the
         * constructor argument rather than the Kotlin constant name.
         */
        override fun method_15434(): String? {
            return valueName
        }
    }

    /**
     * Enum property registered as "marked_sand" that offers every MarkedSandVariant entry as a
     * value.
     */
    class CrystalTreeLogVariantProperty : class_2754<MarkedSandVariant>(
        "marked_sand",
        MarkedSandVariant::class.java,
        MarkedSandVariant.entries
    )

    /**
     * Both properties must already be registered by method_9515 for the default state to set them.
     */
    init {
        method_9590(
            field_10647.method_11664()
                .method_11657(FACING, class_2350.field_11036)
                .method_11657(MARKED, MarkedSandVariant.UNMARKED)
        )
    }

    override fun getVanillaBlockState(state: class_2680): class_2680 = class_2246.field_10102.method_9564()
    override fun method_9515(builder: class_2689.class_2690<class_2248, class_2680>) {
        builder.method_11667(FACING, MARKED)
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

        if (heldItem.method_31574(class_1802.field_8600)) {
            // Cycling only runs when level.field_9236 is false; otherwise control falls through to
            // the next held-item check and then to the superclass.
            if (!level.field_9236) {
                // Cycle through the marked variants; wrapping around never returns to unmarked
                val currentVariant = blockState.method_11654(MARKED).ordinal
                // Example: BOTTOM_LEFT has ordinal 6, so (6 + 1) % 7 = 0, which the next step maps
                // to TOP_LEFT, while UNMARKED (0) moves to VERTICAL (1).
                val newVariant = (currentVariant + 1) % MarkedSandVariant.entries.size
                val newBlockState = blockState.method_11657(
                    MARKED,
                    if (newVariant == 0) MarkedSandVariant.TOP_LEFT
                    else MarkedSandVariant.entries[newVariant]
                ).method_11657(FACING, blockHitResult.method_17780())
                level.method_8501(blockPos, newBlockState)
                return class_9062.method_55644(level.field_9236)
            }
        }

        // This branch does not check level.field_9236, so it sets the block and returns whatever
        // that flag is, and it keeps the current FACING.
        if (heldItem.method_31574(class_1802.field_42716)) {
            // Clears the marking
            level.method_8501(blockPos, blockState.method_11657(MARKED, MarkedSandVariant.UNMARKED))
            return class_9062.method_55644(level.field_9236)
        }

        return super.method_55765(
            itemStack,
            blockState,
            level,
            blockPos,
            player,
            interactionHand,
            blockHitResult
        )
    }

    /**
     * Both properties are static through the companion, so they already exist when the superclass
     * constructor calls method_9515.
     */
    companion object {
        val FACING: class_2753 = class_2741.field_12525
        val MARKED: CrystalTreeLogVariantProperty = CrystalTreeLogVariantProperty()
    }
}

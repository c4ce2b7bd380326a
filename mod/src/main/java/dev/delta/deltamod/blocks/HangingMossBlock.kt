/*
 * Implements a hanging moss strand that must hang under a supporting ceiling or under another moss
 * block, and grows one block downward under bonemeal. A TIP flag is kept true only on the bottom
 * block of each column. When a neighbor changes, the block recomputes TIP from the block below. If
 * it has lost its support, it schedules a tick one game tick later that breaks it with drops, so
 * an unsupported column comes apart from the top down as each break updates the block below. Both
 * the bonemeal check and growth start from getTip, which walks down the column from whichever
 * block was clicked.
 */
package dev.delta.deltamod.blocks

import dev.delta.deltamod.DeltaSounds
import dev.delta.deltamod.ditto.DittoBlock
import net.minecraft.class_1922
import net.minecraft.class_1936
import net.minecraft.class_1937
import net.minecraft.class_2246
import net.minecraft.class_2248
import net.minecraft.class_2256
import net.minecraft.class_2338
import net.minecraft.class_2350
import net.minecraft.class_265
import net.minecraft.class_2680
import net.minecraft.class_2689
import net.minecraft.class_2746
import net.minecraft.class_3218
import net.minecraft.class_3419
import net.minecraft.class_3726
import net.minecraft.class_4538
import net.minecraft.class_4970
import net.minecraft.class_5778
import net.minecraft.class_5819

/**
 * Hanging moss strand that hangs from a supporting ceiling or from another moss block.
 * The lowest block of a column carries [TIP]; bonemeal extends the column downward.
 */
@Suppress("Deprecation")
class HangingMossBlock(properties: class_4970.class_2251) : class_2248(properties), class_2256, DittoBlock {
    init {
        // The default state has TIP true, so a freshly placed single block counts as the bottom of
        // its column until a moss block appears below it.
        method_9590(field_10647.method_11664().method_11657(TIP, true))
    }

    /**
     * The fallback is chosen by TIP alone: tip states map to one vanilla block and all other
     * states to another, each in its default state.
     */
    override fun getVanillaBlockState(state: class_2680): class_2680 =
        (if (state.method_11654(TIP)) class_2246.field_28675 else class_2246.field_28676).method_9564()

    /**
     * Tip blocks use a shape whose bottom starts two pixels up; both shapes are inset one pixel on
     * all four horizontal sides.
     */
    override fun method_9530(
        state: class_2680,
        level: class_1922,
        pos: class_2338,
        context: class_3726,
    ): class_265 = if (state.method_11654(TIP)) SHAPE_TIP else SHAPE_BASE

    override fun method_9496(state: class_2680, level: class_1937, pos: class_2338, random: class_5819) {
        // The sound is tried on roughly one call in 500: the draw returns 0 to 499, and any value
        // but 0 returns early.
        if (random.method_43048(500) != 0) return
        val above = level.method_8320(pos.method_10084())
        if (PALE_OAK.any { above.method_27852(it) }) {
            // The sound plays at the block's minimum corner, using integer coordinates rather than
            // the centre, with volume and pitch 1.
            level.method_8486(
                pos.method_10263().toDouble(), pos.method_10264().toDouble(), pos.method_10260().toDouble(),
                DeltaSounds.PALE_HANGING_MOSS_IDLE, class_3419.field_15256, 1.0f, 1.0f, false,
            )
        }
    }

    override fun method_9579(state: class_2680, level: class_1922, pos: class_2338): Boolean = true

    override fun method_9558(state: class_2680, level: class_4538, pos: class_2338): Boolean =
        canStayAtPosition(level, pos)

    private fun canStayAtPosition(level: class_1922, pos: class_2338): Boolean {
        val above = pos.method_10084()
        val aboveState = level.method_8320(above)
        // Support comes either from the block above passing the multiface attach test toward UP,
        // or from the block above being this same moss, which lets columns stack.
        return class_5778.method_33358(level, class_2350.field_11036, above, aboveState) || aboveState.method_27852(this)
    }

    override fun method_9559(
        state: class_2680,
        direction: class_2350,
        neighborState: class_2680,
        level: class_1936,
        pos: class_2338,
        neighborPos: class_2338,
    ): class_2680 {
        // An unsupported block is not removed here, because this method only returns a new state;
        // it is scheduled one tick ahead instead, and method_9588 re-checks and does the breaking.
        if (!canStayAtPosition(level, pos)) {
            level.method_39279(pos, this, 1)
        }
        // TIP is true exactly when the block below is not this moss, so adding or removing a block
        // under a column moves the flag.
        return state.method_11657(TIP, level.method_8320(pos.method_10074()).method_27852(this).not())
    }

    // Breaks the block (with drops) once it has lost its support.
    override fun method_9588(state: class_2680, level: class_3218, pos: class_2338, random: class_5819) {
        // Support is checked again because the position may have regained support during the
        // one-tick delay.
        if (!canStayAtPosition(level, pos)) {
            level.method_22352(pos, true)
        }
    }

    override fun method_9515(builder: class_2689.class_2690<class_2248, class_2680>) {
        builder.method_11667(TIP)
    }

    override fun method_9651(
        level: class_4538,
        pos: class_2338,
        state: class_2680,
    ): Boolean {
        // For moss at y 64, 63 and 62 with air at 61, growPos is 61 whichever of the three is
        // clicked; bonemeal is allowed only if that cell is air and inside the world's height
        // limit.
        val growPos = getTip(level, pos).method_10074()
        return level.method_8320(growPos).method_26215() && !level.method_31606(growPos)
    }

    override fun method_9650(level: class_1937, random: class_5819, pos: class_2338, state: class_2680): Boolean =
        true

    /** Grows one new moss block below the tip of the column. */
    override fun method_9652(
        level: class_3218,
        random: class_5819,
        pos: class_2338,
        state: class_2680,
    ) {
        // Air is checked again because the world may have changed since method_9651. The new block
        // gets TIP true, and the old bottom loses its TIP through its own neighbor update.
        val growPos = getTip(level, pos).method_10074()
        if (level.method_8320(growPos).method_26215()) {
            level.method_8501(growPos, state.method_11657(TIP, true))
        }
    }

    /** Bottom of the contiguous moss column containing [pos] — where new growth hangs. */
    private fun getTip(level: class_1922, pos: class_2338): class_2338 {
        // The mutable copy is stepped down before the first test, so the loop stops on the first
        // non-moss cell. Stepping back up and freezing the position gives the last moss block,
        // which is pos itself when the block below is not moss.
        val cursor = pos.method_25503()
        do {
            cursor.method_10098(class_2350.field_11033)
        } while (level.method_8320(cursor).method_27852(this))
        return cursor.method_10084().method_10062()
    }

    companion object {
        val TIP: class_2746 = class_2746.method_11825("tip")

        /**
         * Coordinates are in sixteenths of a block: x and z run from 1 to 15, and y runs from 0 to
         * 16 for the body and from 2 to 16 for the tip.
         */
        private val SHAPE_BASE: class_265 = class_2248.method_9541(1.0, 0.0, 1.0, 15.0, 16.0, 15.0)
        private val SHAPE_TIP: class_265 = class_2248.method_9541(1.0, 2.0, 1.0, 15.0, 16.0, 15.0)

        // Pale oak blocks that make the moss play its idle sound; resolved on first use.
        private val PALE_OAK: List<class_2248> by lazy {
            listOf(
                DeltaBlocks.PALE_OAK_LOG,
                DeltaBlocks.PALE_OAK_WOOD,
                DeltaBlocks.STRIPPED_PALE_OAK_LOG,
                DeltaBlocks.STRIPPED_PALE_OAK_WOOD,
                DeltaBlocks.PALE_OAK_LEAVES,
            )
        }
    }
}

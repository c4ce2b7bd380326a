/*
 * Defines a crop that grows as one block at ages 0 and 1 and as a two-block stack from age 2, then
 * turns into VILELET at MATURE_AGE. Growth always runs through the lower half. method_9514 and the
 * bonemeal methods find that half with lowerHalf, check canGrow, then call grow, which rewrites
 * the lower state and places or refreshes the upper one. The upper half has no ground check of its
 * own: method_9558 and method_9559 tie its survival to a matching lower half below.
 * getVanillaBlockState maps each state to a vanilla one.
 */
package dev.delta.deltamod.blocks

import com.mojang.serialization.MapCodec

import dev.delta.deltamod.ditto.DittoBlock

import net.minecraft.class_1657
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_1922
import net.minecraft.class_1935
import net.minecraft.class_1936
import net.minecraft.class_1937
import net.minecraft.class_2246
import net.minecraft.class_2248
import net.minecraft.class_2302
import net.minecraft.class_2338
import net.minecraft.class_2350
import net.minecraft.class_265
import net.minecraft.class_2680
import net.minecraft.class_2689
import net.minecraft.class_2741
import net.minecraft.class_2754
import net.minecraft.class_2756
import net.minecraft.class_2758
import net.minecraft.class_3218
import net.minecraft.class_3612
import net.minecraft.class_3726
import net.minecraft.class_4538
import net.minecraft.class_4970
import net.minecraft.class_5819

/**
 * A lower half and the upper half above it carry the same AGE, and only the lower half is ever
 * advanced.
 */
@Suppress("DEPRECATION", "OVERRIDE_DEPRECATION")
class PoisonousSeedCropBlock(
    properties: class_4970.class_2251,
) : class_2302(properties), DittoBlock {

    companion object {
        /**
         * Passes the constructor reference to method_54094. method_53969 returns this codec.
         */
        val CODEC: MapCodec<PoisonousSeedCropBlock> = method_54094(::PoisonousSeedCropBlock)

        /**
         * grow never writes this age onto the block: reaching it swaps both halves to VILELET
         * instead.
         */
        const val MATURE_AGE: Int = 4
        /**
         * From this age the plant is two blocks tall. For example, at age 1, 1 + 1 = 2, so canGrow
         * starts asking for head room.
         */
        const val TWO_BLOCK_AGE: Int = 2
        /**
         * method_9514 grows only when method_43048(GROWTH_CHANCE) returns 0.
         */
        private const val GROWTH_CHANCE: Int = 32

        /**
         * The range 0..4 matches the five entries in LOWER_SHAPES and UPPER_SHAPES, which
         * method_9530 indexes by age.
         */
        val AGE: class_2758 = class_2758.method_11867("age", 0, 4)

        /**
         * getVanillaBlockState copies this same property onto the class_2246.field_10214 state.
         */
        val HALF: class_2754<class_2756> = class_2741.field_12533

        /** Lower-half bounds, indexed by age 0..4. */
        private val LOWER_SHAPES: Array<class_265> = arrayOf(
            method_9541(2.0, 0.0, 2.0, 14.0, 6.0, 14.0),   // 0 — sprout
            method_9541(2.0, 0.0, 2.0, 14.0, 14.0, 14.0),  // 1
            method_9541(2.0, 0.0, 2.0, 14.0, 16.0, 14.0),  // 2 — first full stalk
            method_9541(2.0, 0.0, 2.0, 14.0, 16.0, 14.0),  // 3
            method_9541(2.0, 0.0, 2.0, 14.0, 16.0, 14.0),  // 4 — mature
        )

        /** Upper-half bounds, indexed by age 0..4. */
        private val UPPER_SHAPES: Array<class_265> = arrayOf(
            method_9541(2.0, 0.0, 2.0, 14.0, 1.0, 14.0),  // 0
            method_9541(2.0, 0.0, 2.0, 14.0, 1.0, 14.0),  // 1
            method_9541(2.0, 0.0, 2.0, 14.0, 6.0, 14.0),  // 2
            method_9541(2.0, 0.0, 2.0, 14.0, 14.0, 14.0), // 3
            method_9541(2.0, 0.0, 2.0, 14.0, 16.0, 14.0), // 4
        )

        /** Notifies clients but skips neighbour shape updates. */
        private const val QUIET_UPDATE: Int = 18
    }

    init {
        // New blocks start as an age-0 lower half, the only half that method_9514 grows.
        method_9590(
            field_10647.method_11664()
                .method_11657(AGE, 0)
                .method_11657(HALF, class_2756.field_12607)
        )
    }

    override fun method_53969(): MapCodec<out class_2302> = CODEC

    override fun method_9824(): class_2758 = AGE

    override fun method_9827(): Int = MATURE_AGE

    override fun method_9515(builder: class_2689.class_2690<class_2248, class_2680>) {
        // Both properties must be registered, since every method below reads or sets AGE and HALF.
        builder.method_11667(AGE, HALF)
    }

    override fun method_9832(): class_1935 = class_1802.field_8162

    override fun method_9574(
        level: class_4538,
        pos: class_2338,
        state: class_2680,
    ): class_1799 = class_1799.field_8037

    override fun method_9530(
        state: class_2680,
        level: class_1922,
        pos: class_2338,
        context: class_3726,
    ): class_265 {
        // The table is chosen by half. For example, at age 3 the lower entry is 16.0 high and the
        // upper entry is 14.0 high.
        val bounds = if (state.method_11654(HALF) == class_2756.field_12609) {
            UPPER_SHAPES[method_9829(state)]
        } else {
            LOWER_SHAPES[method_9829(state)]
        }

        return bounds
    }

    override fun method_9514(
        state: class_2680,
        level: class_3218,
        pos: class_2338,
        random: class_5819,
    ) {
        // Only the lower half carries growth — the upper half follows it.
        if (state.method_11654(HALF) != class_2756.field_12607 || !canGrow(level, pos, state)) return

        // method_52572 is checked before the GROWTH_CHANCE roll. A hit advances one age through
        // grow, which checks canGrow again.
        if (class_2302.method_52572(level, pos) &&
            random.method_43048(GROWTH_CHANCE) == 0
        ) {
            grow(level, pos, state, 1)
        }
    }

    override fun method_9651(
        level: class_4538,
        pos: class_2338,
        state: class_2680,
    ): Boolean {
        // Bonemealing the upper half grows the matching lower half.
        val (lowerPos, lowerState) = lowerHalf(level, pos, state) ?: return false

        // Survival and head room are judged at the lower position, so an upper half answers for
        // the plant below it.
        return canGrow(level, lowerPos, lowerState)
    }

    override fun method_9652(
        level: class_3218,
        random: class_5819,
        pos: class_2338,
        state: class_2680,
    ) {
        // Returns without growth when no lower half is found, for example an upper half whose
        // lower block was replaced.
        val (lowerPos, lowerState) = lowerHalf(level, pos, state) ?: return

        // Each application adds exactly one age, whatever random gives.
        grow(level, lowerPos, lowerState, 1)
    }

    override fun method_9831(level: class_1937): Int = 1

    /** True while the plant at [pos] may still grow. */
    private fun canGrow(
        level: class_4538,
        pos: class_2338,
        state: class_2680,
    ): Boolean {
        // Growth ends when method_9825 accepts the state or when method_9558 fails for this half.
        if (method_9825(state) || !method_9558(state, level, pos)) return false

        // Age 1 rises into the two-tall stage — it needs head room.
        if (method_9829(state) + 1 < TWO_BLOCK_AGE) return true

        // An age-1 plant grows only if the block above passes method_26215 or is already this
        // plant's upper half. Under any other block it stays at age 1.
        val above = level.method_8320(pos.method_10084())

        return above.method_26215() ||
            above.method_27852(this) && above.method_11654(HALF) == class_2756.field_12609
    }

    /**
     * Applies growth. At [TWO_BLOCK_AGE] or beyond this doubles the plant: an upper half appears on
     * top. At [MATURE_AGE] both halves become a vilelet.
     */
    private fun grow(
        level: class_1937,
        lowerPos: class_2338,
        lowerState: class_2680,
        ages: Int,
    ) {
        // Checked again so that every caller, including method_9652, passes the same age, survival
        // and head-room rules.
        if (!canGrow(level, lowerPos, lowerState)) return

        // coerceAtMost caps the total. For example, 3 + 1 = 4 takes the flowering branch, and a
        // larger ages value would still stop at MATURE_AGE.
        val newAge = (method_9829(lowerState) + ages).coerceAtMost(MATURE_AGE)
        val upperPos = lowerPos.method_10084()

        if (newAge == MATURE_AGE) {
            // Flowering. The lower half becomes a vilelet and the block above becomes its upper half.
            val vilelet = DeltaBlocks.VILELET.method_9564()

            // The upper position is overwritten whatever it held; canGrow limits that to empty
            // space or this plant's upper half.
            level.method_8652(lowerPos, vilelet.method_11657(HALF, class_2756.field_12607), QUIET_UPDATE)
            level.method_8652(upperPos, vilelet.method_11657(HALF, class_2756.field_12609), QUIET_UPDATE)

            return
        }

        // Growth — and, once two tall, the upper half is placed as well.
        level.method_8652(lowerPos, lowerState.method_11657(AGE, newAge), QUIET_UPDATE)

        // The upper half is rewritten at every stage from TWO_BLOCK_AGE, so its age, and with it
        // its UPPER_SHAPES entry, tracks the lower half. For example, lower age 3 gives upper age
        // 3.
        if (newAge >= TWO_BLOCK_AGE) {
            level.method_8652(
                upperPos,
                method_9564()
                    .method_11657(AGE, newAge)
                    .method_11657(HALF, class_2756.field_12609),
                QUIET_UPDATE
            )
        }
    }

    /**
     * The lower half needs farmland beneath it. The upper half is kept alive by the lower half
     * beneath it instead.
     */
    override fun method_9558(
        state: class_2680,
        level: class_4538,
        pos: class_2338,
    ): Boolean = when (state.method_11654(HALF)) {
        // Only the block directly below counts; the upper half is not consulted.
        class_2756.field_12607 -> level.method_8320(pos.method_10074()).method_27852(class_2246.field_10362)
        // Holds only while lowerHalf finds a lower half of this block directly beneath.
        class_2756.field_12609 -> lowerHalf(level, pos, state) != null
    }

    /**
     * Either half breaks when its partner is gone; below [TWO_BLOCK_AGE] the lower half stands alone
     * and only needs to survive like any crop.
     */
    @Suppress("DEPRECATION")
    override fun method_9559(
        state: class_2680,
        direction: class_2350,
        neighborState: class_2680,
        level: class_1936,
        pos: class_2338,
        neighborPos: class_2338,
    ): class_2680 {
        val half = state.method_11654(HALF)
        // The partner sits above a lower half and below an upper half, so only updates from that
        // direction are checked against it.
        val partnerSide = if (half == class_2756.field_12607) class_2350.field_11036 else class_2350.field_11033

        if (direction == partnerSide &&
            (half == class_2756.field_12609 || method_9829(state) >= TWO_BLOCK_AGE)
        ) {
            val partnerHalf = if (half == class_2756.field_12607) class_2756.field_12609 else class_2756.field_12607

            // The neighbour must be this block with the opposite HALF. Anything else turns this
            // half into class_2246.field_10124's default state.
            if (!neighborState.method_27852(this) || neighborState.method_11654(HALF) != partnerHalf) {
                return class_2246.field_10124.method_9564()
            }
        }

        // Otherwise method_26184 decides whether the state stays or becomes
        // class_2246.field_10124's default state.
        return if (state.method_26184(level, pos)) state else class_2246.field_10124.method_9564()
    }

    /** In creative, breaking the upper half also removes the lower half beneath it without drops. */
    @Suppress("DEPRECATION")
    override fun method_9576(
        level: class_1937,
        pos: class_2338,
        state: class_2680,
        player: class_1657,
    ): class_2680 {
        // Runs only where field_9236 is false, for a player whose method_7337 holds, when an upper
        // half is broken.
        if (!level.field_9236 && player.method_7337() && state.method_11654(HALF) == class_2756.field_12609) {
            val lowerPos = pos.method_10074()
            val lowerState = level.method_8320(lowerPos)

            if (lowerState.method_27852(this) && lowerState.method_11654(HALF) == class_2756.field_12607) {
                // The lower position is refilled with class_2246.field_10382 when its fluid state
                // matches class_3612.field_15910, and with class_2246.field_10124 otherwise.
                val filler = if (lowerState.method_26227().method_39360(class_3612.field_15910)) {
                    class_2246.field_10382.method_9564()
                } else {
                    class_2246.field_10124.method_9564()
                }

                // 35: update neighbours and clients, suppress drops; 2001: block break particles.
                level.method_8652(lowerPos, filler, 35)
                level.method_8444(player, 2001, lowerPos, method_9507(lowerState))
            }
        }

        // super runs in every branch, so the upper half itself still takes the normal break path.
        return super.method_9576(level, pos, state, player)
    }

    /** Position and state of the lower half, given [pos] holding either half. */
    private fun lowerHalf(
        level: class_4538,
        pos: class_2338,
        state: class_2680,
    ): Pair<class_2338, class_2680>? {
        // A lower half of this block answers for itself without reading the world.
        if (state.method_27852(this) && state.method_11654(HALF) == class_2756.field_12607) {
            return pos to state
        }

        // Any other input, including an upper half, is resolved from the block directly below. A
        // missing or mismatched lower half gives null.
        val below = level.method_8320(pos.method_10074())

        return if (below.method_27852(this) && below.method_11654(HALF) == class_2756.field_12607) {
            pos.method_10074() to below
        } else {
            null
        }
    }

    /**
     * The vanilla block state standing in for [state].
     */
    override fun getVanillaBlockState(state: class_2680): class_2680 {
        // Ages 0 and 1 map to class_2246.field_10293 with class_2741.field_12550 set to 2 + age *
        // 2, so age 1 gives 4. From age 2 the state maps to class_2246.field_10214 with the same
        // HALF.
        return if (method_9829(state) < TWO_BLOCK_AGE) {
            class_2246.field_10293.method_9564()
                .method_11657(class_2741.field_12550, 2 + method_9829(state) * 2)
        } else {
            class_2246.field_10214.method_9564()
                .method_11657(class_2741.field_12533, state.method_11654(HALF))
        }
    }
}

/*
 * Grows pointed crystal columns during world generation and provides the checks and height curve
 * that decide where and how tall they go. The growth method first checks the block behind the
 * start position against a set of base blocks. It then has buildBaseToTipColumn emit block states
 * in base-to-tip order to a consumer, which places each state and steps one block along the growth
 * direction. The overloads without a block or base set fill in POINTED_CRYSTAL and the two default
 * base blocks, and the dripstone-named methods only forward to the crystal ones.
 */
package dev.delta.deltamod.world.generation

import dev.delta.deltamod.blocks.DeltaBlocks

import java.util.function.Consumer

import net.minecraft.class_1936
import net.minecraft.class_2246
import net.minecraft.class_2248
import net.minecraft.class_2338
import net.minecraft.class_2350
import net.minecraft.class_2680
import net.minecraft.class_2741
import net.minecraft.class_3532
import net.minecraft.class_5281
import net.minecraft.class_5691
import net.minecraft.class_5726
import net.minecraft.class_6885

/**
 * Generation helpers for Delta crystals.
 *
 * The crystal rules follow the vanilla pointed dripstone shape rules.
 */
object PointedCrystalUtils {
    /** Default base blocks accepted by crystal generation. */
    fun defaultBaseBlocks(): class_6885<class_2248> {
        // Holds the same two blocks that the one-argument isCrystalBase compares against, so the
        // default column growth and that check accept the same bases.
        return class_6885.method_40246(
            DeltaBlocks.DESERT_SANDSTONE.method_40142(),
            DeltaBlocks.COBBLED_SAND.method_40142()
        )
    }

    /** Grows a default Delta crystal column. */
    fun growPointedCrystal(
        levelAccessor: class_1936,
        blockPos: class_2338,
        direction: class_2350,
        height: Int,
        mergeTip: Boolean
    ) {
        growPointedCrystal(
            levelAccessor,
            blockPos,
            direction,
            height,
            mergeTip,
            DeltaBlocks.POINTED_CRYSTAL as class_2248,
            defaultBaseBlocks()
        )
    }

    /** Grows a Delta crystal column of the given block type. */
    fun growPointedCrystal(
        levelAccessor: class_1936,
        blockPos: class_2338,
        direction: class_2350,
        height: Int,
        mergeTip: Boolean,
        block: class_2248,
        baseBlocks: class_6885<class_2248>
    ) {
        // Reads the neighbour opposite to the growth direction, so a column growing downward needs
        // a base block directly above blockPos; if there is none, nothing is placed.
        val baseState = levelAccessor.method_8320(blockPos.method_10093(direction.method_10153()))
        if (!isCrystalBase(baseState, baseBlocks)) {
            return
        }

        // A mutable copy that the consumer advances after each placement, so the first emitted
        // state lands on blockPos and the emission order fixes where each segment ends up.
        val mutableBlockPos = blockPos.method_25503()
        buildBaseToTipColumn(block, direction, height, mergeTip) { blockState ->
            var state = blockState
            // Only states that have the field_12508 property get it set, from the level's
            // method_22351 at the current position; other states are placed unchanged.
            if (state?.method_28498(class_2741.field_12508) == true) {
                state = state.method_11657(
                    class_2741.field_12508,
                    levelAccessor.method_22351(mutableBlockPos)
                )
            }
            levelAccessor.method_8652(mutableBlockPos, state, 2)
            mutableBlockPos.method_10098(direction)
        }
    }

    /** Same as [growPointedCrystal], under the vanilla dripstone name. */
    fun growPointedDripstone(
        levelAccessor: class_1936,
        blockPos: class_2338,
        direction: class_2350,
        height: Int,
        mergeTip: Boolean
    ) {
        growPointedCrystal(levelAccessor, blockPos, direction, height, mergeTip)
    }

    /** Same as [growPointedCrystal], under the vanilla dripstone name. */
    fun growPointedDripstone(
        levelAccessor: class_1936,
        blockPos: class_2338,
        direction: class_2350,
        height: Int,
        mergeTip: Boolean,
        block: class_2248,
        baseBlocks: class_6885<class_2248>
    ) {
        growPointedCrystal(levelAccessor, blockPos, direction, height, mergeTip, block, baseBlocks)
    }

    /** Checks the default crystal base blocks. */
    fun isCrystalBase(blockState: class_2680): Boolean {
        // Compares blocks directly instead of using a holder set; isCrystalBaseOrLava builds on
        // this default check.
        return blockState.method_27852(DeltaBlocks.DESERT_SANDSTONE) || blockState.method_27852(DeltaBlocks.COBBLED_SAND)
    }

    /** Checks custom crystal base blocks. */
    fun isCrystalBase(blockState: class_2680, baseBlocks: class_6885<class_2248>): Boolean {
        // Tests the block's holder for membership, so any block in the given set counts as a base.
        return baseBlocks.method_40241(blockState.method_26204().method_40142())
    }

    /** Checks the default crystal base blocks or lava. */
    fun isCrystalBaseOrLava(blockState: class_2680): Boolean {
        return isCrystalBase(blockState) || blockState.method_27852(class_2246.field_10164)
    }

    /** Checks that the position and a ring of points around it are not air, water or lava. */
    fun isCircleMostlyEmbeddedInStone(
        worldGenLevel: class_5281,
        blockPos: class_2338,
        radius: Int
    ): Boolean {
        // The centre is checked first, so a free centre fails even when every ring sample is
        // solid.
        if (isEmptyOrWaterOrLava(worldGenLevel, blockPos)) {
            return false
        }

        val sampleCount = 6.0f
        // The step shrinks as the radius grows: radius 3 gives a step of 2 and samples angles 0,
        // 2, 4 and 6, while radius 6 gives a step of 1 and samples 0 through 6, seven points.
        val angleStep = sampleCount / radius
        var angle = 0.0f
        while (angle < (Math.PI * 2).toFloat()) {
            // toInt truncates toward zero, so ring offsets lie within radius blocks of the centre
            // on each axis.
            val x = (class_3532.method_15362(angle) * radius).toInt()
            val z = (class_3532.method_15374(angle) * radius).toInt()
            if (isEmptyOrWaterOrLava(worldGenLevel, blockPos.method_10069(x, 0, z))) {
                return false
            }
            angle += angleStep
        }
        return true
    }

    /** Emits a base-to-tip column. */
    fun buildBaseToTipColumn(
        direction: class_2350?,
        height: Int,
        mergeTip: Boolean,
        consumer: Consumer<class_2680>
    ) {
        buildBaseToTipColumn(DeltaBlocks.POINTED_CRYSTAL as class_2248, direction, height, mergeTip, consumer)
    }

    /** Emits a base-to-tip column of the given block type. */
    fun buildBaseToTipColumn(
        block: class_2248,
        direction: class_2350?,
        height: Int,
        mergeTip: Boolean,
        consumer: Consumer<class_2680>
    ) {
        // One state is emitted per block for any height of 1 or more: height 1 gives only the tip,
        // 2 gives field_28066 then the tip, 3 gives field_28068, field_28066 and the tip, and 5
        // adds two field_28067 states after field_28068. Heights of 0 or less emit nothing.
        if (height >= 3) {
            consumer.accept(createPointedCrystal(block, direction, class_5691.field_28068))
            for (index in 0 until height - 3) {
                consumer.accept(createPointedCrystal(block, direction, class_5691.field_28067))
            }
        }

        if (height >= 2) {
            consumer.accept(createPointedCrystal(block, direction, class_5691.field_28066))
        }

        // mergeTip picks field_28064 instead of field_28065 for the last block.
        if (height >= 1) {
            consumer.accept(
                createPointedCrystal(
                    block,
                    direction,
                    if (mergeTip) class_5691.field_28064 else class_5691.field_28065
                )
            )
        }
    }

    /** Creates a default Delta crystal state. */
    fun createPointedCrystal(
        direction: class_2350?,
        dripstoneThickness: class_5691?
    ): class_2680 {
        return createPointedCrystal(DeltaBlocks.POINTED_CRYSTAL as class_2248, direction, dripstoneThickness)
    }

    /** Creates a Delta crystal state for the given block type. */
    fun createPointedCrystal(
        block: class_2248,
        direction: class_2350?,
        dripstoneThickness: class_5691?
    ): class_2680 {
        // Direction and thickness are passed to method_11657 exactly as the caller gives them,
        // including null.
        return block.method_9564()
            .method_11657(class_2741.field_28062, direction)
            .method_11657(class_2741.field_28063, dripstoneThickness)
    }

    /** Calculates the vanilla-like pointed dripstone column height. */
    fun getCrystalHeight(value: Double, size: Double, factor: Double, minimum: Double): Double {
        // Raising the value to minimum keeps the radius away from small values, where the log term
        // makes the height very large.
        var adjustedValue = value
        if (adjustedValue < minimum) {
            adjustedValue = minimum
        }

        val normalizedSize = 0.384
        // Scales the value so that value equal to size gives 0.384. At that point the curve is
        // about zero (0.209 − 0.528 + 0.319), and at value = size/2 it is about 0.300.
        val normalizedRadius = adjustedValue / size * normalizedSize
        val height = 0.75 * Math.pow(normalizedRadius, 4.0 / 3.0) -
            Math.pow(normalizedRadius, 2.0 / 3.0) -
            (1.0 / 3.0) * Math.log(normalizedRadius)
        // Negative curve values are clamped to 0, and the result is scaled back by size / 0.384.
        // At value = size/2 this gives about 0.78 × factor × size.
        return Math.max(factor * height, 0.0) / normalizedSize * size
    }

    /**
     * Applies class_5726.method_33014 to the block state at the position through method_16358.
     */
    fun isEmptyOrWater(levelAccessor: class_1936, blockPos: class_2338?): Boolean {
        return levelAccessor.method_16358(blockPos) { blockState ->
            class_5726.method_33014(blockState)
        }
    }

    /**
     * Same lookup as isEmptyOrWater but with class_5726.method_33389;
     * isCircleMostlyEmbeddedInStone uses this variant for the centre and every ring sample.
     */
    fun isEmptyOrWaterOrLava(levelAccessor: class_1936, blockPos: class_2338?): Boolean {
        return levelAccessor.method_16358(blockPos) { blockState ->
            class_5726.method_33389(blockState)
        }
    }
}

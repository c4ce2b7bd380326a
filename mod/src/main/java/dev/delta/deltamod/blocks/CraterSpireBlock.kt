/*
 * Defines a vertical spire block whose state holds a tip direction, a thickness and a waterlogged
 * flag, and which maps onto vanilla pointed dripstone through getVanillaBlockState. On placement
 * it picks a tip direction that has support, and calculateThickness then derives the segment from
 * its neighbours along that axis. Neighbour updates recompute the thickness, or schedule a tick
 * when the attached side changes and support is lost. Scheduled ticks break an unsupported
 * stalagmite or release the whole stalactite column as falling blocks, and random ticks sometimes
 * do the same for columns of three or more. Collision shapes narrow from base to tip and are
 * offset per position.
 */
package dev.delta.deltamod.blocks

import dev.delta.deltamod.ditto.DittoBlock

import net.minecraft.class_10
import net.minecraft.class_1282
import net.minecraft.class_1297
import net.minecraft.class_1540
import net.minecraft.class_1676
import net.minecraft.class_1685
import net.minecraft.class_1750
import net.minecraft.class_1922
import net.minecraft.class_1936
import net.minecraft.class_1937
import net.minecraft.class_2246
import net.minecraft.class_2248
import net.minecraft.class_2338
import net.minecraft.class_2350
import net.minecraft.class_259
import net.minecraft.class_265
import net.minecraft.class_2680
import net.minecraft.class_2689
import net.minecraft.class_2741
import net.minecraft.class_2746
import net.minecraft.class_2753
import net.minecraft.class_2754
import net.minecraft.class_3218
import net.minecraft.class_3610
import net.minecraft.class_3612
import net.minecraft.class_3726
import net.minecraft.class_3737
import net.minecraft.class_3965
import net.minecraft.class_4538
import net.minecraft.class_4970
import net.minecraft.class_5688
import net.minecraft.class_5689
import net.minecraft.class_5691
import net.minecraft.class_5819
import kotlin.math.max

/**
 * Block settings are copied from class_2246.field_28048, the same vanilla block that
 * getVanillaBlockState builds its state from.
 */
class CraterSpireBlock : class_2248(class_4970.class_2251.method_9630(class_2246.field_28048)), class_5688, class_3737, DittoBlock {
    companion object {
        val TIP_DIRECTION: class_2753 = class_2741.field_28062
        val THICKNESS: class_2754<class_5691> = class_2741.field_28063
        val WATERLOGGED: class_2746 = class_2741.field_12508

        /**
         * Shapes are in sixteenths of a block and widen from tip (6 wide) to base (12 wide). Every
         * segment except the non-merged tips spans the full height.
         */
        val TIP_MERGE_SHAPE: class_265 = class_2248.method_9541(5.0, 0.0, 5.0, 11.0, 16.0, 11.0)
        val TIP_SHAPE_UP: class_265 = class_2248.method_9541(5.0, 0.0, 5.0, 11.0, 11.0, 11.0)
        val TIP_SHAPE_DOWN: class_265 = class_2248.method_9541(5.0, 5.0, 5.0, 11.0, 16.0, 11.0)
        val FRUSTUM_SHAPE: class_265 = class_2248.method_9541(4.0, 0.0, 4.0, 12.0, 16.0, 12.0)
        val MIDDLE_SHAPE: class_265 = class_2248.method_9541(3.0, 0.0, 3.0, 13.0, 16.0, 13.0)
        val BASE_SHAPE: class_265 = class_2248.method_9541(2.0, 0.0, 2.0, 14.0, 16.0, 14.0)
    }

    /**
     * The default state is an upward tip with thickness field_28065 and no water. These three
     * properties must match the ones registered in method_9515.
     */
    init {
        method_9590(
            field_10647.method_11664()
                .method_11657(TIP_DIRECTION, class_2350.field_11036)
                .method_11657(THICKNESS, class_5691.field_28065)
                .method_11657(WATERLOGGED, false)
        )
    }

    // Maps this block's state onto the equivalent vanilla pointed dripstone state
    override fun getVanillaBlockState(state: class_2680): class_2680 {
        return class_2246.field_28048.method_9564()
            .method_11657(class_5689.field_28050, state.method_11654(TIP_DIRECTION))
            .method_11657(class_5689.field_28051, state.method_11654(THICKNESS))
            .method_11657(class_5689.field_28052, state.method_11654(WATERLOGGED))
    }

    /**
     * Every property set in init, or read with method_11654 elsewhere, has to be added here.
     */
    override fun method_9515(builder: class_2689.class_2690<class_2248, class_2680>) {
        builder.method_11667(TIP_DIRECTION, THICKNESS, WATERLOGGED)
    }

    override fun method_9558(blockState: class_2680, levelReader: class_4538, blockPos: class_2338): Boolean {
        val tipDirection = blockState.method_11654(TIP_DIRECTION)
        return isValidPlacement(levelReader, blockPos, tipDirection)
    }


    /**
     * Support is looked for on the side opposite the tip, where the spire is attached. For a
     * downward tip, that is the block toward the up side. That block supports the spire if it
     * passes method_26206 for the tip direction, or if it is another crater spire pointing the
     * same way, which lets segments stack into a column.
     */
    fun isValidPlacement(levelReader: class_4538, blockPos: class_2338, direction: class_2350): Boolean {
        val pos2 = blockPos.method_10093(direction.method_10153())
        val state = levelReader.method_8320(pos2)
        return state.method_26206(levelReader, pos2, direction) || isCraterSpireWithDirection(state, direction)
    }

    fun isCraterSpireWithDirection(state: class_2680, direction: class_2350): Boolean {
        return state.method_27852(DeltaBlocks.CRATER_SPIRE) && state.method_11654(TIP_DIRECTION) == direction
    }

    /**
     * Tries the requested direction first, then its opposite, and returns null when neither side
     * gives support, which makes method_9605 cancel the placement.
     */
    private fun calculateTipDirection(
        levelReader: class_4538,
        blockPos: class_2338,
        direction: class_2350
    ): class_2350? {
        val tipDirection: class_2350?


        tipDirection = if (isValidPlacement(levelReader, blockPos, direction)) {
            direction
        } else {
            val opposite = direction.method_10153()

            if (isValidPlacement(levelReader, blockPos, opposite)) {
                direction.method_10153()
            } else {
                return null
            }
        }

        return tipDirection
    }

    override fun method_9605(blockPlaceContext: class_1750): class_2680? {
        val level = blockPlaceContext.method_8045()
        val blockPos = blockPlaceContext.method_8037()
        // The context's method_32760 direction is reversed before calculateTipDirection tries it,
        // and its opposite is the fallback.
        val direction = blockPlaceContext.method_32760().method_10153()
        val tipDirection = calculateTipDirection(level, blockPos, direction) ?: return null
        // When method_8046 is true, preferMerge is false. In that case a tip that meets an
        // opposing tip stays a plain tip instead of becoming the merged field_28064 shape.
        val preferMerge = !blockPlaceContext.method_8046()
        val thickness = calculateThickness(level, blockPos, tipDirection, preferMerge) ?: return null

        return this.method_9564()
            .method_11657(TIP_DIRECTION, tipDirection)
            .method_11657(THICKNESS, thickness)
            .method_11657(WATERLOGGED, level.method_8316(blockPos).method_15772() == class_3612.field_15910)
    }

    /**
     * The water tick is scheduled first, so the fluid still updates even when a horizontal
     * neighbour causes the early return below.
     */
    override fun method_9559(
        blockState: class_2680,
        direction: class_2350,
        neighborState: class_2680,
        levelAccessor: class_1936,
        blockPos: class_2338,
        neighborPos: class_2338
    ): class_2680 {
        if (blockState.method_11654(WATERLOGGED)) {
            levelAccessor.method_39281(blockPos, class_3612.field_15910, class_3612.field_15910.method_15789(levelAccessor))
        }

        if (direction != class_2350.field_11036 && direction != class_2350.field_11033) {
            return blockState
        }

        val tipDirection = blockState.method_11654(TIP_DIRECTION)
        // A downward spire whose tick check at this position reports true keeps its state
        // unchanged, so a pending fall is not disturbed.
        if (tipDirection == class_2350.field_11033 && levelAccessor.method_8397().method_8674(blockPos, this)) {
            return blockState
        }

        // Only a change on the attached side can remove support. A downward spire gets a delay of
        // 2, any other gets 1, and method_9588 then decides whether it breaks or falls.
        if (direction == tipDirection.method_10153() && !this.method_9558(blockState, levelAccessor, blockPos)) {
            levelAccessor.method_39279(blockPos, this, if (tipDirection == class_2350.field_11033) 2 else 1)
            return blockState
        }

        // An existing merged tip is passed as preferMerge, so it stays merged as long as the
        // opposing tip remains.
        val updatedThickness = calculateThickness(
            levelAccessor,
            blockPos,
            tipDirection,
            blockState.method_11654(THICKNESS) == class_5691.field_28064
        )

        return blockState.method_11657(THICKNESS, updatedThickness)
    }


    override fun method_9545(blockState: class_2680): class_3610 {
        return if (blockState.method_11654(WATERLOGGED)) class_3612.field_15910.method_15729(false) else super.method_9545(blockState)
    }

    override fun method_10129(level: class_1937, blockPos: class_2338, fallingBlockEntity: class_1540) {
        if (!fallingBlockEntity.method_5701()) {
            level.method_20290(1045, blockPos, 0)
        }
    }

    override fun method_9571(
        blockState: class_2680,
        blockGetter: class_1922,
        blockPos: class_2338
    ): class_265? {
        return class_259.method_1073()
    }

    /**
     * The thickness comes from the neighbour in the tip direction. An opposing spire there gives a
     * merge or a tip. Anything that is not a same-direction spire gives a tip. A same-direction
     * spire that is a tip or merge gives field_28066 (frustum). Otherwise the result is
     * field_28068 (base) or field_28067 (middle), depending on whether the block behind is also a
     * same-direction spire. Example for a downward column: if the block below is frustum and the
     * block above is stone, the result is base.
     */
    fun calculateThickness(
        levelReader: class_4538,
        blockPos: class_2338,
        direction: class_2350,
        preferMerge: Boolean
    ): class_5691 {
        val opposite = direction.method_10153()
        val state = levelReader.method_8320(blockPos.method_10093(direction))
        // preferMerge forces field_28064, and so does a neighbour that is already merged. Only a
        // non-merged neighbour without preferMerge leaves this block a plain tip.
        if (isCraterSpireWithDirection(state, opposite)) {
            return if (!preferMerge && state.method_11654(THICKNESS) != class_5691.field_28064) {
                class_5691.field_28065
            } else {
                class_5691.field_28064
            }
        } else if (!isCraterSpireWithDirection(state, direction)) {
            return class_5691.field_28065
        } else {
            var thickness = state.method_11654(THICKNESS)
            if (thickness == class_5691.field_28065 || thickness == class_5691.field_28064) {
                return class_5691.field_28066
            } else {
                // This block sits behind a frustum or thicker segment. It becomes a middle segment
                // only if the spire continues on its attached side as well.
                val state2 = levelReader.method_8320(blockPos.method_10093(opposite))
                return if (!isCraterSpireWithDirection(state2, direction)) {
                    class_5691.field_28068
                } else {
                    class_5691.field_28067
                }
            }
        }
    }

    /**
     * Each thickness selects one shape. Only plain tips depend on direction, so a downward tip
     * hangs from the top of the block.
     */
    override fun method_9530(
        blockState: class_2680,
        blockGetter: class_1922,
        blockPos: class_2338,
        collisionContext: class_3726
    ): class_265 {
        val thickness = blockState.method_11654(THICKNESS)
        val voxelShape: class_265 = if (thickness == class_5691.field_28064) {
            TIP_MERGE_SHAPE
        } else if (thickness == class_5691.field_28065) {
            if (blockState.method_11654(TIP_DIRECTION) == class_2350.field_11033) {
                TIP_SHAPE_DOWN
            } else {
                TIP_SHAPE_UP
            }
        } else if (thickness == class_5691.field_28066) {
            FRUSTUM_SHAPE
        } else if (thickness == class_5691.field_28067) {
            MIDDLE_SHAPE
        } else {
            BASE_SHAPE
        }

        // Only the x and z parts of the per-position offset are applied, so the spire never shifts
        // vertically.
        val vec3d = blockState.method_26226(blockGetter, blockPos)
        return voxelShape.method_1096(vec3d.field_1352, 0.0, vec3d.field_1350)
    }

    override fun method_37403(blockState: class_2680, blockGetter: class_1922, blockPos: class_2338): Boolean {
        return false
    }

    override fun method_32913(): Float {
        return 0.125f
    }

    override fun method_19286(
        level: class_1937,
        blockState: class_2680,
        blockHitResult: class_3965,
        projectile: class_1676
    ) {
        // Nothing happens when level.field_9236 is true. The block is broken with drops only after
        // both projectile checks pass.
        if (!level.field_9236) {
            val pos = blockHitResult.method_17777()
            if (projectile.method_36971(level, pos) && projectile.method_54457(level)) {
                // Only a fast enough trident breaks the spire
                if (projectile is class_1685 && projectile.method_18798().method_1033() > 0.6) {

                    level.method_22352(pos, true)

                }
            }
        }
    }

    /**
     * Only an upward plain tip changes fall handling. It passes fallDistance + 4 and 4.0f, so a
     * 3-block fall is reported as 7.
     */
    override fun method_9554(level: class_1937, blockState: class_2680, blockPos: class_2338, entity: class_1297, fallDistance: Float) {
        if (blockState.method_11654(TIP_DIRECTION) == class_2350.field_11036 && blockState.method_11654(THICKNESS) == class_5691.field_28065
        ) {
            entity.method_5747(fallDistance + 4, 4.0f, level.method_48963().method_48837())
        } else {
            super.method_9554(level, blockState, blockPos, entity, fallDistance)
        }
    }

    /**
     * For a state that is neither an unsupported stalagmite nor a stalactite,
     * spawnFallingStalactite's loop never runs, so the tick does nothing.
     */
    override fun method_9588(blockState: class_2680, serverLevel: class_3218, blockPos: class_2338, randomSource: class_5819) {
        if (isStalagmite(blockState) && !method_9558(blockState, serverLevel, blockPos)) {
            serverLevel.method_22352(blockPos, true)
        } else {
            spawnFallingStalactite(blockState, serverLevel, blockPos)
        }
    }

    /**
     * This applies only to the top segment of a downward column at least 3 tall, and only when the
     * random float is below 0.04f. The block is destroyed first, but the state it had is passed
     * on, so the loop's first segment still uses it.
     */
    override fun method_9514(blockState: class_2680, serverLevel: class_3218, blockPos: class_2338, randomSource: class_5819) {
        if (randomSource.method_43057() < 0.04f && isStalactiteStartPos(blockState, serverLevel, blockPos)
            && getStalactiteHeight(blockPos, serverLevel) >= 3) {
            serverLevel.method_22352(blockPos, false)
            spawnFallingStalactite(blockState, serverLevel, blockPos)
        }
    }

    /**
     * Counts this block plus each downward spire below it, stopping at the first block that is not
     * one. For example, two downward spires under the start give 3.
     */
    fun getStalactiteHeight(blockPos: class_2338, levelReader: class_4538): Int {
        var height = 1

        var currentPos = blockPos.method_10074()
        while (levelReader.method_8320(currentPos).method_27852(DeltaBlocks.CRATER_SPIRE)
            && levelReader.method_8320(currentPos).method_11654(TIP_DIRECTION) == class_2350.field_11033) {
            height++
            currentPos = currentPos.method_10074()
        }

        return height
    }

    override fun method_32898(entity: class_1297): class_1282? {
        return entity.method_48923().method_48814(entity)
    }


    // Turns every stalactite segment from blockPos down to the tip into falling blocks; only the tip hurts entities
    private fun spawnFallingStalactite(blockState: class_2680, serverLevel: class_3218, blockPos: class_2338) {
        // The loop walks downward with a mutable position and stops either at a non-stalactite
        // state or right after the tip has been converted.
        val mutableBlockPos = blockPos.method_25503()
        var blockState2 = blockState
        while (isStalactite(blockState2)) {
            val fallingBlockEntity = class_1540.method_40005(serverLevel, mutableBlockPos, blockState2)
            if (isTip(blockState2, true)) {
                // The distance counts from the start to the tip, inclusive. For example, start y
                // 70 and tip y 67 give 1 + 3 = 4, and max raises that to 6. A tip 10 blocks down
                // gives 11.
                val damage = max(1 + blockPos.method_10264() - mutableBlockPos.method_10264(), 6)
                val floatDamage = 1.0f * damage
                fallingBlockEntity.method_6965(floatDamage, 40)
                fallingBlockEntity.field_7193 = false
                break
            }

            mutableBlockPos.method_10098(class_2350.field_11033)
            blockState2 = serverLevel.method_8320(mutableBlockPos)
        }
    }

    /**
     * With includeMerge set, a merged field_28064 segment also counts as a tip.
     * spawnFallingStalactite uses this so that it stops at a merged end.
     */
    fun isTip(state: class_2680, includeMerge: Boolean): Boolean {
        if (!state.method_27852(DeltaBlocks.CRATER_SPIRE)) {
            return false
        } else {
            val thickness = state.method_11654(THICKNESS)
            return thickness == class_5691.field_28065 || includeMerge && thickness == class_5691.field_28064
        }
    }

    fun isStalactite(state: class_2680): Boolean {
        return isCraterSpireWithDirection(state, class_2350.field_11033)
    }

    fun isStalagmite(state: class_2680): Boolean {
        return isCraterSpireWithDirection(state, class_2350.field_11036)
    }

    /**
     * A stalactite counts as the start of its column only when the block at method_10084 is not
     * another crater spire.
     */
    private fun isStalactiteStartPos(blockState: class_2680, levelReader: class_4538, blockPos: class_2338): Boolean {
        return isStalactite(blockState) && !levelReader.method_8320(blockPos.method_10084()).method_27852(DeltaBlocks.CRATER_SPIRE)
    }

    /**
     * Returns false for every path computation type, including null.
     */
    override fun method_9516(blockState: class_2680?, pathComputationType: class_10?): Boolean = false


}

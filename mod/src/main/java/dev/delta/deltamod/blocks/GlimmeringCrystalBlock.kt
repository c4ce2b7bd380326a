/*
 * Defines a crystal block that grows in vertical columns like pointed dripstone. Each segment
 * stores which way its tip points, a thickness stage and whether it holds water. Placement and
 * every vertical neighbour change call calculateThickness, which reads the segments ahead of and
 * behind the block to pick the stage, so a column restyles itself piece by piece. Support is
 * checked through isValidPlacement: an unsupported segment schedules a tick, and that tick either
 * breaks an upward segment or turns a downward run into falling blocks down to its tip. Random
 * ticks can also drop long hanging columns, and the thickness stage alone decides the outline
 * shape.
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
import net.minecraft.class_243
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

/**
 * Thickness values are named in these comments by the shape method_9530 draws for them:
 * field_28064 is tip-merge, field_28065 is tip, field_28066 is frustum, field_28067 is middle, and
 * anything else is base. field_11033 is the downward direction (TIP_SHAPE_DOWN, stalactites) and
 * field_11036 is the upward one.
 */
class GlimmeringCrystalBlock :class_2248(class_4970.class_2251.method_9630(class_2246.field_28048)), class_5688, class_3737, DittoBlock {
    /**
     * The default state sets all three properties registered in method_9515: an upward tip with
     * tip thickness and no water.
     */
    init {
        method_9590(
            field_10647.method_11664()
                .method_11657(TIP_DIRECTION, class_2350.field_11036)
                .method_11657(THICKNESS, class_5691.field_28065)
                .method_11657(WATERLOGGED, false)
        )
    }

    // Maps this block's state onto the matching pointed dripstone state.
    override fun getVanillaBlockState(state: class_2680): class_2680 {
        return class_2246.field_28048.method_9564()
            .method_11657(class_5689.field_28050, state.method_11654(TIP_DIRECTION))
            .method_11657(class_5689.field_28051, state.method_11654(THICKNESS))
            .method_11657(class_5689.field_28052, state.method_11654(WATERLOGGED))
    }

    override fun method_9515(builder: class_2689.class_2690<class_2248, class_2680>) {
        // All three properties must be registered here, or the init block and every method_11657
        // call on them would fail.
        builder.method_11667(TIP_DIRECTION, THICKNESS, WATERLOGGED)
    }

    override fun method_9558(blockState: class_2680, levelReader: class_4538, blockPos: class_2338): Boolean {
        // Survival depends only on the tip direction, so placement, neighbour updates and ticks
        // all share the rule in isValidPlacement.
        val direction: class_2350 = blockState.method_11654(TIP_DIRECTION)
        return isValidPlacement(levelReader, blockPos, direction)
    }

    fun isValidPlacement(levelReader: class_4538, blockPos: class_2338, direction: class_2350): Boolean {
        // The support is the block on the side facing away from the tip: for a downward tip that
        // is the block above, and for an upward tip it is the block below.
        val opposite: class_2338 = blockPos.method_10093(direction.method_10153())
        val state: class_2680 = levelReader.method_8320(opposite)
        // Support is either a sturdy face toward the crystal via method_26206 or another crystal
        // pointing the same way, which lets a column hang from a segment that is itself supported.
        return state.method_26206(levelReader, opposite, direction) || isGlimmeringCrystalWithDirection(
            state,
            direction
        )
    }

    fun isGlimmeringCrystalWithDirection(state: class_2680, direction: class_2350): Boolean {
        // Any other block, or a crystal pointing the other way, gives false.
        return state.method_27852(DeltaBlocks.GLIMMERING_CRYSTAL) && state.method_11654(TIP_DIRECTION)===direction
    }

    // Tries the given direction first, then its opposite; null if neither can be supported.
    private fun calculateTipDirection(levelReader: class_4538, blockPos: class_2338, direction: class_2350): class_2350? {
        var direction2: class_2350? = null
        // If the requested side has no support, the opposite direction is tried, so a crystal
        // requested downward against the floor ends up pointing up.
        if (isValidPlacement(levelReader, blockPos, direction)) {
            direction2 = direction
        } else {
            val opposite: class_2350 = direction.method_10153()
            if (!isValidPlacement(levelReader, blockPos, opposite)) {
                return null
            }
            direction2 = direction.method_10153()
        }
        return direction2
    }

    public override fun method_9605(blockPlaceContext: class_1750): class_2680? {
        val level: class_1937 = blockPlaceContext.method_8045()
        val levelAccessor: class_1936 = level
        val blockPos: class_2338 = blockPlaceContext.method_8037()
        // The requested tip direction is the reverse of what method_32760 returns;
        // calculateTipDirection may flip it again if only the other side holds.
        val direction: class_2350 = blockPlaceContext.method_32760().method_10153()
        val levelReader: class_4538 = levelAccessor
        // No support in either direction returns null, which cancels the placement.
        val tipDirection: class_2350 = calculateTipDirection(levelReader, blockPos, direction) ?: return null
        // With method_8046 false, preferTip is true, and a tip meeting an opposite tip becomes
        // tip-merge. Otherwise the new piece stays a plain tip unless the other tip is already
        // merged.
        val preferTip: Boolean = !blockPlaceContext.method_8046()
        val thickness: class_5691 = calculateThickness(levelAccessor, blockPos, tipDirection, preferTip) ?: return null
        return method_9564()
            .method_11657(TIP_DIRECTION, tipDirection)
            .method_11657(THICKNESS, thickness)
            .method_11657(WATERLOGGED, levelAccessor.method_8316(blockPos).method_15772() === class_3612.field_15910)
    }

    override fun method_9559(
        blockState: class_2680,
        direction: class_2350,
        neighborState: class_2680,
        levelAccessor: class_1936,
        blockPos: class_2338,
        neighborPos: class_2338
    ): class_2680 {
        // A waterlogged crystal schedules a field_15910 fluid tick at that fluid's own delay on
        // every neighbour change, the same fluid method_9605 tests for.
        if (blockState.method_11654(WATERLOGGED)) {
            levelAccessor.method_39281(blockPos, class_3612.field_15910, class_3612.field_15910.method_15789(levelAccessor))
        }
        // Only updates from above or below matter, since support and thickness are read purely
        // along the vertical axis.
        if (direction !== class_2350.field_11036 && direction !== class_2350.field_11033) {
            return blockState
        }
        val tipDirection: class_2350 = blockState.method_11654(TIP_DIRECTION)
        // A stalactite with a tick already pending for this block is left unchanged, so a column
        // that is about to fall is neither restyled nor rescheduled.
        if (tipDirection === class_2350.field_11033 && levelAccessor.method_8397().method_8674(blockPos, this)) {
            return blockState
        }
        // When the support side changed and support is gone, the break is deferred to method_9588
        // by 2 ticks for a downward tip or 1 for an upward one.
        if (direction === tipDirection.method_10153() && !method_9558(blockState, levelAccessor, blockPos)) {
            levelAccessor.method_39279(blockPos, this, if (tipDirection === class_2350.field_11033) 2 else 1)
            return blockState
        }
        // preferTip keeps an existing tip-merge merged; other stages recompute with it false. For
        // example, a tip whose opposite neighbour is still a plain tip stays a tip.
        val preferTip: Boolean = blockState.method_11654(THICKNESS) === class_5691.field_28064
        val thickness: class_5691 = calculateThickness(levelAccessor, blockPos, tipDirection, preferTip)
        return blockState.method_11657(THICKNESS, thickness)
    }

    override fun method_9545(blockState: class_2680): class_3610 {
        return if (blockState.method_11654(WATERLOGGED)) class_3612.field_15910.method_15729(false) else super.method_9545(blockState)
    }

    override fun method_10129(level: class_1937, blockPos: class_2338, fallingBlockEntity: class_1540) {
        // Event 1045 is sent at the landing spot unless method_5701 is true for the falling
        // entity.
        if (!fallingBlockEntity.method_5701()) {
            level.method_20290(1045, blockPos, 0)
        }
    }

    override fun method_9571(blockState: class_2680, blockGetter: class_1922, blockPos: class_2338): class_265? {
        return class_259.method_1073()
    }

    // Picks the segment thickness from the crystal pieces next to this one along its axis.
    fun calculateThickness(
        levelReader: class_4538,
        blockPos: class_2338,
        direction: class_2350,
        preferTip: Boolean
    ): class_5691 {
        // direction2 points away from the tip; the block ahead, toward the tip, is read first.
        val direction2: class_2350 = direction.method_10153()
        val state: class_2680 = levelReader.method_8320(blockPos.method_10093(direction))
        // Two tips meet here: the result is merge when preferTip is set or the other tip is
        // already merged, otherwise a plain tip.
        if (isGlimmeringCrystalWithDirection(state, direction2)) {
            return if (!preferTip && state.method_11654(THICKNESS) !== class_5691.field_28064) class_5691.field_28065 else class_5691.field_28064
        } else if (!isGlimmeringCrystalWithDirection(state, direction)) {
            return class_5691.field_28065
        } else {
            // A segment reads the stored stage of the block ahead, so a change at the tip ripples
            // back through method_9559 one segment at a time.
            val thickness: class_5691 = state.method_11654(THICKNESS)
            // Behind a tip or tip-merge comes the frustum. Further back, a segment is middle if
            // another same-direction crystal sits behind it, otherwise base. Four downward
            // segments under a ceiling therefore read, from the bottom, tip, frustum, middle,
            // base.
            if (thickness !== class_5691.field_28065 && thickness !== class_5691.field_28064) {
                val neighborState: class_2680 = levelReader.method_8320(blockPos.method_10093(direction2))
                return if (!isGlimmeringCrystalWithDirection(
                        neighborState,
                        direction
                    )
                ) class_5691.field_28068 else class_5691.field_28067
            } else {
                return class_5691.field_28066
            }
        }
    }

    override fun method_9530(
        blockState: class_2680,
        blockGetter: class_1922,
        blockPos: class_2338,
        collisionContext: class_3726
    ): class_265 {
        // Widths narrow from base 12 to middle 10, frustum 8 and tip 6 units. A plain tip is 11
        // units tall, starting at the floor when pointing up and at the ceiling when pointing
        // down.
        val voxelShape: class_265 = when (blockState.method_11654(THICKNESS)) {
            class_5691.field_28064 -> TIP_MERGE_SHAPE
            class_5691.field_28065 -> if (blockState.method_11654(TIP_DIRECTION) === class_2350.field_11033) TIP_SHAPE_DOWN else TIP_SHAPE_UP
            class_5691.field_28066 -> FRUSTUM_SHAPE
            class_5691.field_28067 -> MIDDLE_SHAPE
            else -> BASE_SHAPE
        }
        // Only the x and z parts of method_26226 are applied, so the shape stays flush with the
        // block's top and bottom.
        val offset: class_243 = blockState.method_26226(blockGetter, blockPos)
        return voxelShape.method_1096(offset.field_1352, 0.0, offset.field_1350)
    }

    override fun method_37403(blockState: class_2680, blockGetter: class_1922, blockPos: class_2338): Boolean {
        return false
    }

    override fun method_32913(): Float {
        return 0.125f
    }

    override fun method_19286(level: class_1937, blockState: class_2680, blockHitResult: class_3965, projectile: class_1676) {
        // This runs only when field_9236 is false. The crystal breaks with drops only for a
        // projectile that passes both of its own checks, is a class_1685 and has a velocity length
        // above 0.6.
        if (!level.field_9236) {
            val pos: class_2338 = blockHitResult.method_17777()
            if (projectile.method_36971(level, pos) && projectile.method_54457(level) && projectile is class_1685 && projectile.method_18798().method_1033() > 0.6
            ) {
                level.method_22352(pos, true)
            }
        }
    }

    override fun method_9554(level: class_1937, blockState: class_2680, blockPos: class_2338, entity: class_1297, fallDistance: Float) {
        // Only an upward plain tip adds to a fall: the distance grows by 4 and 4.0f is passed as
        // the multiplier, so a 3-block fall passes 7.
        if (blockState.method_11654(TIP_DIRECTION) === class_2350.field_11036 && blockState.method_11654(THICKNESS) === class_5691.field_28065) {
            entity.method_5747(fallDistance + 4, 4.0f, level.method_48963().method_48837())
        } else {
            super.method_9554(level, blockState, blockPos, entity, fallDistance)
        }
    }

    override fun method_9588(blockState: class_2680, serverLevel: class_3218, blockPos: class_2338, randomSource: class_5819) {
        // An upward segment without support breaks with drops. Every other case goes to
        // spawnFallingStalactite, whose loop does nothing for an upward segment because
        // isStalactite fails at once.
        if (isStalagmite(blockState) && !method_9558(blockState, serverLevel, blockPos)) {
            serverLevel.method_22352(blockPos, true)
        } else {
            spawnFallingStalactite(blockState, serverLevel, blockPos)
        }
    }

    // Occasionally drops hanging crystals that are at least three blocks long.
    override fun method_9514(blockState: class_2680, serverLevel: class_3218, blockPos: class_2338, randomSource: class_5819) {
        // 0.04f gives each random tick a 4% chance. The start-position and height checks limit
        // this to the top segment of a downward column of three or more.
        if (randomSource.method_43057() < 0.04f && isStalactiteStartPos(blockState, serverLevel, blockPos) &&
            getStalactiteHeight(blockPos, serverLevel) >= 3
        ) {
            // The state read before this break is passed on, so the fall loop starts from the
            // crystal's own state rather than re-reading blockPos after method_22352.
            serverLevel.method_22352(blockPos, false)
            spawnFallingStalactite((blockState), serverLevel, blockPos)
        }
    }

    fun getStalactiteHeight(blockPos: class_2338, levelReader: class_4538): Int {
        // This block plus each directly lower downward crystal are counted, stopping at the first
        // block that is not one. blockPos with two such segments below gives 3.
        var height = 1
        var currentPos: class_2338 = blockPos.method_10074()
        while (levelReader.method_8320(currentPos).method_27852(DeltaBlocks.GLIMMERING_CRYSTAL)
            && levelReader.method_8320(currentPos).method_11654(TIP_DIRECTION) === class_2350.field_11033
        ) {
            height++
            currentPos = currentPos.method_10074()
        }
        return height
    }

    override fun method_32898(entity: class_1297): class_1282? {
        return entity.method_48923().method_48814(entity)
    }

    // Turns every downward segment from blockPos to the tip into falling blocks; the tip hurts entities.
    private fun spawnFallingStalactite(blockState: class_2680, serverLevel: class_3218, blockPos: class_2338) {
        val mutableBlockPos: class_2338.class_2339 = blockPos.method_25503()
        var blockState2: class_2680 = blockState
        // Each downward segment becomes its own falling entity while mutableBlockPos walks down.
        // The loop ends at the first tip or tip-merge, or at any block that is not a downward
        // crystal.
        while (isStalactite(blockState2)) {
            val fallingBlockEntity: class_1540 =
                class_1540.method_40005(serverLevel, mutableBlockPos, blockState2)
            if (isTip(blockState2, true)) {
                // i is the run length from blockPos to the tip, but never less than 6: a tip 2
                // below gives max(3, 6) = 6, and one 8 below gives 9. f equals i as a float and
                // goes to method_6965 with 40.
                val i: Int = Math.max(1 + blockPos.method_10264() - mutableBlockPos.method_10264(), 6)
                val f = (1.0f * i.toFloat())
                fallingBlockEntity.method_6965(f, 40)
                // field_7193 is cleared only on the tip's entity.
                fallingBlockEntity.field_7193 = false
                break
            } else {
                mutableBlockPos.method_10098(class_2350.field_11033)
                blockState2 = serverLevel.method_8320(mutableBlockPos)
            }
        }
    }

    fun isTip(state: class_2680, includeMerge: Boolean): Boolean {
        if (!state.method_27852(DeltaBlocks.GLIMMERING_CRYSTAL)) {
            return false
        } else {
            val thickness: class_5691 = state.method_11654(THICKNESS)
            // A plain tip always counts; tip-merge counts only when includeMerge is true.
            return thickness === class_5691.field_28065 || includeMerge && thickness === class_5691.field_28064
        }
    }

    fun isStalactite(state: class_2680): Boolean {
        return isGlimmeringCrystalWithDirection(state, class_2350.field_11033)
    }

    fun isStalagmite(state: class_2680): Boolean {
        return isGlimmeringCrystalWithDirection(state, class_2350.field_11036)
    }

    private fun isStalactiteStartPos(blockState: class_2680, levelReader: class_4538, blockPos: class_2338): Boolean {
        // Any crystal above, whatever its direction, means this is not the top of the column.
        return isStalactite(blockState) && !levelReader.method_8320(blockPos.method_10084()).method_27852(DeltaBlocks.GLIMMERING_CRYSTAL)
    }

    override fun method_9516(blockState: class_2680?, pathComputationType: class_10?): Boolean {
        // Returns false for every path type, including null arguments.
        return false
    }

    companion object {
        /**
         * The three properties come from class_2741 and are read back in getVanillaBlockState.
         */
        val TIP_DIRECTION: class_2753 = class_2741.field_28062
        val THICKNESS: class_2754<class_5691> = class_2741.field_28063
        val WATERLOGGED: class_2746 = class_2741.field_12508
        /**
         * Coordinates are in sixteenths of a block, and every shape is centred. The x and z bounds
         * narrow from 2..14 at the base to 5..11 at the tip, and tip-merge spans the full height.
         */
        val TIP_MERGE_SHAPE: class_265 =
            class_2248.method_9541(5.0, 0.0, 5.0, 11.0, 16.0, 11.0)
        val TIP_SHAPE_UP: class_265 =
            class_2248.method_9541(5.0, 0.0, 5.0, 11.0, 11.0, 11.0)
        val TIP_SHAPE_DOWN: class_265 =
            class_2248.method_9541(5.0, 5.0, 5.0, 11.0, 16.0, 11.0)
        val FRUSTUM_SHAPE: class_265 =
            class_2248.method_9541(4.0, 0.0, 4.0, 12.0, 16.0, 12.0)
        val MIDDLE_SHAPE: class_265 =
            class_2248.method_9541(3.0, 0.0, 3.0, 13.0, 16.0, 13.0)
        val BASE_SHAPE: class_265 =
            class_2248.method_9541(2.0, 0.0, 2.0, 14.0, 16.0, 14.0)
    }
}

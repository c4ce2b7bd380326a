/*
 * Defines a block that behaves like pointed dripstone. Each piece stores a vertical tip direction,
 * a thickness stage and a waterlogged flag. Placement picks a supported tip direction, and
 * calculateThickness sets the stage from the neighbours above and below. A neighbour update either
 * recomputes the thickness or, when support is lost, schedules a tick. That tick breaks an
 * unsupported upward piece or turns a hanging column into falling entities, and random ticks can
 * also drop tall hanging columns. getVanillaBlockState mirrors any state onto field_28048 with the
 * same three values.
 */
package dev.delta.deltamod.blocks

import dev.delta.deltamod.ditto.DittoBlock

import kotlin.math.max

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

// Block settings are copied from pointed dripstone
class CraterSpireBlock : class_2248(
    class_4970.class_2251.method_9630(class_2246.field_28048)
), class_5688, class_3737, DittoBlock {

    /**
     * The default state is a single upward tip that is not waterlogged. Placement and neighbour
     * updates then overwrite the tip direction and thickness.
     */
    init {
        this.method_9590(
            this.field_10647.method_11664()
                .method_11657(TIP_DIRECTION, class_2350.field_11036)
                .method_11657(THICKNESS, class_5691.field_28065)
                .method_11657(WATERLOGGED, false)
        )
    }

    /**
     * Builds the matching state of field_28048, the block whose settings this class copies. The
     * tip direction, thickness and waterlogged values carry over one to one, so the mirrored state
     * keeps the same shape stage.
     */
    override fun getVanillaBlockState(state: class_2680): class_2680 {
        return class_2246.field_28048.method_9564()
            .method_11657(class_5689.field_28050, state.method_11654(TIP_DIRECTION))
            .method_11657(class_5689.field_28051, state.method_11654(THICKNESS))
            .method_11657(class_5689.field_28052, state.method_11654(WATERLOGGED))
    }

    /**
     * Registers the three properties. Every method_11654 and method_11657 call on this block's
     * states depends on them being present.
     */
    override fun method_9515(builder: class_2689.class_2690<class_2248, class_2680>) {
        builder.method_11667(TIP_DIRECTION, THICKNESS, WATERLOGGED)
    }

    /**
     * Survival depends only on the block on the base side, checked through isValidPlacement with
     * the stored tip direction.
     */
    override fun method_9558(blockState: class_2680, levelReader: class_4538, blockPos: class_2338): Boolean {
        val direction = blockState.method_11654(TIP_DIRECTION)
        return isValidPlacement(levelReader, blockPos, direction)
    }

    // Check if the block can be placed at the specified position and direction
    fun isValidPlacement(levelReader: class_4538, blockPos: class_2338, direction: class_2350): Boolean {
        // The support is the block opposite the tip. It counts if its face toward this block is
        // sturdy, or if it is another spire pointing the same way, which lets pieces stack into a
        // column. Example: a downward tip at y 10 checks the block at y 11.
        val neighborPos = blockPos.method_10093(direction.method_10153())
        val neighborState = levelReader.method_8320(neighborPos)
        return neighborState.method_26206(levelReader, neighborPos, direction) || isCraterSpireWithDirection(neighborState, direction)
    }

    // Helper function to check if the block is a crater spire with a specific direction
    fun isCraterSpireWithDirection(state: class_2680, direction: class_2350): Boolean {
        // Matches only DeltaBlocks.CRATER_SPIRE with exactly the given tip direction. A spire
        // pointing the other way returns false.
        return state.method_27852(DeltaBlocks.CRATER_SPIRE) && state.method_11654(TIP_DIRECTION) == direction
    }

    // Helper function to calculate the tip direction based on neighboring blocks
    private fun calculateTipDirection(level: class_4538, pos: class_2338, direction: class_2350): class_2350? {
        // Prefers the requested direction and falls back to its opposite. Null means neither side
        // gives support; method_9605 then returns null, so nothing is placed.
        return when {
            isValidPlacement(level, pos, direction) -> direction
            isValidPlacement(level, pos, direction.method_10153()) -> direction.method_10153()
            else -> null
        }
    }

    override fun method_9605(blockPlaceContext: class_1750): class_2680? {
        val level = blockPlaceContext.method_8045()
        val blockPos = blockPlaceContext.method_8037()
        // method_32760 gives the context's vertical look direction, and its opposite is tried
        // first as the tip direction.
        val facing = blockPlaceContext.method_32760().method_10153()
        val tipDirection = calculateTipDirection(level, blockPos, facing) ?: return null
        // Merging is allowed only when method_8046 is false. With it true, an opposing tip that is
        // not already TIP_MERGE leaves this piece a plain TIP.
        val flag = !blockPlaceContext.method_8046()
        val dripstoneThickness =
            calculateThickness(level, blockPos, tipDirection, flag)
        return this.method_9564().method_11657(TIP_DIRECTION, tipDirection)
            .method_11657(THICKNESS, dripstoneThickness)
            .method_11657(
                WATERLOGGED,
                level.method_8316(blockPos).method_15772() === class_3612.field_15910
            )
    }

    override fun method_9545(blockState: class_2680): class_3610 {
        // Waterlogged states report field_15910 through method_15729(false), and all other states
        // defer to the base class.
        return if (blockState.method_11654(WATERLOGGED)) class_3612.field_15910.method_15729(false) else super.method_9545(blockState)
    }

    override fun method_9559(
        blockState: class_2680,
        direction: class_2350,
        blockState2: class_2680,
        levelAccessor: class_1936,
        blockPos: class_2338,
        blockPos2: class_2338
    ): class_2680 {
        // A waterlogged spire schedules a field_15910 tick at its own position with that fluid's
        // own delay, so the water keeps updating.
        if (blockState.method_11654(WATERLOGGED) as Boolean) {
            levelAccessor.method_39281(
                blockPos,
                class_3612.field_15910,
                class_3612.field_15910.method_15789(levelAccessor)
            )
        }

        // Only changes above or below matter. Horizontal neighbours leave the state unchanged.
        if (direction != class_2350.field_11036 && direction != class_2350.field_11033) {
            return blockState
        } else {
            val tipDirection = blockState.method_11654(TIP_DIRECTION) as class_2350
            // A downward spire that already has a tick scheduled for this block is left as it is.
            // This keeps a thickness recalculation from replacing a pending fall.
            if (tipDirection == class_2350.field_11033 && levelAccessor.method_8397().method_8674(blockPos, this)) {
                return blockState
            }

            // When the base-side neighbour changed and support is gone, a tick is scheduled
            // instead of changing the state now, and method_9588 later handles the piece. Downward
            // spires wait 2 ticks and upward ones wait 1.
            if (direction == tipDirection.method_10153() && !this.method_9558(blockState, levelAccessor as class_4538, blockPos)) {
                if (tipDirection == class_2350.field_11033) {
                    levelAccessor.method_39279(blockPos, this, 2)
                } else {
                    levelAccessor.method_39279(blockPos, this, 1)
                }

                return blockState
            } else {
                // Otherwise the thickness is recomputed from the current neighbours. An existing
                // TIP_MERGE passes true, so the merge survives the update.
                val flag = blockState.method_11654(THICKNESS) === class_5691.field_28064
                val dripstoneThickness =
                    calculateThickness(levelAccessor as class_4538, blockPos, tipDirection, flag)
                return blockState.method_11657(THICKNESS, dripstoneThickness)
            }
        }
    }

    override fun method_10129(level: class_1937, blockPos: class_2338, fallingBlockEntity: class_1540) {
        // After a falling piece breaks, level event 1045 plays at its position unless the falling
        // entity is silent.
        if (!fallingBlockEntity.method_5701()) {
            level.method_20290(1045, blockPos, 0)
        }
    }

    // The spire never occludes neighbouring faces
    override fun method_9571(
        blockState: class_2680,
        blockGetter: class_1922,
        blockPos: class_2338
    ): class_265? {
        return class_259.method_1073()
    }

    fun calculateThickness(
        levelReader: class_4538,
        blockPos: class_2338,
        direction: class_2350,
        bl: Boolean
    ): class_5691 {
        // The stage comes from the block one step in the tip direction. An opposing spire there
        // means the tips touch: the result is TIP_MERGE if bl is true or that neighbour is already
        // merged, and TIP otherwise. If nothing continues the column, the piece is a TIP. If the
        // next piece is a TIP or TIP_MERGE, this one is a FRUSTUM. Further back it is MIDDLE when
        // a same-direction spire sits behind, and BASE otherwise.
        val direction1 = direction.method_10153()
        val blockstate = levelReader.method_8320(blockPos.method_10093(direction))
        if (isCraterSpireWithDirection(blockstate, direction1)) {
            return if (!bl && blockstate.method_11654(THICKNESS) != class_5691.field_28064) class_5691.field_28065 else class_5691.field_28064
        } else if (!isCraterSpireWithDirection(blockstate, direction)) {
            return class_5691.field_28065
        } else {
            // Example: in a hanging column A, B, C with C lowest, C sees air below and is a TIP. B
            // sees C and becomes a FRUSTUM. A sees B with no spire above, so it is a BASE. Hanging
            // another piece above A then turns A into a MIDDLE.
            val dripstonethickness = blockstate.method_11654(THICKNESS)
            if (dripstonethickness != class_5691.field_28065 && dripstonethickness != class_5691.field_28064) {
                val blockstate1 = levelReader.method_8320(blockPos.method_10093(direction1))
                return if (!isCraterSpireWithDirection(blockstate1, direction)) {
                    class_5691.field_28068
                } else {
                    class_5691.field_28067
                }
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
        // Shapes widen from the tip back toward the base. TIP_MERGE spans the full height, a
        // downward tip hugs the top of the block and an upward tip the bottom.
        val dripstonethickness = blockState.method_11654(THICKNESS)
        val voxelshape = when (dripstonethickness) {
            class_5691.field_28064 -> TIP_MERGE_SHAPE
            class_5691.field_28065 -> if (blockState.method_11654(TIP_DIRECTION) === class_2350.field_11033) TIP_SHAPE_DOWN else TIP_SHAPE_UP
            class_5691.field_28066 -> FRUSTUM_SHAPE
            class_5691.field_28067 -> MIDDLE_SHAPE
            else -> BASE_SHAPE
        }
        // The shape follows the state's horizontal model offset. The y shift stays 0, so the shape
        // keeps its vertical alignment.
        val vec3 = blockState.method_26226(blockGetter, blockPos)
        return voxelshape.method_1096(vec3.field_1352, 0.0, vec3.field_1350)
    }

    override fun method_37403(
        blockState: class_2680,
        blockGetter: class_1922,
        blockPos: class_2338
    ): Boolean {
        return false
    }

    // Maximum horizontal offset of the model within the block
    override fun method_32913(): Float {
        return 0.125f
    }

    override fun method_19286(
        level: class_1937,
        blockState: class_2680,
        blockHitResult: class_3965,
        projectile: class_1676
    ) {
        // Only the server acts here. The spire breaks with drops when the projectile may interact
        // and break blocks at that position, is a class_1685, and has a velocity length above 0.6.
        if (!level.field_9236) {
            val blockpos = blockHitResult.method_17777()
            if (projectile.method_36971(level, blockpos) && projectile.method_54457(level) && projectile is class_1685 && projectile.method_18798().method_1033() > 0.6) {
                level.method_22352(blockpos, true)
            }
        }
    }

    // Landing on an upward tip deals extra fall damage
    override fun method_9554(
        level: class_1937,
        blockState: class_2680,
        blockPos: class_2338,
        entity: class_1297,
        fallDistance: Float
    ) {
        // Extra damage applies only to an upward TIP. The fall distance is raised by 4 and passed
        // with a multiplier of 4.0 and the level's method_48837 damage source, so a 3-block fall
        // is handled as 7. Any other direction or thickness uses normal landing.
        if (blockState.method_11654(TIP_DIRECTION) == class_2350.field_11036 && blockState.method_11654(THICKNESS) == class_5691.field_28065) {
            entity.method_5747(
                fallDistance + 4,
                4.0f,
                level.method_48963().method_48837()
            )
        } else {
            super.method_9554(level, blockState, blockPos, entity, fallDistance)
        }
    }

    override fun method_9588(
        blockState: class_2680,
        serverLevel: class_3218,
        blockPos: class_2338,
        randomSource: class_5819
    ) {
        // These ticks come from method_9559. An upward spire that lost support breaks with drops.
        // In every other case the column starting here is dropped, which does nothing unless this
        // state points down.
        if (isStalagmite(blockState) && !this.method_9558(blockState, serverLevel as class_4538, blockPos)) {
            serverLevel.method_22352(blockPos, true)
        } else {
            spawnFallingStalactite(blockState, serverLevel, blockPos)
        }
    }

    override fun method_9514(
        blockState: class_2680,
        serverLevel: class_3218,
        blockPos: class_2338,
        randomSource: class_5819
    ) {
        // A hanging column drops with a 4% chance per random tick. It must be triggered from its
        // top piece, with no spire above, and be at least three pieces long. The top block is
        // removed without drops before the column becomes falling entities.
        if (randomSource.method_43057() < 0.04f && isStalactiteStartPos(
                blockState,
                serverLevel as class_4538,
                blockPos
            ) && getStalactiteHeight(blockPos, serverLevel) >= 3
        ) {
            serverLevel.method_22352(blockPos, false)
            spawnFallingStalactite(blockState, serverLevel, blockPos)
        }
    }

    // Get the height of the stalactite starting from the block position
    fun getStalactiteHeight(blockPos: class_2338, levelReader: class_4538): Int {
        // This block counts as 1 without being checked, then the walk goes down while each block
        // is a downward spire. Example: a top piece with two downward spires beneath returns 3,
        // exactly the minimum method_9514 needs.
        var height = 1
        var currentPos = blockPos.method_10074()
        while (levelReader.method_8320(currentPos).method_27852(DeltaBlocks.CRATER_SPIRE)
            && levelReader.method_8320(currentPos).method_11654(TIP_DIRECTION) == class_2350.field_11033
        ) {
            height++
            currentPos = currentPos.method_10074()
        }
        return height
    }

    // Damage source used when a falling piece hits an entity
    override fun method_32898(entity: class_1297): class_1282? {
        return entity.method_48923().method_48814(entity)
    }

    // Spawn a falling stalactite block entity at the specified position
    private fun spawnFallingStalactite(
        state: class_2680,
        level: class_3218,
        pos: class_2338
    ) {
        // A mutable copy of pos moves down the column while pos stays fixed for the range
        // calculation.
        val blockpos = pos.method_25503()
        var currentState = state

        // Each downward piece from pos down becomes a falling entity in turn. The loop stops at
        // the first TIP or TIP_MERGE, or at the first block that is not a downward spire.
        while (isStalactite(currentState)) {
            val fallingblockentity = class_1540.method_40005(level, blockpos, currentState)
            if (isTip(currentState, true)) {
                // Only the tip is set to hurt entities, and range grows with column length but
                // never drops below 6. A tip 3 blocks below pos gives max(4, 6) = 6, and one 8
                // blocks below gives 9. That value and the cap of 40 go to method_6965.
                val range = max(1 + pos.method_10264() - blockpos.method_10264(), 6)
                val droplets = 1.0f * range
                val maxHurtAmount = 40
                fallingblockentity.method_6965(droplets, maxHurtAmount)
                // The falling tip does not drop as an item
                fallingblockentity.field_7193 = false
                break
            }

            blockpos.method_10098(class_2350.field_11033)
            currentState = level.method_8320(blockpos)
        }

    }

    // Check if the block is a tip of the stalactite or stalagmite
    fun isTip(state: class_2680, includeMerge: Boolean): Boolean {
        // A state of any other block is never a tip.
        if (!state.method_27852(DeltaBlocks.CRATER_SPIRE)) {
            return false
        } else {
            val dripstonethickness = state.method_11654(THICKNESS)
            // If the dripstone thickness is a tip or a merged tip when includeMerge is true, return true
            return dripstonethickness == class_5691.field_28065 || includeMerge && dripstonethickness == class_5691.field_28064
        }
    }

    // Check if the block is a stalactite
    fun isStalactite(state: class_2680): Boolean {
        return isCraterSpireWithDirection(state, class_2350.field_11033)
    }

    // Check if the block is a stalagmite
    fun isStalagmite(state: class_2680): Boolean {
        return isCraterSpireWithDirection(state, class_2350.field_11036)
    }

    // Check if the position of the stalactite block is the start of a stalactite formation
    private fun isStalactiteStartPos(state: class_2680, level: class_4538, pos: class_2338): Boolean {
        // A start position is a downward spire with no spire of either direction directly above
        // it.
        return isStalactite(state) && !level.method_8320(pos.method_10084()).method_27852(DeltaBlocks.CRATER_SPIRE)
    }

    override fun method_9516(blockState: class_2680?, pathComputationType: class_10?): Boolean {
        return false
    }

    companion object {
        /**
         * These properties come from class_2741 rather than being declared here.
         * getVanillaBlockState copies their values into field_28048's own properties.
         */
        val TIP_DIRECTION: class_2753 = class_2741.field_28062
        val THICKNESS: class_2754<class_5691> = class_2741.field_28063
        val WATERLOGGED: class_2746 = class_2741.field_12508
        /**
         * Shape coordinates are sixteenths of a block, all centred. Tips are 6 wide (5 to 11),
         * FRUSTUM 8, MIDDLE 10 and BASE 12. TIP_SHAPE_UP rises from 0 to 11, and TIP_SHAPE_DOWN
         * hangs from 5 to 16.
         */
        val TIP_MERGE_SHAPE: class_265 = class_2248.method_9541(5.0, 0.0, 5.0, 11.0, 16.0, 11.0)
        val TIP_SHAPE_UP: class_265 = class_2248.method_9541(5.0, 0.0, 5.0, 11.0, 11.0, 11.0)
        val TIP_SHAPE_DOWN: class_265 = class_2248.method_9541(5.0, 5.0, 5.0, 11.0, 16.0, 11.0)
        val FRUSTUM_SHAPE: class_265 = class_2248.method_9541(4.0, 0.0, 4.0, 12.0, 16.0, 12.0)
        val MIDDLE_SHAPE: class_265 = class_2248.method_9541(3.0, 0.0, 3.0, 13.0, 16.0, 13.0)
        val BASE_SHAPE: class_265 = class_2248.method_9541(2.0, 0.0, 2.0, 14.0, 16.0, 14.0)
    }
}

/*
 * Defines a pointed crystal block whose state holds a tip direction, a thickness step and a
 * waterlogged flag, and which copies each state onto the matching class_5689 properties of
 * class_2246.field_28048. Placement and survival both go through isValidPlacement, which accepts
 * either a supporting block behind the tip or another crystal pointing the same way.
 * calculateThickness then derives the step from the neighbours along that axis, method_9559 reruns
 * it when a vertical neighbour changes, and the step picks the outline shape. Stalactite columns
 * are turned into falling entities from the top down, either after a scheduled tick or, rarely, on
 * a random tick.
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

class GlimmeringCrystalBlock : class_2248(
    class_4970.class_2251.method_9630(class_2246.field_28048),
), class_5688, class_3737, DittoBlock {

    companion object {
        val TIP_DIRECTION: class_2753 = class_2741.field_28062
        val THICKNESS: class_2754<class_5691> = class_2741.field_28063
        val WATERLOGGED: class_2746 = class_2741.field_12508
        /**
         * Coordinates are in sixteenths of a block, so each shape is a square column centred on
         * the block, 6 wide for tips and widening to 12 for the base.
         */
        val TIP_MERGE_SHAPE: class_265 = class_2248.method_9541(5.0, 0.0, 5.0, 11.0, 16.0, 11.0)
        val TIP_SHAPE_UP: class_265 = class_2248.method_9541(5.0, 0.0, 5.0, 11.0, 11.0, 11.0)
        val TIP_SHAPE_DOWN: class_265 = class_2248.method_9541(5.0, 5.0, 5.0, 11.0, 16.0, 11.0)
        val FRUSTUM_SHAPE: class_265 = class_2248.method_9541(4.0, 0.0, 4.0, 12.0, 16.0, 12.0)
        val MIDDLE_SHAPE: class_265 = class_2248.method_9541(3.0, 0.0, 3.0, 13.0, 16.0, 13.0)
        val BASE_SHAPE: class_265 = class_2248.method_9541(2.0, 0.0, 2.0, 14.0, 16.0, 14.0)
    }

    /**
     * Default state is tip field_11036, thickness field_28065, not waterlogged.
     */
    init {
        method_9590(
            field_10647.method_11664()
                .method_11657(TIP_DIRECTION, class_2350.field_11036)
                .method_11657(THICKNESS, class_5691.field_28065)
                .method_11657(WATERLOGGED, false)
        )
    }

    /**
     * Starts from the default state of class_2246.field_28048 and copies the three property values
     * across unchanged.
     */
    override fun getVanillaBlockState(state: class_2680): class_2680 {
        return class_2246.field_28048.method_9564()
            .method_11657(class_5689.field_28050, state.method_11654(TIP_DIRECTION))
            .method_11657(class_5689.field_28051, state.method_11654(THICKNESS))
            .method_11657(class_5689.field_28052, state.method_11654(WATERLOGGED))
    }

    override fun method_9545(blockState: class_2680): class_3610 {
        return if (blockState.method_11654(WATERLOGGED)) class_3612.field_15910.method_15729(false)
        else super.method_9545(blockState)
    }

    /**
     * These three properties must stay registered here, because the init block and every method
     * below read or set them.
     */
    override fun method_9515(builder: class_2689.class_2690<class_2248, class_2680>) {
        builder.method_11667(TIP_DIRECTION, THICKNESS, WATERLOGGED)
    }

    override fun method_9558(blockState: class_2680, levelReader: class_4538, blockPos: class_2338): Boolean {
        val direction = blockState.method_11654(TIP_DIRECTION)
        return isValidPlacement(levelReader, blockPos, direction)
    }

    /**
     * Looks at the block one step against the tip, which is the block the crystal grows from. The
     * position passes if that block passes method_26206 for the tip direction, or if it is itself
     * a crystal pointing the same way, so a whole column stands as long as its root is supported.
     */
    fun isValidPlacement(levelReader: class_4538, blockPos: class_2338, direction: class_2350): Boolean {
        val pos2 = blockPos.method_10093(direction.method_10153())
        val state = levelReader.method_8320(pos2)
        return if (state.method_26206(levelReader, pos2, direction)) {
            true
        } else {
            isGlimmeringCrystalWithDirection(state, direction)
        }
    }

    fun isGlimmeringCrystalWithDirection(state: class_2680, direction: class_2350): Boolean = state.method_27852(DeltaBlocks.GLIMMERING_CRYSTAL) && state.method_11654(TIP_DIRECTION) === direction

    /**
     * Tries the requested direction first and then its opposite. It yields null when neither side
     * can support the crystal, and that makes method_9605 refuse the placement.
     */
    private fun calculateTipDirection(levelReader: class_4538, blockPos: class_2338, direction: class_2350): class_2350? {
        return when {
            isValidPlacement(levelReader, blockPos, direction) -> direction
            isValidPlacement(levelReader, blockPos, direction.method_10153()) -> direction.method_10153()
            else -> null
        }
    }

    override fun method_9605(blockPlaceContext: class_1750): class_2680? {
        val level = blockPlaceContext.method_8045()
        val blockPos = blockPlaceContext.method_8037()
        // The tip points opposite to method_32760.
        val direction = blockPlaceContext.method_32760().method_10153()
        val direction2 = calculateTipDirection(level, blockPos, direction) ?: return null
        // Passed to calculateThickness as bl, where true lets a tip facing another tip become
        // field_28064.
        val cannotReplace = !blockPlaceContext.method_8046()
        val thickness = calculateThickness(level, blockPos, direction2, cannotReplace)

        return if (thickness == null) null
        else method_9564()
            .method_11657(TIP_DIRECTION, direction2)
            .method_11657(THICKNESS, thickness)
            .method_11657(WATERLOGGED, level.method_8316(blockPos).method_15772() === class_3612.field_15910)
    }

    override fun method_9559(blockState: class_2680, direction: class_2350, blockState2: class_2680, levelAccessor: class_1936, blockPos: class_2338, blockPos2: class_2338): class_2680 {
        if (blockState.method_11654(WATERLOGGED)) {
            // Waterlogged crystals schedule a fluid tick on every neighbour update.
            levelAccessor.method_39281(blockPos, class_3612.field_15910, class_3612.field_15910.method_15789(levelAccessor))
        }
        // Only changes along the vertical axis can affect support or thickness, so updates from
        // any other side leave the state as it is.
        if (direction !== class_2350.field_11036 && direction !== class_2350.field_11033) {
            return blockState
        }
        val direction2 = blockState.method_11654(TIP_DIRECTION)
        // A field_11033 crystal that already has a tick scheduled is left untouched until that
        // tick runs.
        if (direction2 === class_2350.field_11033 && levelAccessor.method_8397().method_8674(
                blockPos,
                this
            )
        ) return blockState

        // When the changed neighbour is the block behind the tip and the crystal no longer
        // survives, a tick is scheduled instead of changing the state. The delay is 2 for
        // field_11033 tips and 1 otherwise, and method_9588 then breaks the crystal or drops the
        // column.
        return if (direction === direction2.method_10153() && !this.method_9558(blockState, levelAccessor, blockPos)) {
            levelAccessor.method_39279(
                blockPos,
                this,
                if (direction2 === class_2350.field_11033) 2 else 1
            )
            blockState
        } else {
            // A crystal that is already field_28064 keeps merging as long as the opposite tip is
            // still there.
            val flag = blockState.method_11654(THICKNESS) === class_5691.field_28064
            val thickness = this.calculateThickness(levelAccessor, blockPos, direction2, flag)
            blockState.method_11657(THICKNESS, thickness)
        }
    }

    override fun method_10129(level: class_1937, blockPos: class_2338, fallingBlockEntity: class_1540) {
        if (!fallingBlockEntity.method_5701()) {
            // Plays level event 1045 at the landing position unless method_5701 holds for the
            // falling entity.
            level.method_20290(1045, blockPos, 0)
        }
    }

    override fun method_9571(blockState: class_2680, blockGetter: class_1922, blockPos: class_2338): class_265? = class_259.method_1073()

    /**
     * Reads the block in front of the tip first. If that block is a crystal pointing back (tip to
     * tip), the result is field_28064 when bl is set or the other crystal is already merged, and
     * field_28065 otherwise. If the block in front is not a crystal pointing the same way, this
     * crystal is a bare tip. Otherwise the result follows the front crystal's step. Example: a
     * four-block column from root R gives R+3d field_28065, R+2d field_28066, R+d field_28067 (a
     * crystal lies behind it) and R field_28068.
     */
    fun calculateThickness(levelReader: class_4538, blockPos: class_2338, direction: class_2350, bl: Boolean): class_5691 {
        val direction2 = direction.method_10153()
        val state = levelReader.method_8320(blockPos.method_10093(direction))
        if (isGlimmeringCrystalWithDirection(state, direction2)) {
            return if (!bl && state.method_11654(THICKNESS) != class_5691.field_28064) {
                class_5691.field_28065
            } else {
                class_5691.field_28064
            }
        }
        //设置双晶笋各个厚度区块代码
        return if (!isGlimmeringCrystalWithDirection(state, direction)) class_5691.field_28065
        else {
            val thickness = state.method_11654(THICKNESS)
            if (thickness != class_5691.field_28065 && thickness != class_5691.field_28064) {
                val state2 = levelReader.method_8320(blockPos.method_10093(direction2))
                return if (!isGlimmeringCrystalWithDirection(state2, direction)) class_5691.field_28068
                else class_5691.field_28067
            } else class_5691.field_28066
        }
    }

    override fun method_9530(blockState: class_2680, blockGetter: class_1922, blockPos: class_2338, collisionContext: class_3726): class_265 {

        // The else branch covers field_28068 and any other value.
        val voxelShape = when (blockState.method_11654(THICKNESS)) {
            class_5691.field_28064 -> TIP_MERGE_SHAPE
            // The two plain tips sit at opposite ends of the block: field_11033 tips fill y 5 to
            // 16, and all others fill y 0 to 11.
            class_5691.field_28065 -> if (blockState.method_11654(TIP_DIRECTION) === class_2350.field_11033) TIP_SHAPE_DOWN else TIP_SHAPE_UP
            class_5691.field_28066 -> FRUSTUM_SHAPE
            class_5691.field_28067 -> MIDDLE_SHAPE
            else -> BASE_SHAPE
        }

        // Only the x and z parts of the method_26226 offset are applied, so the height never
        // shifts.
        val offset = blockState.method_26226(blockGetter, blockPos)
        return voxelShape.method_1096(offset.field_1352, 0.0, offset.field_1350)
    }

    override fun method_37403(blockState: class_2680, blockGetter: class_1922, blockPos: class_2338): Boolean = false

    override fun method_32913(): Float = 0.125f

    override fun method_19286(level: class_1937, blockState: class_2680, blockHitResult: class_3965, projectile: class_1676) {
        // Runs only when field_9236 is false. The crystal is broken with drops by a class_1685
        // projectile that passes both method_36971 and method_54457 and moves faster than 0.6.
        if (!level.field_9236) {
            val pos = blockHitResult.method_17777()
            if (projectile.method_36971(level, pos) && projectile.method_54457(level)
                && projectile is class_1685 && projectile.method_18798().method_1033() > 0.6
            ) {
                level.method_22352(pos, true)
            }
        }
    }

    override fun method_9554(level: class_1937, blockState: class_2680, blockPos: class_2338, entity: class_1297, f: Float) {
        // Landing on a field_11036 plain tip calls method_5747 with the fall distance plus 4 and a
        // multiplier of 4, so f = 3 becomes 7. Any other state uses the inherited handling.
        if (blockState.method_11654(TIP_DIRECTION) === class_2350.field_11036 && blockState.method_11654(THICKNESS) == class_5691.field_28065) {
            entity.method_5747(f + 4, 4.0f, level.method_48963().method_48837())
        } else {
            super.method_9554(level, blockState, blockPos, entity, f)
        }
    }

    override fun method_9588(blockState: class_2680, serverLevel: class_3218, blockPos: class_2338, randomSource: class_5819) {
        // An unsupported stalagmite breaks with drops. For any other state, spawnFallingStalactite
        // does nothing unless the state is a stalactite.
        if (isStalagmite(blockState) && !this.method_9558(blockState, serverLevel, blockPos)) {
            serverLevel.method_22352(blockPos, true)
        } else {
            spawnFallingStalactite(blockState, serverLevel, blockPos)
        }
    }

    override fun method_9514(blockState: class_2680, serverLevel: class_3218, blockPos: class_2338, randomSource: class_5819) {
        // A 4% chance per random tick, applied only at the top block of a stalactite column that
        // is at least 3 tall. The block is removed without drops before the column is spawned from
        // the original state.
        if (randomSource.method_43057() < 0.04f && isStalactiteStartPos(blockState, serverLevel, blockPos) &&
            getStalactiteHeight(blockPos, serverLevel) >= 3
        ) {
            serverLevel.method_22352(blockPos, false)
            spawnFallingStalactite(blockState, serverLevel, blockPos)
        }
    }

    /**
     * Counts the block itself as 1, plus each consecutive crystal reached by stepping with
     * method_10074 whose tip is field_11033. A top block with two such crystals under it gives 3.
     */
    fun getStalactiteHeight(blockPos: class_2338, levelReader: class_4538): Int {
        var i = 1
        var blockPos2 = blockPos.method_10074()

        while (levelReader.method_8320(blockPos2).method_27852(DeltaBlocks.GLIMMERING_CRYSTAL) &&
            levelReader.method_8320(blockPos2).method_11654(TIP_DIRECTION) == class_2350.field_11033
        ) {
            i++
            blockPos2 = blockPos2.method_10074()
        }

        return i
    }

    override fun method_32898(entity: class_1297): class_1282? {
        return entity.method_48923().method_48814(entity)
    }

    /**
     * Walks field_11033-ward from blockPos and creates a falling entity for each stalactite state,
     * stopping at the first non-stalactite block or at the first tip, merged ones included.
     */
    private fun spawnFallingStalactite(blockState: class_2680, serverLevel: class_3218, blockPos: class_2338) {
        val mutableBlockPos = blockPos.method_25503()
        var blockState2 = blockState

        while (isStalactite(blockState2)) {
            val fallingBlockEntity = class_1540.method_40005(serverLevel, mutableBlockPos, blockState2)
            if (isTip(blockState2, true)) {
                // The damage factor grows with the distance from the start but never drops below
                // 6. A tip 3 blocks down gives max(4, 6) = 6, and one 9 blocks down gives 10.
                val i = max(1 + blockPos.method_10264() - mutableBlockPos.method_10264(), 6)
                val f = 1.0f * i.toFloat()
                fallingBlockEntity.method_6965(f, 40)
                fallingBlockEntity.field_7193 = false
                break
            }
            mutableBlockPos.method_10098(class_2350.field_11033)
            blockState2 = serverLevel.method_8320(mutableBlockPos)
        }
    }

    /**
     * A plain tip is field_28065. When includeMerge is set, a field_28064 crystal also counts as a
     * tip.
     */
    fun isTip(state: class_2680, includeMerge: Boolean): Boolean {
        if (!state.method_27852(DeltaBlocks.GLIMMERING_CRYSTAL)) {
            return false
        }
        val thickness = state.method_11654(THICKNESS)
        return thickness == class_5691.field_28065 || includeMerge && thickness == class_5691.field_28064
    }

    fun isStalactite(state: class_2680) = isGlimmeringCrystalWithDirection(state, class_2350.field_11033)

    fun isStalagmite(state: class_2680) = isGlimmeringCrystalWithDirection(state, class_2350.field_11036)

    /**
     * A stalactite counts as the start of a column only when the block above it (method_10084) is
     * not a crystal.
     */
    private fun isStalactiteStartPos(blockState: class_2680, levelReader: class_4538, blockPos: class_2338): Boolean =
        isStalactite(blockState) && !levelReader.method_8320(blockPos.method_10084()).method_27852(DeltaBlocks.GLIMMERING_CRYSTAL)

    /**
     * Returns false for every path computation type, including a null one.
     */
    override fun method_9516(blockState: class_2680?, pathComputationType: class_10?): Boolean = false

}

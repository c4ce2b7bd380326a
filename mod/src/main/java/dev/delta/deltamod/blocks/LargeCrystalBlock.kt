/*
 * Defines a two-part block like a tall crystal, whose HALF property marks the bottom part
 * (field_12607, the default) or the part above it (field_12609). Its settings are copied from
 * class_2246.field_27159, and DittoBlock maps it back to that same block's default state.
 * Placement needs room below the top of the level and a replaceable space above. A neighbor update
 * clears either part when its partner disappears, and method_9558 requires a top part to rest on a
 * bottom part of this block. On the server, method_9576 drops items itself, or when method_7337
 * holds, clears the bottom part beneath a broken top part.
 */
package dev.delta.deltamod.blocks

import dev.delta.deltamod.ditto.DittoBlock
import net.minecraft.class_1657
import net.minecraft.class_1750
import net.minecraft.class_1799
import net.minecraft.class_1936
import net.minecraft.class_1937
import net.minecraft.class_2246
import net.minecraft.class_2248
import net.minecraft.class_2320
import net.minecraft.class_2338
import net.minecraft.class_2350
import net.minecraft.class_2586
import net.minecraft.class_2680
import net.minecraft.class_2689
import net.minecraft.class_2741
import net.minecraft.class_2754
import net.minecraft.class_2756
import net.minecraft.class_3612
import net.minecraft.class_4538
import net.minecraft.class_4970

class LargeCrystalBlock : class_2248(
    class_4970.class_2251.method_9630(class_2246.field_27159).method_22488()
), DittoBlock {
    /**
     * Because the default HALF value is the bottom one, super.method_9605 hands out a bottom part
     * at placement.
     */
    init {
        method_9590(field_10647.method_11664().method_11657(HALF, class_2756.field_12607))
    }

    override fun method_9559(
        blockState: class_2680,
        direction: class_2350,
        blockState2: class_2680,
        levelAccessor: class_1936,
        blockPos: class_2338,
        blockPos2: class_2338,
    ): class_2680 {
        val doubleBlockHalf = blockState.method_11654(HALF)
        // Becomes air when the update arrives vertically from the partner's side (above for a
        // bottom part via field_11036, below for a top part) and that neighbor is not this block
        // or shares this HALF value. Example: a top part whose lower neighbor turns to air sees a
        // vertical axis, false on both sides of the equality, and a neighbor that is not this
        // block, so it becomes air.
        return if (direction.method_10166() === class_2350.class_2351.field_11052 && (doubleBlockHalf == class_2756.field_12607 == (direction == class_2350.field_11036)) && (!blockState2.method_27852(
                this
            ) || blockState2.method_11654(HALF) == doubleBlockHalf)
        ) {
            class_2246.field_10124.method_9564()
        } else if (doubleBlockHalf == class_2756.field_12607 && direction == class_2350.field_11033 && !blockState.method_26184(
                levelAccessor, blockPos
            )
        ) {
            // A bottom part updated from field_11033 that method_26184 says can no longer stay
            // here also becomes air; all other updates go to super.
            class_2246.field_10124.method_9564()
        } else {
            super.method_9559(blockState, direction, blockState2, levelAccessor, blockPos, blockPos2)
        }
    }

    override fun method_9605(blockPlaceContext: class_1750): class_2680? {
        val blockPos = blockPlaceContext.method_8037()
        val level = blockPlaceContext.method_8045()
        // y must be below method_31600() - 1 and the state above must accept replacement;
        // otherwise null blocks the placement. Example: at method_31600() 256, y 254 passes while
        // y 255 fails.
        return if (blockPos.method_10264() < level.method_31600() - 1 && level.method_8320(blockPos.method_10084())
                .method_26166(blockPlaceContext)
        ) {
            super.method_9605(blockPlaceContext)
        } else null
    }

    override fun method_9558(
        blockState: class_2680,
        levelReader: class_4538,
        blockPos: class_2338,
    ): Boolean {
        // A bottom part uses super's rule; only a top part is checked below.
        if (blockState.method_11654(HALF) !== class_2756.field_12609) {
            return super.method_9558(blockState, levelReader, blockPos)
        }
        val blockState2 = levelReader.method_8320(blockPos.method_10074())
        // The state directly below must be this block and a bottom part, so a top part stacked on
        // another top part cannot stay.
        return blockState2.method_27852(this) && blockState2.method_11654(HALF) === class_2756.field_12607
    }

    override fun getVanillaBlockState(state: class_2680): class_2680 {
        // Both parts map to field_27159's default state, dropping the HALF value.
        return class_2246.field_27159.method_9564()
    }

    override fun method_9515(builder: class_2689.class_2690<class_2248, class_2680>) {
        builder.method_11667(HALF)
    }

    override fun method_9576(level: class_1937, blockPos: class_2338, blockState: class_2680, player: class_1657): class_2680? {
        // Everything here is skipped when level.field_9236 is true, while super.method_9576 always
        // runs.
        if (!level.field_9236) {
            if (player.method_7337()) {
                preventDropFromBottomPart(level, blockPos, blockState, player)
            } else {
                // Drops the broken state's items with the player's method_6047 stack and a null
                // block entity.
                method_9511(blockState, level, blockPos, null as class_2586?, player, player.method_6047())
            }
        }
        return super.method_9576(level, blockPos, blockState, player)
    }

    private fun preventDropFromBottomPart(
        level: class_1937, blockPos: class_2338, blockState: class_2680,
        player: class_1657,
    ) {
        val doubleBlockHalf = blockState.method_11654(class_2320.field_10929)
        // Only a broken top part affects the block below it.
        if (doubleBlockHalf === class_2756.field_12609) {
            val blockPos2 = blockPos.method_10074()
            val blockState2 = level.method_8320(blockPos2)
            // Acts only when the block below is this block in its bottom half, so nothing else
            // gets replaced.
            if (blockState2.method_27852(blockState.method_26204()) && blockState2.method_11654(class_2320.field_10929) === class_2756.field_12607) {
                // Uses class_2246.field_10382's default state if the bottom part's fluid state
                // matches class_3612.field_15910, air otherwise.
                val blockState3 = if (blockState2.method_26227().method_39360(class_3612.field_15910)) class_2246.field_10382.method_9564() else class_2246.field_10124.method_9564()
                level.method_8652(blockPos2, blockState3, 35)
                // Sends world event 2001 for the bottom position with method_9507's raw id of the
                // replaced state, on behalf of the player.
                level.method_8444(player, 2001, blockPos2, method_9507(blockState2))
            }
        }
    }

    // Drops are already handled in method_9576, so the broken state is passed on as air.
    override fun method_9556(
        level: class_1937?,
        player: class_1657?,
        blockPos: class_2338?,
        blockState: class_2680?,
        blockEntity: class_2586?,
        itemStack: class_1799?,
    ) {
        super.method_9556(level, player, blockPos, class_2246.field_10124.method_9564(), blockEntity, itemStack)
    }

    companion object {
        /**
         * A single property object shared by init, method_9515 and every HALF lookup in this
         * class.
         */
        val HALF: class_2754<class_2756> = class_2741.field_12533
    }
}

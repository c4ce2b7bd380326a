/*
 * Defines a two-block plant whose HALF property marks each block as the lower half (field_12607,
 * the default) or as the upper half (field_12609), which rests on the lower one. Placement needs a
 * free row within the height limit. The lower half needs a block in tag field_29822 below it, and
 * the upper half needs its lower partner below it. Neighbour updates clear a half whose partner is
 * gone. Breaking a half drops items through method_9511, except in the method_7337 case, where
 * breaking the upper half quietly clears the lower one.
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
import net.minecraft.class_3481
import net.minecraft.class_3612
import net.minecraft.class_4538
import net.minecraft.class_4970

class CyclonePlantBlock : class_2248(
    class_4970.class_2251.method_9630(class_2246.field_10214)
), DittoBlock {
    init {
        method_9590(field_10647.method_11664().method_11657(HALF, class_2756.field_12607))
    }

    override fun method_9559(
        blockState: class_2680,
        direction: class_2350,
        blockState2: class_2680,
        levelAccessor: class_1936,
        blockPos: class_2338,
        blockPos2: class_2338
    ): class_2680 {
        val doubleBlockHalf = blockState.method_11654(HALF)
        // Keep this half only while its partner half is still in place
        if (direction.method_10166() != class_2350.class_2351.field_11052
            || (doubleBlockHalf == class_2756.field_12607) != (direction == class_2350.field_11036)
            || blockState2.method_27852(this) && (blockState2.method_11654(HALF) != doubleBlockHalf
            )
        ) {
            // Updates that are off the field_11052 axis, come from the side away from the partner,
            // or come from a matching partner half all keep the block. Even then, a lower half
            // still becomes field_10124 if an update from field_11033 finds method_26184 failing.
            return if (doubleBlockHalf == class_2756.field_12607
                && direction == class_2350.field_11033
                && !blockState.method_26184(levelAccessor, blockPos)
            ) {
                class_2246.field_10124.method_9564()
            } else {
                super.method_9559(blockState, direction, blockState2, levelAccessor, blockPos, blockPos2)
            }
        } else {
            // This is reached only when the update comes from the partner's side and the block
            // there is not this block with the opposite half.
            return class_2246.field_10124.method_9564()
        }
    }

    override fun method_9605(blockPlaceContext: class_1750): class_2680? {
        val blockPos = blockPlaceContext.method_8037()
        val level = blockPlaceContext.method_8045()
        // Needs one free row above. If method_31600() returned 320, y 318 would pass but y 319
        // would fail, since 319 < 319 is false. Returning null cancels placement.
        return if (blockPos.method_10264() < level.method_31600() - 1 && level.method_8320(blockPos.method_10084())
                .method_26166(blockPlaceContext)
        ) super.method_9605(blockPlaceContext) else null
    }

    override fun method_9558(blockState: class_2680, levelReader: class_4538, blockPos: class_2338): Boolean {
        if (blockState.method_11654(HALF) != class_2756.field_12609) {
            val blockState2 = levelReader.method_8320(blockPos.method_10074())
            return blockState2.method_26164(class_3481.field_29822)
        } else {
            val blockState2 = levelReader.method_8320(blockPos.method_10074())
            // An upper half resting on another upper half, or on any other block, is unsupported.
            return blockState2.method_27852(this) && blockState2.method_11654(HALF) == class_2756.field_12607
        }
    }

    override fun getVanillaBlockState(state: class_2680): class_2680 {
        // Unlike a plain default, the counterpart keeps this state's half, so each half maps to
        // the matching vanilla half.
        return class_2246.field_10214.method_9564().method_11657(HALF, state.method_11654(HALF))
    }

    override fun method_9515(builder: class_2689.class_2690<class_2248, class_2680>) {
        builder.method_11667(HALF)
    }

    override fun method_9576(
        level: class_1937,
        blockPos: class_2338,
        blockState: class_2680,
        player: class_1657
    ): class_2680? {
        // All break handling runs only when field_9236 is false, and super is called in either
        // case.
        if (!level.field_9236) {
            if (player.method_7337()) {
                preventDropFromBottomPart(level, blockPos, blockState, player)
            } else {
                // Drops come from here, with no block entity and the player's method_6047 stack.
                class_2248.method_9511(blockState, level, blockPos, null, player, player.method_6047())
            }
        }

        return super.method_9576(level, blockPos, blockState, player)
    }

    // Clears the lower half without drops when the upper half is broken
    private fun preventDropFromBottomPart(
        level: class_1937, blockPos: class_2338, blockState: class_2680, player: class_1657
    ) {
        // Reads the half through class_2320.field_10929 rather than HALF. Only an upper half with
        // a matching lower partner directly below triggers the clearing.
        val doubleBlockHalf = blockState.method_11654(class_2320.field_10929)
        if (doubleBlockHalf == class_2756.field_12609) {
            val blockPos2 = blockPos.method_10074()
            val blockState2 = level.method_8320(blockPos2)
            if (blockState2.method_27852(blockState.method_26204()) && blockState2.method_11654(class_2320.field_10929) == class_2756.field_12607) {
                // If the lower block's fluid state is field_15910, the spot becomes the default of
                // field_10382 instead of field_10124.
                val blockState3 = if (blockState2.method_26227().method_39360(class_3612.field_15910)) class_2246.field_10382.method_9564()
                else class_2246.field_10124.method_9564()
                level.method_8652(blockPos2, blockState3, 35)
                level.method_8444(player, 2001, blockPos2, class_2248.method_9507(blockState2))
            }
        }
    }

    /**
     * Super receives the default of field_10124 in place of the broken state, so anything super
     * derives from the state comes from that default.
     */
    override fun method_9556(
        level: class_1937?, player: class_1657?, blockPos: class_2338?, blockState: class_2680?, blockEntity: class_2586?, itemStack: class_1799?
    ) {
        // Drops are already handled when the block is broken
        super.method_9556(level, player, blockPos, class_2246.field_10124.method_9564(), blockEntity, itemStack)
    }

    companion object {
        val HALF: class_2754<class_2756> = class_2741.field_12533
    }
}

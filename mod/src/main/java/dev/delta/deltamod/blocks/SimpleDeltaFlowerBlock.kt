package dev.delta.deltamod.blocks

import dev.delta.deltamod.ditto.DittoBlock

import net.minecraft.class_1294
import net.minecraft.class_1922
import net.minecraft.class_2248
import net.minecraft.class_2338
import net.minecraft.class_2356
import net.minecraft.class_2680
import net.minecraft.class_4970

/**
 * A flower that can also be placed on any of [extraPlacementBlocks]; vanilla clients see the
 * default state of [fallback].
 */
class SimpleDeltaFlowerBlock(
    properties: class_4970.class_2251,
    val fallback: class_2248,
    private val extraPlacementBlocks: Set<class_2248> = emptySet(),
) : class_2356(class_1294.field_5922, 0.35f, properties), DittoBlock {

    /**
     * The parent's placement rule still applies and the extra blocks only widen it; with the
     * default empty set nothing changes.
     */
    override fun method_9695(blockState: class_2680, blockGetter: class_1922, blockPos: class_2338): Boolean {
        return super.method_9695(blockState, blockGetter, blockPos) ||
            extraPlacementBlocks.any { blockState.method_27852(it) }
    }

    /**
     * Always the fallback's default state, whatever this state holds.
     */
    override fun getVanillaBlockState(state: class_2680): class_2680 {
        return fallback.method_9564()
    }
}

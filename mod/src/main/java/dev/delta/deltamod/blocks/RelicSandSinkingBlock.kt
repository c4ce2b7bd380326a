package dev.delta.deltamod.blocks

import net.minecraft.class_10
import net.minecraft.class_1297
import net.minecraft.class_1922
import net.minecraft.class_1937
import net.minecraft.class_2338
import net.minecraft.class_243
import net.minecraft.class_259
import net.minecraft.class_265
import net.minecraft.class_2680
import net.minecraft.class_3726

/**
 * A relic sand block that entities sink into: it has no collision and slows whatever is inside it.
 */
class RelicSandSinkingBlock : RelicSandBlock(RelicSandBlock.baseProperties().method_22488()) {

    // No collision: entities pass into the block.
    override fun method_9549(state: class_2680, level: class_1922, pos: class_2338,
                             context: class_3726): class_265 = class_259.method_1073()

    // Also empty.
    override fun method_26159(state: class_2680, level: class_1922, pos: class_2338,
                              context: class_3726): class_265 = class_259.method_1073()

    // Slows entities inside the block.
    override fun method_9548(state: class_2680, level: class_1937, pos: class_2338, entity: class_1297) {
        // While inside, horizontal motion is scaled by 0.25 and vertical by 0.05, so an entity
        // sinks far more slowly than it walks.
        entity.method_5844(state, class_243(0.25, 0.05, 0.25))
    }

    // Mobs never path through it.
    override fun method_9516(state: class_2680, pathComputationType: class_10): Boolean = false
}

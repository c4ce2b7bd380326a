/*
 * Defines a block that owns a DungeonCornerBlockEntity and removes its position from
 * DungeonCornerIndex when a different block replaces it on the server.
 */
package dev.delta.deltamod.blocks

import dev.delta.deltamod.blockentity.DungeonCornerBlockEntity
import dev.delta.deltamod.blockentity.DungeonCornerIndex
import dev.delta.deltamod.ditto.DittoBlock

import net.minecraft.class_1937
import net.minecraft.class_2246
import net.minecraft.class_2248
import net.minecraft.class_2338
import net.minecraft.class_2343
import net.minecraft.class_2586
import net.minecraft.class_2680
import net.minecraft.class_3218
import net.minecraft.class_4970

class DungeonCornerBlock(properties: class_4970.class_2251) : class_2248(properties), class_2343, DittoBlock {
    override fun method_10123(pos: class_2338, state: class_2680): class_2586 = DungeonCornerBlockEntity(pos, state)

    override fun getVanillaBlockState(state: class_2680): class_2680 = class_2246.field_10552.method_9564()

    override fun method_9536(
        state: class_2680,
        level: class_1937,
        pos: class_2338,
        newState: class_2680,
        movedByPiston: Boolean
    ) {
        // Only a change of block counts, so a state change within this block keeps the index
        // entry. The cast skips client levels.
        if (state.method_26204() != newState.method_26204()) {
            (level as? class_3218)?.let { serverLevel ->
                DungeonCornerIndex.get(serverLevel).remove(pos)
            }
        }
        // The base handling still runs in every case, after the index update.
        super.method_9536(state, level, pos, newState, movedByPiston)
    }
}

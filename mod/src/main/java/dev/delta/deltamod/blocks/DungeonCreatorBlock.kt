/*
 * Pairs each position with a DungeonCreatorBlockEntity. Whatever state it is given, it reports the
 * default state of class_2246.field_23261 as its vanilla state.
 */
package dev.delta.deltamod.blocks

import dev.delta.deltamod.blockentity.DungeonCreatorBlockEntity
import dev.delta.deltamod.ditto.DittoBlock

import net.minecraft.class_2246
import net.minecraft.class_2248
import net.minecraft.class_2338
import net.minecraft.class_2343
import net.minecraft.class_2586
import net.minecraft.class_2680
import net.minecraft.class_4970

class DungeonCreatorBlock(properties: class_4970.class_2251) : class_2248(properties), class_2343, DittoBlock {

    override fun method_10123(pos: class_2338, state: class_2680): class_2586 =
        DungeonCreatorBlockEntity(pos, state)

    override fun getVanillaBlockState(state: class_2680): class_2680 =
        class_2246.field_23261.method_9564()
}

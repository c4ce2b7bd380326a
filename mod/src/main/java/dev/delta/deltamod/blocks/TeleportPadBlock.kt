/*
 * Pairs fallback for the DittoBlock mapping with a TeleportPadBlockEntity that method_10123
 * creates for each position and state.
 */
package dev.delta.deltamod.blocks

import dev.delta.deltamod.blockentity.TeleportPadBlockEntity
import dev.delta.deltamod.ditto.DittoBlock
import net.minecraft.class_2248
import net.minecraft.class_2338
import net.minecraft.class_2343
import net.minecraft.class_2577
import net.minecraft.class_2586
import net.minecraft.class_2680
import net.minecraft.class_4970

class TeleportPadBlock(properties: class_4970.class_2251, val fallback: class_2248) : class_2577(properties), class_2343, DittoBlock{

    override fun getVanillaBlockState(state: class_2680): class_2680 {
        // State is ignored; every state maps to fallback.method_9564().
        return fallback.method_9564()
    }

    /**
     * Returns a new TeleportPadBlockEntity per call, given pos and state unchanged.
     */
    override fun method_10123(pos: class_2338, state: class_2680): class_2586 {
        return TeleportPadBlockEntity(pos, state)
    }
}

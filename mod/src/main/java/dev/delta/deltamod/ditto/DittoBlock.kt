/*
 * Lets a block map any of its states to a vanilla block state.
 */
package dev.delta.deltamod.ditto

import net.minecraft.class_2680

interface DittoBlock {
    fun getVanillaBlockState(state: class_2680): class_2680
}

/*
 * Lets an item give a vanilla item and vanilla stacks for its stacks.
 */
package dev.delta.deltamod.ditto

import net.minecraft.class_1792
import net.minecraft.class_1799

interface DittoItem {
    fun getVanillaItemStack(stack: class_1799): class_1799
    fun getVanillaItem(): class_1792
}

/*
 * The crystal-infused chiseled desert sandstone; players without the client see the vanilla block it copies its settings from.
 */
package dev.delta.deltamod.blocks

import dev.delta.deltamod.ditto.DittoBlock
import net.minecraft.class_2246
import net.minecraft.class_2248
import net.minecraft.class_2680
import net.minecraft.class_4970

class CrystalInfusedChiseledDesertSandstoneBlock(properties: class_4970.class_2251) : class_2248(properties), DittoBlock {
    override fun getVanillaBlockState(state: class_2680): class_2680 = class_2246.field_10292.method_9564()
}

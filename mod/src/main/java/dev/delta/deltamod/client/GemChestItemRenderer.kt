/*
 * Draws a gem chest item the way the placed chest is drawn: a chest block entity of the item's
 * block, never placed in a world, goes through the block entity renderer registered for its type.
 */
package dev.delta.deltamod.client

import dev.delta.deltamod.blocks.GemChestBlock
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.rendering.v1.BuiltinItemRendererRegistry
import net.minecraft.class_1799
import net.minecraft.class_2338
import net.minecraft.class_310
import net.minecraft.class_4587
import net.minecraft.class_4597
import net.minecraft.class_811

/** Item renderer of one gem chest block; one instance serves every stack of its item. */
@Environment(EnvType.CLIENT)
class GemChestItemRenderer(block: GemChestBlock) : BuiltinItemRendererRegistry.DynamicItemRenderer {
    /** The chest drawn for every stack: the block's default state at the origin, in no world. */
    private val chest = block.newBlockEntity(class_2338.field_10980, block.method_9564())

    override fun render(
        stack: class_1799,
        mode: class_811,
        matrices: class_4587,
        vertexConsumers: class_4597,
        light: Int,
        overlay: Int,
    ) {
        class_310.method_1551().method_31975().method_23077(chest, matrices, vertexConsumers, light, overlay)
    }
}

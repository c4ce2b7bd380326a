/*
 * Defines a block whose parent receives the range 3 to 7 along with settings built from scratch,
 * and which names one fixed vanilla block as its counterpart.
 */
package dev.delta.deltamod.blocks

import dev.delta.deltamod.ditto.DittoBlock
import net.minecraft.class_2246
import net.minecraft.class_2431
import net.minecraft.class_2680
import net.minecraft.class_2766
import net.minecraft.class_3620
import net.minecraft.class_4970
import net.minecraft.class_6019

class CrystalOreBlock : class_2431(
    class_6019.method_35017(3, 7),
    class_4970.class_2251.method_9637()
        .method_31710(class_3620.field_16023)
        .method_51368(class_2766.field_12653)
        .method_29292()
        .method_9629(3.0F, 3.0F)
), DittoBlock {
    /**
     * The given state is ignored, so every state maps to one default.
     */
    override fun getVanillaBlockState(state: class_2680): class_2680 {
        return class_2246.field_10442.method_9564()
    }
}

/*
 * The chest atlas materials of the gem chests: one set of single, left and right halves per gem,
 * named like the ruby chest's (delta:entity/chest/<gem>, <gem>_left, <gem>_right). SheetsMixin
 * hands them to the chest renderer in place of the vanilla chest material.
 */
package dev.delta.deltamod.client

import dev.delta.deltamod.blocks.GemChestBlock
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2745
import net.minecraft.class_2960
import net.minecraft.class_4722
import net.minecraft.class_4730

/** Chest atlas materials for the ruby, sapphire and opal chests. */
@Environment(EnvType.CLIENT)
object GemChestTextures {
    private val MATERIALS: Map<GemChestBlock.Variant, Map<class_2745, class_4730>> =
        GemChestBlock.Variant.entries.associateWith { variant ->
            val gem = variant.name.lowercase()
            mapOf(
                class_2745.field_12569 to material("entity/chest/$gem"),
                class_2745.field_12574 to material("entity/chest/${gem}_left"),
                class_2745.field_12571 to material("entity/chest/${gem}_right"),
            )
        }

    /** The material of the gem's chest half of this type. */
    @JvmStatic
    fun get(variant: GemChestBlock.Variant, chestType: class_2745): class_4730 =
        MATERIALS.getValue(variant).getValue(chestType)

    private fun material(path: String): class_4730 =
        class_4730(class_4722.field_21709, class_2960.method_60655("delta", path))
}

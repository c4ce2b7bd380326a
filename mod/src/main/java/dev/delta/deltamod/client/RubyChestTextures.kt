/*
 * Builds the chest-atlas materials for the single, left and right ruby chest under the delta
 * namespace, created once on first access; @JvmField exposes them as plain static fields.
 */
package dev.delta.deltamod.client

import kotlin.jvm.JvmField

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2960
import net.minecraft.class_4722
import net.minecraft.class_4730

/** Chest atlas materials for the ruby chest. */
@Environment(EnvType.CLIENT)
object RubyChestTextures {
    @JvmField val SINGLE: class_4730 = material("entity/chest/ruby")
    @JvmField val LEFT: class_4730 = material("entity/chest/ruby_left")
    @JvmField val RIGHT: class_4730 = material("entity/chest/ruby_right")

    private fun material(path: String): class_4730 =
        class_4730(class_4722.field_21709, class_2960.method_60655("delta", path))
}

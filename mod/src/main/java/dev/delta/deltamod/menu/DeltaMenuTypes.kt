/*
 * Registers the mod's menu types under the delta namespace in the built-in menu registry, and
 * gives each chest menu its own fresh container. Registration runs once, when the object is first
 * touched, and initialise exists only to force that. The factory lambdas read the type fields only
 * when a menu is opened, which is after registration has set them.
 */
package dev.delta.deltamod.menu

import net.minecraft.class_1277
import net.minecraft.class_1661
import net.minecraft.class_1703
import net.minecraft.class_2378
import net.minecraft.class_2960
import net.minecraft.class_3917
import net.minecraft.class_7701
import net.minecraft.class_7923

object DeltaMenuTypes
{
    val RUBY_CHEST_DOUBLE: class_3917<GemChestMenu> =
        register("ruby_chest_double") { id, inventory -> createGemChest(id, inventory) }

    val CHISEL: class_3917<ChiselMenu> =
        register("chisel", ::ChiselMenu)

    val OPAL_CHEST_DOUBLE: class_3917<GemChestMenu> =
        register("opal_chest_double") { id, inventory -> createDoubleOpal(id, inventory) }

    fun initialise() {}

    private fun createGemChest(id: Int, inventory: class_1661): GemChestMenu =
        GemChestMenu(RUBY_CHEST_DOUBLE, id, inventory, class_1277(GemChestMenu.STANDARD_SIZE))

    // The 216 slots fill the opal layout's 18 columns in 12 rows. A size not divisible by 18 would
    // fail the check in GemChestMenu's init.
    private fun createDoubleOpal(id: Int, inventory: class_1661): GemChestMenu =
        GemChestMenu(OPAL_CHEST_DOUBLE, id, inventory, class_1277(216))

    private fun <T : class_1703> register(
        path: String,
        supplier: class_3917.class_3918<T>
    ): class_3917<T> = class_2378.method_10230(
        class_7923.field_41187,
        class_2960.method_60655("delta", path),
        class_3917(supplier, class_7701.field_40182)
    )
}

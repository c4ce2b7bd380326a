/*
 * Registers the mod's two menu types under the "delta" namespace while this object initialises, so
 * the first access, for example through initialise(), is what puts them in the registry. Each type
 * is built from a factory taking a window id and the player inventory. The double ruby chest
 * factory gives each menu a new container of RubyChestDoubleMenu.SIZE slots.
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

/**
 * All of the mod's [class_3917]s.
 */
object DeltaMenuTypes {
    val RUBY_CHEST_DOUBLE: class_3917<RubyChestDoubleMenu> =
        register("ruby_chest_double") { id, inv -> createDouble(id, inv) }

    /** The chisel's menu type. */
    val CHISEL: class_3917<ChiselMenu> = register("chisel", ::ChiselMenu)

    private fun createDouble(id: Int, inv: class_1661): RubyChestDoubleMenu =
        RubyChestDoubleMenu(id, inv, class_1277(RubyChestDoubleMenu.SIZE))

    /**
     * Wraps the factory in a menu type and registers it, returning the registered value so each
     * field holds the registry's instance.
     */
    private fun <T : class_1703> register(
        path: String,
        sup: class_3917.class_3918<T>,
    ): class_3917<T> =
        class_2378.method_10230(
            class_7923.field_41187,
            class_2960.method_60655("delta", path),
            class_3917(sup, class_7701.field_40182),
        )

    /** Forces this object's initialisation, which registers the menu types. */
    fun initialise() {}
}

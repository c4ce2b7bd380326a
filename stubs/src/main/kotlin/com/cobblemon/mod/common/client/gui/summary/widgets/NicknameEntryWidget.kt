// Stand-in for Cobblemon's NicknameEntryWidget (the summary's nickname field): only the members
// this mod calls or its mixin reads.
package com.cobblemon.mod.common.client.gui.summary.widgets

import com.cobblemon.mod.common.pokemon.Pokemon
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_342

class NicknameEntryWidget(@JvmField var pokemon: Pokemon, x: Int, y: Int) :
    class_342(class_310.method_1551().field_1772, x, y, 60, 10, class_2561.method_43473()) {
    /** Sets the Pokémon's nickname. */
    fun updateNickname(newNickname: String) {
    }
}

// Stand-in for Cobblemon's PartyWidget (the summary's party column): only the members this mod's
// mixin reads.
package com.cobblemon.mod.common.client.gui.summary.widgets

import com.cobblemon.mod.common.pokemon.Pokemon
import net.minecraft.class_2561
import net.minecraft.class_339

class PartyWidget(x: Int, y: Int, private val partySize: Int, val party: List<Pokemon?>) :
    class_339(x, y, 66, 178, class_2561.method_43473()) {
    /** The party slot under the position (rows of 30 px from the top). */
    fun getIndexFromPos(mouseX: Double, mouseY: Double): Int = ((mouseY - method_46427()) / 30).toInt()

    override fun method_25348(mouseX: Double, mouseY: Double) {
    }
}

// Stand-in for Cobblemon's MoveSlotWidget (one move row of the summary's moves page): only the
// members this mod calls or its mixin reads.
package com.cobblemon.mod.common.client.gui.summary.widgets.screens.moves

import com.cobblemon.mod.common.api.moves.Move
import com.cobblemon.mod.common.pokemon.Pokemon
import net.minecraft.class_2561
import net.minecraft.class_339

class MoveSlotWidget(x: Int, y: Int, private val move: Move?, private val pokemon: Pokemon) :
    class_339(x, y, 108, 22, class_2561.method_43473()) {
    override fun method_25348(mouseX: Double, mouseY: Double) {
    }
}

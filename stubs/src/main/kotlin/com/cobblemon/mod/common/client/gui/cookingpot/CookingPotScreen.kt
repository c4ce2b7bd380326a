// Stand-in for Cobblemon's CookingPotScreen (the cooking pot's slots): only the members this mod
// calls (it names the type; the slots come from its handler).
package com.cobblemon.mod.common.client.gui.cookingpot

import net.minecraft.class_1703
import net.minecraft.class_2561
import net.minecraft.class_465

open class CookingPotScreen(handler: class_1703) : class_465<class_1703>(handler, class_2561.method_43471("cobblemon.container.cooking_pot")) {
    /** Draws the pot's background: the stand-in draws none. */
    override fun method_2389(graphics: net.minecraft.class_332, partialTick: Float, mouseX: Int, mouseY: Int) {
    }
}

// Stand-in for Cobblemon's PartyOverlay (the party HUD): only the members this mod calls. It draws
// nothing itself.
package com.cobblemon.mod.common.client.gui

import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_9779

class PartyOverlay {
    fun method_1753(context: class_332, tickCounter: class_9779) {
    }

    companion object {
        /** Whether the HUD shows: no screen is open. */
        fun canRender(): Boolean = class_310.method_1551().field_1755 == null
    }
}

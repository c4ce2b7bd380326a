// Stand-in for Cobblemon's own battle HUD: only the members the mod's CobblemonClient mixin
// redirects (the mod draws its own overlay in its place). It draws nothing itself.
package com.cobblemon.mod.common.client.gui.battle

import java.util.UUID
import net.minecraft.class_332
import net.minecraft.class_9779

class BattleOverlay {
    /** The battle that ended last. */
    var lastKnownBattle: UUID? = null

    fun method_1753(context: class_332, tickCounter: class_9779) {
    }

    fun onLogout() {
        lastKnownBattle = null
    }
}

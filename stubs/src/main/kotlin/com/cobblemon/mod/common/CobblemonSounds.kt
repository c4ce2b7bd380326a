// Stand-in for Cobblemon's CobblemonSounds: only the members this mod calls.
package com.cobblemon.mod.common

import com.cobblemon.mod.common.util.cobblemonResource
import net.minecraft.class_3414

object CobblemonSounds {
    val GUI_CLICK: class_3414 = class_3414.method_47908(cobblemonResource("ui.click"))
}

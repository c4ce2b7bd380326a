// Stand-in for Cobblemon's HidePartyBinding (the key that hides the party overlay): only the members this mod calls.
package com.cobblemon.mod.common.client.keybind.keybinds

import net.minecraft.class_304
import net.minecraft.class_3675

object HidePartyBinding : class_304("key.cobblemon.hidepartyoverlay", class_3675.class_307.field_1668, 80, "category.cobblemon") {
    var shouldHide = false
}

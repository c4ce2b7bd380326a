// Stand-in for Cobblemon's CookingPotMenu (the cooking pot's menu): only the members this mod
// calls (it names the type).
package com.cobblemon.mod.common.block.campfirepot

import net.minecraft.class_1703

abstract class CookingPotMenu(syncId: Int) : class_1703(null, syncId)

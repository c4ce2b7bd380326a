// Stand-in for Cobblemon's base item class: only the members this mod calls.
package com.cobblemon.mod.common.item

import net.minecraft.class_1792

open class CobblemonItem(settings: class_1792.class_1793) : class_1792(settings)

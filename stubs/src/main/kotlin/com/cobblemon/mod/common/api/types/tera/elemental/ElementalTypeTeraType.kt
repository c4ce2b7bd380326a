// Stand-in for Cobblemon's ElementalTypeTeraType: only the members this mod calls.
package com.cobblemon.mod.common.api.types.tera.elemental

import com.cobblemon.mod.common.api.types.ElementalType
import com.cobblemon.mod.common.api.types.tera.TeraType
import com.cobblemon.mod.common.util.cobblemonResource
import net.minecraft.class_2960

class ElementalTypeTeraType(val type: ElementalType) : TeraType {
    override val id: class_2960 = cobblemonResource(type.name)
}

// Stand-in for Cobblemon's Species: only the members this mod calls.
package com.cobblemon.mod.common.pokemon

import com.cobblemon.mod.common.util.cobblemonResource
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_5250

class Species(
    val name: String = "",
    val resourceIdentifier: class_2960 = cobblemonResource(name.lowercase()),
    val standardForm: FormData = FormData(),
) {
    /** The species' display name. */
    val translatedName: class_5250 get() = class_2561.method_43471("cobblemon.species.${name.lowercase()}.name")
}

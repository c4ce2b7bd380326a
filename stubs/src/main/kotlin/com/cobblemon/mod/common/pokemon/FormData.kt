// Stand-in for Cobblemon's FormData (a species form): only the members this mod calls.
package com.cobblemon.mod.common.pokemon

import com.cobblemon.mod.common.api.types.ElementalType

class FormData(
    val types: Iterable<ElementalType> = emptyList(),
    val baseScale: Float = 1f,
)

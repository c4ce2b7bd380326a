// Stand-in for Cobblemon's ElementalType (a Pokémon type): only the members this mod calls.
package com.cobblemon.mod.common.api.types

class ElementalType(val name: String)

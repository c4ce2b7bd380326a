// Stand-in for Cobblemon's Gender: the mod's Pokédex mixin names the type.
package com.cobblemon.mod.common.pokemon

enum class Gender

// Stand-in for Cobblemon's RenderablePokemon (a species and aspects to draw): only the members this
// mod calls.
package com.cobblemon.mod.common.pokemon

data class RenderablePokemon(val species: Species, val aspects: Set<String>) {
    val form: FormData get() = species.standardForm
}

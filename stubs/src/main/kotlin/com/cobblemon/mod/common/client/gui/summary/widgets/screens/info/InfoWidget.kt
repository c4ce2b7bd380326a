// Stand-in for Cobblemon's InfoWidget (the summary's info page): only the members this mod's
// mixin shadows (the Pokémon shown).
package com.cobblemon.mod.common.client.gui.summary.widgets.screens.info

import com.cobblemon.mod.common.pokemon.Pokemon

class InfoWidget(private val pokemon: Pokemon)

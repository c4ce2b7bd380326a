// Stand-in for Cobblemon's PokedexGUI (the Pokédex screen): only the members this mod calls.
package com.cobblemon.mod.common.client.gui.pokedex

import com.cobblemon.mod.common.client.pokedex.PokedexType
import net.minecraft.class_2338
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_437

open class PokedexGUI(
    val type: PokedexType,
    val initSpecies: class_2960?,
    val blockPos: class_2338?,
) : class_437(class_2561.method_43471("cobblemon.ui.pokedex.title"))

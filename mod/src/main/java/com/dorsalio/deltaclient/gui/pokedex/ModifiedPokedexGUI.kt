/*
 * The mod's Pokédex screen, opened in place of Cobblemon's PokedexGUI with the same type, first
 * species and block position (MinecraftMixin swaps it in). Only what the built callers use: the
 * wiki search opens it on a hit's species and passes true as the last argument.
 */
package com.dorsalio.deltaclient.gui.pokedex

import com.cobblemon.mod.common.client.gui.pokedex.PokedexGUI
import com.cobblemon.mod.common.client.pokedex.PokedexType
import net.minecraft.class_2338
import net.minecraft.class_2960

class ModifiedPokedexGUI @JvmOverloads constructor(
    type: PokedexType,
    initSpecies: class_2960?,
    blockPos: class_2338?,
    /** True when the wiki search opened it; the mixin's swap leaves it false. */
    val openedFromWiki: Boolean = false,
) : PokedexGUI(type, initSpecies, blockPos)

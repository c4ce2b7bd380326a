// Stand-in for Cobblemon's PokedexScannerRenderer (the Pokédex scanner overlay): the mod's mixin
// names the type and wraps a call inside it.
package com.cobblemon.mod.common.client.pokedex

class PokedexScannerRenderer

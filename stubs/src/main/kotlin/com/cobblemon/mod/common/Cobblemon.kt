// Stand-in for Cobblemon's main object: only the members this mod calls (its config and storage).
package com.cobblemon.mod.common

object Cobblemon {
    val config = CobblemonConfig()

    /** The server's Pokémon storage. */
    val storage = com.cobblemon.mod.common.api.storage.PokemonStoreManager()

    // Added for the Academy key-item trinkets: the players' saved data.
    val playerDataManager = com.cobblemon.mod.common.api.storage.player.PlayerDataManager()
}

/** The server's Cobblemon settings the client reads; the host may change them. */
class CobblemonConfig {
    /** How far a wild Pokémon may be, in blocks, to start a battle with it. */
    var battleWildMaxDistance = 12F
    /** How far a player may look, in blocks, to pick a battle target or spectate one. */
    var battleSpectateMaxDistance = 12F
    /** How far, in blocks, a wild shiny shows its notice particles. */
    var shinyNoticeParticlesDistance = 24.0
}

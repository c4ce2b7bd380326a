// Stand-in for Cobblemon's player data store types: only the members this mod calls.
package com.cobblemon.mod.common.api.storage.player

object PlayerInstancedDataStoreTypes {
    val GENERAL = "general"
}

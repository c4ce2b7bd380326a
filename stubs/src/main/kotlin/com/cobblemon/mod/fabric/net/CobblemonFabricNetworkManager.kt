// Stand-in for Cobblemon's Fabric network manager (where Cobblemon registers its packets): only the
// members this mod's mixin targets. The stand-in has no Cobblemon packets to register.
package com.cobblemon.mod.fabric.net

object CobblemonFabricNetworkManager {
    fun registerMessages() {
    }
}

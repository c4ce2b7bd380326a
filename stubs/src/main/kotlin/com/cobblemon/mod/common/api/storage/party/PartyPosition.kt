// Stand-in for Cobblemon's PartyPosition (a slot in the party): only the members this mod calls.
package com.cobblemon.mod.common.api.storage.party

data class PartyPosition(val slot: Int)

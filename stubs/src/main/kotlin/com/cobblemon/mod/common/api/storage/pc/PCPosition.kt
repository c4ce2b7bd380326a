// Stand-in for Cobblemon's PCPosition (a box and slot in a PC): only the members this mod calls.
package com.cobblemon.mod.common.api.storage.pc

data class PCPosition(val box: Int, val slot: Int)

// Stand-in for Cobblemon's SendOutPokemonPacket (send out or recall a party slot): only the members this mod calls.
package com.cobblemon.mod.common.net.messages.server

data class SendOutPokemonPacket(val slot: Int)

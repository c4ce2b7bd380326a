// Stand-in for Cobblemon's BattleChallengePacket (the client challenges an entity to a battle): only the members this mod calls.
package com.cobblemon.mod.common.net.messages.server

import com.cobblemon.mod.common.battles.BattleFormat
import java.util.UUID

data class BattleChallengePacket(val targetedEntityId: Int, val selectedPokemonId: UUID, val battleFormat: BattleFormat)

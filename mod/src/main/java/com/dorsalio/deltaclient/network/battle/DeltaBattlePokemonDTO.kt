/*
 * Describes one Pokémon in a battle: its identity, fainted state, ability, moves, held item, stat
 * buffs keyed by Stats, speed and Cobblemon's active-battle data. The defaults let callers leave
 * out the substitute flag and the three types.
 */
package com.dorsalio.deltaclient.network.battle

import com.cobblemon.mod.common.api.pokemon.stats.Stats
import com.cobblemon.mod.common.net.messages.client.battle.BattleInitializePacket
import java.util.UUID
import net.minecraft.class_1799

data class DeltaBattlePokemonDTO(
    val uuid: UUID,
    val fainted: Boolean,
    val ability: String?,
    val moves: List<DeltaMoveDTO?>,
    val heldItem: class_1799?,
    val buffs: Map<Stats, Double>,
    val speed: Int?,
    val activeBattlePokemonDTO: BattleInitializePacket.ActiveBattlePokemonDTO?,
    val hasSubstitute: Boolean = false,
    val primaryType: String? = null,
    val secondaryType: String? = null,
    val addedType: String? = null
)

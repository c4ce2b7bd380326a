// Stand-in for Cobblemon's battle format, move set and action-response classes: only the members
// this mod calls.
package com.cobblemon.mod.common.battles

import java.util.UUID

class BattleType(val name: String, val pokemonPerSide: Int)

class BattleFormat(val battleType: BattleType) {
    companion object {
        val GEN_9_SINGLES = BattleFormat(BattleType("singles", 1))
    }
}

/** The side a request speaks for: its team, as Showdown sees it. */
class ShowdownSide(val pokemon: List<ShowdownPokemon>)

class ShowdownPokemon(val uuid: java.util.UUID, var condition: String, var commanding: Boolean = false)

class ShowdownMoveset(val moves: List<InBattleMove>, val trapped: Boolean = false) {
    enum class Gimmick(val id: String) {
        Z_POWER("zmove"), TERASTALLIZATION("terastal"), MEGA_EVOLUTION("mega"), DYNAMAX("dynamax")
    }
}

/** A gimmick form of a move (its Z-move, say); disabled when it can't be used. */
class InBattleGimmickMove(val move: String, val disabled: Boolean)

class InBattleMove(
    val id: String,
    val move: String,
    val pp: Int,
    val maxpp: Int,
    val disabled: Boolean = false,
    val gimmickMove: InBattleGimmickMove? = null,
)

/** The answer to one action request. */
sealed class ShowdownActionResponse

class MoveActionResponse(val moveName: String, val targetPnx: String? = null, val gimmickID: String? = null) : ShowdownActionResponse()

class SwitchActionResponse(val newPokemonId: UUID) : ShowdownActionResponse()

class ForfeitActionResponse : ShowdownActionResponse()

/** A battle running on the server. */
class PokemonBattle(val battleId: UUID = UUID.randomUUID())

/** The server's running battles, by the players taking part. */
object BattleRegistry {
    private val battlesByPlayer = mutableMapOf<UUID, PokemonBattle>()

    fun getBattleByParticipatingPlayer(player: net.minecraft.class_3222): PokemonBattle? = battlesByPlayer[player.method_5667()]

    /** Starts a battle between the players (the host's side). */
    fun startBattle(battle: PokemonBattle, vararg players: net.minecraft.class_3222) {
        players.forEach { battlesByPlayer[it.method_5667()] = battle }
    }
}

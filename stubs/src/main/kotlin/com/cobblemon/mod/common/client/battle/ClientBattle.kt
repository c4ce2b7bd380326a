// Stand-in for Cobblemon's client battle classes (ClientBattle, its sides, actors, Pokémon, action
// requests and message queue): only the members this mod calls. They hold the state the server's
// battle packets would give them; a test or the host fills it.
package com.cobblemon.mod.common.client.battle

import com.cobblemon.mod.common.api.battles.model.actor.ActorType
import com.cobblemon.mod.common.battles.BattleFormat
import com.cobblemon.mod.common.battles.ShowdownActionResponse
import com.cobblemon.mod.common.battles.ShowdownMoveset
import com.cobblemon.mod.common.pokemon.Pokemon
import java.util.UUID
import net.minecraft.class_2561
import net.minecraft.class_5250

class ClientBattle(val battleId: UUID, val battleFormat: BattleFormat, val side1: ClientBattleSide, val side2: ClientBattleSide) {
    val sides: List<ClientBattleSide> get() = listOf(side1, side2)
    var minimised = false
    var spectating = false
    var mustChoose = false
    val messages = ClientBattleMessageQueue()
    /** The requests the server asked this client to answer, in order. */
    val pendingActionRequests = mutableListOf<SingleActionRequest>()

    /** The last request that has a response. */
    val lastAnsweredRequest: SingleActionRequest?
        get() = pendingActionRequests.lastOrNull { it.response != null }

    fun getFirstUnansweredRequest(): SingleActionRequest? = pendingActionRequests.firstOrNull { it.response == null }

    fun cancelLastAnsweredRequest() {
        lastAnsweredRequest?.response = null
    }

    fun getParticipatingActor(uuid: UUID): ClientBattleActor? = sides.flatMap { it.actors }.firstOrNull { it.uuid == uuid }

    /** The actor and active slot a Showdown position names, e.g. "p2a": side 2, first active slot. */
    fun getPokemonFromPNX(pnx: String): Pair<ClientBattleActor, ActiveClientBattlePokemon> {
        val side = if (pnx[1] == '1') side1 else side2
        val active = side.actors.flatMap { it.activePokemon }[pnx[2] - 'a']
        return active.actor to active
    }

    init {
        side1.actors.forEach { it.side = side1 }
        side2.actors.forEach { it.side = side2 }
    }
}

class ClientBattleSide(val actors: MutableList<ClientBattleActor>)

class ClientBattleActor(
    val showdownId: String,
    val displayName: class_5250,
    val uuid: UUID,
    val type: ActorType,
    /** The actor's team. */
    val pokemon: MutableList<Pokemon> = mutableListOf(),
) {
    lateinit var side: ClientBattleSide
    val activePokemon = mutableListOf<ActiveClientBattlePokemon>()
}

class ActiveClientBattlePokemon(val actor: ClientBattleActor, var battlePokemon: ClientBattlePokemon?) {
    /** The tile animations queued for this slot. */
    val animations = mutableListOf<com.cobblemon.mod.common.client.battle.animations.TileAnimation>()
    /** The ball being thrown at this Pokémon, while a capture runs. */
    var ballCapturing: Any? = null
}

class ClientBattlePokemon(
    val uuid: UUID,
    val displayName: class_5250,
    var hpValue: Float,
    var maxHp: Float,
) {
    /** Whether hpValue is in hit points (true) or a fraction of the maximum (false). */
    private var hpFlat = false
    val isHpFlat: Boolean get() = hpFlat
    val statChanges = mutableMapOf<com.cobblemon.mod.common.api.pokemon.stats.Stats, Int>()

    fun setHpFlat(flat: Boolean) {
        hpFlat = flat
    }
}

class SingleActionRequest(
    val activePokemon: ActiveClientBattlePokemon,
    val moveSet: ShowdownMoveset?,
    val forceSwitch: Boolean = false,
    val side: com.cobblemon.mod.common.battles.ShowdownSide? = null,
) {
    var response: ShowdownActionResponse? = null
}

/** The battle's messages. */
open class ClientBattleMessageQueue

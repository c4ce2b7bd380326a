/*
 * What the server tells the client about its battles beyond Cobblemon's own packets: each actor's
 * team with abilities, moves, held items, stat changes and speed; each battle's turn, weather,
 * terrain, room and side effects; the side each actor really stands on; and the deadline by which
 * the current choice must be made. The receivers in DeltaClient fill it; the battle screen and
 * overlay read it; the end of a battle and logout clear it.
 */
package com.dorsalio.deltaclient.battle

import com.dorsalio.deltaclient.network.battle.DeltaBattleInformationDTO
import com.dorsalio.deltaclient.network.battle.DeltaBattlePokemonDTO
import java.util.UUID

object DeltaBattleInformationRepository {
    /** Actor uuid to its team, in the server's order. Entries are replaced in place. */
    val actors: MutableMap<UUID, MutableList<DeltaBattlePokemonDTO>> = mutableMapOf()

    /** Battle uuid to its latest information. */
    val battles: MutableMap<UUID, DeltaBattleInformationDTO> = mutableMapOf()

    /** Actor uuid to the side (1 or 2) it stands on in the current battle. */
    val actorActualSides: MutableMap<UUID, Int> = mutableMapOf()

    /** When the current choice must be made, in epoch milliseconds; null when there is no timer. */
    var mustChooseByEpochMillis: Long? = null
}

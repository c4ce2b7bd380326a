/*
 * Sends team preview state as a packet whose type is the companion's ID, with CODEC as its wire
 * format. CODEC first writes the active flag and session UUID. Only an active preview adds the
 * selection count, both sides' Pokémon lists, the deadline and the opponent's name. Each Pokémon
 * entry goes through encodePokemon and comes back through decodePokemon, and both must handle
 * fields in exactly the same order.
 */
package com.dorsalio.deltaclient.network.teampreview

import com.cobblemon.mod.common.api.pokemon.stats.Stats
import com.cobblemon.mod.common.net.messages.client.battle.BattleInitializePacket
import com.cobblemon.mod.common.util.readItemStack
import com.cobblemon.mod.common.util.readString
import com.cobblemon.mod.common.util.readText
import com.cobblemon.mod.common.util.writeItemStack
import com.cobblemon.mod.common.util.writeString
import com.cobblemon.mod.common.util.writeText
import com.dorsalio.deltaclient.network.battle.DeltaBattlePokemonDTO
import com.dorsalio.deltaclient.network.battle.DeltaMoveDTO
import com.dorsalio.deltaclient.util.modResource
import java.util.UUID
import net.minecraft.class_2561
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

/**
 * Team preview state for a battle: both teams, the number of selections to make,
 * a deadline and the opponent's name.
 *
 * When [active] is false only the flag and the session id are written.
 */
class TeamPreviewPacket(
    val active: Boolean,
    val sessionId: UUID,
    val selections: Int = 0,
    val team: List<DeltaBattlePokemonDTO> = emptyList(),
    val opponent: List<DeltaBattlePokemonDTO> = emptyList(),
    val deadlineEpochMillis: Long = 0L,
    val opponentName: class_2561 = class_2561.method_43473(),
) : class_8710 {
    /**
     * Returns the companion ID, so every instance reports the same packet type.
     */
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID = class_8710.class_9154<TeamPreviewPacket>(modResource("team_preview"))

        val CODEC = object : class_9139<class_9129, TeamPreviewPacket> {
            // Fields carry no tags and are identified only by position, so this sequence is the
            // wire format. Any added or reordered write needs the matching change in decode.
            override fun encode(buffer: class_9129, packet: TeamPreviewPacket) {
                buffer.method_52964(packet.active)
                buffer.method_10797(packet.sessionId)
                if (!packet.active) return

                buffer.method_53002(packet.selections)
                // Each element is wrapped by method_43826 and unwrapped by method_43827 in decode,
                // so both lists use the same optional encoding per entry.
                buffer.method_34062(packet.team) { _, pokemon ->
                    buffer.method_43826(pokemon) { _, value -> encodePokemon(buffer, value) }
                }
                buffer.method_34062(packet.opponent) { _, pokemon ->
                    buffer.method_43826(pokemon) { _, value -> encodePokemon(buffer, value) }
                }
                buffer.method_52974(packet.deadlineEpochMillis)
                buffer.writeText(packet.opponentName)
            }

            override fun decode(buffer: class_9129): TeamPreviewPacket {
                // Kotlin evaluates named arguments in source order, so the reads in the
                // constructor call below happen top to bottom and must mirror the writes in
                // encode.
                val active = buffer.readBoolean()
                val sessionId = buffer.method_10790()
                if (!active) {
                    // The remaining fields take their constructor defaults: zero selections, empty
                    // lists, a zero deadline and the default opponentName.
                    return TeamPreviewPacket(active = false, sessionId = sessionId)
                }

                return TeamPreviewPacket(
                    active = true,
                    sessionId = sessionId,
                    selections = buffer.readInt(),
                    team = buffer.method_34066 { buffer.method_43827 { decodePokemon(buffer) } },
                    opponent = buffer.method_34066 { buffer.method_43827 { decodePokemon(buffer) } },
                    deadlineEpochMillis = buffer.readLong(),
                    opponentName = buffer.readText(),
                )
            }

            // The uuid, fainted and hasSubstitute fields are always written. Ability, each move,
            // held item, speed and active-battle data are optional.
            private fun encodePokemon(buffer: class_9129, pokemon: DeltaBattlePokemonDTO) {
                buffer.method_10797(pokemon.uuid)
                buffer.method_52964(pokemon.fainted)
                buffer.method_43826(pokemon.ability) { _, value -> buffer.writeString(value) }
                buffer.method_34062(pokemon.moves) { _, move ->
                    buffer.method_43826(move) { _, value ->
                        buffer.writeText(value.move)
                        buffer.method_53002(value.timesUsed)
                    }
                }
                buffer.method_43826(pokemon.heldItem) { _, value -> buffer.writeItemStack(value) }
                // The map is written as entries: the key through method_10817 and the value as a
                // double. decodePokemon reads them back with method_10818 using Stats as the key
                // class, then readDouble.
                buffer.method_34063(
                    pokemon.buffs,
                    { _, key -> buffer.method_10817(key) },
                    { _, value -> buffer.method_52940(value) },
                )
                buffer.method_43826(pokemon.speed) { _, value -> buffer.method_53002(value) }
                // The active-battle data uses its own saveToBuffer, which pairs with
                // loadFromBuffer in decodePokemon.
                buffer.method_43826(pokemon.activeBattlePokemonDTO) { _, value ->
                    value.saveToBuffer(buffer)
                }
                buffer.method_52964(pokemon.hasSubstitute)
            }

            private fun decodePokemon(buffer: class_9129): DeltaBattlePokemonDTO =
                DeltaBattlePokemonDTO(
                    uuid = buffer.method_10790(),
                    fainted = buffer.readBoolean(),
                    ability = buffer.method_43827 { buffer.readString() },
                    moves = buffer.method_34066 {
                        buffer.method_43827 {
                            // Reads text then int, matching the writeText then method_53002 order
                            // used for each move in encodePokemon.
                            DeltaMoveDTO(buffer.readText(), buffer.readInt())
                        }
                    },
                    heldItem = buffer.method_43827 { buffer.readItemStack() },
                    buffs = buffer.method_34067({ buffer.method_10818(Stats::class.java) }, { buffer.readDouble() }),
                    speed = buffer.method_43827 { buffer.readInt() },
                    activeBattlePokemonDTO = buffer.method_43827 {
                        // loadFromBuffer must consume exactly what saveToBuffer wrote, because
                        // hasSubstitute is read immediately after it.
                        BattleInitializePacket.ActiveBattlePokemonDTO.loadFromBuffer(buffer)
                    },
                    hasSubstitute = buffer.readBoolean(),
                )
        }
    }
}

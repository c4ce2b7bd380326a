/*
 * Sends one battle actor's team over the network as a list of per-Pokémon records. encode writes
 * the actor UUID and then each DTO's fields in a fixed order. The companion's decode reads them
 * back in exactly that order to rebuild the packet. The format has no field tags, so any change to
 * the order or types on one side must be mirrored on the other.
 */
package com.dorsalio.deltaclient.network.battle

import com.cobblemon.mod.common.api.net.NetworkPacket
import com.cobblemon.mod.common.api.pokemon.stats.Stats
import com.cobblemon.mod.common.net.messages.client.battle.BattleInitializePacket
import com.cobblemon.mod.common.util.cobblemonResource
import com.cobblemon.mod.common.util.readItemStack
import com.cobblemon.mod.common.util.readString
import com.cobblemon.mod.common.util.readText
import com.cobblemon.mod.common.util.writeItemStack
import com.cobblemon.mod.common.util.writeString
import com.cobblemon.mod.common.util.writeText
import java.util.UUID
import net.minecraft.class_9129

/**
 * Packet carrying the team of one battle actor, identified by the actor UUID.
 */
class DeltaBattleActorTeamPacket(val actor:UUID, val team: MutableList<DeltaBattlePokemonDTO>): NetworkPacket<DeltaBattleActorTeamPacket> {

    companion object {

        /**
         * Packet identifier under the Cobblemon namespace, exposed to callers through id on every
         * instance.
         */
        val ID = cobblemonResource("delta_battle_team")

        /**
         * Reads in encode's order: actor UUID, then a counted list where each entry yields UUID,
         * fainted flag, optional ability, moves list, optional held item, buff map, optional speed
         * and optional active-battle data.
         */
        fun decode(buffer: class_9129): DeltaBattleActorTeamPacket{
            val actor = buffer.method_10790()
            val team = buffer.method_34066 {
                DeltaBattlePokemonDTO(
                    buffer.method_10790(),
                    buffer.readBoolean(),
                    buffer.method_43827 { buffer.readString() },
                    buffer.method_34066 { _ ->
                        buffer.method_43827 {
                            // A move is its text followed by its use count, matching the order the
                            // move lambda in encode writes them.
                            DeltaMoveDTO(buffer.readText(), buffer.readInt())
                        }},
                    buffer.method_43827 { buffer.readItemStack()},
                    buffer.method_34067({ _ -> buffer.method_10818(
                        Stats::class.java) }, { _ -> buffer.readDouble()}),
                    buffer.method_43827 { buffer.readInt() },
                    buffer.method_43827 { BattleInitializePacket.ActiveBattlePokemonDTO.loadFromBuffer(buffer)}
                )
            }
            return DeltaBattleActorTeamPacket(actor, team)
        }

    }


    override val id= ID

    override fun encode(buffer: class_9129) {
        buffer.method_10797(actor)
        buffer.method_34062(team) {it, it2 ->
            it.method_10797(it2.uuid)
            it.method_52964(it2.fainted)
            buffer.method_43826(it2.ability) {_, v -> buffer.writeString(v)}
            it.method_34062(it2.moves) { _, v ->
                it.method_43826(v) {_, v -> buffer.writeText(v.move)
                    buffer.method_53002(v.timesUsed)
                }
            }
            it.method_43826(it2.heldItem) { _, v -> buffer.writeItemStack(v)}
            // Buffs go out as a map, each Stats key followed by its double value, matching the key
            // and value readers in decode.
            it.method_34063(it2.buffs,{_, k-> buffer.method_10817(k)}, {_, k-> buffer.method_52940(k)})
            buffer.method_43826(it2.speed) {_, v -> buffer.method_53002(v)}
            // Active-battle data is written by the DTO's own saveToBuffer and read back with its
            // loadFromBuffer, so the two must stay in step.
            buffer.method_43826(it2.activeBattlePokemonDTO) {_, v -> v.saveToBuffer(buffer)}

        }
    }
}

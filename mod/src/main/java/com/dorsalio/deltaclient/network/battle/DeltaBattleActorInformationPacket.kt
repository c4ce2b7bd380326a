/*
 * Sends a battle actor's UUID and one Pokémon's battle state across the network and rebuilds it on
 * the other side. encode writes the fields in a fixed sequence. The companion decode reads them
 * back in exactly that sequence and passes them by position to the DeltaBattlePokemonDTO
 * constructor, so both methods must change together.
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

class DeltaBattleActorInformationPacket(val actor: UUID, val update: DeltaBattlePokemonDTO): NetworkPacket<DeltaBattleActorInformationPacket> {
    override val id = ID
    override fun encode(buffer: class_9129) {
        with(buffer) {
            // The actor UUID goes first because decode reads it before it builds the DTO.
            method_10797(actor)

            method_10797(update.uuid)
            method_52964(update.fainted)
            // Each write here pairs with the read at the same position in decode. Adding, removing
            // or reordering one side alone misaligns every later field.
            method_43826(update.ability) { _, value -> writeString(value) }
            // Each element of moves is wrapped by the same method_43826/method_43827 pairing used
            // for ability and held item. Inside it, the move text is written before its use count,
            // matching the DeltaMoveDTO(readText(), readInt()) order in decode.
            method_34062(update.moves) { _, value ->
                method_43826(value) { _, value ->
                    writeText(value.move)
                    method_53002(value.timesUsed)
                }
            }
            method_43826(update.heldItem) { _, value -> writeItemStack(value) }
            // buffs is written with one lambda for each key and one for each double value. decode
            // reads the keys using the Stats class.
            method_34063(
                update.buffs,
                { _, value -> method_10817(value) },
                { _, value -> method_52940(value) }
            )
            method_43826(update.speed) { _, value -> method_53002(value) }
            // saveToBuffer here and ActiveBattlePokemonDTO.loadFromBuffer in decode must handle
            // the same bytes.
            method_43826(update.activeBattlePokemonDTO) {_, value -> value.saveToBuffer(this)}
            method_52964(update.hasSubstitute)
            method_43826(update.primaryType) { _, value -> writeString(value) }
            method_43826(update.secondaryType) { _, value -> writeString(value) }
            method_43826(update.addedType) { _, value -> writeString(value) }
        }
    }

    companion object {
        val ID = cobblemonResource("delta_battle_actor_information")
        fun decode(buffer: class_9129) : DeltaBattleActorInformationPacket = with(buffer) {
            // This first UUID is the actor. The next one read becomes update.uuid.
            val actor = method_10790()

            return DeltaBattleActorInformationPacket(
                actor,
                DeltaBattlePokemonDTO(
                    method_10790(),
                    readBoolean(),
                    method_43827 { readString() },
                    method_34066 { method_43827 { DeltaMoveDTO(readText(), readInt()) } },
                    method_43827 { readItemStack() },
                    method_34067(
                        { method_10818(Stats::class.java) },
                        { readDouble() }
                    ),
                    method_43827 { readInt() },
                    method_43827 { BattleInitializePacket.ActiveBattlePokemonDTO.loadFromBuffer(this)},
                    readBoolean(),
                    method_43827 { readString() },
                    method_43827 { readString() },
                    method_43827 { readString() }
                )
            )
        }
    }
}

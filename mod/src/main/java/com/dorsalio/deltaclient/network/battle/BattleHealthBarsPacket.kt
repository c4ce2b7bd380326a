/*
 * Sends one Pokémon's remaining and total HP bars in a battle as a payload with a fixed
 * identifier. The codec writes the two UUIDs and then the two counts, and reads them back in that
 * order.
 */
package com.dorsalio.deltaclient.network.battle

import com.dorsalio.deltaclient.util.modResource
import java.util.UUID
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * **HP bars** for one Pokémon in a battle, naming *which* Pokémon it is.
 *
 * @property battleId the battle the Pokémon is fighting in.
 * @property pokemonUuid which Pokémon these bars belong to.
 * @property barsLeft bars left.
 * @property barsTotal the Pokémon's bar count.
 */
class BattleHealthBarsPacket(
    val battleId: UUID,
    val pokemonUuid: UUID,
    val barsLeft: Int,
    val barsTotal: Int,
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<BattleHealthBarsPacket> = class_8710.class_9154(modResource("battle_health_bars"))

        /**
         * Field order on the wire is battleId, pokemonUuid, barsLeft, barsTotal. Changing it on
         * only one side would mix up the fields.
         */
        val CODEC: class_9139<class_2540, BattleHealthBarsPacket> = object : class_9139<class_2540, BattleHealthBarsPacket> {
            override fun encode(buf: class_2540, packet: BattleHealthBarsPacket) {
                buf.method_10797(packet.battleId)
                buf.method_10797(packet.pokemonUuid)
                buf.method_10804(packet.barsLeft)
                buf.method_10804(packet.barsTotal)
            }

            override fun decode(buf: class_2540): BattleHealthBarsPacket {
                val battleId = buf.method_10790()
                val pokemonUuid = buf.method_10790()
                // Named arguments are evaluated in source order, so barsLeft is read before
                // barsTotal, matching the encoder. Swapping these two lines would swap the values.
                return BattleHealthBarsPacket(
                    battleId,
                    pokemonUuid,
                    barsLeft = buf.method_10816(),
                    barsTotal = buf.method_10816(),
                )
            }
        }
    }
}

/*
 * Carries a raid shield's state for one battle Pokémon as a payload with a fixed identifier, along
 * with the codec that moves it across the wire. The codec's encode and decode mirror each other.
 * Both handle the two UUIDs, the active flag, the two strings and then the two shield counts.
 */
package com.dorsalio.deltaclient.network.raid

import com.dorsalio.deltaclient.util.modResource
import java.util.UUID
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * The shield counts default to zero, so a packet built without them encodes zeros and decodes back
 * to zeros.
 */
class RaidShieldStatePacket(
    val battlePokemonUuid: UUID,
    val displayEntityUuid: UUID,
    val active: Boolean,
    val raidType: String,
    val teraTypeName: String,
    val shieldRemaining: Int = 0,
    val shieldMax: Int = 0
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<RaidShieldStatePacket> = ID

    companion object {
        /**
         * Every instance returns this single identifier, built from the mod resource name
         * "raid_shield_state".
         */
        val ID: class_8710.class_9154<RaidShieldStatePacket> = class_8710.class_9154(modResource("raid_shield_state"))

        val CODEC: class_9139<class_2540, RaidShieldStatePacket> = object : class_9139<class_2540, RaidShieldStatePacket> {
            // This write order is the wire format, and decode reads in exactly the same order, so
            // adding or moving a field means changing both sides.
            override fun encode(buffer: class_2540, packet: RaidShieldStatePacket) {
                buffer.method_10797(packet.battlePokemonUuid)
                buffer.method_10797(packet.displayEntityUuid)
                buffer.method_52964(packet.active)
                buffer.method_10814(packet.raidType)
                buffer.method_10814(packet.teraTypeName)
                buffer.method_10804(packet.shieldRemaining)
                buffer.method_10804(packet.shieldMax)
            }

            // The named arguments only label the values; Kotlin still evaluates them top to
            // bottom, so the reads run in encode's order.
            override fun decode(buffer: class_2540): RaidShieldStatePacket {
                return RaidShieldStatePacket(
                    battlePokemonUuid = buffer.method_10790(),
                    displayEntityUuid = buffer.method_10790(),
                    active = buffer.readBoolean(),
                    raidType = buffer.method_19772(),
                    teraTypeName = buffer.method_19772(),
                    shieldRemaining = buffer.method_10816(),
                    shieldMax = buffer.method_10816()
                )
            }
        }
    }
}

/*
 * Carries one snapshot of adventure HUD state, including round progress, score and lists of
 * restrictions and buffs, as a network payload. ID names the payload type and CODEC turns it to
 * and from a buffer. Decode reads each value back only by its position, so encode and decode must
 * always change together.
 */
package com.dorsalio.deltaclient.network.adventure

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Every field but active has a default, so a packet built with only active carries zeros, an empty
 * round type and empty lists.
 */
class AdventureHudStatePacket(
    val active: Boolean,
    val round: Int = 0,
    val maxRound: Int = 0,
    val roundType: String = "",
    val lastRoundPoints: Int = 0,
    val score: Int = 0,
    val difficultyTier: Int = 0,
    val bonusPercent: Int = 0,
    val restrictions: List<AdventureHudRestriction> = emptyList(),
    val buffs: List<AdventureHudBuff> = emptyList()
) : class_8710 {
    /**
     * Returns the shared companion ID, so every instance reports the same payload type.
     */
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<AdventureHudStatePacket> =
            class_8710.class_9154(modResource("adventure_hud_state"))

        val CODEC: class_9139<class_2540, AdventureHudStatePacket> =
            object : class_9139<class_2540, AdventureHudStatePacket> {
                override fun encode(buffer: class_2540, packet: AdventureHudStatePacket) {
                    buffer.method_52964(packet.active)
                    buffer.method_10804(packet.round)
                    buffer.method_10804(packet.maxRound)
                    buffer.method_10814(packet.roundType)
                    buffer.method_10804(packet.lastRoundPoints)
                    buffer.method_10804(packet.score)
                    buffer.method_10804(packet.difficultyTier)
                    buffer.method_10804(packet.bonusPercent)
                    // Each restriction goes out as name then description, the order the decode
                    // lambda reads them back.
                    buffer.method_34062(packet.restrictions) { _, entry ->
                        buffer.method_10814(entry.name)
                        buffer.method_10814(entry.description)
                    }
                    // Buffs add tier after the two strings, matching the name, description, tier
                    // order that decode passes to AdventureHudBuff.
                    buffer.method_34062(packet.buffs) { _, entry ->
                        buffer.method_10814(entry.name)
                        buffer.method_10814(entry.description)
                        buffer.method_10804(entry.tier)
                    }
                }

                override fun decode(buffer: class_2540): AdventureHudStatePacket {
                    // Kotlin evaluates arguments left to right, so each positional argument
                    // consumes the next value; their order must mirror encode and the constructor.
                    return AdventureHudStatePacket(
                        buffer.readBoolean(),
                        buffer.method_10816(),
                        buffer.method_10816(),
                        buffer.method_19772(),
                        buffer.method_10816(),
                        buffer.method_10816(),
                        buffer.method_10816(),
                        buffer.method_10816(),
                        buffer.method_34066 { AdventureHudRestriction(it.method_19772(), it.method_19772()) },
                        buffer.method_34066 { AdventureHudBuff(it.method_19772(), it.method_19772(), it.method_10816()) }
                    )
                }
            }
    }
}

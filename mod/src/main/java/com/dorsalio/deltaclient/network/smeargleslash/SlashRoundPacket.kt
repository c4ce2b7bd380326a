/*
 * Describes the next round of the slash game: the mode and target effectiveness, the species with
 * its aspects and type names to display, the move choices, the timing values and the running
 * score. Each list is written through method_34062 with a per-element lambda and rebuilt with
 * method_34066. Scalars go in a fixed order that decode mirrors argument by argument, because
 * Kotlin evaluates named arguments in the order written.
 */
package com.dorsalio.deltaclient.network.smeargleslash

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * The next round: what to display, the moves to choose from, and the running score.
 */
public class SlashRoundPacket(
    public val roundNumber: Int,
    public val mode: Int,
    public val targetEffectiveness: Int,
    public val speciesId: String,
    public val aspects: List<String>,
    public val typeNames: List<String>,
    public val moves: List<SlashMoveEntry>,
    public val clockSeconds: Int,
    public val durationTicks: Int,
    public val score: Int,
    public val combo: Int,
    public val correctPicks: Int,
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    public companion object {
        public val ID: class_8710.class_9154<SlashRoundPacket> =
            class_8710.class_9154(modResource("smeargle_slash_round"))

        public val CODEC: class_9139<class_2540, SlashRoundPacket> = object :
            class_9139<class_2540, SlashRoundPacket> {
            override fun encode(buffer: class_2540, packet: SlashRoundPacket) {
                buffer.method_10804(packet.roundNumber)
                // decode reads mode and targetEffectiveness with readByte().toInt(), so only
                // values from -128 to 127 come back unchanged.
                buffer.method_52997(packet.mode)
                buffer.method_52997(packet.targetEffectiveness)
                buffer.method_10814(packet.speciesId)
                buffer.method_34062(packet.aspects) { _, aspect -> buffer.method_10814(aspect) }
                buffer.method_34062(packet.typeNames) { _, type -> buffer.method_10814(type) }
                // Each move goes out as two strings, display name first and type name second. In
                // decode, the first string read becomes SlashMoveEntry's first constructor
                // argument, so swapping these writes would swap the two fields.
                buffer.method_34062(packet.moves) { _, move ->
                    buffer.method_10814(move.displayName)
                    buffer.method_10814(move.typeName)
                }
                // clockSeconds and durationTicks are sent as separate counts; nothing here
                // converts one into the other.
                buffer.method_10804(packet.clockSeconds)
                buffer.method_10804(packet.durationTicks)
                buffer.method_10804(packet.score)
                buffer.method_10804(packet.combo)
                buffer.method_10804(packet.correctPicks)
            }

            override fun decode(buffer: class_2540): SlashRoundPacket = SlashRoundPacket(
                roundNumber = buffer.method_10816(),
                mode = buffer.readByte().toInt(),
                targetEffectiveness = buffer.readByte().toInt(),
                speciesId = buffer.method_19772(),
                aspects = buffer.method_34066 { buffer.method_19772() },
                typeNames = buffer.method_34066 { buffer.method_19772() },
                moves = buffer.method_34066 { SlashMoveEntry(buffer.method_19772(), buffer.method_19772()) },
                clockSeconds = buffer.method_10816(),
                durationTicks = buffer.method_10816(),
                score = buffer.method_10816(),
                combo = buffer.method_10816(),
                correctPicks = buffer.method_10816(),
            )
        }
    }
}

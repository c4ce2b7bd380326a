/*
 * Reports how one round of the slash game ended: the option picked, the correct one, each option's
 * effectiveness, the score and combo totals, whether the run ended and why, and the player's
 * profile. CODEC writes the fields in a fixed order and decode reads them back in exactly that
 * order. The profile is handed to SlashWire in both directions. Adding or moving a field means
 * changing encode and decode together.
 */
package com.dorsalio.deltaclient.network.smeargleslash

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * The resolved round: the player's pick, the correct answer, the per-option effectiveness
 * and the updated score.
 */
public class SlashResultPacket(
    public val roundNumber: Int,
    public val pickedIndex: Int,
    public val correctIndex: Int,
    /** Per-option effectiveness, sent as one byte each. */
    public val effectiveness: List<Int>,
    public val pointsGained: Int,
    public val score: Int,
    public val combo: Int,
    public val bestCombo: Int,
    public val correctPicks: Int,
    public val revealTicks: Int,
    public val gameOver: Boolean,
    public val gameOverReason: String,
    public val newBest: Boolean,
    public val profile: SlashProfile,
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    public companion object {
        public val ID: class_8710.class_9154<SlashResultPacket> =
            class_8710.class_9154(modResource("smeargle_slash_result"))

        public val CODEC: class_9139<class_2540, SlashResultPacket> = object :
            class_9139<class_2540, SlashResultPacket> {
            override fun encode(buffer: class_2540, packet: SlashResultPacket) {
                buffer.method_10804(packet.roundNumber)
                // decode reads pickedIndex and correctIndex back with readByte().toInt(), so only
                // indices from -128 to 127 round-trip unchanged.
                buffer.method_52997(packet.pickedIndex)
                buffer.method_52997(packet.correctIndex)
                // Each effectiveness entry uses the same write as the indices, and decode rebuilds
                // the list with one readByte per entry, so these values share the -128..127 range.
                buffer.method_34062(packet.effectiveness) { _, value -> buffer.method_52997(value) }
                buffer.method_10804(packet.pointsGained)
                buffer.method_10804(packet.score)
                buffer.method_10804(packet.combo)
                buffer.method_10804(packet.bestCombo)
                buffer.method_10804(packet.correctPicks)
                buffer.method_10804(packet.revealTicks)
                buffer.method_52964(packet.gameOver)
                buffer.method_10814(packet.gameOverReason)
                buffer.method_52964(packet.newBest)
                // The profile is written last, so SlashWire.readProfile has to consume exactly
                // what writeProfile produced for the fields to line up.
                SlashWire.writeProfile(buffer, packet.profile)
            }

            // The named arguments follow the encode order, and Kotlin evaluates arguments in the
            // order they are written, which keeps the buffer reads in sequence.
            override fun decode(buffer: class_2540): SlashResultPacket = SlashResultPacket(
                roundNumber = buffer.method_10816(),
                pickedIndex = buffer.readByte().toInt(),
                correctIndex = buffer.readByte().toInt(),
                effectiveness = buffer.method_34066 { buffer.readByte().toInt() },
                pointsGained = buffer.method_10816(),
                score = buffer.method_10816(),
                combo = buffer.method_10816(),
                bestCombo = buffer.method_10816(),
                correctPicks = buffer.method_10816(),
                revealTicks = buffer.method_10816(),
                gameOver = buffer.readBoolean(),
                gameOverReason = buffer.method_19772(),
                newBest = buffer.readBoolean(),
                profile = SlashWire.readProfile(buffer),
            )
        }
    }
}

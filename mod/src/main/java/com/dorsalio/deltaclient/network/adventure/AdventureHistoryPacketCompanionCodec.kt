/*
 * Converts an AdventureHistoryPacket to and from a byte buffer. Encode writes the active flag,
 * then the entry list, each entry's fields in a fixed order with starterAspects as a nested list.
 * Decode reads the same fields in the same order to rebuild the packet. The two methods share no
 * state, but that field order is the wire format. Adding, removing or reordering a field in one
 * without the other shifts every later read onto the wrong bytes.
 */
package com.dorsalio.deltaclient.network.adventure

import net.minecraft.class_2540
import net.minecraft.class_9139

// Stream codec for AdventureHistoryPacket: the active flag followed by the list of history entries.
class AdventureHistoryPacketCompanionCodec :
    class_9139<class_2540, AdventureHistoryPacket> {
    override fun encode(buffer: class_2540, packet: AdventureHistoryPacket) {
        buffer.method_52964(packet.active)
        // The list lambda ignores its own buffer parameter and writes each entry field to the
        // outer buffer, which is the same stream.
        buffer.method_34062(packet.entries) { _, entry ->
            buffer.method_10804(entry.attemptId)
            buffer.method_10791(entry.endedAtMs)
            buffer.method_10814(entry.mode)
            buffer.method_10814(entry.difficulty)
            buffer.method_10814(entry.starterSpeciesId)
            // Each entry carries a nested list, so an entry's size varies with its aspect count.
            buffer.method_34062(entry.starterAspects) { _, aspect -> buffer.method_10814(aspect) }
            buffer.method_10804(entry.finalRound)
            buffer.method_10804(entry.maxRound)
            buffer.method_10804(entry.score)
            buffer.method_52964(entry.victory)
            buffer.method_10814(entry.outcome)
            buffer.method_10814(entry.partnerName)
            buffer.method_52964(entry.best)
            buffer.method_10804(entry.rogueCoins)
        }
    }

    /**
     * Kotlin evaluates named arguments in the order written here, so this top-to-bottom order, not
     * the constructor's, must match encode.
     */
    override fun decode(buffer: class_2540): AdventureHistoryPacket = AdventureHistoryPacket(
        active = buffer.readBoolean(),
        entries = buffer.method_34066 { entryBuffer ->
            AdventureHistoryEntry(
                attemptId = entryBuffer.method_10816(),
                endedAtMs = entryBuffer.method_10792(),
                mode = entryBuffer.method_19772(),
                difficulty = entryBuffer.method_19772(),
                starterSpeciesId = entryBuffer.method_19772(),
                starterAspects = entryBuffer.method_34066 { aspectBuffer -> aspectBuffer.method_19772() },
                finalRound = entryBuffer.method_10816(),
                maxRound = entryBuffer.method_10816(),
                score = entryBuffer.method_10816(),
                victory = entryBuffer.readBoolean(),
                outcome = entryBuffer.method_19772(),
                partnerName = entryBuffer.method_19772(),
                best = entryBuffer.readBoolean(),
                rogueCoins = entryBuffer.method_10816(),
            )
        },
    )
}

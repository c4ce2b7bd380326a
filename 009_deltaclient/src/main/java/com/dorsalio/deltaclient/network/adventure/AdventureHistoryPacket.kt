/*
 * Carries a server-to-client list of adventure run records, turning the packet into bytes and back
 * through the CODEC in the companion. encode writes the active flag and then every field of each
 * entry in a fixed order. decode reads the same fields in the same order and rebuilds
 * AdventureHistoryEntry objects, so the two methods must always change together. method_56479
 * returns ID so the payload is routed to this codec.
 */
package com.dorsalio.deltaclient.network.adventure

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * S→C: adventure run history. An empty [entries] list means no runs were sent.
 */
class AdventureHistoryPacket(
    val active: Boolean,
    val entries: List<AdventureHistoryEntry> = emptyList(),
) : class_8710 {

    companion object {
        /**
         * These are the values expected in an entry's outcome field; the codec itself sends
         * outcome as any string without checking it against them.
         */
        const val OUTCOME_WON = "won"
        const val OUTCOME_LOST = "lost"
        const val OUTCOME_UNFINISHED = "unfinished"

        val ID: class_8710.class_9154<AdventureHistoryPacket> =
            class_8710.class_9154(modResource("adventure_history"))

        val CODEC: class_9139<class_2540, AdventureHistoryPacket> =
            object : class_9139<class_2540, AdventureHistoryPacket> {
                override fun encode(buf: class_2540, value: AdventureHistoryPacket) {
                    buf.method_52964(value.active)
                    // Each entry is written field by field in the exact order that decode reads
                    // them back, so adding, dropping or reordering a field here without the same
                    // change in decode shifts every later read.
                    buf.method_34062(value.entries) { b, e ->
                        b.method_10804(e.attemptId)
                        b.method_10791(e.endedAtMs)
                        b.method_10814(e.mode)
                        b.method_10814(e.difficulty)
                        b.method_10814(e.starterSpeciesId)
                        // Aspects are a list nested inside each entry, so its whole framing sits
                        // between starterSpeciesId and finalRound on the wire.
                        b.method_34062(e.starterAspects) { b2, a -> b2.method_10814(a) }
                        b.method_10804(e.finalRound)
                        b.method_10804(e.maxRound)
                        b.method_10804(e.score)
                        b.method_52964(e.victory)
                        b.method_10814(e.outcome)
                        b.method_10814(e.partnerName)
                        b.method_52964(e.best)
                    }
                }

                override fun decode(buf: class_2540): AdventureHistoryPacket {
                    // readBoolean pairs with the method_52964 write of active, and every later
                    // read must follow encode's order position for position.
                    val active = buf.readBoolean()
                    val entries = buf.method_34066 { b ->
                        AdventureHistoryEntry(
                            attemptId = b.method_10816(),
                            endedAtMs = b.method_10792(),
                            mode = b.method_19772(),
                            difficulty = b.method_19772(),
                            starterSpeciesId = b.method_19772(),
                            starterAspects = b.method_34066 { b2 -> b2.method_19772() },
                            finalRound = b.method_10816(),
                            maxRound = b.method_10816(),
                            score = b.method_10816(),
                            victory = b.readBoolean(),
                            outcome = b.method_19772(),
                            partnerName = b.method_19772(),
                            best = b.readBoolean(),
                        )
                    }
                    return AdventureHistoryPacket(active = active, entries = entries)
                }
            }
    }

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID
}

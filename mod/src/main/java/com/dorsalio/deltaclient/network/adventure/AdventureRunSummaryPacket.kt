/*
 * Defines a network payload that carries the results of an ended adventure run, plus the codec
 * that turns it into buffer writes and back. The class only holds immutable values, and its
 * constructor defaults let a sender fill in just some fields. The companion supplies the payload
 * identifier, the outcome and retry constants, and the codec. Encode writes every field in one
 * fixed sequence and hands both player records to AdventureAttemptPacket.writePlayer. Decode reads
 * them back in that sequence and then calls the constructor positionally, so all three orders must
 * change together.
 */
package com.dorsalio.deltaclient.network.adventure

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Summary of an ended adventure run: outcome, score breakdown, restrictions, buffs,
 * players, achievements, quests and retry state.
 */
class AdventureRunSummaryPacket(
    val active: Boolean,
    val summaryId: Int = 0,
    val outcome: String = "",
    val title: String = "",
    val detail: String = "",
    val mode: String = "",
    val difficulty: String = "",
    val finalRound: Int = 0,
    val maxRound: Int = 0,
    val rawScore: Int = 0,
    val bonusPercent: Int = 0,
    val score: Int = 0,
    val roguePoints: Long = 0L,
    val runTimeMs: Long = -1L,
    val newBest: Boolean = false,
    val previousBest: Int = -1,
    val previousBestPartner: String = "",
    val restrictions: List<AdventureRunSummaryRestriction> = emptyList(),
    val buffs: List<AdventureBuff> = emptyList(),
    val self: AdventureAttemptPlayer = AdventureAttemptPlayer.EMPTY,
    val hasPartner: Boolean = false,
    val partner: AdventureAttemptPlayer = AdventureAttemptPlayer.EMPTY,
    val achievements: List<AdventureRunSummaryNote> = emptyList(),
    val quests: List<AdventureRunSummaryNote> = emptyList(),
    // One of the RETRY_* states.
    val retry: Int = RETRY_UNAVAILABLE,
    val retryNote: String = "",
    val rogueCoins: Int = 0
) : class_8710 {

    /**
     * Returns the one shared ID from the companion, so every instance reports the same identifier
     * whatever its contents.
     */
    override fun method_56479(): class_8710.class_9154<out class_8710> {
        return ID
    }

    companion object {
        /**
         * Outcome strings sent in the outcome field. The codec never checks outcome against these,
         * so any string survives a round trip unchanged.
         */
        const val OUTCOME_WON = "won"
        const val OUTCOME_LOST = "lost"
        const val OUTCOME_FLED = "fled"
        const val OUTCOME_PARTNER_LEFT = "partner_left"
        const val OUTCOME_DISQUALIFIED = "disqualified"
        const val OUTCOME_ENDED = "ended"
        const val OUTCOME_ERROR = "error"

        /**
         * Values for the retry field. Decode does not check the range, so a number outside 0 to 4
         * reaches the receiver as sent.
         */
        const val RETRY_UNAVAILABLE = 0
        const val RETRY_READY = 1
        const val RETRY_WAITING = 2
        const val RETRY_PARTNER_READY = 3
        const val RETRY_STARTING = 4

        /**
         * Built once from modResource("adventure_run_summary"). The ID and CODEC are held in the
         * companion, so all packets share these two objects.
         */
        val ID: class_8710.class_9154<AdventureRunSummaryPacket> =
            class_8710.class_9154(modResource("adventure_run_summary"))

        /**
         * The wire format has no field names or tags. Encode and decode must therefore agree on
         * each field's position and kind, or every field after the first mismatch is read wrong.
         */
        val CODEC: class_9139<class_2540, AdventureRunSummaryPacket> =
            object : class_9139<class_2540, AdventureRunSummaryPacket> {
                // A packet built as AdventureRunSummaryPacket(false) still writes every field:
                // empty strings, zeros, false flags, and -1 for both runTimeMs and previousBest.
                override fun encode(buffer: class_2540, packet: AdventureRunSummaryPacket) {
                    buffer.method_52964(packet.active)
                    buffer.method_10804(packet.summaryId)
                    buffer.method_10814(packet.outcome)
                    buffer.method_10814(packet.title)
                    buffer.method_10814(packet.detail)
                    buffer.method_10814(packet.mode)
                    buffer.method_10814(packet.difficulty)
                    buffer.method_10804(packet.finalRound)
                    buffer.method_10804(packet.maxRound)
                    buffer.method_10804(packet.rawScore)
                    buffer.method_10804(packet.bonusPercent)
                    buffer.method_10804(packet.score)
                    buffer.method_10791(packet.roguePoints)
                    buffer.method_10791(packet.runTimeMs)
                    buffer.method_52964(packet.newBest)
                    buffer.method_10804(packet.previousBest)
                    buffer.method_10814(packet.previousBestPartner)
                    // Each restriction writes token, name, description and then disabled. The
                    // restriction lambda in decode must read the same four values in that order.
                    buffer.method_34062(packet.restrictions) { pb, value ->
                        pb.method_10814(value.token)
                        pb.method_10814(value.name)
                        pb.method_10814(value.description)
                        pb.method_52964(value.disabled)
                    }
                    buffer.method_34062(packet.buffs) { pb, value ->
                        pb.method_10814(value.name)
                        pb.method_10814(value.description)
                        pb.method_10804(value.tier)
                    }
                    // The partner record is written after hasPartner even when hasPartner is false
                    // (for example, the default EMPTY player), so the layout stays the same in
                    // both cases.
                    AdventureAttemptPacket.writePlayer(buffer, packet.self)
                    buffer.method_52964(packet.hasPartner)
                    AdventureAttemptPacket.writePlayer(buffer, packet.partner)
                    buffer.method_34062(packet.achievements) { pb, value ->
                        pb.method_10814(value.name)
                        pb.method_10814(value.description)
                    }
                    buffer.method_34062(packet.quests) { pb, value ->
                        pb.method_10814(value.name)
                        pb.method_10814(value.description)
                    }
                    // retry is sent as a plain integer next to its note. rogueCoins comes last and
                    // must stay last in decode too.
                    buffer.method_10804(packet.retry)
                    buffer.method_10814(packet.retryNote)
                    buffer.method_10804(packet.rogueCoins)
                }

                // Reads values in exactly the order encode wrote them and keeps each one in a
                // local before building the packet. Reordering any of these lines shifts every
                // later read.
                override fun decode(buffer: class_2540): AdventureRunSummaryPacket {
                    val active = buffer.readBoolean()
                    val summaryId = buffer.method_10816()
                    val outcome = buffer.method_19772()
                    val title = buffer.method_19772()
                    val detail = buffer.method_19772()
                    val mode = buffer.method_19772()
                    val difficulty = buffer.method_19772()
                    val finalRound = buffer.method_10816()
                    val maxRound = buffer.method_10816()
                    val rawScore = buffer.method_10816()
                    // The local named bonus is passed into the bonusPercent slot. The same holds
                    // for points into roguePoints and runTime into runTimeMs.
                    val bonus = buffer.method_10816()
                    val score = buffer.method_10816()
                    val points = buffer.method_10792()
                    val runTime = buffer.method_10792()
                    val newBest = buffer.readBoolean()
                    val previousBest = buffer.method_10816()
                    val previousBestPartner = buffer.method_19772()
                    // Kotlin evaluates constructor arguments from left to right. The three string
                    // reads therefore fill token, name and description in turn, and the boolean
                    // read fills disabled, matching encode.
                    val restrictions = buffer.method_34066 { pb ->
                        AdventureRunSummaryRestriction(
                            pb.method_19772(), pb.method_19772(), pb.method_19772(), pb.readBoolean()
                        )
                    }
                    val buffs = buffer.method_34066 { pb ->
                        AdventureBuff(pb.method_19772(), pb.method_19772(), pb.method_10816())
                    }
                    // Uses AdventureAttemptPacket.readPlayer, the counterpart of the writePlayer
                    // calls in encode, for both self and partner.
                    val self = AdventureAttemptPacket.readPlayer(buffer)
                    val hasPartner = buffer.readBoolean()
                    val partner = AdventureAttemptPacket.readPlayer(buffer)
                    val achievements = buffer.method_34066 { pb ->
                        AdventureRunSummaryNote(pb.method_19772(), pb.method_19772())
                    }
                    val quests = buffer.method_34066 { pb ->
                        AdventureRunSummaryNote(pb.method_19772(), pb.method_19772())
                    }
                    val retry = buffer.method_10816()
                    val retryNote = buffer.method_19772()
                    val rogueCoins = buffer.method_10816()
                    // The arguments are positional, so their order must match the constructor's
                    // parameter list exactly. Swapping two arguments of the same type, such as
                    // title and detail, would still compile but mix up the values.
                    return AdventureRunSummaryPacket(
                        active, summaryId, outcome, title, detail, mode, difficulty,
                        finalRound, maxRound, rawScore, bonus, score, points, runTime,
                        newBest, previousBest, previousBestPartner, restrictions, buffs,
                        self, hasPartner, partner, achievements, quests, retry, retryNote,
                        rogueCoins
                    )
                }
            }
    }
}

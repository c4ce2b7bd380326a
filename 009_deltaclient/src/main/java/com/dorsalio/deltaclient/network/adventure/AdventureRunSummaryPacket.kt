/*
 * Carries an end-of-run adventure summary as a custom payload, and pairs its data fields with a
 * hand-written codec. The encoder writes every field in declaration order. The decoder rebuilds
 * the packet by passing its reads positionally to the constructor, so encode, decode and the
 * constructor's parameter order must all change together. Lists of restrictions, buffs and notes
 * are written element by element. Both player entries go through AdventureAttemptPacket's shared
 * writePlayer and readPlayer helpers.
 */
package com.dorsalio.deltaclient.network.adventure

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Only active is required, so a sender can build an empty summary such as
 * AdventureRunSummaryPacket(false), which still encodes every field with its default value;
 * runTimeMs and previousBest default to -1 rather than 0, and retry defaults to RETRY_UNAVAILABLE.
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
    val retry: Int = RETRY_UNAVAILABLE,
    val retryNote: String = ""
) : class_8710 {
    /**
     * Returns the companion's ID, so every instance reports the same payload type.
     */
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        /**
         * Outcomes travel as plain text in the outcome field, and the codec never checks that the
         * value is one of these constants.
         */
        const val OUTCOME_WON = "won"
        const val OUTCOME_LOST = "lost"
        const val OUTCOME_FLED = "fled"
        const val OUTCOME_PARTNER_LEFT = "partner_left"
        const val OUTCOME_DISQUALIFIED = "disqualified"
        const val OUTCOME_ENDED = "ended"
        const val OUTCOME_ERROR = "error"

        /**
         * Retry states are sent as an int in retry, and decode accepts any int, so a receiver can
         * see values outside 0 to 4.
         */
        const val RETRY_UNAVAILABLE = 0
        const val RETRY_READY = 1
        const val RETRY_WAITING = 2
        const val RETRY_PARTNER_READY = 3
        const val RETRY_STARTING = 4

        val ID: class_8710.class_9154<AdventureRunSummaryPacket> =
            class_8710.class_9154(modResource("adventure_run_summary"))

        val CODEC: class_9139<class_2540, AdventureRunSummaryPacket> =
            object : class_9139<class_2540, AdventureRunSummaryPacket> {
                // The write order is the wire format, because decode reads the same sequence;
                // adding, removing or reordering a write here without the matching read shifts
                // every later field and corrupts the packet.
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
                    // Each list is written by method_34062 with a per-element lambda; restriction
                    // fields go token, name, description, disabled, the same order in which decode
                    // passes them to the AdventureRunSummaryRestriction constructor.
                    buffer.method_34062(packet.restrictions) { _, restriction ->
                        buffer.method_10814(restriction.token)
                        buffer.method_10814(restriction.name)
                        buffer.method_10814(restriction.description)
                        buffer.method_52964(restriction.disabled)
                    }
                    buffer.method_34062(packet.buffs) { _, buff ->
                        buffer.method_10814(buff.name)
                        buffer.method_10814(buff.description)
                        buffer.method_10804(buff.tier)
                    }

                    // The partner entry is always written, even when hasPartner is false, so the
                    // layout stays fixed; with no partner, the default
                    // AdventureAttemptPlayer.EMPTY is sent.
                    AdventureAttemptPacket.writePlayer(buffer, packet.self)
                    buffer.method_52964(packet.hasPartner)
                    AdventureAttemptPacket.writePlayer(buffer, packet.partner)
                    // Achievements and quests share the AdventureRunSummaryNote layout of name
                    // then description.
                    buffer.method_34062(packet.achievements) { _, note ->
                        buffer.method_10814(note.name)
                        buffer.method_10814(note.description)
                    }
                    buffer.method_34062(packet.quests) { _, note ->
                        buffer.method_10814(note.name)
                        buffer.method_10814(note.description)
                    }
                    buffer.method_10804(packet.retry)
                    buffer.method_10814(packet.retryNote)
                }

                // Arguments are positional, so each read fills the constructor parameter at the
                // same position; for example, the fifth string read becomes difficulty, and the
                // two Long reads fill roguePoints and then runTimeMs.
                override fun decode(buffer: class_2540): AdventureRunSummaryPacket =
                    AdventureRunSummaryPacket(
                        buffer.readBoolean(),
                        buffer.method_10816(),
                        buffer.method_19772(),
                        buffer.method_19772(),
                        buffer.method_19772(),
                        buffer.method_19772(),
                        buffer.method_19772(),
                        buffer.method_10816(),
                        buffer.method_10816(),
                        buffer.method_10816(),
                        buffer.method_10816(),
                        buffer.method_10816(),
                        buffer.method_10792(),
                        buffer.method_10792(),
                        buffer.readBoolean(),
                        buffer.method_10816(),
                        buffer.method_19772(),
                        buffer.method_34066 {
                            AdventureRunSummaryRestriction(
                                it.method_19772(),
                                it.method_19772(),
                                it.method_19772(),
                                it.readBoolean()
                            )
                        },
                        buffer.method_34066 {
                            // Buff fields are read as name, description, tier, mirroring the
                            // encode lambda.
                            AdventureBuff(it.method_19772(), it.method_19772(), it.method_10816())
                        },
                        AdventureAttemptPacket.readPlayer(buffer),
                        buffer.readBoolean(),
                        AdventureAttemptPacket.readPlayer(buffer),
                        buffer.method_34066 {
                            AdventureRunSummaryNote(it.method_19772(), it.method_19772())
                        },
                        buffer.method_34066 {
                            AdventureRunSummaryNote(it.method_19772(), it.method_19772())
                        },
                        buffer.method_10816(),
                        buffer.method_19772()
                    )
            }
    }
}

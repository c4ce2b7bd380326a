/*
 * Carries one snapshot of a tournament view between both sides of the connection and converts it
 * to and from a byte buffer. The data class holds the view's flags, the bracket (participants and
 * matches), the podium entry IDs, archive history, rule options, usage stats, matches that can be
 * spectated and a notice line. CODEC's decode and encode must handle the same fields in the same
 * order with the same length caps, since nothing on the wire marks where one field ends. Helpers
 * in TournamentWire handle the nullable, list, rule and stats pieces for both directions.
 */
package com.dorsalio.deltaclient.network.tournament

import com.dorsalio.deltaclient.util.modResource
import java.util.UUID
import kotlin.jvm.JvmField
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

data class TournamentStatePacket(
    val viewId: UUID,
    val tournamentId: UUID?,
    val revision: Long,
    val admin: Boolean,
    val entered: Boolean,
    val bracketHidden: Boolean,
    val name: String,
    val rulesetId: String,
    val phase: Int,
    val registrationOpen: Boolean,
    val publicBracket: Boolean,
    val participantCount: Int,
    val participants: List<TournamentParticipant>,
    val matches: List<TournamentMatch>,
    val championEntryId: UUID?,
    val runnerUpEntryId: UUID?,
    val thirdPlaceEntryId: UUID?,
    val viewingArchive: Boolean,
    val history: List<TournamentHistoryEntry>,
    val tournamentRule: TournamentRuleOption?,
    val ruleOptions: List<TournamentRuleOption>,
    val usageStatsAvailable: Boolean,
    val usageStats: TournamentUsageStats?,
    val spectatableMatches: List<TournamentSpectatableMatch>,
    val notice: String,
    val noticeError: Boolean,
) : class_8710 {
    /**
     * Each instance returns the one ID from the companion object, so every TournamentStatePacket
     * shares a single identifier.
     */
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        /**
         * Values the phase field is compared against; encode writes phase without checking it
         * against these three.
         */
        const val PHASE_REGISTRATION = 0
        const val PHASE_RUNNING = 1
        const val PHASE_COMPLETE = 2

        /**
         * Built once from the resource path "tournament_state_v2" and shared by all packets.
         */
        @JvmField
        val ID: class_8710.class_9154<TournamentStatePacket> = class_8710.class_9154(modResource("tournament_state_v2"))

        /**
         * The decode and encode below form a matched pair; a field added, removed or reordered in
         * one must be changed in the other in the same position.
         */
        @JvmField
        val CODEC: class_9139<class_2540, TournamentStatePacket> = object : class_9139<class_2540, TournamentStatePacket> {
            // Kotlin evaluates constructor arguments left to right, so the reads happen in the
            // declared parameter order; swapping two parameters of the same type would silently
            // swap their values. Each match entry consumes, in order, one method_10790 value, four
            // method_10816 values, six nullable UUIDs, one more method_10816 value, two strings
            // capped at 96 and 512, and a nullable long. The caps of 512 participants, 1024
            // matches, 2048 history entries, 128 rule options and 1024 spectatable matches match
            // the caps encode passes to writeList. The participantCount check throws
            // IllegalArgumentException for a value such as 513 before any participant is read. The
            // count is stored separately from the participants list, and nothing compares the two.
            override fun decode(buffer: class_2540): TournamentStatePacket = TournamentStatePacket(buffer.method_10790(),
                TournamentWire.readNullableUuid(buffer), buffer.readLong(), buffer.readBoolean(), buffer.readBoolean(), buffer.readBoolean(), buffer.method_10800(96),
                buffer.method_10800(96), buffer.method_10816(), buffer.readBoolean(), buffer.readBoolean(),
                buffer.method_10816().also { require(it in 0..512) { "participantCount is outside the supported range" } },
                TournamentWire.readList(buffer, 512, "participants") { participant ->
                    TournamentParticipant(participant.method_10790(), participant.method_10790(), participant.method_10800(64), participant.method_10816())
                },
                TournamentWire.readList(buffer, 1024, "matches") { match ->
                    TournamentMatch(
                        match.method_10790(), match.method_10816(), match.method_10816(), match.method_10816(), match.method_10816(),
                        TournamentWire.readNullableUuid(match), TournamentWire.readNullableUuid(match), TournamentWire.readNullableUuid(match),
                        TournamentWire.readNullableUuid(match), TournamentWire.readNullableUuid(match), TournamentWire.readNullableUuid(match),
                        match.method_10816(), match.method_10800(96), match.method_10800(512), TournamentWire.readNullableLong(match),
                    )
                },
                TournamentWire.readNullableUuid(buffer), TournamentWire.readNullableUuid(buffer), TournamentWire.readNullableUuid(buffer),
                buffer.readBoolean(),
                TournamentWire.readList(buffer, 2048, "history") { entry ->
                    TournamentHistoryEntry(entry.method_10790(), entry.method_10800(96), entry.method_10800(96),
                        entry.method_10816().also { require(it in 0..512) { "history.participantCount is outside the supported range" } }, entry.method_10800(64), entry.method_10800(64),
                        entry.method_10800(64), entry.readLong(), entry.readBoolean())
                },
                if (buffer.readBoolean()) TournamentWire.readRuleOption(buffer, "tournamentRule") else null,
                TournamentWire.readList(buffer, 128, "ruleOptions") { TournamentWire.readRuleOption(it, "ruleOption") },
                buffer.readBoolean(), if (buffer.readBoolean()) TournamentWire.readUsageStats(buffer) else null,
                TournamentWire.readList(buffer, 1024, "spectatableMatches") { match ->
                    TournamentSpectatableMatch(match.method_10790(), match.method_10816(), TournamentWire.readNullablePlayerName(match), TournamentWire.readNullablePlayerName(match))
                },
                buffer.method_10800(512), buffer.readBoolean())
            // Writes the fields in the exact order decode reads them. The string limits match the
            // values decode passes to method_10800: 96 for names and codes, 64 for player names,
            // and 512 for reasons and the notice.
            override fun encode(buffer: class_2540, packet: TournamentStatePacket) {
                buffer.method_10797(packet.viewId); TournamentWire.writeNullableUuid(buffer, packet.tournamentId); buffer.method_52974(packet.revision); buffer.method_52964(packet.admin); buffer.method_52964(packet.entered)
                buffer.method_52964(packet.bracketHidden); TournamentWire.writeUtf(buffer, packet.name, 96, "name"); TournamentWire.writeUtf(buffer, packet.rulesetId, 96, "rulesetId"); buffer.method_10804(packet.phase)
                buffer.method_52964(packet.registrationOpen); buffer.method_52964(packet.publicBracket)
                // Runs after the earlier fields are already in the buffer, so when it throws,
                // those bytes stay written.
                require(packet.participantCount in 0..512) { "participantCount is outside the supported range" }
                buffer.method_10804(packet.participantCount)
                TournamentWire.writeList(buffer, packet.participants, 512, "participants") { participant -> buffer.method_10797(participant.entryId); buffer.method_10797(participant.playerId); TournamentWire.writeUtf(buffer, participant.name, 64, "participant.name"); buffer.method_10804(participant.seed) }
                // Each match is written as its ID, round, position, bracketType and state. Then
                // come the two participant IDs, the winner and loser IDs, and the two source match
                // IDs. Last are the issue severity, code, reason and time, which decode reads back
                // into the TournamentMatch constructor in the same order.
                TournamentWire.writeList(buffer, packet.matches, 1024, "matches") { match ->
                    buffer.method_10797(match.matchId); buffer.method_10804(match.round); buffer.method_10804(match.position); buffer.method_10804(match.bracketType); buffer.method_10804(match.state)
                    TournamentWire.writeNullableUuid(buffer, match.participant1EntryId); TournamentWire.writeNullableUuid(buffer, match.participant2EntryId); TournamentWire.writeNullableUuid(buffer, match.winnerEntryId)
                    TournamentWire.writeNullableUuid(buffer, match.loserEntryId); TournamentWire.writeNullableUuid(buffer, match.source1MatchId); TournamentWire.writeNullableUuid(buffer, match.source2MatchId)
                    buffer.method_10804(match.issueSeverity); TournamentWire.writeUtf(buffer, match.issueCode, 96, "match.issueCode"); TournamentWire.writeUtf(buffer, match.issueReason, 512, "match.issueReason"); TournamentWire.writeNullableLong(buffer, match.issueAtEpochMillis)
                }
                // The podium order of champion, runner-up and third place matches the three
                // nullable reads decode does after the matches list.
                TournamentWire.writeNullableUuid(buffer, packet.championEntryId); TournamentWire.writeNullableUuid(buffer, packet.runnerUpEntryId); TournamentWire.writeNullableUuid(buffer, packet.thirdPlaceEntryId)
                buffer.method_52964(packet.viewingArchive)
                TournamentWire.writeList(buffer, packet.history, 2048, "history") { entry ->
                    buffer.method_10797(entry.tournamentId); TournamentWire.writeUtf(buffer, entry.name, 96, "history.name"); TournamentWire.writeUtf(buffer, entry.rulesetId, 96, "history.rulesetId")
                    // Matches the range check in decode, so a history entry that one side accepts
                    // is also accepted by the other.
                    require(entry.participantCount in 0..512) { "history.participantCount is outside the supported range" }
                    buffer.method_10804(entry.participantCount)
                    TournamentWire.writeUtf(buffer, entry.championName, 64, "history.championName"); TournamentWire.writeUtf(buffer, entry.runnerUpName, 64, "history.runnerUpName"); TournamentWire.writeUtf(buffer, entry.thirdPlaceName, 64, "history.thirdPlaceName")
                    buffer.method_52974(entry.completedAtEpochMillis); buffer.method_52964(entry.hasUsageStats)
                }
                // Writes a presence flag and then the rule only when it is non-null; decode reads
                // the flag and calls readRuleOption only when it is true.
                buffer.method_52964(packet.tournamentRule != null); packet.tournamentRule?.let { TournamentWire.writeRuleOption(buffer, it, "tournamentRule") }
                TournamentWire.writeList(buffer, packet.ruleOptions, 128, "ruleOptions") { TournamentWire.writeRuleOption(buffer, it, "ruleOption") }
                // Writes two independent booleans: usageStatsAvailable, then whether usageStats is
                // present. For example, available true with null stats gives true, false, and no
                // stats payload follows.
                buffer.method_52964(packet.usageStatsAvailable); buffer.method_52964(packet.usageStats != null); packet.usageStats?.let { TournamentWire.writeUsageStats(buffer, it) }
                TournamentWire.writeList(buffer, packet.spectatableMatches, 1024, "spectatableMatches") { match -> buffer.method_10797(match.matchId); buffer.method_10804(match.displayNumber); TournamentWire.writeNullablePlayerName(buffer, match.player1Name, "spectatableMatches.player1Name"); TournamentWire.writeNullablePlayerName(buffer, match.player2Name, "spectatableMatches.player2Name") }
                // Notice text and its error flag come last, so decode's final two reads must stay
                // method_10800(512) then readBoolean.
                TournamentWire.writeUtf(buffer, packet.notice, 512, "notice"); buffer.method_52964(packet.noticeError)
            }
        }
    }
}

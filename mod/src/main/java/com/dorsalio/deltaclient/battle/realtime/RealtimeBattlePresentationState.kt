package com.dorsalio.deltaclient.battle.realtime

import com.dorsalio.deltaclient.network.battle.realtime.RealtimeBattleEventKind
import com.dorsalio.deltaclient.network.battle.realtime.RealtimeBattleEventPacket
import com.dorsalio.deltaclient.network.battle.realtime.RealtimeBattleEventParticipant
import net.minecraft.class_2561
import net.minecraft.class_310
import java.util.UUID

/**
 * Tracks per-Pokémon event callouts for the current Realtime Battle.
 *
 * Packets whose sequence is not newer than the last one applied are ignored.
 *
 * Visibility policy:
 *   - Move events: callouts go to the local player's participants; the move's own
 *     source is not announced again through the renderer.
 *   - Other events: the callout goes to the subject, or the source when there is no subject.
 *
 * Callouts live for [LOCAL_CALLOUT_LIFETIME_TICKS] world ticks.
 */
object RealtimeBattlePresentationState {

    /** Callout data for a single Pokémon in the current local round. */
    data class LocalCallout(
        val sequence: Int,
        val kind: RealtimeBattleEventKind,
        val text: class_2561,
        /** RGB color for tinting. */
        val color: Int,
        val effectId: String,
        val value: Int,
        /** World-tick when this callout expires, for HUD lifetime. */
        val expiresAtTick: Long,
    )

    private const val LOCAL_CALLOUT_LIFETIME_TICKS = 65L

    private var battleId: UUID? = null
    private var lastSequence: Int = -1

    /** Keyed by the local Pokémon's UUID so the HUD can look up quickly. */
    private val localCallouts = mutableMapOf<UUID, LocalCallout>()

    fun begin(battleId: UUID) {
        clear()
        this.battleId = battleId
    }

    /** Apply an incoming [RealtimeBattleEventPacket] and update the local presentation state. */
    fun apply(packet: RealtimeBattleEventPacket) {
        if (!RealtimeBattleClientState.isRealtimeBattle(packet.battleId)) return
        // A packet for a different battle resets all state first, so its sequence is compared
        // against -1 rather than the old battle's counter.
        if (battleId != packet.battleId) begin(packet.battleId)
        // Duplicate or out-of-order packets are dropped; equal sequences count as already applied.
        if (packet.sequence <= lastSequence) return
        lastSequence = packet.sequence

        val mc = class_310.method_1551()
        // Without a local player nothing is recorded, yet the sequence above is already consumed.
        val localActorId = mc.field_1724?.method_5667() ?: return
        val participants = buildList {
            packet.subject?.let(::add)
            packet.source?.let(::add)
            packet.targets.forEach(::add)
        }.distinctBy { it.actorId to it.pokemonId }
        val localParticipants = participants.filter { it.actorId == localActorId }
        val presentationParticipants = if (packet.kind == RealtimeBattleEventKind.MOVE) {
            localParticipants
        } else {
            // Non-move events go to one participant at most; with neither subject nor source the
            // event shows nothing.
            listOfNotNull(packet.subject ?: packet.source)
        }.distinctBy { it.actorId to it.pokemonId }

        // With no world loaded, lifetimes count from tick 0.
        val now = mc.field_1687?.method_8510() ?: 0L
        presentationParticipants.forEach { participant ->
            val callout = LocalCallout(
                sequence = packet.sequence,
                kind = packet.kind,
                text = packet.message,
                color = eventColor(packet.kind, packet.value),
                effectId = packet.effectId,
                value = packet.value,
                expiresAtTick = now + LOCAL_CALLOUT_LIFETIME_TICKS,
            )
            // Only the local player's Pokémon are cached for the HUD; others still reach the
            // renderer.
            if (participant.actorId == localActorId) localCallouts[participant.pokemonId] = callout
            // The move's source is only cached here; the renderer has already announced the move
            // for it.
            val alreadyShownByMove = packet.kind == RealtimeBattleEventKind.MOVE &&
                packet.source?.pokemonId == participant.pokemonId
            if (!alreadyShownByMove) {
                RealtimeMoveAnnouncementRenderer.showEvent(
                    packet.battleId, participant, packet.message,
                    callout.color, callout.expiresAtTick
                )
            }
        }
    }

    /** Returns the active callout for [pokemonId] or null if expired / none. */
    fun calloutFor(pokemonId: UUID): LocalCallout? {
        expireCallouts()
        return localCallouts[pokemonId]
    }

    fun tick() {
        // Leaving a realtime battle drops the state once; later ticks skip because battleId stays
        // null.
        if (!RealtimeBattleClientState.isRealtimeBattle()) {
            if (battleId != null) clear()
            return
        }
        expireCallouts()
    }

    private fun expireCallouts() {
        val mc = class_310.method_1551()
        // With no world loaded, every callout counts as expired and is removed.
        val now = mc.field_1687?.method_8510() ?: Long.MAX_VALUE
        localCallouts.entries.removeIf { now >= it.value.expiresAtTick }
    }

    private fun eventColor(kind: RealtimeBattleEventKind, value: Int): Int = when (kind) {
        RealtimeBattleEventKind.MOVE          -> 0x69B7FF
        RealtimeBattleEventKind.FAINT         -> 0xF05A67
        // Negative stat changes use the harmful color; zero counts as a boost.
        RealtimeBattleEventKind.STAT_CHANGE   -> if (value < 0) 0xF05A67 else 0x58D68D
        RealtimeBattleEventKind.STATUS_APPLIED -> 0xF05A67
        RealtimeBattleEventKind.STATUS_CURED  -> 0x58D68D
        RealtimeBattleEventKind.SWITCH        -> 0xF4C95D
        RealtimeBattleEventKind.FAIL          -> 0xF05A67
        RealtimeBattleEventKind.MISS          -> 0xF05A67
        RealtimeBattleEventKind.IMMUNE        -> 0xF05A67
        RealtimeBattleEventKind.ACTION_PREVENTED -> 0xF05A67
        RealtimeBattleEventKind.ITEM          -> 0xF4C95D
        RealtimeBattleEventKind.ABILITY       -> 0xF4C95D
        RealtimeBattleEventKind.VOLATILE_STARTED -> 0x69B7FF
        RealtimeBattleEventKind.VOLATILE_ENDED -> 0x58D68D
    }

    /**
     * Also resets the sequence so the next battle can start from any value.
     */
    fun clear() {
        battleId = null
        lastSequence = -1
        localCallouts.clear()
    }
}

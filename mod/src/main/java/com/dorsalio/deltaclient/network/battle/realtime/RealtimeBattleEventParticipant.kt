/*
 * Describes a battle participant by actor and pokemon UUIDs plus an optional entity reference.
 * Nullable participants are serialized behind a presence flag, so an absent subject or source
 * costs only that flag.
 */
package com.dorsalio.deltaclient.network.battle.realtime

import java.util.UUID
import net.minecraft.class_9129

data class RealtimeBattleEventParticipant(
    val actorId: UUID,
    val pokemonId: UUID,
    val entityId: Int = NO_ENTITY,
    val entityUuid: UUID? = null,
) {
    companion object {
        /**
         * Marks a participant that has no entity id; it is the default.
         */
        const val NO_ENTITY = -1

        // Writes a presence flag, then the participant's fields when present.
        internal fun encode(buffer: class_9129, participant: RealtimeBattleEventParticipant?) {
            buffer.method_52964(participant != null)
            if (participant == null) return
            buffer.method_10797(participant.actorId)
            buffer.method_10797(participant.pokemonId)
            buffer.method_10804(participant.entityId)
            // A second flag covers the optional entity UUID, so a participant without one ends
            // after the entity id.
            buffer.method_52964(participant.entityUuid != null)
            participant.entityUuid?.let(buffer::method_10797)
        }

        internal fun decode(buffer: class_9129): RealtimeBattleEventParticipant? {
            // Reads in the same order encode writes; a false first flag returns null without
            // consuming further bytes.
            if (!buffer.readBoolean()) return null
            val actorId = buffer.method_10790()
            val pokemonId = buffer.method_10790()
            val entityId = buffer.method_10816()
            val entityUuid = if (buffer.readBoolean()) buffer.method_10790() else null
            return RealtimeBattleEventParticipant(actorId, pokemonId, entityId, entityUuid)
        }
    }
}

/*
 * Defines a realtime battle event payload and the stream codec that carries it. Encode writes the
 * fields in a fixed order, and decode reads them back in that same order. Participants go through
 * the helpers of RealtimeBattleEventParticipant. The limits on target count and effect id length
 * are enforced when the packet is built and again while decoding, so a bad count is rejected
 * before any list is sized.
 */
package com.dorsalio.deltaclient.network.battle.realtime

import com.dorsalio.deltaclient.util.modResource
import java.util.UUID
import net.minecraft.class_2561
import net.minecraft.class_8710
import net.minecraft.class_8824
import net.minecraft.class_9129
import net.minecraft.class_9139

data class RealtimeBattleEventPacket(
    val battleId: UUID,
    val sequence: Int,
    val kind: RealtimeBattleEventKind,
    val message: class_2561,
    val compactMessage: class_2561,
    val subject: RealtimeBattleEventParticipant?,
    val source: RealtimeBattleEventParticipant?,
    val targets: List<RealtimeBattleEventParticipant>,
    val effectId: String,
    val value: Int,
) : class_8710 {
    /**
     * Construction throws IllegalArgumentException past either limit; decode builds the packet
     * through this constructor, so received data meets the same checks.
     */
    init {
        require(targets.size <= MAX_TARGETS) { "Too many realtime battle event targets: ${targets.size}" }
        require(effectId.length <= MAX_EFFECT_ID_LENGTH) { "Realtime battle event effect id is too long" }
    }

    /**
     * Returns the companion ID, so every instance reports the same payload type.
     */
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        private const val MAX_TARGETS = 16
        private const val MAX_EFFECT_ID_LENGTH = 128

        val ID: class_8710.class_9154<RealtimeBattleEventPacket> =
            class_8710.class_9154(modResource("realtime_battle_event"))

        /**
         * Encode and decode must stay in step: adding, removing or reordering a field on one side
         * without the other shifts every later read.
         */
        val CODEC: class_9139<class_9129, RealtimeBattleEventPacket> = object : class_9139<class_9129, RealtimeBattleEventPacket> {
            override fun encode(buffer: class_9129, packet: RealtimeBattleEventPacket) {
                buffer.method_10797(packet.battleId)
                buffer.method_10804(packet.sequence)
                // The kind travels as its wireId in a single byte, which decode reads as an
                // unsigned byte and maps back with fromWireId.
                buffer.method_52997(packet.kind.wireId)
                class_8824.field_49666.encode(buffer, packet.message)
                class_8824.field_49666.encode(buffer, packet.compactMessage)
                RealtimeBattleEventParticipant.encode(buffer, packet.subject)
                RealtimeBattleEventParticipant.encode(buffer, packet.source)
                // Targets are written as a count followed by each entry; three targets give the
                // count 3 and then three flagged participants.
                buffer.method_10804(packet.targets.size)
                packet.targets.forEach { RealtimeBattleEventParticipant.encode(buffer, it) }
                buffer.method_10788(packet.effectId, MAX_EFFECT_ID_LENGTH)
                buffer.method_10804(packet.value)
            }

            override fun decode(buffer: class_9129): RealtimeBattleEventPacket {
                val battleId = buffer.method_10790()
                val sequence = buffer.method_10816()
                val kind = RealtimeBattleEventKind.fromWireId(buffer.readUnsignedByte().toInt())
                val message = class_8824.field_49666.decode(buffer)
                val compactMessage = class_8824.field_49666.decode(buffer)
                val subject = RealtimeBattleEventParticipant.decode(buffer)
                val source = RealtimeBattleEventParticipant.decode(buffer)
                val targetCount = buffer.method_10816()
                // Checking the range before allocating keeps a malformed count such as 17 or -1
                // from sizing the list.
                require(targetCount in 0..MAX_TARGETS) { "Invalid realtime battle event target count: $targetCount" }
                val targets = ArrayList<RealtimeBattleEventParticipant>(targetCount)
                // Every target is written with a presence flag, but targets are never null, so an
                // absent entry here means malformed data and fails.
                repeat(targetCount) { targets.add(requireNotNull(RealtimeBattleEventParticipant.decode(buffer)) { "Realtime battle event target cannot be absent" }) }
                val effectId = buffer.method_10800(MAX_EFFECT_ID_LENGTH)
                val value = buffer.method_10816()
                return RealtimeBattleEventPacket(
                    battleId = battleId,
                    sequence = sequence,
                    kind = kind,
                    message = message,
                    compactMessage = compactMessage,
                    subject = subject,
                    source = source,
                    targets = targets,
                    effectId = effectId,
                    value = value,
                )
            }
        }
    }
}

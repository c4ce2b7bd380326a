/*
 * Tells the receiver that a source entity used a named move in a given battle, naming the source
 * both by its network entity id and by its UUID. CODEC writes the battle id, entity id, entity
 * UUID and move id in that order, and decode reads them back in that same order, so the two
 * methods must change together.
 */
package com.dorsalio.deltaclient.network.battle.realtime

import com.dorsalio.deltaclient.util.modResource
import java.util.UUID
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

data class RealtimeMoveAnnouncementPacket(
    val battleId: UUID,
    val sourceEntityId: Int,
    val sourceEntityUuid: UUID,
    val moveId: String
) : class_8710 {
    /**
     * Rejects a negative entity id and a move id longer than 128 characters. Decoded packets are
     * checked too, because decode builds its result through this constructor.
     */
    init {
        require(sourceEntityId >= 0) { "Realtime move announcements require a valid source entity id" }
        require(moveId.length <= MAX_MOVE_ID_LENGTH) { "Realtime move id is too long" }
    }

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        private const val MAX_MOVE_ID_LENGTH = 128

        val ID: class_8710.class_9154<RealtimeMoveAnnouncementPacket> = class_8710.class_9154(modResource("realtime_move_announcement"))
        val CODEC: class_9139<class_2540, RealtimeMoveAnnouncementPacket> = object : class_9139<class_2540, RealtimeMoveAnnouncementPacket> {
            override fun encode(buffer: class_2540, packet: RealtimeMoveAnnouncementPacket) {
                buffer.method_10797(packet.battleId)
                buffer.method_10804(packet.sourceEntityId)
                buffer.method_10797(packet.sourceEntityUuid)
                // The same 128 cap bounds the read in decode, which matches the length check in
                // init.
                buffer.method_10788(packet.moveId, MAX_MOVE_ID_LENGTH)
            }

            override fun decode(buffer: class_2540): RealtimeMoveAnnouncementPacket = RealtimeMoveAnnouncementPacket(
                battleId = buffer.method_10790(),
                sourceEntityId = buffer.method_10816(),
                sourceEntityUuid = buffer.method_10790(),
                moveId = buffer.method_10800(MAX_MOVE_ID_LENGTH)
            )
        }
    }
}

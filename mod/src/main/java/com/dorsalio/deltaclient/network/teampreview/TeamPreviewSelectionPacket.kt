/*
 * Carries a session UUID and a set of selected slot integers as a network payload, with a codec
 * that writes the session id and then the slot collection, and reads them back in that same order.
 * method_56479 returns the shared ID built from the "team_preview_selection" mod resource.
 */
package com.dorsalio.deltaclient.network.teampreview

import com.dorsalio.deltaclient.util.modResource

import java.util.UUID

import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

class TeamPreviewSelectionPacket(
    val sessionId: UUID,
    val selected: Set<Int>
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID = class_8710.class_9154<TeamPreviewSelectionPacket>(modResource("team_preview_selection"))
        val CODEC: class_9139<class_2540, TeamPreviewSelectionPacket> = object : class_9139<class_2540, TeamPreviewSelectionPacket> {
            override fun encode(buffer: class_2540, packet: TeamPreviewSelectionPacket) {
                buffer.method_10797(packet.sessionId)
                buffer.method_34062(packet.selected) { _, slot -> buffer.method_53002(slot) }
            }

            override fun decode(buffer: class_2540): TeamPreviewSelectionPacket {
                val sessionId = buffer.method_10790()
                // Each slot is read back with readInt, so the per-slot write in encode must stay
                // in the same format. toSet collapses any repeated slot values in the incoming
                // data.
                val selected = buffer.method_34066 { buffer.readInt() }.toSet()
                return TeamPreviewSelectionPacket(sessionId, selected)
            }
        }
    }
}

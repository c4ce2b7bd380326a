/*
 * Sends a list of NPC quest hover entries as one custom payload. CODEC's decode rebuilds each
 * entry by reading its fields in exactly the order encode writes them. The quest card goes through
 * EntralinkQuestWire on both sides. A field that is added or moved must be changed in both methods
 * together.
 */
package com.dorsalio.deltaclient.network.entralinkfactions

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

class NpcQuestHoverPacket(
    val entries: List<NpcQuestHoverEntry>
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<NpcQuestHoverPacket> = class_8710.class_9154(modResource("npc_quest_hover"))
        val CODEC: class_9139<class_2540, NpcQuestHoverPacket> = object : class_9139<class_2540, NpcQuestHoverPacket> {
            override fun decode(buffer: class_2540): NpcQuestHoverPacket {
                // Reads the element count written by encode. Then, for each entry, it reads the
                // entity id, three strings and the quest card.
                val entries = buffer.method_34066 { entryBuf ->
                    NpcQuestHoverEntry(
                        entityId = entryBuf.method_10816(),
                        teamId = entryBuf.method_19772(),
                        teamName = entryBuf.method_19772(),
                        resetText = entryBuf.method_19772(),
                        quest = EntralinkQuestWire.readQuest(entryBuf)
                    )
                }
                return NpcQuestHoverPacket(entries)
            }

            override fun encode(buffer: class_2540, packet: NpcQuestHoverPacket) {
                buffer.method_34062(packet.entries) { entryBuf, entry ->
                    entryBuf.method_10804(entry.entityId)
                    entryBuf.method_10814(entry.teamId)
                    entryBuf.method_10814(entry.teamName)
                    entryBuf.method_10814(entry.resetText)
                    // The quest card is written last, after the three strings, to mirror decode.
                    // Moving it would misalign every later read.
                    EntralinkQuestWire.writeQuest(entryBuf, entry.quest)
                }
            }
        }
    }
}

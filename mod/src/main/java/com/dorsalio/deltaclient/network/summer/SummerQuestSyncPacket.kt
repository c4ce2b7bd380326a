/*
 * Carries the full summer quest state in one packet. The codec writes highestTier, then the tier
 * list, each tier as its number followed by its quest list, each quest as name, current and
 * target; decode reads the same fields in the same order, so the two must change together.
 */
package com.dorsalio.deltaclient.network.summer

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

class SummerQuestSyncPacket(
    val highestTier: Int,
    val tiers: List<SummerQuestTier>,
) : class_8710 {

    companion object {
        val ID: class_8710.class_9154<SummerQuestSyncPacket> =
            class_8710.class_9154(modResource("summer_quest_sync"))

        val CODEC: class_9139<class_2540, SummerQuestSyncPacket> = object : class_9139<class_2540, SummerQuestSyncPacket> {
            override fun encode(buffer: class_2540, packet: SummerQuestSyncPacket) {
                buffer.method_53002(packet.highestTier)
                // Each list is written through method_34062 and read back through method_34066,
                // with quests nested inside each tier.
                buffer.method_34062(packet.tiers) { _, tier ->
                    buffer.method_53002(tier.tier)
                    buffer.method_34062(tier.quests) { _, quest ->
                        buffer.method_10814(quest.name)
                        buffer.method_53002(quest.current)
                        buffer.method_53002(quest.target)
                    }
                }
            }

            override fun decode(buffer: class_2540): SummerQuestSyncPacket {
                val highestTier = buffer.readInt()
                val tiers = buffer.method_34066 {
                    val tierNum = buffer.readInt()
                    val quests = buffer.method_34066 {
                        // Named arguments are evaluated in written order, so name, current and
                        // target are read in the order encode wrote them.
                        SummerQuest(
                            name = buffer.method_19772(),
                            current = buffer.readInt(),
                            target = buffer.readInt(),
                        )
                    }
                    SummerQuestTier(tierNum, quests)
                }
                return SummerQuestSyncPacket(highestTier, tiers)
            }
        }
    }

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID
}

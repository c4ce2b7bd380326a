/*
 * Carries a full Halloween quest snapshot as one packet: each tier with its quests, reusing the
 * summer quest types. The companion's ID names the packet, and CODEC turns it into buffer writes
 * and back. Decode must read fields in exactly the order encode writes them: two ints, then the
 * tier list. Each tier is its number followed by its quest list, and each quest is its name,
 * current and target.
 */
package com.dorsalio.deltaclient.network.halloween

import com.dorsalio.deltaclient.network.summer.SummerQuest
import com.dorsalio.deltaclient.network.summer.SummerQuestTier
import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Carries the full Halloween quest state. */
class HalloweenQuestSyncPacket(
    val highestTier: Int,
    val totalTiers: Int,
    val tiers: List<SummerQuestTier>,
) : class_8710 {

    /**
     * Returns the single companion ID shared by every instance.
     */
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID = class_8710.class_9154<HalloweenQuestSyncPacket>(modResource("halloween_quest_sync"))

        val CODEC: class_9139<class_2540, HalloweenQuestSyncPacket> = object : class_9139<class_2540, HalloweenQuestSyncPacket> {
            override fun encode(buffer: class_2540, packet: HalloweenQuestSyncPacket) {
                buffer.method_53002(packet.highestTier)
                buffer.method_53002(packet.totalTiers)
                buffer.method_34062(packet.tiers) { _, tier ->
                    buffer.method_53002(tier.tier)
                    buffer.method_34062(tier.quests) { _, quest ->
                        buffer.method_10814(quest.name)
                        buffer.method_53002(quest.current)
                        buffer.method_53002(quest.target)
                    }
                }
            }

            override fun decode(buffer: class_2540): HalloweenQuestSyncPacket {
                val highestTier = buffer.readInt()
                val totalTiers = buffer.readInt()
                val tiers = buffer.method_34066 {
                    val tierNum = buffer.readInt()
                    val quests = buffer.method_34066 {
                        // Constructor arguments evaluate left to right, so name, current and
                        // target are read in the order encode wrote them.
                        SummerQuest(buffer.method_19772(), buffer.readInt(), buffer.readInt())
                    }
                    SummerQuestTier(tierNum, quests)
                }
                return HalloweenQuestSyncPacket(highestTier, totalTiers, tiers)
            }
        }
    }
}

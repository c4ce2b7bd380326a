/*
 * Bundles the open flag, the tier count and an optional progress payload of the summer quest
 * packet type. Encode writes open, then totalTiers, then a presence flag, then the nested progress
 * only when it exists. Decode reads that flag to decide whether to run the nested decoder or use
 * null.
 */
package com.dorsalio.deltaclient.network.christmas

import com.dorsalio.deltaclient.network.summer.SummerQuestSyncPacket
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

class ChristmasQuestSyncPacket(
    val open: Boolean,
    val totalTiers: Int,
    val progress: SummerQuestSyncPacket?
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<ChristmasQuestSyncPacket> = class_8710.class_9154(class_2960.method_60654("deltaclient:christmas_quest_sync"))
        val CODEC: class_9139<class_2540, ChristmasQuestSyncPacket> = object : class_9139<class_2540, ChristmasQuestSyncPacket> {
            override fun encode(buf: class_2540, packet: ChristmasQuestSyncPacket) {
                buf.method_52964(packet.open)
                buf.method_10804(packet.totalTiers)
                // The presence flag is what lets decode tell null apart from data. Without it,
                // decode would try to read progress bytes that were never written.
                buf.method_52964(packet.progress != null)
                // Nested encoding reuses SummerQuestSyncPacket.CODEC, so any change to that format
                // changes this packet's bytes too.
                packet.progress?.let { SummerQuestSyncPacket.CODEC.encode(buf, it) }
            }

            override fun decode(buf: class_2540): ChristmasQuestSyncPacket {
                val open = buf.readBoolean()
                val totalTiers = buf.method_10816()
                val progress = if (buf.readBoolean()) SummerQuestSyncPacket.CODEC.decode(buf) else null
                return ChristmasQuestSyncPacket(open, totalTiers, progress)
            }
        }
    }
}

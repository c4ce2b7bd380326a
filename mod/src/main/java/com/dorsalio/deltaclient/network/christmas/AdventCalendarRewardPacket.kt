/*
 * Describes one calendar reward by day, name, icon and custom model data. Encode writes the four
 * fields in declaration order, and decode passes constructor arguments in that same order. The
 * argument list in decode is therefore also the order of the bytes on the wire.
 */
package com.dorsalio.deltaclient.network.christmas

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

class AdventCalendarRewardPacket(
    val day: Int,
    val name: String,
    val icon: String,
    val customModelData: Int
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<AdventCalendarRewardPacket> = class_8710.class_9154(modResource("advent_calendar_reward"))
        val CODEC: class_9139<class_2540, AdventCalendarRewardPacket> = object : class_9139<class_2540, AdventCalendarRewardPacket> {
            override fun encode(buf: class_2540, packet: AdventCalendarRewardPacket) {
                buf.method_10804(packet.day)
                // Both encode and decode pass 128 for each of the two strings. Those values must
                // stay equal, or a string accepted on one side can be rejected on the other.
                buf.method_10788(packet.name, 128)
                buf.method_10788(packet.icon, 128)
                buf.method_10804(packet.customModelData)
            }

            override fun decode(buf: class_2540): AdventCalendarRewardPacket {
                return AdventCalendarRewardPacket(
                    buf.method_10816(),
                    buf.method_10800(128),
                    buf.method_10800(128),
                    buf.method_10816()
                )
            }
        }
    }
}

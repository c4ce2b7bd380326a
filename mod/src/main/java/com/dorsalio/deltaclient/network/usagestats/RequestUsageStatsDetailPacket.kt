/*
 * Carries a client's request for the detail of one key on the usage stats page, scoped by tier,
 * season, stage and bracket. CODEC writes four ints and then the key string, and decode reads them
 * back in that order to rebuild the packet. ID, returned from method_56479, labels the payload.
 */
package com.dorsalio.deltaclient.network.usagestats

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Client → Server: request the details for a single key on the Usage Stats page.
 */
class RequestUsageStatsDetailPacket(
    val tier: Int,
    val season: Int,
    val stage: Int,
    val bracket: Int,
    val key: String
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID = class_8710.class_9154<RequestUsageStatsDetailPacket>(modResource("request_usage_stats_detail"))
        val CODEC: class_9139<class_2540, RequestUsageStatsDetailPacket> =
            object : class_9139<class_2540, RequestUsageStatsDetailPacket> {
                override fun encode(buf: class_2540, packet: RequestUsageStatsDetailPacket) {
                    buf.method_53002(packet.tier)
                    buf.method_53002(packet.season)
                    buf.method_53002(packet.stage)
                    buf.method_53002(packet.bracket)
                    buf.method_10814(packet.key)
                }

                // Reads must follow the encode order exactly. If two int reads were swapped, the
                // bytes would still parse, but values such as season and stage would silently
                // trade places.
                override fun decode(buf: class_2540): RequestUsageStatsDetailPacket {
                    val tier = buf.readInt()
                    val season = buf.readInt()
                    val stage = buf.readInt()
                    val bracket = buf.readInt()
                    val key = buf.method_19772()
                    return RequestUsageStatsDetailPacket(tier, season, stage, bracket, key)
                }
            }
    }
}

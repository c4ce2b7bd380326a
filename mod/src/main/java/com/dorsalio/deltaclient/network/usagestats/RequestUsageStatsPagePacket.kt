/*
 * Carries a client's request for one usage stats page, chosen by tier, season, stage and bracket,
 * sent as four ints and nothing else. CODEC writes them in that order and decode reads them back
 * in the same order, and ID labels the payload. The companion also holds stage constants and a
 * bracket list alongside the codec.
 */
package com.dorsalio.deltaclient.network.usagestats

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Client → Server: request the Usage Stats page for a given (tier, season, stage, bracket).
 * stage: 0 = mid-season, 1 = end-of-season. bracket: 1000, 1300, or 1500.
 */
class RequestUsageStatsPagePacket(
    val tier: Int,
    val season: Int,
    val stage: Int,
    val bracket: Int
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID = class_8710.class_9154<RequestUsageStatsPagePacket>(modResource("request_usage_stats_page"))
        val CODEC: class_9139<class_2540, RequestUsageStatsPagePacket> =
            object : class_9139<class_2540, RequestUsageStatsPagePacket> {
                override fun encode(buf: class_2540, packet: RequestUsageStatsPagePacket) {
                    buf.method_53002(packet.tier)
                    buf.method_53002(packet.season)
                    buf.method_53002(packet.stage)
                    buf.method_53002(packet.bracket)
                }

                override fun decode(buf: class_2540): RequestUsageStatsPagePacket {
                    val tier = buf.readInt()
                    val season = buf.readInt()
                    val stage = buf.readInt()
                    val bracket = buf.readInt()
                    return RequestUsageStatsPagePacket(tier, season, stage, bracket)
                }
            }

        /**
         * Neither the codec nor the constructor checks stage or bracket against these values, so
         * any int is sent over the wire unchanged.
         */
        const val STAGE_MID = 0
        const val STAGE_END = 1

        val BRACKETS = listOf(1000, 1300, 1500)
    }
}

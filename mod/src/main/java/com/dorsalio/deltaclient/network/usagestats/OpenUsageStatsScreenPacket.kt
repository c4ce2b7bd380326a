/*
 * Carries the server's command to open the usage stats screen, with a tier, the current season,
 * per-season battle counts and a status string. The companion's CODEC turns a packet into buffer
 * bytes and back, and method_56479 returns ID to label the payload. The bytes carry no field
 * names, so encode and decode must keep the same field order.
 */
package com.dorsalio.deltaclient.network.usagestats

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Server → Client: open the Usage Stats UI with the season list, current season and tier.
 */
class OpenUsageStatsScreenPacket(
    val tier: Int,
    val currentSeason: Int,
    val seasons: List<UsageSeasonInfo>,
    val status: String
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID = class_8710.class_9154<OpenUsageStatsScreenPacket>(modResource("open_usage_stats_screen"))
        val CODEC: class_9139<class_2540, OpenUsageStatsScreenPacket> =
            object : class_9139<class_2540, OpenUsageStatsScreenPacket> {
                override fun encode(buf: class_2540, packet: OpenUsageStatsScreenPacket) {
                    buf.method_53002(packet.tier)
                    buf.method_53002(packet.currentSeason)
                    // Each season goes out as three ints in constructor order (season, midBattles,
                    // endBattles), which is the order decode uses to rebuild UsageSeasonInfo. The
                    // lambda ignores its own buffer parameter and writes to the outer buf.
                    buf.method_34062(packet.seasons) { _, season ->
                        buf.method_53002(season.season)
                        buf.method_53002(season.midBattles)
                        buf.method_53002(season.endBattles)
                    }
                    buf.method_10814(packet.status)
                }

                override fun decode(buf: class_2540): OpenUsageStatsScreenPacket {
                    val tier = buf.readInt()
                    val currentSeason = buf.readInt()
                    val seasons = buf.method_34066 { UsageSeasonInfo(buf.readInt(), buf.readInt(), buf.readInt()) }
                    val status = buf.method_19772()
                    return OpenUsageStatsScreenPacket(tier, currentSeason, seasons, status)
                }
            }
    }
}

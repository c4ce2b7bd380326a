/*
 * Bundles a player's ranked stats with the reward tier list into one payload, with a codec that
 * uses a fixed field order. Encode writes the scalar stats, then the tiers, the daily tasks, the
 * weekly header and tasks, and finally the last-match summary. Decode reads everything in that
 * same order before assembling a RankedStats, whose constructor order differs from the wire order.
 * Each tier icon travels as one string that decode interprets two ways.
 */
package com.dorsalio.deltaclient.network.ranked

import com.dorsalio.deltaclient.gui.ranked.RewardIcon
import com.dorsalio.deltaclient.gui.ranked.RewardTier
import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

class OpenRankedScreenPacket(
    val stats: RankedStats,
    val tiers: List<RewardTier>
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<OpenRankedScreenPacket> = ID

    companion object {
        val ID: class_8710.class_9154<OpenRankedScreenPacket> =
            class_8710.class_9154<OpenRankedScreenPacket>(modResource("open_ranked_screen"))

        val CODEC: class_9139<class_2540, OpenRankedScreenPacket> =
            object : class_9139<class_2540, OpenRankedScreenPacket> {
                // Nothing in the stream labels the fields, so any change to this sequence needs
                // the same change in decode.
                override fun encode(buffer: class_2540, packet: OpenRankedScreenPacket) {
                    val stats = packet.stats
                    buffer.method_53002(stats.elo)
                    buffer.method_53002(stats.rank)
                    buffer.method_53002(stats.peakElo)
                    buffer.method_53002(stats.wins)
                    buffer.method_53002(stats.losses)
                    buffer.method_53002(stats.winStreak)
                    buffer.method_52974(stats.lastMatchEpochMillis)
                    buffer.method_53002(stats.exp)
                    // The per-tier lambda writes to the outer buffer and ignores the buffer
                    // parameter it is handed.
                    buffer.method_34062(packet.tiers) { _, tier ->
                        buffer.method_53002(tier.totalExp)
                        buffer.method_10814(tier.name)
                        // An item icon, when present, is sent instead of the enum icon name.
                        val iconId = if (tier.itemIcon.method_7960()) tier.icon.name else RewardIcon.itemIconName(tier.itemIcon)
                        buffer.method_10814(iconId)
                    }
                    // Daily quests: kind, threshold, exp, progress and completion per task.
                    buffer.method_34062(stats.daily) { _, t ->
                        buffer.method_53002(t.type); buffer.method_53002(t.threshold); buffer.method_53002(t.exp)
                        buffer.method_53002(t.current); buffer.method_52964(t.completed)
                    }
                    // Weekly series: the player's current week + the season length, then each
                    // task's week/unlocked plus its kind, threshold, exp, progress and completion.
                    buffer.method_53002(stats.currentWeek)
                    buffer.method_53002(stats.seasonWeeks)
                    buffer.method_34062(stats.weekly) { _, w ->
                        buffer.method_53002(w.week); buffer.method_52964(w.unlocked); buffer.method_53002(w.type)
                        buffer.method_53002(w.threshold); buffer.method_53002(w.exp); buffer.method_53002(w.current)
                        buffer.method_52964(w.completed)
                    }
                    // Last-match summary: the outcome and signed ELO delta, then the claimable count.
                    buffer.method_52964(stats.lastMatchWon)
                    buffer.method_53002(stats.lastMatchEloDelta)
                    buffer.method_53002(stats.claimableCount)
                }

                override fun decode(buffer: class_2540): OpenRankedScreenPacket {
                    // These eight scalars match encode's first eight writes, with the long in
                    // seventh place.
                    val elo = buffer.readInt()
                    val rank = buffer.readInt()
                    val peakElo = buffer.readInt()
                    val wins = buffer.readInt()
                    val losses = buffer.readInt()
                    val winStreak = buffer.readInt()
                    val lastMatchEpochMillis = buffer.readLong()
                    val exp = buffer.readInt()
                    // Each tier is read as an int and then two strings, matching encode's per-tier
                    // writes.
                    val tiers = buffer.method_34066 {
                        val totalExp = buffer.readInt()
                        val name = buffer.method_19772()
                        // The icon string names either a RewardIcon or an item; both readings are kept.
                        val iconName = buffer.method_19772()
                        // A string that matches no RewardIcon constant gets PLACEHOLDER from
                        // rewardIconOf, so an unknown icon name does not make decoding throw.
                        RewardTier(totalExp, name, rewardIconOf(iconName), RewardIcon.parseItemStack(iconName))
                    }
                    val daily = buffer.method_34066 {
                        // Arguments are evaluated left to right, so they are read in encode's
                        // order: type, threshold, exp, current, then completed.
                        RankedTaskProgress(buffer.readInt(), buffer.readInt(), buffer.readInt(), buffer.readInt(), buffer.readBoolean())
                    }
                    val currentWeek = buffer.readInt()
                    val seasonWeeks = buffer.readInt()
                    val weekly = buffer.method_34066 {
                        // Reads week, unlocked, type, threshold, exp, current and completed, which
                        // is the order encode writes for each weekly task.
                        RankedWeeklyTaskProgress(
                            buffer.readInt(), buffer.readBoolean(), buffer.readInt(),
                            buffer.readInt(), buffer.readInt(), buffer.readInt(), buffer.readBoolean()
                        )
                    }
                    // These three values are read last because encode writes them after the weekly
                    // list.
                    val lastMatchWon = buffer.readBoolean()
                    val lastMatchEloDelta = buffer.readInt()
                    val claimableCount = buffer.readInt()
                    // These positional arguments follow a different order from the wire, with
                    // lastMatchWon and lastMatchEloDelta right after lastMatchEpochMillis and exp
                    // before the task lists. Check this call against RankedStats whenever either
                    // side changes.
                    val stats = RankedStats(
                        elo, rank, peakElo, wins, losses, winStreak, lastMatchEpochMillis,
                        lastMatchWon, lastMatchEloDelta, exp, daily, weekly,
                        currentWeek, seasonWeeks, claimableCount
                    )
                    return OpenRankedScreenPacket(stats, tiers)
                }
            }

        /**
         * Maps an icon name to its RewardIcon constant. valueOf is case-sensitive, so a
         * differently cased or unknown name falls back to PLACEHOLDER instead of throwing.
         */
        private fun rewardIconOf(name: String): RewardIcon =
            try { RewardIcon.valueOf(name) } catch (_: IllegalArgumentException) { RewardIcon.PLACEHOLDER }
    }
}

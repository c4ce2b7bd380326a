/*
 * Carries one page of usage statistics: four ints identify the page, followed by battle and team
 * totals, a status string and per-Pokémon entries. CODEC turns the packet into a buffer and back,
 * and ID ties it to the usage_stats_page resource. On the client, UsageStatsState stores each
 * received page under a PageKey built from tier, season, stage and bracket.
 */
package com.dorsalio.deltaclient.network.usagestats

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

class UsageStatsPagePacket(
    val tier: Int,
    val season: Int,
    val stage: Int,
    val bracket: Int,
    val battleCount: Int,
    val teamCount: Int,
    val status: String,
    val entries: List<UsageStatsPokemonEntry>,
) : class_8710 {
    /**
     * Returns the shared companion ID, so every instance reports the same packet type.
     */
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<UsageStatsPagePacket> =
            class_8710.class_9154(modResource("usage_stats_page"))

        val CODEC: class_9139<class_2540, UsageStatsPagePacket> = object : class_9139<class_2540, UsageStatsPagePacket> {
            override fun encode(buffer: class_2540, packet: UsageStatsPagePacket) {
                // The six ints are written in declaration order: tier, season, stage, bracket,
                // battleCount, then teamCount.
                buffer.method_53002(packet.tier)
                buffer.method_53002(packet.season)
                buffer.method_53002(packet.stage)
                buffer.method_53002(packet.bracket)
                buffer.method_53002(packet.battleCount)
                buffer.method_53002(packet.teamCount)
                buffer.method_10814(packet.status)
                // Each entry goes out as key, species and form strings, then battleUses and
                // teamUses, and decode reads them back in that order. Adding or reordering an
                // entry field means changing both sides together.
                buffer.method_34062(packet.entries) { _, entry ->
                    buffer.method_10814(entry.key)
                    buffer.method_10814(entry.species)
                    buffer.method_10814(entry.form)
                    buffer.method_53002(entry.battleUses)
                    buffer.method_53002(entry.teamUses)
                }
            }

            // Fields are read strictly in the order encode writes them. A mismatch would shift
            // every later field and misread the rest of the buffer.
            override fun decode(buffer: class_2540): UsageStatsPagePacket =
                UsageStatsPagePacket(
                    tier = buffer.readInt(),
                    season = buffer.readInt(),
                    stage = buffer.readInt(),
                    bracket = buffer.readInt(),
                    battleCount = buffer.readInt(),
                    teamCount = buffer.readInt(),
                    status = buffer.method_19772(),
                    entries = buffer.method_34066 {
                        UsageStatsPokemonEntry(
                            key = buffer.method_19772(),
                            species = buffer.method_19772(),
                            form = buffer.method_19772(),
                            battleUses = buffer.readInt(),
                            teamUses = buffer.readInt(),
                        )
                    },
                )
        }
    }
}

/*
 * Carries Entralink faction quest state as a custom payload, identified by a fixed resource id.
 * The companion's CODEC writes the top-level fields, then each team through writeTeam, whose daily
 * and weekly quest lists pass through EntralinkQuestWire. Decode reads the same sequence back, so
 * both sides must keep one field order.
 */
package com.dorsalio.deltaclient.network.entralinkfactions

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

class EntralinkQuestStatePacket(
    val active: Boolean,
    val sessionId: Int = 0,
    val resetText: String = "",
    val initialTeamId: String = "",
    val focusQuestId: String = "",
    val teams: List<EntralinkFactionView> = emptyList(),
    val message: String = "",
) : class_8710 {
    /**
     * Returns the single companion ID, so every instance reports the same payload type.
     */
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID = class_8710.class_9154<EntralinkQuestStatePacket>(modResource("entralink_quest_state"))

        /**
         * Decode and encode touch fields in one sequence: active, sessionId, three strings, the
         * team list, then message; reordering only one side shifts every later field.
         */
        val CODEC: class_9139<class_2540, EntralinkQuestStatePacket> = object : class_9139<class_2540, EntralinkQuestStatePacket> {
            override fun decode(buffer: class_2540): EntralinkQuestStatePacket =
                EntralinkQuestStatePacket(
                    active = buffer.readBoolean(),
                    sessionId = buffer.method_10816(),
                    resetText = buffer.method_19772(),
                    initialTeamId = buffer.method_19772(),
                    focusQuestId = buffer.method_19772(),
                    teams = buffer.method_34066 { readTeam(it) },
                    message = buffer.method_19772(),
                )

            override fun encode(buffer: class_2540, packet: EntralinkQuestStatePacket) {
                buffer.method_52964(packet.active)
                buffer.method_10804(packet.sessionId)
                buffer.method_10814(packet.resetText)
                buffer.method_10814(packet.initialTeamId)
                buffer.method_10814(packet.focusQuestId)
                // Each team goes through writeTeam, and readTeam must read it back in the same
                // field order.
                buffer.method_34062(packet.teams) { buf, team -> writeTeam(buf, team) }
                buffer.method_10814(packet.message)
            }

            // Writes a team's ten fields in the order readTeam expects. Unlike objective progress,
            // rank and reputation values are written without clamping.
            private fun writeTeam(buffer: class_2540, team: EntralinkFactionView) {
                buffer.method_10814(team.id)
                buffer.method_10814(team.displayName)
                buffer.method_10814(team.iconItemId)
                buffer.method_10804(team.rank)
                buffer.method_10804(team.maxRank)
                buffer.method_10814(team.rankName)
                buffer.method_10804(team.reputation)
                buffer.method_10804(team.reputationTarget)
                // Daily quests precede weekly ones, and readTeam relies on that order to fill the
                // right list.
                buffer.method_34062(team.dailyQuests) { buf, quest -> EntralinkQuestWire.writeQuest(buf, quest) }
                buffer.method_34062(team.weeklyQuests) { buf, quest -> EntralinkQuestWire.writeQuest(buf, quest) }
            }

            // Named arguments are evaluated in the order they are written, so these reads follow
            // writeTeam's sequence.
            fun readTeam(buffer: class_2540): EntralinkFactionView =
                EntralinkFactionView(
                    id = buffer.method_19772(),
                    displayName = buffer.method_19772(),
                    iconItemId = buffer.method_19772(),
                    rank = buffer.method_10816(),
                    maxRank = buffer.method_10816(),
                    rankName = buffer.method_19772(),
                    reputation = buffer.method_10816(),
                    reputationTarget = buffer.method_10816(),
                    dailyQuests = buffer.method_34066 { EntralinkQuestWire.readQuest(it) },
                    weeklyQuests = buffer.method_34066 { EntralinkQuestWire.readQuest(it) },
                )
        }
    }
}

/*
 * Holds one NPC's quest hover data, as carried by NpcQuestHoverPacket.
 */
package com.dorsalio.deltaclient.network.entralinkfactions

data class NpcQuestHoverEntry(
    val entityId: Int, val teamId: String, val teamName: String,
    val resetText: String, val quest: EntralinkQuestCard
)

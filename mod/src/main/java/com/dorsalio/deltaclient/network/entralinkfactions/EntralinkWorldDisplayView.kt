/*
 * Holds one world display's position, look and faction details as carried by
 * EntralinkWorldDisplayPacket. The defaults let a view be built without cadence, quest, rank or
 * reputation data.
 */
package com.dorsalio.deltaclient.network.entralinkfactions

data class EntralinkWorldDisplayView(
    val id: String,
    val type: String,
    val x: Double,
    val y: Double,
    val z: Double,
    val yaw: Float,
    val scale: Float,
    val billboard: Boolean,
    val viewDistance: Double,
    val teamId: String,
    val teamName: String,
    val cadence: String = "",
    val resetText: String = "",
    val quest: EntralinkQuestCard? = null,
    val rank: Int = 0,
    val maxRank: Int = 0,
    val rankName: String = "",
    val reputation: Int = 0,
    val reputationTarget: Int = 0,
)

/*
 * One leaderboard row: a UUID and name paired with an integer score.
 */
package com.dorsalio.deltaclient.network.adventure

import java.util.UUID

data class AdventureLeaderboardEntry(val uuid: UUID, val name: String, val score: Int)

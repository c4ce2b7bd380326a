package com.dorsalio.deltaclient.network.smeargleslash

/**
 * Everything the typing-game screen shows that depends on player state: the
 * unlock flags, the per-difficulty bests and the leaderboards. Written onto
 * the wire by [SlashWire].
 */
class SlashProfile(
    val hardUnlocked: Boolean,
    val insaneUnlocked: Boolean,
    val hardUnlockRound: Int,
    val insaneUnlockRound: Int,
    val bestScores: List<Int>,
    val furthestRounds: List<Int>,
    val bestCombos: List<Int>,
    val leaderboards: List<List<SlashLeaderboardRow>>,
)

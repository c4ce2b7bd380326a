/*
 * Holds the client's copy of the current day and a claim bitmask, where bit day - 1 is set for a
 * claimed day.
 */
package com.dorsalio.deltaclient.gui.christmas

/**
 * Estado do calendário advent.
 * Centraliza o dia atual e as claims sincronizadas do servidor.
 */
object AdventCalendarState {
    var today = 0
        private set
    private var claimedMask = 0

    const val LAST_DAY = 25

    fun update(today: Int, claimedMask: Int) {
        this.today = today
        this.claimedMask = claimedMask
    }

    fun isClaimed(day: Int) = (claimedMask and (1 shl (day - 1))) != 0

    /**
     * Marca o dia como aberto localmente.
     */
    fun markClaimed(day: Int) {
        if (day in 1..31) claimedMask = claimedMask or (1 shl (day - 1))
    }

    /**
     * Claimable means the day has come, is no later than 25, and is unclaimed.
     */
    fun canClaim(day: Int) = day in 1..minOf(today, LAST_DAY) && !isClaimed(day)
}

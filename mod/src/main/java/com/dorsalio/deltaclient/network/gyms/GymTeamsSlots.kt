package com.dorsalio.deltaclient.network.gyms

/**
 * Numbers three slot kinds from 0 through 2, and COUNT gives how many there are.
 */
object GymTeamsSlots {
    const val REGULAR = 0
    const val CHALLENGE = 1
    const val EVENT = 2
    const val COUNT = 3
}

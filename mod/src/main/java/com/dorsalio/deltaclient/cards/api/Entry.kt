package com.dorsalio.deltaclient.cards.api

/**
 * An object paired with its accumulated weight
 */
data class Entry<T>(
    var accumulatedWeight: Double = 0.0,
    var `object`: T,
)

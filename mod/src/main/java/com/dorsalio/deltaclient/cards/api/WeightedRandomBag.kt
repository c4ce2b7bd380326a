package com.dorsalio.deltaclient.cards.api

import java.util.Random

class WeightedRandomBag<T> {
    private val entriesList = mutableListOf<Entry<T>>()
    /**
     * Running total of all weights added; each entry stores the total up to and including itself.
     */
    private var accumulatedWeight = 0.0

    val entries: List<Entry<T>>
        get() = entriesList

    private val rand = Random()

    /*
        @param value the object of the entry to be added
        @param weight the weight of the entry being added
        Adds an entry
    */
    fun addEntry(value: T, weight: Double) {
        // Weights 1.0 then 3.0 store thresholds 1.0 and 4.0.
        accumulatedWeight += weight
        val e = Entry(accumulatedWeight, value)
        entriesList.add(e)
    }

    fun random(): T {
        // r lies in [0, total), so the first entry whose threshold is at least r wins; an empty
        // bag reaches the error.
        val r = rand.nextDouble() * accumulatedWeight
        for (entry in entries) {
            if (entry.accumulatedWeight >= r) {
                return entry.`object`
            }
        }
        error("Roll exceeded total weight of bag")
    }

    /*
        Picks a random entry, excluding entries whose object is in the provided list
        @param exclusions objects that must not be picked
    */
    fun randomExcluding(exclusions: List<T>): T {
        val candidates = mutableListOf<Entry<T>>()
        var candidateWeight = 0.0
        var previousAccumulatedWeight = 0.0
        for (entry in entries) {
            // Recovers each entry's own weight from consecutive thresholds, e.g. 4.0 - 1.0 = 3.0.
            val weight = entry.accumulatedWeight - previousAccumulatedWeight
            previousAccumulatedWeight = entry.accumulatedWeight
            if (entry.`object` !in exclusions) {
                candidateWeight += weight
                candidates.add(Entry(candidateWeight, entry.`object`))
            }
        }
        if (candidates.isEmpty()) {
            error("Exclusions cover every entry in the bag")
        }
        val r = rand.nextDouble() * candidateWeight
        for (candidate in candidates) {
            if (candidate.accumulatedWeight >= r) {
                return candidate.`object`
            }
        }
        return candidates.last().`object`
    }
}

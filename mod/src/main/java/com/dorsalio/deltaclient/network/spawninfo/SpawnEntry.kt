package com.dorsalio.deltaclient.network.spawninfo

/**
 * One species that can spawn in a bucket. [aspects] are aspect ids the form has
 * (e.g. "shiny"); empty means the base form. [percent] is the within-bucket
 * spawn chance expressed as a percentage (e.g. 3.5 == 3.5%).
 */
data class SpawnEntry(val species: String, val aspects: Set<String>, val percent: Float)

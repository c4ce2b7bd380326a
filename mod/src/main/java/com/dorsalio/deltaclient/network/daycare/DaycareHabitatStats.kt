package com.dorsalio.deltaclient.network.daycare

/**
 * Egg production stats of a daycare habitat. [eggGroup] may be null.
 */
data class DaycareHabitatStats(
    val secondsPerEgg: Int,
    val percentage: Int,
    val eggGroup: String?,
)

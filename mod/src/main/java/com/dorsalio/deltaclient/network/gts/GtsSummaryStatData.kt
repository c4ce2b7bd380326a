package com.dorsalio.deltaclient.network.gts

/** One entry of the summary's Other page: a value between min and max, drawn in rgb. */
data class GtsSummaryStatData(
    val key: String,
    val translationKey: String,
    val value: Int,
    val min: Int,
    val max: Int,
    val rgb: Int,
    val overlayResource: String?,
)

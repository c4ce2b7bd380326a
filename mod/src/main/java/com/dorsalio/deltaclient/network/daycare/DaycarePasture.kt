package com.dorsalio.deltaclient.network.daycare

import java.util.UUID

/**
 * A daycare pasture with a text description of its [location].
 */
data class DaycarePasture(
    val id: UUID,
    val location: String,
)

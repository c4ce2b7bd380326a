package com.dorsalio.deltaclient.network.daycare

import java.util.UUID

/**
 * Summary of one daycare parent: its id, species, name and aspects.
 */
data class DaycareParent(
    val id: UUID,
    val species: String,
    val name: String,
    val aspects: List<String>,
)

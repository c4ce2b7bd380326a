package com.dorsalio.deltaclient.network.daycare

import net.minecraft.class_2561
import java.util.UUID

/**
 * Summary of one daycare parent: its id, species, name and aspects.
 */
data class DaycareParent(
    val id: UUID,
    val species: String,
    val name: String,
    val aspects: List<String>,
) {
    // Read by DaycareScreen (hover tooltip, shift-right-click release); no packet carries them yet,
    // so they are not written to or read from the wire and keep these defaults.
    val releasable: Boolean = false
    val tooltip: List<class_2561> = emptyList()
}

/*
 * Holds one daycare egg's display data: parent text, remaining cycles, an optional hatchling,
 * claim and release flags, and a sprite and tooltip that default to none and empty.
 */
package com.dorsalio.deltaclient.network.daycare

import java.util.UUID

import net.minecraft.class_2561

data class DaycareEggView(val id: UUID,
                          val parents: String,
                          val cyclesLeft: Int,
                          val hatchling: DaycareParent?,
                          val claimable: Boolean,
                          val releasable: Boolean,
                          val sprite: String? = null,
                          val tooltip: List<class_2561> = emptyList())

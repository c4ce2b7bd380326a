/*
 * Pairs a move's class_2561 with a use count, the only field here that can change after creation.
 */
package com.dorsalio.deltaclient.network.battle

import net.minecraft.class_2561

data class DeltaMoveDTO(
    val move: class_2561,
    var timesUsed: Int,
)

/*
 * Holds a memory's id and label together with an item.
 */
package com.dorsalio.deltaclient.network.ultraspace

import net.minecraft.class_1799

data class WickeMemoryOption(
  val id: String,
  val label: String,
  val item: class_1799,
)

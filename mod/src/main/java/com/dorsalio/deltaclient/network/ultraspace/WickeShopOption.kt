/*
 * Describes one shop entry: its index, label, price text, item, availability and reason.
 */
package com.dorsalio.deltaclient.network.ultraspace

import net.minecraft.class_1799

data class WickeShopOption(
	val index: Int,
	val label: String,
	val price: String,
	val item: class_1799,
	val available: Boolean,
	val reason: String
)

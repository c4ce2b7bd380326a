/*
 * Pairs a title with the block icons listed under it.
 */
package com.dorsalio.deltaclient.network.daycare

data class DaycareHabitatBlockGroup(val title: String, val items: List<DaycareHabitatBlockIcon>)

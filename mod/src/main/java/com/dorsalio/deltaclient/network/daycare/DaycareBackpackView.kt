/*
 * Holds one backpack page's counters, collect flag and eggs, in wire order.
 */
package com.dorsalio.deltaclient.network.daycare

data class DaycareBackpackView(val page: Int, val pageCount: Int, val eggCount: Int, val capacity: Int, val claimableCount: Int, val canCollectPending: Boolean, val eggs: List<DaycareEggView>)

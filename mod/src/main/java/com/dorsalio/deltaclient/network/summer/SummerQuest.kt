/*
 * One quest's progress; completed once current reaches or passes target.
 */
package com.dorsalio.deltaclient.network.summer

data class SummerQuest(
    val name: String,
    val current: Int,
    val target: Int,
) {
    val completed: Boolean get() = current >= target
}

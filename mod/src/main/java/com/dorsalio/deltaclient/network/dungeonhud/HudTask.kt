/*
 * Plain value type holding a task's type and description, and its completed count against its
 * required count.
 */
package com.dorsalio.deltaclient.network.dungeonhud

data class HudTask(
    val type: String,
    val description: String,
    val completed: Int,
    val required: Int
)

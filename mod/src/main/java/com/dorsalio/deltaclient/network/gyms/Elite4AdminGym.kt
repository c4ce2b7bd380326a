/*
 * Groups a gym's id, title, event flag and group-exists flag with its leader entries.
 */
package com.dorsalio.deltaclient.network.gyms

data class Elite4AdminGym(
    val id: String,
    val title: String,
    val event: Boolean,
    val groupExists: Boolean,
    val leaders: List<Elite4AdminLeader>,
)

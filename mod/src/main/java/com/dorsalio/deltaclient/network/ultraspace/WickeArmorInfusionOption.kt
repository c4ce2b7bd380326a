/*
 * Holds one infusion choice's species, name, description lines, donations and color.
 */
package com.dorsalio.deltaclient.network.ultraspace

data class WickeArmorInfusionOption(
    val speciesId: String,
    val displayName: String,
    val description: List<String>,
    val donations: Int,
    val color: Int,
)

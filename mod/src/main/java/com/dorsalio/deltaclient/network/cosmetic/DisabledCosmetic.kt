/*
 * Cosmetic and optional variant strings, with invisible false by default.
 */
package com.dorsalio.deltaclient.network.cosmetic

data class DisabledCosmetic(
    val cosmetic: String,
    val variant: String? = null,
    val invisible: Boolean = false,
)

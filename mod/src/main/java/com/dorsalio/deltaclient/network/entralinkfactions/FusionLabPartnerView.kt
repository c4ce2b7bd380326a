/*
 * Holds one partner's id, display name, ready flag and status text.
 */
package com.dorsalio.deltaclient.network.entralinkfactions

data class FusionLabPartnerView(
    val id: String,
    val displayName: String,
    val ready: Boolean,
    val status: String,
)

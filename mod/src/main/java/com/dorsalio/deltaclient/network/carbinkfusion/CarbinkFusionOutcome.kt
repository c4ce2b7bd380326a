/*
 * Holds one fusion result: its portrait, a label and an integer chance.
 */
package com.dorsalio.deltaclient.network.carbinkfusion

data class CarbinkFusionOutcome(val portrait: FusionPortrait, val label: String, val chance: Int)

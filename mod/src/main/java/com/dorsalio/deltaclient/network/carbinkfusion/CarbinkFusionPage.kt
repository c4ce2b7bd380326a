/*
 * Enumerates two page kinds, REGULAR and GEMS, with no extra data.
 */
package com.dorsalio.deltaclient.network.carbinkfusion

enum class CarbinkFusionPage {
    REGULAR,
    GEMS,
}

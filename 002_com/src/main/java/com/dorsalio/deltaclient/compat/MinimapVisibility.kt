/*
 * Hides the minimap only while the flag is set and CobblemonClient.battle is non-null.
 */
package com.dorsalio.deltaclient.compat

import com.cobblemon.mod.common.client.CobblemonClient

object MinimapVisibility {
    @JvmField
    var hideMinimapInBattle: Boolean = true

    @JvmStatic
    fun shouldHideMinimap(): Boolean = hideMinimapInBattle && CobblemonClient.battle != null
}

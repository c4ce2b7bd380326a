/*
 * Orders Tile objects by ascending lastWanted, smallest first; other elements throw.
 */
package com.dorsalio.deltaclient.ultraportal

import java.util.Comparator

class UltraPortalRendererSceneUpdateSortedBy2 : Comparator<Any?> {
    override fun compare(a: Any?, b: Any?): Int = compareValues((a as UltraPortalRenderer.Tile).lastWanted, (b as UltraPortalRenderer.Tile).lastWanted)
}

/*
 * Orders map entries whose values are Tiles by ascending lastWanted; other elements throw
 * ClassCastException.
 */
package com.dorsalio.deltaclient.ultraportal

import java.util.Comparator

class UltraPortalRendererSceneUpdateSortedBy1 : Comparator<Any?> {
    override fun compare(a: Any?, b: Any?): Int = compareValues(((a as Map.Entry<*, *>).value as UltraPortalRenderer.Tile).lastWanted, ((b as Map.Entry<*, *>).value as UltraPortalRenderer.Tile).lastWanted)
}

/*
 * Holds the immutable settings of one area map: its tile grid, world origin, optional dimension
 * and list of markers.
 */
package com.dorsalio.deltaclient.gui.worldmap

import net.minecraft.class_2960

data class AreaMapConfig(
    val id: String,
    val displayName: String,
    val dimension: class_2960?,
    val tileRows: Int,
    val tileCols: Int,
    val tileSize: Int = 1024,
    val worldOriginX: Int,
    val worldOriginZ: Int,
    val markers: List<MapMarker> = emptyList(),
)

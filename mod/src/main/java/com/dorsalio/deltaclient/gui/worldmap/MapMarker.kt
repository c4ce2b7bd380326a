/*
 * Holds one map point's world X/Z position, name, command and optional extras.
 */
package com.dorsalio.deltaclient.gui.worldmap

data class MapMarker(
    val worldX: Int,
    val worldZ: Int,
    val name: String,
    val command: String,
    val description: String? = null,
    val gymAliases: Set<String> = emptySet(),
)

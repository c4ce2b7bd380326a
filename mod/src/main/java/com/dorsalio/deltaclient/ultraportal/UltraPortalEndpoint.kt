/*
 * Holds one checked portal frame: its server, dimension, base position, horizontal axis, size and
 * an optional linked target.
 */
package com.dorsalio.deltaclient.ultraportal

import net.minecraft.class_2350

data class UltraPortalEndpoint(
    val id: String,
    val server: String,
    val dimension: String,
    val x: Int,
    val y: Int,
    val z: Int,
    val axis: class_2350.class_2351,
    val width: Int,
    val height: Int,
    val target: UltraPortalEndpoint? = null,
)

package com.dorsalio.deltaclient.gui.wiki

import net.minecraft.class_2960

/**
 * Image lightbox state: the source texture and its size, the on-screen centre ([srcCenterX]/[srcCenterY])
 * and [srcScale] it opens from, when it started, and whether it is [closing].
 *
 * [zoom] starts at 1 (fit) and [panX]/[panY] offset the image from the centre.
 */
internal class Lightbox(
    val src: class_2960,
    val imgW: Int,
    val imgH: Int,
    val srcCenterX: Float,
    val srcCenterY: Float,
    val srcScale: Float,
    var startMillis: Long,
    var closing: Boolean = false,
    var zoom: Float = 1f,
    var panX: Float = 0f,
    var panY: Float = 0f
)

/*
 * Describes one media item in wiki data; the type defaults to image.
 */
package com.dorsalio.deltaclient.gui.wiki

data class WikiMedia(
    val type: String = "image",
    val src: String = "",
    val alt: String? = null,
)

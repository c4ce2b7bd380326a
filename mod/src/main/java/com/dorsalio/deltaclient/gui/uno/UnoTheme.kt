package com.dorsalio.deltaclient.gui.uno

/**
 * Everything that makes a theme itself, colors, emblem glyph, and card FX, lives here as data.
 */
class UnoTheme(
    val name: String,
    val bright: Int,
    val dark: Int,
    val glyph: EmblemGlyph,
    val fx: FxStyle,
    val numbers: List<String>,
    val skip: String,
    val reverse: String,
    val drawTwo: String,
)

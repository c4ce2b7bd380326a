package com.dorsalio.deltaclient.gui.uno

/**
 * The vector emblem glyph a trainer shows as their Elemental identity.
 */
enum class EmblemGlyph { FLAME, DROPLET, LEAF, BOLT, EYE, WISP, CRYSTAL, IMPACT }

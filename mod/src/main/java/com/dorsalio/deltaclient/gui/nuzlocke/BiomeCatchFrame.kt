package com.dorsalio.deltaclient.gui.nuzlocke

/** @property alpha Panel opacity for the current fade phase. */
data class BiomeCatchFrame(
    val snapshot: BiomeCatchSnapshot,
    val alpha: Float,
)

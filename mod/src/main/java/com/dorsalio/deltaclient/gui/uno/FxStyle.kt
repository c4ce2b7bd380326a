package com.dorsalio.deltaclient.gui.uno

/** Trick-impact particle theme keyed to the played card's element. */
enum class FxStyle { EMBERS, DROPLETS, LEAVES, SPARKS }

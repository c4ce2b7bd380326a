package com.dorsalio.deltaclient.gui.smeargleslash

/**
 * Alpha byte 0xFF with zero RGB; OR it into a colour to force full opacity.
 */
private const val OPAQUE = 0xFF000000.toInt()

package com.dorsalio.deltaclient.network.smeargleslash

/** A move as the client shows it: the display name and the type name. */
data class SlashMoveEntry(val displayName: String, val typeName: String)

/*
 * Because TestReply is sealed, every reply is either Show or one of three singleton objects, so a
 * when over it needs no else branch.
 */
package com.dorsalio.deltaclient.gui.adventure.testmenu

/**
 * Reply of a test menu entry to a received payload.
 */
sealed interface TestReply {
    /** Show the entry named by [key]. */
    data class Show(val key: String) : TestReply
    data object Close : TestReply
    data object Again : TestReply
    data object None : TestReply
}

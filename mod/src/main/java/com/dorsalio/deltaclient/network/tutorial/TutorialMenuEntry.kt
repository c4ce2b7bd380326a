/*
 * One tutorial-menu row, written field by field by TutorialMenuPacket.CODEC.
 */
package com.dorsalio.deltaclient.network.tutorial

data class TutorialMenuEntry(
    val id: String,
    val title: String,
    val description: String,
    val icon: String,
    val reward: String,
    val status: Int,
)

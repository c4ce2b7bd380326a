/*
 * One task entry; the codec sends its fields in declaration order.
 */
package com.dorsalio.deltaclient.network.adventure

class AdventureRoguePathTask(
    val id: String,
    val period: Int,
    val text: String,
    val exp: Int,
    val progress: Int,
    val target: Int,
    val state: Int
)

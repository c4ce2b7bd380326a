/*
 * One reward entry; the codec sends name, then icon, as strings.
 */
package com.dorsalio.deltaclient.network.adventure

class AdventureRoguePathReward(
    val name: String,
    val icon: String
)

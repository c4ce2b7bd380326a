/*
 * Describes an opponent: display data, skin texture, AI factory and taunt lines.
 */
package com.dorsalio.deltaclient.games.uno

class UnoTrainer(
    val id: String,
    val displayName: String,
    val difficulty: Int,
    val skinPath: String,
    val makeAi: () -> UnoAi,
    val lines: Map<UnoTaunt, List<String>>
)

package com.dorsalio.deltaclient.network.battle

/**
 * One battle's turn counter and field effects: weather, terrain and room are null when none is
 * active; each side keeps its own list of side effects.
 */
data class DeltaBattleInformationDTO(
    val turn: Int,
    val weather: FieldEffect?,
    val terrain: FieldEffect?,
    val room: FieldEffect?,
    val side1SidedEffects: List<FieldEffect>,
    val side2SidedEffects: List<FieldEffect>,
)

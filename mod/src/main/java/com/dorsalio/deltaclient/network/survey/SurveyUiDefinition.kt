/*
 * Pairs a survey's summary with its questions, as decoded from the state packet.
 */
package com.dorsalio.deltaclient.network.survey

data class SurveyUiDefinition(
    val summary: SurveyUiSummary,
    val questions: List<SurveyUiQuestion>,
)

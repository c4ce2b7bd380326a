/*
 * Holds one answer to a question, with selected options and text both empty by default.
 */
package com.dorsalio.deltaclient.network.survey

data class SurveyUiAnswer(
    val questionId: String,
    val selectedOptions: List<String> = emptyList(),
    val text: String = "",
)

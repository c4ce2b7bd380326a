/*
 * One survey question for the client UI: prompt, answer type, selection and text limits, options.
 */
package com.dorsalio.deltaclient.network.survey

data class SurveyUiQuestion(
    val id: String,
    val prompt: String,
    val type: String,
    val required: Boolean,
    val minSelections: Int,
    val maxSelections: Int,
    val minLength: Int,
    val maxLength: Int,
    val options: List<SurveyUiOption>
)

/*
 * Names one survey option by an id and a label.
 */
package com.dorsalio.deltaclient.network.survey

data class SurveyUiOption(val id: String, val label: String)

/*
 * Listing data for one survey: text, end time, completion flag, reward text.
 */
package com.dorsalio.deltaclient.network.survey

data class SurveyUiSummary(
    val id: String,
    val title: String,
    val description: String,
    val endsAt: Long,
    val completed: Boolean,
    val rewardDescription: String
)

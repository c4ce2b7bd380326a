/*
 * Caps on survey list sizes and string lengths used when survey packets are encoded and decoded,
 * plus the string tags that name question kinds.
 */
package com.dorsalio.deltaclient.network.survey

object SurveyLimits {
    const val SURVEYS = 32
    const val QUESTIONS = 32
    const val OPTIONS = 32
    const val TEXT = 2_000
    const val ID = 64
    const val TITLE = 96
    const val DESCRIPTION = 1_000
    const val PROMPT = 600
    const val LABEL = 100

    const val SINGLE = "single_choice"
    const val MULTI = "multiple_select"
    const val FREE_TEXT = "text"
}

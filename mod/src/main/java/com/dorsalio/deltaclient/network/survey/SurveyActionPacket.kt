/*
 * Defines the payload a client sends to report a survey action, identified by
 * modResource("survey_action"). The codec writes the session id, revision, action code, survey id
 * and answers in a fixed order, and decode reads them back in that same order, so a field that is
 * added or moved must change both sides together. String lengths and nested list sizes are capped
 * with SurveyLimits values.
 */
package com.dorsalio.deltaclient.network.survey

import com.dorsalio.deltaclient.util.modResource
import java.util.UUID
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * surveyId and answers default to empty, but encode still writes them, so every packet carries all
 * five fields.
 */
data class SurveyActionPacket(
    val sessionId: UUID,
    val revision: Int,
    val action: Int,
    val surveyId: String = "",
    val answers: List<SurveyUiAnswer> = emptyList()
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<*> = ID

    companion object {
        /**
         * The action field holds one of these codes, and decode stores whatever integer arrives
         * without checking it against them.
         */
        const val SELECT = 0
        const val SUBMIT = 1
        const val CLOSE = 2
        const val ANSWER = 3

        val ID: class_8710.class_9154<SurveyActionPacket> =
            class_8710.class_9154(modResource("survey_action"))

        val CODEC: class_9139<class_2540, SurveyActionPacket> = object : class_9139<class_2540, SurveyActionPacket> {
            override fun encode(buf: class_2540, packet: SurveyActionPacket) {
                buf.method_10797(packet.sessionId)
                buf.method_10804(packet.revision)
                buf.method_10804(packet.action)
                buf.method_10788(packet.surveyId, SurveyLimits.ID)
                // The answers list has a bound of 1, while each answer's selected options are
                // bounded by OPTIONS and its text by TEXT.
                SurveyWire.writeList(buf, packet.answers, 1) { out, answer ->
                    out.method_10788(answer.questionId, SurveyLimits.ID)
                    SurveyWire.writeList(out, answer.selectedOptions, SurveyLimits.OPTIONS) { item, option ->
                        item.method_10788(option, SurveyLimits.ID)
                    }
                    out.method_10788(answer.text, SurveyLimits.TEXT)
                }
            }

            override fun decode(buf: class_2540): SurveyActionPacket = SurveyActionPacket(
                sessionId = buf.method_10790(),
                revision = buf.method_10816(),
                action = buf.method_10816(),
                surveyId = buf.method_10800(SurveyLimits.ID),
                answers = SurveyWire.readList(buf, 1) {
                    SurveyUiAnswer(
                        questionId = it.method_10800(SurveyLimits.ID),
                        selectedOptions = SurveyWire.readList(it, SurveyLimits.OPTIONS) { item -> item.method_10800(SurveyLimits.ID) },
                        text = it.method_10800(SurveyLimits.TEXT)
                    )
                }
            )
        }
    }
}

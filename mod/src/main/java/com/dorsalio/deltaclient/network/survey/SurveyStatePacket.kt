/*
 * Carries a survey session's state across the network: its session id, revision, active, open and
 * completed flags, survey summaries, an optional full survey definition and a message.
 * method_56479 returns the companion's ID, and CODEC writes and reads every field in one fixed
 * sequence, handing lists, summaries and questions to SurveyWire.
 */
package com.dorsalio.deltaclient.network.survey

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139
import java.util.UUID

data class SurveyStatePacket(
    val sessionId: UUID,
    val revision: Int = 0,
    val active: Boolean = true,
    val open: Boolean = false,
    val surveys: List<SurveyUiSummary> = emptyList(),
    val survey: SurveyUiDefinition? = null,
    val message: String = "",
    val completed: Boolean = false,
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<SurveyStatePacket> = class_8710.class_9154(modResource("survey_state"))

        val CODEC: class_9139<class_2540, SurveyStatePacket> = object : class_9139<class_2540, SurveyStatePacket> {
            // Field order here is the wire format, and decode reads the same sequence, so any
            // change must be made on both sides or every later field is read from the wrong bytes.
            override fun encode(b: class_2540, p: SurveyStatePacket) {
                b.method_10797(p.sessionId)
                b.method_10804(p.revision)
                b.method_52964(p.active)
                b.method_52964(p.open)
                SurveyWire.writeList(b, p.surveys, 32) { buf, item -> SurveyWire.writeSummary(buf, item) }
                // Presence flag for the optional survey definition
                b.method_52964(p.survey != null)
                p.survey?.let { survey ->
                    SurveyWire.writeSummary(b, survey.summary)
                    // A definition goes out as its summary followed by its question list, the same
                    // pair that decode rebuilds.
                    SurveyWire.writeList(b, survey.questions, 32) { buf, question -> SurveyWire.writeQuestion(buf, question) }
                }
                // The 1000 passed here matches the limit given when decode reads the message back.
                b.method_10788(p.message, 1000)
                b.method_52964(p.completed)
            }

            override fun decode(b: class_2540): SurveyStatePacket {
                return SurveyStatePacket(
                    sessionId = b.method_10790(),
                    revision = b.method_10816(),
                    active = b.readBoolean(),
                    open = b.readBoolean(),
                    surveys = SurveyWire.readList(b, 32) { buf -> SurveyWire.readSummary(buf) },
                    survey = if (b.readBoolean()) {
                        SurveyUiDefinition(
                            summary = SurveyWire.readSummary(b),
                            questions = SurveyWire.readList(b, 32) { buf -> SurveyWire.readQuestion(buf) },
                        )
                    } else {
                        // When the flag is false, no definition data follows, so the message is
                        // the next thing read.
                        null
                    },
                    message = b.method_10800(1000),
                    completed = b.readBoolean(),
                )
            }
        }
    }
}

/*
 * Exercises SurveyScreen against SurveyStatePacket deliveries. An open state lists surveys,
 * pressing UltraConduitButtons by key sends SurveyActionPacket, and a later state with a
 * SurveyUiDefinition moves the screen to questions and then to review. Every state carries a
 * session id and a revision, and the revision must rise for a state to apply. An inactive state
 * closes the screen and keeps that session from reopening it. The second test checks list paging,
 * a refused stale revision and the static answerError directly.
 */
package com.dorsalio.deltaclient.gui.survey

import com.dorsalio.deltaclient.gui.ultraspace.UltraConduitButton
import com.dorsalio.deltaclient.network.handshake.HandshakeResponsePacket
import com.dorsalio.deltaclient.network.survey.SurveyActionPacket
import com.dorsalio.deltaclient.network.survey.SurveyStatePacket
import com.dorsalio.deltaclient.network.survey.SurveyUiAnswer
import com.dorsalio.deltaclient.network.survey.SurveyUiDefinition
import com.dorsalio.deltaclient.network.survey.SurveyUiOption
import com.dorsalio.deltaclient.network.survey.SurveyUiQuestion
import com.dorsalio.deltaclient.network.survey.SurveyUiSummary
import java.util.UUID
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.loader.impl.StandInHost
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class SurveyTest {
    private val host = StandInHost.start().also { it.deliver(HandshakeResponsePacket(true)) }
    private val session = UUID.randomUUID()
    /**
     * Builds a list summary whose title and description come from the id, so rows can be told
     * apart by key.
     */
    private fun summary(id: String) = SurveyUiSummary(id, "Survey $id", "About $id", 1_900_000_000L, false, "100 coins")
    private val question = SurveyUiQuestion("q1", "Best starter?", "single_choice", true, 1, 1, 0, 0,
        listOf(SurveyUiOption("a", "Bulbasaur"), SurveyUiOption("b", "Charmander")))

    private fun buttons() = host.client().field_1755!!.children().filterIsInstance<UltraConduitButton>()
    /**
     * Finds a button by its key and clicks one pixel inside its corner.
     */
    private fun press(key: String) = buttons().first { it.key == key }.let { host.click(it.method_46426() + 1.0, it.method_46427() + 1.0) }
    /**
     * Pairs each sent action code with its survey id, for checking the order of actions.
     */
    private fun actions() = host.sent().filterIsInstance<SurveyActionPacket>().map { it.action to it.surveyId }

    @Test
    fun `a survey opens from its state, is answered page by page and its answers are sent`() {
        // Clearing the sent log means actions() below sees only this test's packets.
        ClientPlayNetworking.clearSent()
        host.deliver(SurveyStatePacket(session, 1, open = true, surveys = listOf(summary("s1"))))
        assertTrue(host.client().field_1755 is SurveyScreen)
        press("survey-s1")
        // The definition under revision 2 takes the screen to the page with the begin button.
        host.deliver(SurveyStatePacket(session, 2, survey = SurveyUiDefinition(summary("s1"), listOf(question))))
        press("begin")
        press("option-b")
        press("next")
        // The last packet, sent by next, holds the selected option b for question q1.
        val answer = host.sent().filterIsInstance<SurveyActionPacket>().last().answers.single()
        assertEquals(SurveyUiAnswer("q1", listOf("b")), answer)
        // The acknowledgement moves on to the review, whose submit carries the survey id.
        host.deliver(SurveyStatePacket(session, 3, survey = SurveyUiDefinition(summary("s1"), listOf(question))))
        press("submit")
        // Three codes are expected in order: 0 when s1 is picked, 3 for the page sent by next, and
        // 1 for submit, all tagged s1.
        assertEquals(listOf(0 to "s1", 3 to "s1", 1 to "s1"), actions())
        // The server closing the session closes the screen, and the session cannot come back.
        host.deliver(SurveyStatePacket(session, 4, active = false))
        assertNull(host.client().field_1755)
        host.deliver(SurveyStatePacket(session, 5, open = true, surveys = listOf(summary("s1"))))
        assertNull(host.client().field_1755)
    }

    @Test
    fun `the survey list pages, stale revisions are refused and choice limits are checked`() {
        // A fresh session and 20 summaries, enough that the list has to span more than one page.
        host.deliver(SurveyStatePacket(UUID.randomUUID(), 2, open = true, surveys = (0 until 20).map { summary("s$it") }))
        val screen = host.client().field_1755 as SurveyScreen
        // The rows that fit on one page must number from 1 to 19, so a second page exists.
        val rows = buttons().count { it.key.startsWith("survey-") }
        assertTrue(rows in 1 until 20)
        press("next-page")
        // The second page begins at index rows. With 8 rows per page, for example, its first key
        // is survey-s8.
        assertEquals("survey-s$rows", buttons().first { it.key.startsWith("survey-") }.key)
        // The page count is 20 divided by rows, rounded up. With 8 rows that is (20 + 7) / 8 = 3,
        // so the label reads 2/3 >.
        assertEquals("2/${(20 + rows - 1) / rows} >", buttons().first { it.key == "next-page" }.method_25369().string)
        // A revision not above the stored one changes nothing.
        assertTrue(!screen.applyState(SurveyStatePacket(screen.sessionId()!!, 2, surveys = emptyList())))

        // A question that requires exactly two selections.
        val pickTwo = question.copy(type = "multiple_choice", minSelections = 2, maxSelections = 2)
        // One selection out of two required gives this error text.
        assertEquals("Choose 2 options.", SurveyScreen.answerError(pickTwo, SurveyUiAnswer("q1", listOf("a"))))
        assertNull(SurveyScreen.answerError(pickTwo, SurveyUiAnswer("q1", listOf("a", "b"))))
        // A question that is not required accepts having no answer at all.
        assertNull(SurveyScreen.answerError(pickTwo.copy(required = false), null))
        host.client().method_1507(null)
    }
}

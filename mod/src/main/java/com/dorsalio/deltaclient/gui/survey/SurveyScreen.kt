/*
 * Drives a paged survey UI from server state packets. applyState accepts only newer revisions of
 * the same session, resets local answers when the survey id changes, and rebuilds the widgets.
 * rebuild picks one of five views from the state and the local question index: completion, survey
 * list, details, one question, or review. Every request goes through send, which stamps the stored
 * session and revision and marks the request pending. ready() then keeps controls disabled until
 * the next accepted state or a 20-second timeout, and closing retires the session once.
 */
package com.dorsalio.deltaclient.gui.survey

import com.dorsalio.deltaclient.gui.ultraspace.UltraConduitButton
import com.dorsalio.deltaclient.gui.ultraspace.UltraSpaceTheme
import com.dorsalio.deltaclient.network.survey.SurveyActionPacket
import com.dorsalio.deltaclient.network.survey.SurveyStatePacket
import com.dorsalio.deltaclient.network.survey.SurveyUiAnswer
import com.dorsalio.deltaclient.network.survey.SurveyUiQuestion

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.LinkedHashMap
import java.util.UUID
import kotlin.math.min

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_6382
import net.minecraft.class_7528
import net.minecraft.class_7529

class SurveyScreen : class_437(class_2561.method_43470("Surveys")) {
    /**
     * Last accepted server state; null until the first accepted applyState.
     */
    private var state: SurveyStatePacket? = null
    /**
     * Set once by closeSession and never cleared, so a closed screen refuses all later states and
     * sends.
     */
    private var closed = false
    /**
     * Millisecond time of the last send, or 0 when nothing is outstanding; any nonzero value makes
     * ready() false.
     */
    private var pendingSince = 0L
    /**
     * Index into the current survey's questions: -1 is the details view, and a value equal to or
     * past the question count is the review view.
     */
    private var question = -1
    /**
     * One page index shared by the survey list and the option list; reset to 0 on question changes
     * and clamped in rebuild to the current page count.
     */
    private var page = 0
    private var feedback = ""
    /**
     * True only while a save-answer request (action 3) is pending, so that the next accepted state
     * without a message moves to the next question.
     */
    private var advanceOnAck = false
    /**
     * Answers keyed by question id in insertion order; cleared when a state arrives for a
     * different survey id.
     */
    private val answers = LinkedHashMap<String, SurveyUiAnswer>()
    /**
     * Buttons created by button(), kept so rebuild can restore focus by key and method_25394 can
     * find the hovered hint.
     */
    private val buttons = ArrayList<UltraConduitButton>()

    fun sessionId(): UUID? = state?.sessionId

    /**
     * Returns false and changes nothing when the screen is closed, the packet is inactive, or a
     * stored state has another session or a revision not above its own; e.g. stored revision 5
     * refuses 5 and accepts 6.
     */
    fun applyState(packet: SurveyStatePacket): Boolean {
        val previous = state
        if (closed || !packet.active || previous != null &&
            (previous.sessionId != packet.sessionId || packet.revision <= previous.revision)
        ) return false
        // Compares survey ids with null included, so going from the list (null) into a survey also
        // wipes answers and lands on the details view.
        if (previous?.survey?.summary?.id != packet.survey?.summary?.id) {
            answers.clear()
            question = -1
            page = 0
        }
        state = packet
        // A non-empty message keeps the question index where it is and shows the message as
        // feedback instead.
        if (advanceOnAck && packet.message.isEmpty()) {
            question++
            page = 0
        }
        advanceOnAck = false
        pendingSince = 0L
        feedback = packet.message
        // Rebuilds here only when field_22787 is set; otherwise method_25426 builds the widgets
        // later from the stored state.
        if (field_22787 != null) rebuild()
        return true
    }

    override fun method_25426() = rebuild()
    override fun method_25421() = false
    override fun method_25420(graphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) = Unit

    private fun layout() = UltraSpaceTheme.layout(field_22789, field_22790, 420, 300)
    /**
     * Controls are live only when the screen is open, no request is pending and
     * SurveyClientHooks.canSend() agrees.
     */
    private fun ready() = !closed && pendingSince == 0L && SurveyClientHooks.canSend()

    private fun button(
        key: String,
        rect: UltraSpaceTheme.Rect,
        label: String,
        hint: String = label,
        enabled: Boolean = ready(),
        selected: Boolean = false,
        action: () -> Unit
    ) {
        // Registers the widget through method_37063, records it in buttons, and sets field_22763
        // from enabled, which defaults to ready().
        buttons += method_37063(UltraConduitButton(key, rect, label, hint, selected, false, action)).apply {
            field_22763 = enabled
        }
    }

    private fun rebuild() {
        // Captures the focused button's key before everything is cleared, so the matching
        // recreated button can regain focus.
        val previous = method_25399() as? UltraConduitButton
        val previousKey = previous?.key
        method_37067()
        buttons.clear()
        // With no state yet the screen is left with no widgets at all, not even the close button.
        val current = state ?: return
        val l = layout()
        button("close", UltraSpaceTheme.Rect(l.inner.right - 16, l.inner.y + 1, 16, 16), "x",
            "Close survey", true) { method_25419() }

        // Leaves 15 pixels at the foot of the body for the feedback line drawn in method_25394,
        // keeping at least 20 pixels of height.
        val body = l.body.copy(h = (l.body.h - 15).coerceAtLeast(20))
        val survey = current.survey
        if (current.completed) {
            method_37063(reader(body, "Thank you!\n\n${current.message}"))
            button("done", UltraSpaceTheme.Rect(l.footer.right - 70, l.footer.y, 70, 17), "Done", enabled = true) { method_25419() }
        } else if (survey == null) {
            // Each list row takes 29 pixels (a 25-pixel button plus gap); e.g. a body 120 high
            // gives 4 rows, so 9 surveys give (9 + 3) / 4 = 3 pages.
            val rows = (body.h / 29).coerceAtLeast(1)
            val pages = ((current.surveys.size + rows - 1) / rows).coerceAtLeast(1)
            // Pulls a stale page index back into range after the list shrinks.
            page = page.coerceIn(0, pages - 1)
            // Completed surveys stay listed but disabled; picking an open one sends action 0 with
            // its id.
            current.surveys.drop(page * rows).take(rows).forEachIndexed { index, item ->
                val label = item.title + if (item.completed) " (Completed)" else ""
                button(
                    "survey-${item.id}",
                    UltraSpaceTheme.Rect(body.x, body.y + index * 29, body.w, 25),
                    label,
                    "${item.description}\nEnds: ${deadline(item.endsAt)}\nReward: ${item.rewardDescription}",
                    ready() && !item.completed
                ) { send(0, item.id) }
            }
            if (current.surveys.isEmpty()) method_37063(reader(body, "There are no open surveys right now."))
            pager(l.footer, pages)
        } else if (question < 0) {
            method_37063(reader(
                body,
                "${survey.summary.description}\n\nEnds: ${deadline(survey.summary.endsAt)}" +
                    "\n\nReward: ${survey.summary.rewardDescription}" +
                    "\n\n${survey.questions.size} questions. Your answers are final when you submit."
            ))
            // Begin only moves the local index to the first question; nothing is sent until an
            // answer is saved.
            button("begin", UltraSpaceTheme.Rect(l.footer.right - 85, l.footer.y, 85, 17), "Begin survey") {
                question = 0
                page = 0
                rebuild()
            }
            // Action 0 with no id asks for the survey list.
            button("browse", UltraSpaceTheme.Rect(l.footer.x, l.footer.y, 70, 17), "Surveys") { send(0) }
        } else if (question >= survey.questions.size) {
            // Text answers show an empty line when absent and "(Skipped)" when blank; choice
            // answers map stored ids to labels, dropping ids with no matching option, and show
            // "(Skipped)" when nothing is left.
            method_37063(reader(body, survey.questions.joinToString("\n\n") { item ->
                val answer = answers[item.id]
                "${item.prompt}\n${if (item.type == "text") answer?.text?.ifBlank { "(Skipped)" } ?: ""
                    else answer?.selectedOptions?.mapNotNull { option -> item.options.firstOrNull { it.id == option }?.label }
                        ?.joinToString(", ")?.ifBlank { "(Skipped)" } ?: "(Skipped)"}"
            }))
            // Going back from review lands on the last question, index size - 1.
            button("back", UltraSpaceTheme.Rect(l.footer.x, l.footer.y, 70, 17), "Back") {
                question--
                page = 0
                rebuild()
            }
            // Submit carries only the survey id; answers reach the server one question at a time
            // through action 3.
            button(
                "submit",
                UltraSpaceTheme.Rect(l.footer.right - 100, l.footer.y, 100, 17),
                "Submit answers",
                "Save final answers and receive your reward"
            ) { send(1, survey.summary.id) }
        } else questionControls(survey.questions[question], body, l.footer)

        // Focus returns only to a rebuilt button with the same key that is enabled, so it is
        // dropped while a request is pending.
        if (previousKey != null) buttons.firstOrNull { it.key == previousKey && it.field_22763 }?.let { method_25395(it) }
    }

    private fun questionControls(
        item: SurveyUiQuestion,
        body: UltraSpaceTheme.Rect,
        footer: UltraSpaceTheme.Rect
    ) {
        val promptHeight = promptHeight(item, body.h, body.w)
        method_37063(reader(UltraSpaceTheme.Rect(body.x, body.y, body.w, promptHeight), item.prompt))
        // The rule text becomes the hint of both footer buttons; the multi-choice cases include a
        // selection count that stays current because every toggle rebuilds.
        val rule = when {
            item.type == "text" -> "${if (item.required) "Required" else "Optional"} · " +
                "${item.minLength}-${item.maxLength} characters"
            item.type == "single_choice" -> "${if (item.required) "Required" else "Optional"} · Choose one"
            item.minSelections == item.maxSelections -> "Pick ${item.maxSelections} · " +
                "${answers[item.id]?.selectedOptions?.size ?: 0} selected"
            else -> "Pick ${item.minSelections}-${item.maxSelections} · " +
                "${answers[item.id]?.selectedOptions?.size ?: 0} selected"
        }
        // The answer area starts 15 pixels below the prompt, leaving room for the status line that
        // method_25394 draws at prompt height plus 3, and keeps at least 16 pixels of height.
        val area = UltraSpaceTheme.Rect(
            body.x,
            body.y + promptHeight + 15,
            body.w,
            (body.bottom - (body.y + promptHeight + 15)).coerceAtLeast(16)
        )
        if (item.type == "text") {
            // Anonymous class_7529 subclass whose method_44386 draws the theme card and whose
            // method_44384 draws nothing.
            method_37063(object : class_7529(
                field_22793,
                area.x,
                area.y,
                (area.w - 8).coerceAtLeast(20),
                area.h,
                class_2561.method_43470("Write your answer..."),
                class_2561.method_43470(item.prompt)
            ) {
                override fun method_44386(graphics: class_332) {
                    UltraSpaceTheme.card(graphics, UltraSpaceTheme.Rect(method_46426(), method_46427(), field_22758, field_22759))
                }

                override fun method_44384(graphics: class_332) = Unit
            }).apply {
                // Caps input at maxLength, seeds it with the stored text and writes every change
                // into answers, so typed text survives a rebuild.
                method_44402(item.maxLength)
                method_44400(answers[item.id]?.text ?: "")
                field_22763 = ready()
                method_44401 { updated -> answers[item.id] = SurveyUiAnswer(item.id, text = updated) }
            }
        } else {
            // Options use 21-pixel rows (an 18-pixel button plus gap); e.g. an area 100 high gives
            // 4 rows, so 10 options span 3 pages.
            val rows = (area.h / 21).coerceAtLeast(1)
            val pages = ((item.options.size + rows - 1) / rows).coerceAtLeast(1)
            page = page.coerceIn(0, pages - 1)
            item.options.drop(page * rows).take(rows).forEachIndexed { index, option ->
                val selected = option.id in (answers[item.id]?.selectedOptions ?: emptyList())
                button(
                    "option-${option.id}",
                    UltraSpaceTheme.Rect(area.x, area.y + index * 21, area.w, 18),
                    "${if (selected) "[x]" else "[ ]"} ${option.label}",
                    option.label,
                    selected = selected
                ) {
                    val selections = (answers[item.id]?.selectedOptions ?: emptyList()).toMutableList()
                    // For multiple choice, adding past maxSelections only sets feedback without a
                    // rebuild; single choice replaces the selection instead, and removing is
                    // always allowed.
                    if (!selected && item.type != "single_choice" && selections.size >= item.maxSelections) {
                        feedback = "Choose at most ${item.maxSelections}."
                    } else {
                        if (selected) selections.remove(option.id)
                        else if (item.type == "single_choice") {
                            selections.clear()
                            selections += option.id
                        } else selections += option.id
                        // Stores a new SurveyUiAnswer built from the edited copy rather than
                        // changing the old answer's list.
                        answers[item.id] = SurveyUiAnswer(item.id, selections)
                        feedback = ""
                        rebuild()
                    }
                }
            }
            // The pager sits between Back (65 wide) and Next (90 wide): it starts 70 pixels in,
            // gives up 165 pixels of footer width to them, and stays at least 40 wide.
            if (pages > 1) pager(
                UltraSpaceTheme.Rect(footer.x + 70, footer.y, (footer.w - 165).coerceAtLeast(40), 17),
                pages
            )
        }
        // Back from the first question gives -1, the details view.
        button("back", UltraSpaceTheme.Rect(footer.x, footer.y, 65, 17), "Back", rule) {
            question--
            page = 0
            feedback = ""
            rebuild()
        }
        // On the last question the label reads "Review answers"; the actual advance happens in
        // applyState once the server acknowledges.
        button(
            "next",
            UltraSpaceTheme.Rect(footer.right - 90, footer.y, 90, 17),
            if (question == state!!.survey!!.questions.lastIndex) "Review answers" else "Next",
            rule
        ) {
            // Validates locally first; an error only sets feedback, with no request sent.
            val error = answerError(item, answers[item.id])
            if (error != null) feedback = error
            else {
                val value = state!!.survey!!
                // Sends a single answer, or an empty SurveyUiAnswer for an untouched question.
                send(3, value.summary.id, listOf(answers[item.id] ?: SurveyUiAnswer(item.id)))
            }
        }
    }

    /**
     * Height is the wrapped line count × 10 + 8, floored at 22 and capped by both a third of the
     * body and 44; e.g. 3 lines give 38, but a body 90 high caps it at 30.
     */
    private fun promptHeight(item: SurveyUiQuestion, bodyHeight: Int, bodyWidth: Int): Int {
        val maximum = (bodyHeight / 3).coerceAtLeast(22)
        val actual = (field_22793.method_1728(class_2561.method_43470(item.prompt), (bodyWidth - 18).coerceAtLeast(1))
            .size * 10 + 8).coerceAtLeast(22)
        return minOf(maximum, actual, 44)
    }

    /**
     * Read-only text card: the value is wrapped once, at construction, to the width less 18, and
     * drawn in 10-pixel lines.
     */
    private fun reader(rect: UltraSpaceTheme.Rect, value: String): class_7528 = object : class_7528(
        rect.x,
        rect.y,
        rect.w,
        rect.h,
        class_2561.method_43470(value)
    ) {
        private val lines = field_22793.method_1728(class_2561.method_43470(value), (rect.w - 18).coerceAtLeast(1))
        override fun method_44386(graphics: class_332) {
            UltraSpaceTheme.card(graphics, UltraSpaceTheme.Rect(method_46426(), method_46427(), field_22758, field_22759))
        }

        // Grows with the wrapped line count, 10 per line, matching the line spacing used when
        // drawing.
        override fun method_44391() = lines.size * 10
        override fun method_44393() = 10.0
        override fun method_44389(graphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
            lines.forEachIndexed { index, line ->
                graphics.method_51430(field_22793, line, method_46426() + 4, method_46427() + 4 + index * 10, 0xFFE8ECF2.toInt(), false)
            }
        }

        override fun method_47399(output: class_6382) = method_37021(output)
    }

    /**
     * Adds nothing for a single page; button width is 60 or half the width less 6, whichever is
     * smaller, e.g. 47 for a 100-wide rect.
     */
    private fun pager(rect: UltraSpaceTheme.Rect, pages: Int) {
        if (pages <= 1) return
        val buttonWidth = min(60, (rect.w - 6) / 2)
        button(
            "previous-page",
            UltraSpaceTheme.Rect(rect.x, rect.y, buttonWidth, 17),
            "<",
            "Previous page",
            enabled = ready() && page > 0
        ) {
            page--
            rebuild()
        }
        // The next-page label also shows the position, e.g. "2/3 >".
        button(
            "next-page",
            UltraSpaceTheme.Rect(rect.right - buttonWidth, rect.y, buttonWidth, 17),
            "${page + 1}/$pages >",
            "Next page",
            enabled = ready() && page + 1 < pages
        ) {
            page++
            rebuild()
        }
    }

    // Action codes: 0 opens a survey or the list, 1 submits, 2 closes, 3 saves one answer.
    private fun send(
        action: Int,
        id: String = "",
        values: List<SurveyUiAnswer> = emptyList()
    ) {
        // Drops the action while a request is pending or the screen is closed, so a double click
        // sends only once.
        if (!ready()) return
        val current = state ?: return
        // Only action 3 arms the advance; any other action clears it.
        advanceOnAck = action == 3
        pendingSince = System.currentTimeMillis()
        // Placeholder text until applyState replaces it with the server message.
        feedback = if (action == 1) "Saving your answers..." else "Loading survey..."
        ClientPlayNetworking.send(SurveyActionPacket(current.sessionId, current.revision, action, id, values))
        rebuild()
    }

    /**
     * Theme chrome, title, stage and status are drawn before super.method_25394, and tooltips
     * after it.
     */
    override fun method_25394(graphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        val l = layout()
        UltraSpaceTheme.chrome(graphics, l)
        val current = state
        val title = current?.survey?.summary?.title ?: "Player surveys"
        UltraSpaceTheme.text(graphics, field_22793, title, l.inner.x, l.inner.y + 5, l.inner.w - 22, 0xFFFFCF67.toInt())
        val survey = current?.survey
        // Branch order mirrors rebuild, so the stage line matches the view on screen.
        val stage = when {
            current?.completed == true -> "Survey completed"
            survey == null -> "Share your feedback and earn rewards"
            question < 0 -> "Survey details"
            question >= survey.questions.size -> "Review your answers before submitting"
            else -> "Question ${question + 1} of ${survey.questions.size}"
        }
        UltraSpaceTheme.text(
            graphics,
            field_22793,
            stage,
            l.tabs.x,
            l.tabs.y + 4,
            l.tabs.w,
            0xFF58E8E0.toInt()
        )
        val item = survey?.questions?.getOrNull(question)
        if (item != null) {
            // Uses l.body.h - 15 as rebuild does, so the status line lands 3 pixels under the
            // prompt card.
            val y = l.body.y + promptHeight(item, l.body.h - 15, l.body.w) + 3
            // Unlike the footer hint, the text case also counts characters entered, read from
            // answers, which change on every keystroke.
            val status = when {
                item.type == "text" -> "${if (item.required) "Required" else "Optional"} · " +
                    "${item.minLength}-${item.maxLength} characters · " +
                    "${answers[item.id]?.text?.length ?: 0} entered"
                item.type == "single_choice" -> "${if (item.required) "Required" else "Optional"} · Choose one"
                else -> {
                    val quantity = if (item.minSelections == item.maxSelections) "${item.maxSelections}"
                    else "${item.minSelections}-${item.maxSelections}"
                    "Pick $quantity · ${answers[item.id]?.selectedOptions?.size ?: 0} selected"
                }
            }
            UltraSpaceTheme.text(graphics, field_22793, status, l.body.x, y, l.body.w, 0xFFC6C6C6.toInt(), 0.8f)
        }
        UltraSpaceTheme.text(
            graphics,
            field_22793,
            feedback,
            l.body.x,
            l.body.bottom - 11,
            l.body.w,
            0xFFFFCF67.toInt(),
            0.8f
        )
        super.method_25394(graphics, mouseX, mouseY, partialTick)
        // Shows the hint of the first hovered button whose hint is not blank, wrapped to 260
        // pixels.
        buttons.firstOrNull { it.method_49606() && it.hint.isNotBlank() }?.let {
            graphics.method_51447(field_22793, field_22793.method_1728(class_2561.method_43470(it.hint), 260), mouseX, mouseY)
        }
        // Hovering the 13-pixel strip at the foot of the body shows the feedback wrapped to 260
        // pixels.
        val feedbackRect = UltraSpaceTheme.Rect(l.body.x, l.body.bottom - 13, l.body.w, 13)
        if (feedback.isNotBlank() && feedbackRect.contains(mouseX.toDouble(), mouseY.toDouble())) {
            graphics.method_51447(
                field_22793,
                field_22793.method_1728(class_2561.method_43470(feedback), 260),
                mouseX,
                mouseY
            )
        }
    }

    override fun method_25393() {
        // After 20 seconds without an accepted state the request is abandoned: controls come back,
        // the pending advance is dropped and a retry message shows.
        if (pendingSince != 0L && System.currentTimeMillis() - pendingSince > 20_000) {
            pendingSince = 0L
            advanceOnAck = false
            feedback = "The server is taking longer than usual. You can try again."
            rebuild()
        }
    }
    /**
     * Both method_25419 and method_25432 call closeSession(true); the closed flag turns the second
     * call into a no-op, so the close action goes out at most once.
     */
    override fun method_25419() {
        closeSession(true)
        super.method_25419()
    }

    override fun method_25432() {
        closeSession(true)
        super.method_25432()
    }

    /**
     * Retires the session without sending action 2, then dismisses the screen only if it is still
     * field_1755.
     */
    fun serverClosed() {
        closeSession(false)
        val client = field_22787
        if (client?.field_1755 === this) client?.method_1507(null)
    }

    /**
     * Marks the screen closed even with no state; retiring and the close packet need a state, and
     * the packet also needs canSend.
     */
    private fun closeSession(send: Boolean) {
        if (closed) return
        closed = true
        val current = state ?: return
        SurveyClientHooks.retire(current.sessionId)
        if (send && SurveyClientHooks.canSend()) {
            ClientPlayNetworking.send(SurveyActionPacket(current.sessionId, current.revision, 2))
        }
    }

    companion object {
        /**
         * Length is measured after trimming; an optional question passes when empty, otherwise
         * length must lie in minLength..maxLength inclusive, e.g. limits 5-10 refuse "  abc  " (3)
         * with "Write 5-10 characters.".
         */
        fun answerError(item: SurveyUiQuestion, answer: SurveyUiAnswer?): String? = if (item.type == "text") {
            val length = answer?.text?.trim()?.length ?: 0
            when {
                !item.required && length == 0 -> null
                length in item.minLength..item.maxLength -> null
                else -> "Write ${item.minLength}-${item.maxLength} characters."
            }
        } else {
            // An optional question passes with no picks; otherwise the count must lie in
            // minSelections..maxSelections, e.g. limits 2-2 refuse one pick with "Choose 2
            // options.".
            val selected = answer?.selectedOptions?.size ?: 0
            when {
                !item.required && selected == 0 -> null
                selected in item.minSelections..item.maxSelections -> null
                else -> "Choose ${
                    if (item.minSelections == item.maxSelections) "${item.maxSelections}"
                    else "${item.minSelections}-${item.maxSelections}"
                } options."
            }
        }

        /**
         * endsAt is read as epoch seconds and formatted in the system time zone, with a new
         * formatter built on every call.
         */
        private fun deadline(epoch: Long) = DateTimeFormatter.ofPattern("MMM d, yyyy h:mm a z")
            .withZone(ZoneId.systemDefault())
            .format(Instant.ofEpochSecond(epoch))
    }
}

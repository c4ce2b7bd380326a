package com.dorsalio.deltaclient.gui.uno

import com.dorsalio.deltaclient.games.uno.UnoTable
import com.dorsalio.deltaclient.games.uno.UnoTrainer
import com.dorsalio.deltaclient.games.uno.UnoTrainers
import kotlin.collections.ArrayDeque
import kotlin.math.pow
import kotlin.ranges.coerceIn
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_327
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * The in-client Uno screen: pick trainer opponents in SETUP, then play the match on the table in
 * PLAYING.
 */
class UnoScreen(
    title: class_2561 = class_2561.method_43473(),
    initialChosen: List<UnoTrainer>? = null,
) : class_437(title) {

    private enum class Mode { SETUP, PLAYING }

    private var mode = Mode.SETUP

    /** Opponent roster for the next match. */
    private val chosen = ArrayList<UnoTrainer>(initialChosen.orEmpty())

    private var table: UnoTable? = null

    private var paused = false

    /** Client-side animation state: owns every card's current visual; see [UnoAnim]. */
    private val anim = UnoAnim()
    private var tableScale = 1f
    private var tableOx = 0
    private var tableOy = 0
    /** Table-shake offset. */
    private var shakeX = 0f
    private var shakeY = 0f
    /** Player hand card ids in the last displayed order. */
    private var handOrder: List<Int> = emptyList()
    /** The card just drawn that awaits a play/pass decision (-1 = none). */
    private var drawnPromptCardId = -1
    /** Card id awaiting a wild-colour choice. */
    private var wheelForCardId = -1
    /** Card id awaiting a stacking-counter target choice. */
    private var targetPickerForCardId = -1

    private val modelBudget = HashSet<Int>()

    /** Actions waiting to fire, keyed by their due time in ms. */
    private val pendingSounds = ArrayDeque<Pair<Long, () -> Unit>>()

    private fun queue(atMs: Long, action: () -> Unit) {
        pendingSounds.addLast(atMs to action)
    }

    /** Queue one note per semitone offset, 70 ms apart, passing each note's pitch to [play]. */
    private fun queueNotes(startMs: Long, semitones: IntArray, play: (Float) -> Unit) {
        semitones.forEachIndexed { i, n ->
            queue(startMs + i * 70L) { play(2f.pow(n / 12f)) }
        }
    }

    private fun skinFor(trainer: UnoTrainer): class_2960 =
        class_2960.method_60654("delta:" + trainer.skinPath)

    private fun withAlpha(rgb: Int, alpha: Float): Int =
        ((alpha * 255f).toInt().coerceIn(0, 255) shl 24) or (rgb and 0xFFFFFF)

    private fun drawScaled(
        guiGraphics: class_332, font: class_327, x: Float, y: Float, text: class_2561, color: Int, scale: Float
    ) {
        val pose = guiGraphics.method_51448()
        // Push before translating and scaling and pop after drawing, so the scale applies only to
        // this text and the pose stack stays balanced.
        pose.method_22903()
        pose.method_46416(x, y, 0f)
        pose.method_22905(scale, scale, 1f)
        guiGraphics.method_51439(font, text, 0, 0, color, false)
        pose.method_22909()
    }

    private fun drawScaledCentered(
        guiGraphics: class_332, font: class_327, cx: Float, y: Float, text: class_2561, color: Int, scale: Float
    ) {
        // Width is measured unscaled, so it is multiplied by scale before halving: a 40-px text at
        // scale 1.5 starts 30 px left of cx.
        drawScaled(guiGraphics, font, cx - font.method_27525(text) * scale / 2f, y, text, color, scale)
    }

    private fun drawScaledCenteredScreen(
        guiGraphics: class_332, font: class_327, cx: Int, y: Int, text: class_2561, scale: Float
    ) {
        drawScaled(guiGraphics, font, cx - font.method_27525(text) * scale / 2f, y.toFloat(), text, 0xFFFFFF, scale)
    }

    internal fun devAutoStart() {
        chosen.clear()
        chosen.addAll(UnoTrainers.ROSTER)
        startMatch()
    }

    internal fun devReady(): Boolean =
        mode == Mode.PLAYING && table != null && !anim.inputBlocked

    internal fun devState(): String {
        // With no table, only the mode is reported; every other field needs a view.
        val view = table?.view() ?: return "{\"mode\": \"$mode\"}"

        // Table-space to GUI-space coordinates.
        fun gx(vx: Float): Float = tableOx + shakeX + vx * tableScale
        fun gy(vy: Float): Float = tableOy + shakeY + vy * tableScale

        val hand = handOrder.joinToString(",") { id ->
            val v = anim.visual(id)
            "{\"id\":$id,\"gx\":${gx(v.x).toInt()},\"gy\":${gy(v.y).toInt()}}"
        }
        return buildString {
            append("{\"mode\":\"$mode\",\"paused\":$paused,\"phase\":\"${view.phase}\",")
            append("\"currentSeat\":${view.currentSeat},\"pendingDraw\":${view.pendingDraw},")
            append("\"handCounts\":${view.handCounts},")
            append("\"topCard\":\"${view.topCard}\",\"activeColor\":\"${view.activeColor}\",")
            append("\"transform\":{\"ox\":$tableOx,\"oy\":$tableOy,\"scale\":$tableScale},")
            // Fixed table-space anchors for the deck and the discard pile, mapped into GUI space
            // like the hand cards.
            append("\"deckGui\":[${gx(140f).toInt()},${gy(100f).toInt()}],")
            append("\"discardGui\":[${gx(186f).toInt()},${gy(100f).toInt()}],")
            // The wheel and the target picker count as open while their card id is zero or more;
            // -1 means closed.
            append("\"wheelOpen\":${wheelForCardId >= 0},\"targetPickerOpen\":${targetPickerForCardId >= 0},")
            append("\"drawnPrompt\":$drawnPromptCardId,\"inputBlocked\":${anim.inputBlocked},")
            append("\"hand\":[$hand]}")
        }
    }

    companion object
}

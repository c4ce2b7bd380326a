package com.dorsalio.deltaclient.gui.uno

import com.cobblemon.mod.common.CobblemonSounds
import com.cobblemon.mod.common.util.isInventoryKeyPressed
import com.dorsalio.deltaclient.games.uno.UnoAction
import com.dorsalio.deltaclient.games.uno.UnoCard
import com.dorsalio.deltaclient.games.uno.UnoColor
import com.dorsalio.deltaclient.games.uno.UnoGame
import com.dorsalio.deltaclient.games.uno.UnoTable
import com.dorsalio.deltaclient.games.uno.UnoTrainer
import com.dorsalio.deltaclient.games.uno.UnoTrainers
import com.dorsalio.deltaclient.games.uno.UnoView
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.hypot
import net.minecraft.class_1109
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_3414
import net.minecraft.class_3417
import net.minecraft.class_437
import org.lwjgl.glfw.GLFW

/**
 * Uno card game screen. SETUP picks 1–3 trainers as opponents; PLAYING runs
 * the match on an [UnoTable].
 */
class UnoScreen : class_437(class_2561.method_43470("SPYRO CARD")) {

    private enum class Mode { SETUP, PLAYING }

    private var mode = Mode.SETUP
    private val chosen = ArrayList<UnoTrainer>()
    private var table: UnoTable? = null
    private var seats: List<UnoLayout.Seat> = emptyList()
    private var paused = false

    private var animNow = 0L

    private val anim: UnoAnim
    private val fx: UnoFx

    private var tableScale = 1f
    private var tableOx = 0
    private var tableOy = 0
    private var shakeX = 0f
    private var shakeY = 0f

    private var handOrder: List<Int> = emptyList()
    private var hoveredCardId = -1
    private var keyboardCursor = -1
    private var drawnPromptCardId = -1
    private var wheelForCardId = -1
    private var targetPickerForCardId = -1
    private var stagedColor: UnoColor? = null

    private var holdingDeck = false
    private var holdStartedAt = 0L

    private var dragCardId = -1
    private var dragging = false
    private var dragStartX = 0.0
    private var dragStartY = 0.0
    private var dragX = 0f
    private var dragY = 0f

    private var lastInteractionMs = 0L

    private val lastPlayedAt = HashMap<String, Long>()

    private val setupRects = HashMap<String, IntArray>()

    private val wheelColors: List<UnoColor>

    private fun submitLocal(action: UnoAction): Boolean {
        val bound = table ?: return false
        // Counts as an interaction even when the submit is later rejected.
        lastInteractionMs = animNow
        // Events are drained only when the action is accepted; a rejected action leaves the queue
        // untouched.
        val ok = bound.sink.submit(localSeat, action)
        if (ok) handleEvents(bound.drainEvents())
        return ok
    }

    private fun mouseToVirtual(mouseX: Double, mouseY: Double): Pair<Float, Float> {
        // Inverts the table transform: subtract the table offset and the current shake, then
        // divide by scale. Example: with scale 2, offset 40 and no shake, mouse x 340 maps to
        // virtual x 150.
        val vx = ((mouseX - tableOx - shakeX) / tableScale).toFloat()
        val vy = ((mouseY - tableOy - shakeY) / tableScale).toFloat()
        return vx to vy
    }

    private fun hoverTest(mouseX: Int, mouseY: Int): Int {
        val (vx, vy) = mouseToVirtual(mouseX.toDouble(), mouseY.toDouble())
        // Check the hovered card first so a card lifted over another wins.
        val order = (listOfNotNull(hoveredCardId.takeIf { it in handOrder }) + handOrder.reversed()).distinct()
        for (cardId in order) {
            // Cards still moving are skipped so a card cannot be grabbed mid-animation.
            if (anim.isInFlight(cardId)) continue
            val visual = anim.visual(cardId)
            // Rotates the pointer into the card's own frame by the negative of its rotation, so
            // the 26x36 box test below works for tilted cards.
            val rad = Math.toRadians(-visual.rot.toDouble())
            val dx = vx - visual.x
            val dy = vy - visual.y
            val lx = (dx * cos(rad) - dy * kotlin.math.sin(rad)).toFloat() / visual.scale
            val ly = (dx * kotlin.math.sin(rad) + dy * cos(rad)).toFloat() / visual.scale
            // Half-extents 13 by 18 are in card-local units after dividing by the card's scale, so
            // an enlarged card gets a proportionally larger hit area.
            if (abs(lx) <= 13f && abs(ly) <= 18f) return cardId
        }
        return -1
    }

    private fun deckHit(vx: Float, vy: Float): Boolean =
        abs(vx - 140f) <= 16f && abs(vy - 100f) <= 21f

    private fun discardHit(vx: Float, vy: Float): Boolean =
        abs(vx - 186f) <= 20f && abs(vy - 100f) <= 24f

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button != 0) return super.method_25402(mouseX, mouseY, button)

        if (mode == Mode.SETUP) {
            if (super.method_25402(mouseX, mouseY, button)) return true
            for ((id, rect) in setupRects) {
                if (mouseX.toInt() in rect[0]..rect[2] && mouseY.toInt() in rect[1]..rect[3]) {
                    val trainer = UnoTrainers.byId(id) ?: continue
                    // Clicking a chosen trainer removes it; otherwise it is added, unless three
                    // are already chosen, in which case the click is ignored and later rectangles
                    // are still checked.
                    if (!chosen.remove(trainer)) {
                        if (chosen.size >= 3) continue // max three opponents
                        chosen.add(trainer)
                    }
                    playSound(CobblemonSounds.GUI_CLICK, 1.2f)
                    refreshButtons()
                    return true
                }
            }
            return false
        }

        // Mouse input waits until a table exists, and is passed on while paused or after the round
        // ends.
        val bound = table ?: return super.method_25402(mouseX, mouseY, button)
        if (paused || roundOver) return super.method_25402(mouseX, mouseY, button)

        // Sub-modals intercept the hand while open.
        if (targetPickerForCardId >= 0) {
            val hitSeat = targetSeatAt(mouseX.toInt(), mouseY.toInt())
            // A click outside every seat cancels the picker and drops the colour picked for this
            // card.
            if (hitSeat >= 0) chooseTarget(hitSeat)
            else {
                targetPickerForCardId = -1
                stagedColor = null
                playSound(class_3417.field_15204.comp_349(), 0.8f)
            }
            return true
        }
        if (wheelForCardId >= 0) {
            val petal = wheelPetalAt(mouseX.toInt(), mouseY.toInt())
            // A click outside every petal closes the wheel without choosing.
            if (petal >= 0) chooseWheel(wheelColors[petal])
            else {
                wheelForCardId = -1
                playSound(class_3417.field_15204.comp_349(), 0.8f)
            }
            return true
        }

        val (vx, vy) = mouseToVirtual(mouseX, mouseY)
        val view = bound.view() ?: return false
        // Off-turn clicks and clicks during blocking animations reach neither the deck nor the
        // hand.
        if (!view.isMyTurn || anim.inputBlocked) return super.method_25402(mouseX, mouseY, button)
        lastInteractionMs = animNow

        // Deck click.
        if (deckHit(vx, vy)) {
            when (view.phase) {
                UnoGame.Phase.AWAIT_PLAY -> tryDrawLocal(view)
                UnoGame.Phase.AWAIT_DRAWN_DECISION -> {
                    fx.popup("\u028F\u1D0F\u1D1C \u1D0D\u1D1C\u0455\u1D1B \u1D18\u029F\u1D00\u028F \u1D1B\u029C\u1D07 \u1D05\u0280\u1D00\u1D21\u0274 \u1D04\u1D00\u0280\u1D05", 140f, 76f, 0x9AA4B0)
                    playSound(class_3417.field_14624.comp_349(), 0.6f)
                }
                // The deck hold starts only when a stackable card exists; releasing the button
                // ends it.
                UnoGame.Phase.AWAIT_STACK_RESPONSE -> {
                    // Nothing to stack: take the penalty; otherwise start holding the deck.
                    if (view.playableCards().isEmpty()) submitLocal(UnoAction.AcceptPenalty)
                    else {
                        holdingDeck = true
                        holdStartedAt = animNow
                    }
                }
                else -> Unit
            }
            return true
        }

        val cardId = hoverTest(mouseX.toInt(), mouseY.toInt())
        if (cardId >= 0) {
            dragCardId = cardId
            dragStartX = mouseX
            dragStartY = mouseY
            dragging = false
            return true
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    /** Draws a card only when nothing in hand is playable; otherwise shows a toast. */
    private fun tryDrawLocal(view: UnoView) {
        if (view.playableCards().isNotEmpty()) {
            fx.popup("\u028F\u1D0F\u1D1C \u029C\u1D00\u1D20\u1D07 \u1D00 \u1D18\u029F\u1D00\u028F\u1D00\u0299\u029F\u1D07 \u1D04\u1D00\u0280\u1D05", 140f, 76f, 0x9AA4B0)
            playSound(class_3417.field_14624.comp_349(), 0.6f)
        } else {
            submitLocal(UnoAction.DrawCard)
        }
    }

    private fun tryPlayLocal(cardId: Int, view: UnoView) {
        // An unplayable card wobbles for 260 ms and gets a second sound 90 ms after the first,
        // instead of submitting an action.
        if (view.playableCards().none { it.id == cardId }) {
            anim.visual(cardId).wobbleMs = 260f
            playSound(class_3417.field_14624.comp_349(), 0.6f)
            val holdUntil = animNow + 90
            queue(holdUntil) { playSound(class_3417.field_15008, 1.2f) }
            return
        }
        val card = UnoCard.fromId(cardId)
        when {
            // Wild cards need a colour first and draw cards need a target first; these open a
            // picker and submit later, while plain cards submit at once.
            card.kind.isWild -> openWheel(cardId)
            card.kind.isDrawKind -> stageTarget(cardId, null)
            else -> submitLocal(UnoAction.PlayCard(cardId))
        }
        // Clearing the drag here also covers the picker paths, whose card ids are held in their
        // own fields.
        dragCardId = -1
    }

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dx: Double, dy: Double): Boolean {
        if (button == 0 && dragCardId >= 0 && !anim.isInFlight(dragCardId)) {
            // The drag threshold is 14.4 screen pixels times table scale, so the same virtual
            // distance starts a drag at any zoom; below it, release counts as a click.
            if (!dragging && hypot(mouseX - dragStartX, mouseY - dragStartY) > 14.4 * tableScale) dragging = true
            if (dragging) {
                val (vx, vy) = mouseToVirtual(mouseX, mouseY)
                dragX = vx
                dragY = vy
                return true
            }
        }
        return super.method_25403(mouseX, mouseY, button, dx, dy)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0) {
            // Releasing the button always ends a deck hold and clears drag state, even when the
            // release is not used to play a card.
            holdingDeck = false
            val cardId = dragCardId
            val wasDrag = dragging
            dragging = false
            dragCardId = -1
            // Drag state is cleared above before the pause and round-over checks, so a release
            // during a pause never plays the card later.
            if (cardId >= 0 && !paused && !roundOver) {
                val view = table?.view()
                if (view != null && view.isMyTurn && !anim.inputBlocked) {
                    if (!wasDrag) {
                        tryPlayLocal(cardId, view)
                    } else {
                        val (vx, vy) = mouseToVirtual(mouseX, mouseY)
                        // A drag plays the card if it ends on the discard pile or anywhere above
                        // virtual y 130; dropping lower cancels with a sound.
                        if (discardHit(vx, vy) || vy < 130f) tryPlayLocal(cardId, view)
                        else playSound(class_3417.field_15204.comp_349(), 0.8f)
                    }
                }
                return true
            }
        }
        return super.method_25406(mouseX, mouseY, button)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, keyModifiers: Int): Boolean {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            // Escape closes the innermost layer first: target picker, then colour wheel, then the
            // screen or the pause toggle.
            when {
                targetPickerForCardId >= 0 -> {
                    targetPickerForCardId = -1
                    stagedColor = null
                }
                wheelForCardId >= 0 -> wheelForCardId = -1
                mode == Mode.SETUP -> method_25419()
                roundOver -> method_25419()
                else -> setPaused(!paused)
            }
            return true
        }
        if (mode == Mode.SETUP) {
            if (keyCode == GLFW.GLFW_KEY_ENTER && chosen.isNotEmpty()) {
                startMatch()
                return true
            }
            if (isInventoryKeyPressed(this, field_22787, keyCode, scanCode)) {
                method_25419()
                return true
            }
            return super.method_25404(keyCode, scanCode, keyModifiers)
        }
        if (table == null) return super.method_25404(keyCode, scanCode, keyModifiers)

        // R — rematch (single-player only).
        if (keyCode == GLFW.GLFW_KEY_R && (paused || roundOver) && !multiplayer) {
            startMatch()
            return true
        }
        if (paused || roundOver) {
            if (isInventoryKeyPressed(this, field_22787, keyCode, scanCode)) {
                method_25419()
                return true
            }
            return super.method_25404(keyCode, scanCode, keyModifiers)
        }

        // Sub-modal numeric pick-ups.
        if (targetPickerForCardId >= 0) {
            // Opponents are ordered by seat distance after the local seat (floorMod wraps past the
            // end), so key 1 picks the next seat in turn order, key 2 the one after, and so on.
            val opponents = seats.filter { !it.local }.sortedBy { Math.floorMod(it.index - localSeat, seats.size) }
            // Keys outside 1..opponent-count, including keys below 1 that give a negative pick,
            // fall through harmlessly; the picker still consumes the key.
            val pick = keyCode - GLFW.GLFW_KEY_1
            if (pick in opponents.indices) chooseTarget(opponents[pick].index)
            return true
        }
        if (wheelForCardId >= 0) {
            if (keyCode in GLFW.GLFW_KEY_1..GLFW.GLFW_KEY_4) {
                chooseWheel(wheelColors[keyCode - GLFW.GLFW_KEY_1])
            }
            return true
        }

        val bound = table ?: return false
        val view = bound.view() ?: return false
        if (!view.isMyTurn || anim.inputBlocked) return super.method_25404(keyCode, scanCode, keyModifiers)
        when (keyCode) {
            GLFW.GLFW_KEY_LEFT, GLFW.GLFW_KEY_RIGHT -> {
                if (handOrder.isEmpty()) return true
                val dir = if (keyCode == GLFW.GLFW_KEY_RIGHT) 1 else -1
                // With no cursor yet, the first arrow press starts from the middle of the hand and
                // then steps one way.
                var cur = if (keyboardCursor < 0) handOrder.size / 2 else keyboardCursor
                cur = Math.floorMod(cur + dir, handOrder.size)
                keyboardCursor = cur
                hoveredCardId = handOrder[cur]
                // Capped at one cursor sound per 40 ms so holding an arrow key does not stack
                // clicks.
                playCapped("cursor", 40L, class_3417.field_15204.comp_349(), 1.2f)
                lastInteractionMs = animNow
                return true
            }
            GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_SPACE -> {
                // A pending drawn-card prompt takes priority over the hovered card for Enter and
                // Space.
                val target = if (drawnPromptCardId >= 0) drawnPromptCardId else hoveredCardId
                if (target >= 0) tryPlayLocal(target, view)
                return true
            }
            GLFW.GLFW_KEY_D -> {
                if (view.phase == UnoGame.Phase.AWAIT_PLAY) tryDrawLocal(view)
                return true
            }
            else -> {
                if (isInventoryKeyPressed(this, field_22787, keyCode, scanCode)) {
                    method_25419(); return true
                }
                return super.method_25404(keyCode, scanCode, keyModifiers)
            }
        }
    }

    /**
     * Returning false keeps the game running while this screen is open.
     */
    override fun method_25421(): Boolean = false

    override fun method_57734(partialTick: Float) {} // no background blur

    override fun method_57735(guiGraphics: class_332) {}

    internal fun playSound(event: class_3414, pitch: Float) {
        val c = field_22787 ?: return
        c.method_1483()?.method_4873(class_1109.method_4758(event, pitch))
    }

    private fun playCapped(key: String, minIntervalMs: Long, event: class_3414, pitch: Float) {
        val last = lastPlayedAt[key]
        // The first play for a key always sounds; later ones need at least minIntervalMs of
        // animation time since the last.
        if (last != null && animNow - last < minIntervalMs) return
        lastPlayedAt[key] = animNow
        playSound(event, pitch)
    }
}

/*
 * Runs a board game between the local player and up to three AI trainers, with a setup phase of
 * trainer toggles and a Start button followed by a play phase. Button clicks and periodic AI steps
 * both feed actions into the shared TycoonGame. After each change, new game events go into a
 * six-line log and refreshButtons recomputes which buttons show. The draw method paints the scaled
 * board, tokens and ownership marks, then an unscaled side panel of cash, dice, log and winner.
 */
package com.dorsalio.deltaclient.gui.tycoon

import net.minecraft.class_156
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_4185
import net.minecraft.class_437
import kotlin.random.Random

/**
 * Delta Tycoon against the AI trainers: pick up to three opponents from [TycoonTrainers.ROSTER],
 * then play on the [TycoonBoard] drawn through [TycoonLayout]. The local player is seat 0 and acts
 * through buttons for its legal [TycoonAction]s; every other seat is stepped by a
 * [TycoonAiController] each tick.
 */
class TycoonScreen(private val parent: class_437? = null) : class_437(class_2561.method_43470("Delta Tycoon")) {

    /**
     * Order of picks fixes seat order: chosen[k] plays seat k + 1, and the draw method looks names
     * up that way, so this list must stay the same while a game runs.
     */
    private val chosen = ArrayList<TycoonTrainers.Entry>()
    private var game: TycoonGame? = null
    /**
     * Index matches seat; slot 0 is null because the local player acts through buttons, not a
     * controller.
     */
    private var ais: List<TycoonAiController?> = emptyList()
    private val log = ArrayDeque<String>()
    private var trainerButtons: List<class_4185> = emptyList()
    private lateinit var startButton: class_4185
    private var actionButtons: List<Pair<TycoonAction, class_4185>> = emptyList()

    /**
     * Largest uniform scale at which the table fits the window; for a window twice the table's
     * width and three times its height the scale is 2, so ox is 0 and oy is half the table height.
     */
    private val scale: Float get() = minOf(field_22789 / TycoonLayout.TABLE_W, field_22790 / TycoonLayout.TABLE_H)
    private val ox: Int get() = ((field_22789 - TycoonLayout.TABLE_W * scale) / 2).toInt()
    private val oy: Int get() = ((field_22790 - TycoonLayout.TABLE_H * scale) / 2).toInt()

    override fun method_25426() {
        trainerButtons = TycoonTrainers.ROSTER.mapIndexed { i, entry ->
            method_37063(class_4185.method_46430(class_2561.method_43470(entry.displayName)) { toggle(entry) }
                .method_46434(field_22789 / 2 - 100, 50 + i * 24, 200, 20).method_46431())
        }
        startButton = method_37063(class_4185.method_46430(class_2561.method_43470("Start")) { startGame() }
            .method_46434(field_22789 / 2 - 50, field_22790 - 40, 100, 20).method_46431())
        // Lays nine actions out three per row, 72 px apart; the top row sits at height - 76 ((9 -
        // 1) / 3 = 2 rows above the bottom one at height - 28), so "End turn" (index 3) lands in
        // column 0 at height - 52.
        actionButtons = LOCAL_ACTIONS.mapIndexed { i, (action, label) ->
            action to method_37063(class_4185.method_46430(class_2561.method_43470(label)) { act(action) }
                .method_46434(ox + (TycoonLayout.PANEL_X * scale).toInt() + (i % 3) * 72, field_22790 - 28 - ((LOCAL_ACTIONS.size - 1) / 3) * 24 + (i / 3) * 24, 70, 20).method_46431())
        }
        // Buttons are rebuilt whenever this runs, so visibility and the "> " labels are reapplied
        // from current state.
        refreshButtons()
    }

    private fun toggle(entry: TycoonTrainers.Entry) {
        // A successful remove means the entry was already picked, so a click deselects it; a new
        // pick is ignored once three are chosen.
        if (!chosen.remove(entry) && chosen.size < MAX_OPPONENTS) chosen += entry
        refreshButtons()
    }

    private fun startGame() {
        if (chosen.isEmpty()) return
        val g = TycoonGame(chosen.size + 1)
        game = g
        val rng = Random(g.seed)
        // All controllers share one Random seeded from the game's seed, so their draws interleave
        // in the order they are asked.
        ais = listOf(null) + chosen.mapIndexed { i, entry -> TycoonAiController(i + 1, entry.makeAi(), rng) }
        log.clear()
        drainEvents()
        refreshButtons()
    }

    private fun act(action: TycoonAction) {
        val g = game ?: return
        // Events are drained only when the game accepts the action; a rejected action just
        // refreshes the buttons.
        if (g.submit(LOCAL_SEAT, action)) drainEvents()
        refreshButtons()
    }

    private fun drainEvents() {
        val g = game ?: return
        for (event in g.drainEvents()) {
            log.addLast(event.toString())
            // Keeps at most LOG_LINES entries by dropping the oldest, so the log shows the six
            // newest events.
            if (log.size > LOG_LINES) log.removeFirst()
        }
    }

    private fun refreshButtons() {
        // Guards against being called before the Start button has been created.
        if (!::startButton.isInitialized) return
        val g = game
        trainerButtons.forEachIndexed { i, b ->
            b.field_22764 = g == null
            val entry = TycoonTrainers.ROSTER[i]
            b.method_25355(class_2561.method_43470((if (entry in chosen) "> " else "") + entry.displayName))
        }
        startButton.field_22764 = g == null
        startButton.field_22763 = chosen.isNotEmpty()
        // With no game the legal set is empty, so all action buttons stay hidden during setup.
        val legal = g?.legalActions(LOCAL_SEAT).orEmpty()
        for ((action, b) in actionButtons) b.field_22764 = action in legal
    }

    override fun method_25393() {
        val g = game ?: return
        val now = class_156.method_658()
        for (ai in ais) {
            // Each AI seat whose controller yields an action submits it in seat order; the submit
            // result is not checked.
            val action = ai?.update(g, now) ?: continue
            g.submit(ai.seat, action)
        }
        drainEvents()
        refreshButtons()
    }

    override fun method_25394(guiGraphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        guiGraphics.method_25294(0, 0, field_22789, field_22790, FELT)
        val g = game
        if (g == null) {
            guiGraphics.method_27534(field_22793, class_2561.method_43470("Pick up to $MAX_OPPONENTS opponents"), field_22789 / 2, 30, 0xFFFFFF)
        } else {
            val pose = guiGraphics.method_51448()
            pose.method_22903()
            pose.method_46416(ox.toFloat(), oy.toFloat(), 0f)
            pose.method_22905(scale, scale, 1f)
            for (rect in TycoonLayout.RECTS) {
                val space = TycoonBoard.space(rect.index)
                val color = space.group?.rgb ?: 0xE8E0C8
                // OPAQUE supplies the alpha byte that the 24-bit group colours lack; spaces
                // without a group get the cream fill.
                guiGraphics.method_25294(rect.x0.toInt(), rect.y0.toInt(), rect.x1.toInt(), rect.y1.toInt(), OPAQUE or color)
                // A non-negative owner is a seat index, marked by a 3×3 square in that seat's
                // colour at the space's top-left corner.
                if (g.owner[rect.index] >= 0) {
                    guiGraphics.method_25294(rect.x0.toInt(), rect.y0.toInt(), rect.x0.toInt() + 3, rect.y0.toInt() + 3, OPAQUE or SEAT_COLORS[g.owner[rect.index]])
                }
            }
            g.players.forEachIndexed { seat, p ->
                if (!p.alive) return@forEachIndexed
                val (tx, ty) = TycoonLayout.tokenSlot(p.position, seat)
                guiGraphics.method_25294((tx - 2).toInt(), (ty - 2).toInt(), (tx + 2).toInt(), (ty + 2).toInt(), OPAQUE or SEAT_COLORS[seat])
            }
            // Panel text is drawn after the transform is popped, so it uses window pixels from px
            // and oy.
            pose.method_22909()
            val px = ox + (TycoonLayout.PANEL_X * scale).toInt()
            g.players.forEachIndexed { seat, p ->
                val name = if (seat == LOCAL_SEAT) "You" else chosen[seat - 1].displayName
                val marker = if (seat == g.awaitedSeat) "> " else ""
                // Rows are 12 px apart, so the fourth seat sits at oy + 46, above the dice line at
                // oy + 62.
                guiGraphics.method_51433(field_22793, "$marker$name  $${p.cash}${if (p.jailed) "  (jail)" else ""}", px, oy + 10 + seat * 12, SEAT_COLORS[seat], true)
            }
            guiGraphics.method_51433(field_22793, "Dice ${g.dice1} + ${g.dice2}", px, oy + 62, 0xFFFFFF, true)
            // Log lines start at oy + 76, 10 px apart, ending at oy + 126 for six lines.
            log.forEachIndexed { i, line -> guiGraphics.method_51433(field_22793, line, px, oy + 76 + i * 10, LOG_COLOR, false) }
            if (g.winner >= 0) {
                val who = if (g.winner == LOCAL_SEAT) "You win!" else "${chosen[g.winner - 1].displayName} wins"
                guiGraphics.method_27534(field_22793, class_2561.method_43470(who), field_22789 / 2, field_22790 / 2, 0xFFD64A)
            }
        }
        // Called last so the buttons draw on top of the board and panel.
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick)
    }

    override fun method_25419() {
        // Returns to the screen this one was opened from, which may be null.
        field_22787?.method_1507(parent)
    }

    override fun method_25421(): Boolean = false

    companion object {
        private const val LOCAL_SEAT = 0
        private const val MAX_OPPONENTS = 3
        private const val LOG_LINES = 6
        private const val OPAQUE = 0xFF000000.toInt()
        private const val FELT = 0xFF0E3B2A.toInt()
        private const val LOG_COLOR = 0xC8D8C8
        private val SEAT_COLORS = intArrayOf(0x4AA8FF, 0xFF5A5A, 0x7CE06A, 0xFFC84A)
        private val LOCAL_ACTIONS: List<Pair<TycoonAction, String>> = listOf(
            TycoonAction.Roll to "Roll",
            TycoonAction.Buy to "Buy",
            TycoonAction.Pass to "Pass",
            TycoonAction.EndTurn to "End turn",
            TycoonAction.PayJailFine to "Pay fine",
            TycoonAction.UseJailCard to "Use card",
            TycoonAction.AcceptTrade to "Accept",
            TycoonAction.DeclineTrade to "Decline",
            TycoonAction.DeclareBankruptcy to "Bankrupt",
        )
    }
}

/*
 * Draws and drives the Smeargle's Slash screen. Incoming packets reach it through SlashClient,
 * which it attaches to on init and detaches from on removal. applyOpen, applyRound and applyResult
 * each store their packet and call refreshButtons. Button states and the drawn view depend only on
 * which of open, round and result are set: nothing open means waiting, open without a round is the
 * mode menu, and a round shows its moves and clock, then the verdict. Outgoing packets go through
 * send, which picks the network or SlashMock.
 */
package com.dorsalio.deltaclient.gui.smeargleslash

import com.dorsalio.deltaclient.network.smeargleslash.SlashOpenPacket
import com.dorsalio.deltaclient.network.smeargleslash.SlashPickPacket
import com.dorsalio.deltaclient.network.smeargleslash.SlashQuitPacket
import com.dorsalio.deltaclient.network.smeargleslash.SlashResultPacket
import com.dorsalio.deltaclient.network.smeargleslash.SlashRoundPacket
import com.dorsalio.deltaclient.network.smeargleslash.SlashStartPacket
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_156
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_4185
import net.minecraft.class_437
import net.minecraft.class_8710

/**
 * Alpha mask ORed into RGB colours that carry no alpha, such as PANEL, so the panel fill is fully
 * opaque.
 */
private const val OPAQUE = 0xFF000000.toInt()

/**
 * Smeargle's Slash: the server (or, with [mock], the in-process [SlashMock]) opens the game, sends a
 * round of moves against a species and answers each pick with a result. The screen picks a mode,
 * shows the round with its clock and sends the chosen move.
 */
class SmeargleSlashScreen(
    private val parent: class_437? = null,
    private val mock: Boolean = false,
) : class_437(class_2561.method_43470("Smeargle's Slash")) {

    private var open: SlashOpenPacket? = null
    private var round: SlashRoundPacket? = null
    private var result: SlashResultPacket? = null
    // Clock time at which the current round arrived; the countdown is measured from it.
    private var roundShownAt = 0L
    // Stays at -1 until the first mock tick, so that tick only records the time.
    private var lastTickMs = -1L
    private var modeButtons: List<class_4185> = emptyList()
    private var moveButtons: List<class_4185> = emptyList()
    private lateinit var giveUpButton: class_4185

    override fun method_25426() {
        SlashClient.attach(this)
        val cx = field_22789 / 2
        // The mode index is also the value sent in SlashStartPacket; buttons sit 110 apart from cx
        // - 160, so Insane starts at cx + 60.
        modeButtons = MODE_NAMES.mapIndexed { mode, name ->
            method_37063(class_4185.method_46430(class_2561.method_43470(name)) { send(SlashStartPacket(mode)) }
                .method_46434(cx - 160 + mode * 110, field_22790 - 60, 100, 20).method_46431())
        }
        // Move buttons fill a grid three columns wide: move 4 goes to column 1, row 1, at x = cx -
        // 65, y = 146.
        moveButtons = (0 until MAX_MOVES).map { i ->
            method_37063(class_4185.method_46430(class_2561.method_43473()) { pick(i) }
                .method_46434(cx - 205 + (i % 3) * 140, 120 + (i / 3) * 26, 130, 20).method_46431())
        }
        giveUpButton = method_37063(class_4185.method_46430(class_2561.method_43470("Give up")) { send(SlashQuitPacket(true)) }
            .method_46434(cx - 50, field_22790 - 30, 100, 20).method_46431())
        // A screen opened after the open packet replays it; the mock sends a fresh one.
        if (open == null) {
            // attach ran above, so an open that arrives through SlashClient already reaches this
            // screen.
            if (mock) SlashMock.open() else SlashClient.lastOpen?.let { open = it }
        }
        refreshButtons()
    }

    // A new open clears the round and result, which returns the screen to the mode menu.
    fun applyOpen(packet: SlashOpenPacket) {
        open = packet
        round = null
        result = null
        refreshButtons()
    }

    fun applyRound(packet: SlashRoundPacket) {
        round = packet
        result = null
        roundShownAt = class_156.method_658()
        refreshButtons()
    }

    // The round stays set, so the header remains and the verdict replaces the clock.
    fun applyResult(packet: SlashResultPacket) {
        result = packet
        refreshButtons()
    }

    // Only one pick is sent per round: nothing is sent without a round or once the round has a
    // result.
    private fun pick(index: Int) {
        val r = round ?: return
        if (result != null) return
        send(SlashPickPacket(r.roundNumber, index))
    }

    private fun send(payload: class_8710) {
        if (mock) SlashMock.receive(payload) else ClientPlayNetworking.send(payload)
    }

    private val choosing: Boolean get() = round != null && result == null
    // This is false between rounds after a non-final result, so the mode buttons stay hidden until
    // the run ends.
    private val runOver: Boolean get() = round == null || result?.gameOver == true

    private fun refreshButtons() {
        // Packets can arrive before init builds the buttons; the guard skips until then, and init
        // calls refreshButtons itself.
        if (!::giveUpButton.isInitialized) return
        val profile = open?.profile
        modeButtons.forEachIndexed { mode, b ->
            b.field_22764 = open != null && runOver
            // Easy is always enabled, while Hard and Insane need their profile flags, so with no
            // profile only Easy can be clicked.
            b.field_22763 = mode == 0 || (mode == 1 && profile?.hardUnlocked == true) || (mode == 2 && profile?.insaneUnlocked == true)
        }
        val moves = round?.moves.orEmpty()
        moveButtons.forEachIndexed { i, b ->
            b.field_22764 = i < moves.size && round != null && result?.gameOver != true
            b.field_22763 = choosing
            // Only buttons that have a move get a new label; the rest keep their old text but are
            // hidden.
            if (i < moves.size) b.method_25355(class_2561.method_43470("${moves[i].displayName} (${moves[i].typeName})"))
        }
        giveUpButton.field_22764 = choosing
    }

    override fun method_25393() {
        // Only the mock needs ticking, and it is given the milliseconds since the previous tick:
        // ticks at 1000 and 1050 give tick(50).
        if (!mock) return
        val now = class_156.method_658()
        if (lastTickMs >= 0) SlashMock.tick(now - lastTickMs)
        lastTickMs = now
    }

    override fun method_25394(guiGraphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        SlashShapes.fillRoundedRect(guiGraphics, 20f, 20f, field_22789 - 20f, field_22790 - 20f, 6f, OPAQUE or PANEL)
        guiGraphics.method_27534(field_22793, field_22785, field_22789 / 2, 30, 0xFFFFFF)
        val r = round
        val res = result
        if (open == null) {
            guiGraphics.method_25300(field_22793, "Waiting for the server...", field_22789 / 2, 60, LABEL)
        } else if (r == null) {
            val p = open!!.profile
            MODE_NAMES.forEachIndexed { mode, name ->
                val best = "$name: best ${p.bestScores.getOrElse(mode) { 0 }}, round ${p.furthestRounds.getOrElse(mode) { 0 }}"
                guiGraphics.method_25300(field_22793, best, field_22789 / 2, 60 + mode * 12, LABEL)
            }
        } else {
            guiGraphics.method_25300(field_22793, "Round ${r.roundNumber}: ${r.speciesId} (${r.typeNames.joinToString("/")})", field_22789 / 2, 60, 0xFFFFFF)
            // targetEffectiveness indexes TIER_NAMES, and values outside 0..3 show "?".
            guiGraphics.method_25300(field_22793, "Find: ${TIER_NAMES.getOrElse(r.targetEffectiveness) { "?" }}", field_22789 / 2, 74, GOLD)
            val score = res?.score ?: r.score
            val combo = res?.combo ?: r.combo
            guiGraphics.method_25300(field_22793, "Score $score  Combo $combo", field_22789 / 2, 88, LABEL)
            if (res == null) {
                // Whole seconds elapsed are subtracted, so clockSeconds 10 after 3.5 s shows 7,
                // clamped at 0; reaching 0 sends nothing from here.
                val left = r.clockSeconds - ((class_156.method_658() - roundShownAt) / 1000L).toInt()
                guiGraphics.method_25300(field_22793, "${left.coerceAtLeast(0)}s", field_22789 / 2, 102, GOLD)
            } else {
                val verdict = if (res.pickedIndex == res.correctIndex) "Correct! +${res.pointsGained}" else "Wrong move, +${res.pointsGained}"
                guiGraphics.method_25300(field_22793, verdict, field_22789 / 2, 102, if (res.pickedIndex == res.correctIndex) GOLD else BAD)
                if (res.gameOver) {
                    guiGraphics.method_25300(field_22793, res.gameOverReason, field_22789 / 2, 200, BAD)
                    if (res.newBest) guiGraphics.method_25300(field_22793, "New best!", field_22789 / 2, 214, GOLD)
                }
            }
        }
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick)
    }

    // From the mode menu or after game over, nothing is sent before the screen returns to parent.
    override fun method_25419() {
        // Leaving mid-run ends it without banking a give-up.
        if (round != null && result?.gameOver != true) send(SlashQuitPacket(false))
        field_22787?.method_1507(parent)
    }

    override fun method_25432() {
        SlashClient.detach(this)
    }

    // The game is not paused while this screen is open.
    override fun method_25421(): Boolean = false

    companion object {
        private val MODE_NAMES = listOf("Easy", "Hard", "Insane")
        private val TIER_NAMES = listOf("No Effect", "Not Very Effective", "Effective", "Super Effective")
        private const val MAX_MOVES = 6
        private const val PANEL = 0x2A1E3A
        private const val LABEL = 0xB8B0D0
        private const val GOLD = 0xFFD64A
        private const val BAD = 0xFF6A6A
    }
}

/*
 * Runs a full-screen card roulette for the player's own pick and for the duos partner and
 * item-wait views. applyState or applyDuosView loads the offers and resets the per-card timing
 * arrays. method_25394 then advances the spin on every frame and draws the cards, prompts and
 * captions. The click handlers turn a pick, skip or mark into one AdventureActionPacket. The
 * arrays locked, lockAtMillis, spinFace and lockPopAt are indexed like offers and are reallocated
 * together whenever offers changes. Duos status comes from AdventureClientHooks.duosRun through
 * duosState, and actionSent with serverClosing keeps a session to at most one pick or skip.
 */
package com.dorsalio.deltaclient.gui.adventure

import com.cobblemon.mod.common.client.render.renderScaledGuiItemIcon
import com.mojang.blaze3d.systems.RenderSystem
import com.dorsalio.deltaclient.gui.adventure.testmenu.TestMenuNet
import com.dorsalio.deltaclient.network.adventure.AdventureActionPacket
import com.dorsalio.deltaclient.network.adventure.AdventureDuosRunPacket
import com.dorsalio.deltaclient.network.adventure.AdventureRouletteOffer
import com.dorsalio.deltaclient.network.adventure.AdventureRoulettePacket
import com.dorsalio.deltaclient.skin.DeltaSkins
import net.minecraft.class_1068
import net.minecraft.class_1109
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_3414
import net.minecraft.class_3417
import net.minecraft.class_437
import net.minecraft.class_7532
import net.minecraft.class_7923
import net.minecraft.class_8685
import net.minecraft.class_9280
import net.minecraft.class_9334
import java.util.UUID

/**
 * Fullscreen roulette pick. The server rolls the offers, then each card "spins" and
 * settles on its own offset rhythm — the first after [FIRST_LOCK_MS], each next one
 * [LOCK_STEP_MS] later. Nothing can be clicked until **every** card has settled; then
 * the player picks exactly one card, or continues without an item.
 *
 * The card faces are resolved client-side ([rawStack]) from the server's
 * `item[#modelData]` strings.
 *
 * Buff mode shows buff cards and no skip button.
 *
 * **Duos:** the same screen shows the partner's buff view ([Role.BUFF_PARTNER]),
 * where a card can be marked, and the item-award wait ([Role.ITEM_WAIT]).
 */
class AdventureRouletteScreen(private val parent: class_437?) : class_437(class_2561.method_43470("Roulette")) {

    /** [Role.PICK] is the player's own pick; the other roles are duos views. */
    private enum class Role { PICK, BUFF_PARTNER, ITEM_WAIT }
    /**
     * Every load resets this: applyState sets PICK, and applyDuosView sets one of the two duos
     * roles.
     */
    private var role = Role.PICK

    /**
     * Echoed in every outgoing AdventureActionPacket; duosState also compares it with the packet's
     * session when a duos role is shown.
     */
    private var sessionId = 0
    /**
     * Only the value 1 is read, by isBuffMode; applyDuosView forces 1 for the partner's buff view
     * and 0 for the item wait.
     */
    private var mode = 0
    private var offers: List<AdventureRouletteOffer> = emptyList()
    /**
     * Settled card faces, one per offer, with a placeholder item where an id doesn't resolve.
     */
    private var offerStacks: List<class_1799> = emptyList()
    /**
     * Faces cycled while a card spins; when no pool id resolves, this falls back to offerStacks so
     * a spinning card still shows something.
     */
    private var poolStacks: List<class_1799> = emptyList()

    // Slow offset spin: card i settles at spinStart + FIRST_LOCK_MS + i * LOCK_STEP_MS.
    private var spinStart = 0L
    /**
     * Absolute wall-clock times, not offsets from spinStart, so advanceSpin compares them directly
     * with now().
     */
    private var lockAtMillis = LongArray(0)
    /**
     * A card counts as settled once its flag is true; picks are accepted only when every flag is
     * set.
     */
    private var locked = BooleanArray(0)
    /** Last spin "flip" each card rendered — used to rate-limit the spin tick sound to actual changes. */
    private var spinFace = IntArray(0)
    /** When each card settled — drives its one-shot settle pop. */
    private var lockPopAt = LongArray(0)
    /**
     * Reset by each load; once set, sendActionOnce refuses further actions, and the closing checks
     * in method_25419 and method_25432 treat the session as answered.
     */
    private var actionSent = false
    /**
     * Set only by serverClosed; it suppresses every outgoing action and the duos replacement
     * report.
     */
    private var serverClosing = false
    /** Set when the player dismissed a duos view, so closing doesn't report it as replaced. */
    private var duosDismissed = false

    /**
     * Buff mode alone doesn't make a duos view; only the role does.
     */
    fun isDuosView(): Boolean = role != Role.PICK

    override fun method_57734(partialTick: Float) {}

    override fun method_57735(graphics: class_332) {}

    override fun method_25421(): Boolean = false

    /**
     * A solo screen left with offers but no action sends code 10, and a duos view left without
     * dismissal or a server close reports itself as replaced. The flags set by method_25419,
     * serverClosed and sendActionOnce decide which, if any, of these runs.
     */
    override fun method_25432() {
        if (!isDuosView() && !actionSent && !serverClosing && offers.isNotEmpty()) {
            if (TestMenuNet.canSend(AdventureActionPacket.ID)) {
                TestMenuNet.send(AdventureActionPacket(sessionId, 10))
            }
        }
        if (isDuosView() && !serverClosing && !duosDismissed) {
            AdventureClientHooks.onDuosViewReplaced()
        }
        super.method_25432()
    }

    /** Shows a duos roulette step; a repeat of the same step with the same offers is ignored. */
    fun applyDuosView(state: AdventureDuosRunPacket) {
        // View 4 maps to the item wait; every other view number is shown as the partner's buff
        // view.
        val next = if (state.view == 4) Role.ITEM_WAIT else Role.BUFF_PARTNER
        // Re-sending the same step (same role, session and offer ids in the same order) is a
        // no-op, so a repeated packet doesn't restart the view or reset actionSent.
        if (role == next && sessionId == state.sessionId && offers.map { it.id } == state.offers.map { it.id }) return
        role = next
        sessionId = state.sessionId
        // Setting mode 1 for the partner view makes isBuffMode true there, which hides the skip
        // button and shows tier colors on the cards.
        mode = if (next == Role.BUFF_PARTNER) 1 else 0
        offers = state.offers.map {
            AdventureRouletteOffer(it.id, it.name, it.itemId, it.description, it.tier)
        }
        offerStacks = offers.map { iconStack(it.itemId) }
        // Duos views have no separate pool; the cards settle at once, so the pool is never cycled
        // anyway.
        poolStacks = offerStacks
        val now = now()
        spinStart = now
        // Duos views reveal instantly: every card starts settled.
        lockAtMillis = LongArray(offers.size)
        locked = BooleanArray(offers.size) { true }
        spinFace = IntArray(offers.size)
        // Pop times stay 0, and drawCard only animates a pop when the time is above 0, so duos
        // cards appear without the settle bounce.
        lockPopAt = LongArray(offers.size)
        actionSent = false
    }

    /**
     * Duos views always leave and record the dismissal. A solo buff pick stays open until an
     * action has gone out or the server closed it, while the item pick sends the skip code 9 and
     * leaves.
     */
    override fun method_25419() {
        if (isDuosView()) {
            // Leaving a duos view reports which view was dismissed.
            val view = if (role == Role.ITEM_WAIT) 4 else 1
            AdventureClientHooks.onDuosViewDismissed(sessionId, view)
            duosDismissed = true
            // duosDismissed is set before the screen switch so the replacement report in
            // method_25432 is skipped.
            field_22787?.method_1507(parent)
            return
        }
        // Escape skips the item pick; the buff pick can't be dismissed until an action went out.
        if (!isBuffMode() || actionSent || serverClosing) {
            sendActionOnce(9)
            field_22787?.method_1507(parent)
        }
    }

    /** Loads a solo roulette from the server and starts the spin. */
    fun applyState(packet: AdventureRoulettePacket) {
        // A solo load always returns to PICK, even if a duos view was showing.
        role = Role.PICK
        sessionId = packet.sessionId
        mode = packet.mode
        offers = packet.offers
        offerStacks = packet.offers.map { iconStack(it.itemId) }
        // Pool ids that resolve to an empty stack are dropped. For example, three pool ids of
        // which one is blank leave two faces; if all fail, the offer faces are used.
        poolStacks = packet.poolItemIds.map { rawStack(it) }.filter { !it.method_7960() }.ifEmpty { offerStacks }
        val now = now()
        spinStart = now
        // Card i settles FIRST_LOCK_MS + i*LOCK_STEP_MS after now; with three offers that is 1500,
        // 2000 and 2500 ms.
        lockAtMillis = LongArray(offers.size) { now + FIRST_LOCK_MS + it * LOCK_STEP_MS }
        locked = BooleanArray(offers.size)
        spinFace = IntArray(offers.size)
        lockPopAt = LongArray(offers.size)
        actionSent = false
        // skipSpin marks every card settled at once; their pop times stay 0, so no settle bounce
        // or sound plays.
        if (packet.skipSpin) java.util.Arrays.fill(locked, true)
    }

    fun serverClosed() {
        // The server closed the roulette; leave without sending a close action.
        serverClosing = true
        field_22787?.method_1507(parent)
    }

    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, deltaTicks: Float) {
        val now = now()
        // Settling happens here, once per frame, before the cards are drawn, so a card that just
        // settled is already drawn as settled.
        advanceSpin(now)
        val duosState = duosState()
        context.method_25296(0, 0, field_22789, field_22790, 0xB8060B10.toInt(), 0xD00C1018.toInt())
        val title = if (isBuffMode()) "Pick a Buff" else "Pick an Item"
        // Anchored to the card row; cardTop follows the screen height, so the whole layout
        // recenters on resize.
        val titleY = cardTop() - 26
        // Title at 1.5x scale, flanked by two short rules.
        context.method_51448().method_22903()
        context.method_51448().method_46416((field_22789 / 2).toFloat(), titleY.toFloat(), 0f)
        context.method_51448().method_22905(1.5f, 1.5f, 1f)
        context.method_25300(field_22793, title, 0, -field_22793.field_2000 / 2, argb(0xFF, ACCENT_GOLD))
        context.method_51448().method_22909()
        // The unscaled text width times 1.5 gives the drawn half-width; each rule runs from 30 to
        // 10 pixels outside the title edge.
        val halfW = (field_22793.method_1727(title) * 1.5f / 2f).toInt()
        context.method_25294(field_22789 / 2 - halfW - 30, titleY, field_22789 / 2 - halfW - 10, titleY + 1, argb(0xD0, ACCENT_GOLD))
        context.method_25294(field_22789 / 2 + halfW + 10, titleY, field_22789 / 2 + halfW + 30, titleY + 1, argb(0xD0, ACCENT_GOLD))
        if (duosState != null) {
            drawDuosTimer(context, duosState, titleY - DUOS_TIMER_ABOVE_TITLE)
        }
        // Requires at least one offer, because all() on an empty array would be true.
        val allLocked = offers.isNotEmpty() && locked.all { it }

        offers.indices.forEach { drawCard(context, it, mouseX, mouseY, now, allLocked, duosState) }

        // Solo prompts wait for every card to settle; duos views show theirs at once.
        if (allLocked || isDuosView()) {
            val promptY = promptY()
            // The partner's marked buff, just under the cards.
            if (role == Role.PICK && duosState != null) {
                drawPartnerMarkLine(context, duosState, cardTop() + CARD_H + 5)
            }
            val prompt = when {
                role == Role.PICK -> if (isBuffMode()) "Click a card to claim its buff!"
                                     else "Click a card to equip it to a party Pok\u00E9mon"
                role == Role.BUFF_PARTNER -> partnerPrompt(duosState)
                else -> waitPrompt(duosState)
            }
            context.method_25300(field_22793, prompt, field_22789 / 2, promptY, TEXT_PRIMARY)
            when {
                // In buff mode and the item wait the caption sits just under the prompt; in the
                // item pick it goes under the skip button instead.
                isBuffMode() || role == Role.ITEM_WAIT -> drawHoveredCaption(context, mouseX, mouseY, promptY + 14)
                role == Role.PICK -> {
                    drawSkipButton(context, mouseX, mouseY)
                    val s = skipRect()
                    drawHoveredCaption(context, mouseX, mouseY, s[1] + s[3] + 4)
                }
            }
        }
        super.method_25394(context, mouseX, mouseY, deltaTicks)
    }

    /** The live duos state, but only while it describes the view being shown — the
     *  role and the packet move independently. */
    private fun duosState(): AdventureDuosRunPacket? {
        // The shared packet can belong to another step, so the view number and, for duos roles,
        // the session id must match before it is used.
        val packet = AdventureClientHooks.duosRun ?: return null
        val expected = when (role) {
            // In PICK the session isn't checked, only the view: 2 in buff mode, 5 for items.
            Role.PICK -> if (isBuffMode()) 2 else 5
            Role.BUFF_PARTNER -> 1
            Role.ITEM_WAIT -> 4
        }
        if (packet.view != expected) return null
        if (role != Role.PICK && packet.sessionId != sessionId) return null
        return packet
    }

    /** Duos countdown as m:ss; red once it gets urgent. */
    private fun drawDuosTimer(g: class_332, duos: AdventureDuosRunPacket, y: Int) {
        // A null time left from duosSecondsLeft skips the timer entirely.
        val secs = AdventureClientHooks.duosSecondsLeft(duos) ?: return
        val color = if (secs <= DUOS_URGENT_SECONDS) ACCENT_RED else ACCENT_GOLD
        // For example, 75 seconds gives "1:15", and from 15 seconds down the label is drawn in
        // red.
        val label = "%d:%02d".format(secs / 60, secs % 60)
        g.method_25300(field_22793, label, field_22789 / 2, y, argb(0xFF, color))
    }

    /** "<partner> likes <buff>" under the cards, for the partner's marked offer. */
    private fun drawPartnerMarkLine(g: class_332, duos: AdventureDuosRunPacket, y: Int) {
        // An empty markedOfferId matches nothing, so the line is only drawn for a real mark.
        val marked = offers.firstOrNull {
            duos.markedOfferId.isNotEmpty() && it.id == duos.markedOfferId
        } ?: return
        val maxW = field_22789 - 16
        // The name gets half the usable width; the buff gets what is left after the name and "
        // likes ", but never less than the ellipsis width.
        val name = ellipsize(duos.partnerName, maxW / 2)
        val tail = " likes "
        val buff = ellipsize(marked.name, (maxW - field_22793.method_1727(name)
            - field_22793.method_1727(tail)).coerceAtLeast(field_22793.method_1727("\u2026")))
        // Each segment keeps its own color by dropping the alpha byte from the packed colors; the
        // buff is drawn in its tier color.
        val line = class_2561.method_43470(name).method_27694 { it.method_36139(TEXT_PRIMARY and 0xFFFFFF) }
            .method_10852(class_2561.method_43470(tail).method_27694 { it.method_36139(TEXT_MUTED and 0xFFFFFF) })
            .method_10852(class_2561.method_43470(buff).method_27694 { it.method_36139(tierColor(marked.tier)) })
        g.method_27534(field_22793, line, field_22789 / 2, y, TEXT_PRIMARY)
    }

    private fun partnerPrompt(duos: AdventureDuosRunPacket?): String {
        val name = duos?.partnerName.orEmpty()
        if (name.isEmpty()) return "Mark the buff you'd like"
        // canAct separates the partner who may mark from one who only watches the other player
        // pick.
        return if (duos?.canAct == true) fitName("Mark the buff you'd like \u00B7 ", name, " picks")
        else fitName("", name, " is picking a buff\u2026")
    }

    /**
     * waitingFor takes priority; a blank one falls back to the partner's name, then to a bare
     * "Waiting…".
     */
    private fun waitPrompt(duos: AdventureDuosRunPacket?): String =
        duos?.waitingFor?.takeIf { it.isNotBlank() }?.let { fitName("Waiting for ", it, "\u2026") }
            ?: (duos?.partnerName?.takeIf { it.isNotBlank() }?.let { fitName("Waiting for ", it, "\u2026") } ?: "Waiting\u2026")

    /** A full prompt with its name budgeted so a long one can't outrun the screen edge. */
    private fun fitName(prefix: String, name: String, suffix: String): String {
        // The name budget is the screen width less a 16-pixel margin and both fixed parts, but at
        // least one ellipsis wide, so the prefix and suffix always stay whole.
        val budget = (field_22789 - 16 - field_22793.method_1727(prefix)
            - field_22793.method_1727(suffix)).coerceAtLeast(field_22793.method_1727("\u2026"))
        return prefix + ellipsize(name, budget) + suffix
    }

    /** The hovered card's description, centered, at most three wrapped lines. */
    private fun drawHoveredCaption(g: class_332, mouseX: Int, mouseY: Int, y: Int) {
        // Uses the same rectangles as drawCard and the click handler, so the caption matches the
        // card under the cursor.
        val hovered = offers.indices.firstOrNull { i ->
            val r = cardRect(i); mouseX in r[0] until r[0] + r[2] && mouseY in r[1] until r[1] + r[3]
        } ?: return
        val offer = offers[hovered]
        // Buff cards show their description only; item cards join name and description with a
        // dash, dropping whichever is blank.
        val text = if (isBuffMode()) offer.description
        else listOf(offer.name, offer.description).filter { it.isNotBlank() }.joinToString(" \u2014 ")
        if (text.isBlank()) return
        // Two-thirds of the screen width, at least 160 pixels; for example, a 200-pixel screen
        // gives 133, which is raised to 160.
        val maxW = (field_22789 * 2 / 3).coerceAtLeast(160)
        var lineY = y
        // Wrapped lines past the third are dropped, and each line steps down by the font height
        // plus one pixel.
        field_22793.method_1728(class_2561.method_43470(text), maxW)
            .take(3).forEach { line ->
                g.method_35719(field_22793, line, field_22789 / 2, lineY,
                    argb(0xFF, tierColor(offer.tier)))
                lineY += field_22793.field_2000 + 1
            }
    }

    private fun isBuffMode() = mode == 1

    /**
     * Tiers 0 to 2 have their own colors; any other value, negatives included, falls back to gold.
     */
    private fun tierColor(tier: Int) = when (tier) {
        0 -> BUFF_COMMON; 1 -> BUFF_RARE
        2 -> BUFF_EPIC; else -> ACCENT_GOLD
    }

    /** Settle cards whose time has come, and tick the spin sound on the deceleration curve. */
    private fun advanceSpin(now: Long) {
        for (i in offers.indices) {
            // Settled cards are skipped, so the settle sound plays once per card.
            if (locked[i]) continue
            if (now >= lockAtMillis[i]) {
                locked[i] = true
                lockPopAt[i] = now
                // Pitch rises with the card index, 1.0, 1.15, 1.3 and so on, so successive settles
                // sound like a rising sequence.
                playSound(class_3417.field_14725.comp_349(), 1f + 0.15f * i, 0.8f)
            } else {
                // Each card's span runs from spinStart to its own settle time, so later cards spin
                // longer; the 1 ms floor avoids a division by zero.
                val span = (lockAtMillis[i] - spinStart).toFloat().coerceAtLeast(1f)
                val progress = ((now - spinStart) / span).coerceIn(0f, 1f)
                // easeOutCubic makes faces change quickly at first and slowly near the end. For
                // example, card 0 at 750 ms of its 1500 ms span has progress 0.5, eased 0.875, so
                // face 14 of 16.
                val face = (progress.easeOutCubic() * SPIN_FLIPS).toInt()
                // A sound plays only when the face number changes, so the ticks thin out as the
                // spin slows.
                if (face != spinFace[i]) {
                    spinFace[i] = face
                    // Tick pitch rises as the spin runs on.
                    playSound(class_3417.field_18311.comp_349(), 0.7f + 0.8f * progress, 0.25f)
                }
            }
        }
    }

    private fun drawCard(g: class_332, index: Int, mouseX: Int, mouseY: Int, now: Long, canPick: Boolean, duos: AdventureDuosRunPacket?) {
        val r = cardRect(index)
        val x0 = r[0]; val y0 = r[1]; val x1 = x0 + r[2]; val y1 = y0 + r[3]
        val isLocked = locked[index]
        // Teal marks a spinning card; once settled, a buff card takes its tier color and an item
        // card gold.
        val hueColor = if (!isLocked) ACCENT_TEAL else if (isBuffMode()) tierColor(offers[index].tier) else ACCENT_GOLD
        val clickable = when (role) {
            Role.PICK -> true
            Role.BUFF_PARTNER -> duos?.canAct == true
            Role.ITEM_WAIT -> false
        }
        // canPick is the all-settled flag, so no card highlights on hover while any card still
        // spins.
        val hover = canPick && clickable && mouseX in x0 until x1 && mouseY in y0 until y1
        // Only settled cards can show the mark, so a spinning card never shows the partner's
        // choice.
        val markedCard = isLocked && duos != null && duos.markedOfferId.isNotEmpty()
            && offers[index].id == duos.markedOfferId
        val emphasized = hover || markedCard

        fillRounded(g, x0, y0, x1, y1, CARD_BASE)
        g.method_25294(x0 + 1, y0 + 1, x1 - 1, y0 + SHEEN_H, HEADER_SHEEN) // header sheen
        g.method_25294(x0 + 1, y0, x1 - 1, y0 + 1, argb(0xE6, hueColor)) // top edge
        // Emphasized cards draw all three side edges at alpha 0xE6; otherwise the sides are
        // fainter and the bottom faintest.
        g.method_25294(x0, y0 + 1, x0 + 1, y1 - 1, argb(if (emphasized) 0xE6 else 0x55, hueColor)) // left edge
        g.method_25294(x1 - 1, y0 + 1, x1, y1 - 1, argb(if (emphasized) 0xE6 else 0x55, hueColor)) // right edge
        g.method_25294(x0 + 1, y1 - 1, x1 - 1, y1, argb(if (emphasized) 0xE6 else 0x40, hueColor)) // bottom edge

        if (markedCard) g.method_25294(x0 + 1, y0 + 1, x1 - 1, y1 - 1, argb(0x1E, hueColor))
        if (hover) g.method_25294(x0 + 1, y0 + 1, x1 - 1, y1 - 1, 0x28FFFFFF)
        // In the partner's view, their own mark gets a label above the card.
        if (markedCard && role == Role.BUFF_PARTNER) {
            g.method_25300(field_22793, "Your pick", x0 + r[2] / 2, y0 - 11,
                argb(0xFF, hueColor))
        }

        val stack: class_1799 = when {
            // A missing offer stack or an empty pool stops drawing here, so the name or "?" below
            // isn't drawn for that card.
            isLocked -> offerStacks.getOrNull(index) ?: return
            poolStacks.isEmpty() -> return
            else -> poolStacks[(spinFace[index] + index * 5) % poolStacks.size]
        }
        var scale = ICON_SCALE
        // Settle "click" — icon lands at 125% and eases out, once, ~200ms.
        if (isLocked && lockPopAt[index] > 0L) {
            // The pop lasts 200 ms. At 100 ms t is 0.5, so the scale is 3.0 × 1.125 = 3.375 and
            // the icon 54 pixels wide; after 200 ms it stays at 3.0.
            val t = ((now - lockPopAt[index]) / 200f).coerceIn(0f, 1f)
            scale *= 1f + 0.25f * (1f - t)
        }
        val side = 16 * scale
        // A failure while rendering the icon is swallowed, so one bad stack doesn't stop the rest
        // of the card.
        runCatching {
            renderScaledGuiItemIcon(stack, x0 + r[2] / 2.0 - side / 2.0,
                y0 + ICON_TOP + 24.0 - side / 2.0, scale, 100f, g.method_51448())
        }
        if (markedCard && role == Role.PICK && duos != null) {
            // The partner's head badge marks the card they like.
            val m = g.method_51448()
            m.method_22903()
            // The badge is moved forward by DUOS_HEAD_Z and drawn after the icon, so it isn't
            // hidden behind it.
            m.method_46416(0f, 0f, DUOS_HEAD_Z)
            g.method_25294(x1 - 16, y0 + 2, x1 - 2, y0 + 16, argb(0xE6, hueColor))
            RenderSystem.enableBlend(); RenderSystem.defaultBlendFunc()
            // Blending is enabled only around the head draw and turned off again right after it.
            class_7532.method_52722(g, skinFor(duos.partnerUuid), x1 - 15, y0 + 3, 12)
            RenderSystem.disableBlend()
            m.method_22909()
        }

        if (isLocked) {
            val nameLines = wrapName(offers[index].name, r[2] - 8)
            nameLines.forEachIndexed { i, line ->
                val lineY = y1 - 14 - (nameLines.size - 1 - i) * (field_22793.field_2000 + 1)
                g.method_25300(field_22793, line, x0 + r[2] / 2, lineY, argb(0xFF, hueColor))
            }
        } else {
            g.method_25300(field_22793, "?", x0 + r[2] / 2, y1 - 14, TEXT_MUTED)
        }
    }

    /** The offer's name wrapped to the card width, breaking after dashes or between
     *  words. The block is anchored at the card's bottom, so names past
     *  [NAME_MAX_LINES] lines keep two lines plus an ellipsized tail. */
    private fun wrapName(name: String, maxWidth: Int): List<String> {
        // starts holds each line's start offset in name, so an overflow tail can be cut from the
        // original text with its spacing intact.
        val lines = mutableListOf<String>()
        val starts = mutableListOf<Int>()
        var lineStart = -1
        var lineEnd = -1
        // Parts come from NAME_PART; for example, "Wide-Lens Orb" gives "Wide-", "Lens" and "Orb",
        // and a line spans from its first part's start to its last part's end, keeping any spaces
        // between them.
        for (m in NAME_PART.findAll(name)) {
            // Start a new line when this part would overflow the current one.
            if (lineStart >= 0 && field_22793.method_1727(name.substring(lineStart, m.range.last + 1)) > maxWidth) {
                starts.add(lineStart)
                lines.add(name.substring(lineStart, lineEnd))
                lineStart = -1
            }
            if (lineStart < 0) lineStart = m.range.first
            lineEnd = m.range.last + 1
        }
        if (lineStart >= 0) {
            starts.add(lineStart)
            lines.add(name.substring(lineStart, lineEnd))
        }
        if (lines.size > NAME_MAX_LINES) {
            // With NAME_MAX_LINES at 3 and, say, five lines, the first two are kept and the third
            // line is everything from the third line's start, trimmed and ellipsized.
            val overflowStart = starts[NAME_MAX_LINES - 1]
            return lines.take(NAME_MAX_LINES - 1) +
                ellipsize(name.substring(overflowStart).trim(), maxWidth)
        }
        return lines.map { ellipsize(it, maxWidth) }
    }

    private fun drawSkipButton(g: class_332, mouseX: Int, mouseY: Int) {
        val r = skipRect()
        val x0 = r[0]; val y0 = r[1]; val x1 = x0 + r[2]; val y1 = y0 + r[3]
        // Drawn only for the item pick, and the click test in method_25402 uses the same skipRect.
        val hover = mouseX in x0 until x1 && mouseY in y0 until y1
        AdventureTheme.buttonBacking(g, x0, y0, x1, y1, hover)
        val skipText = "Continue without an item"
        g.method_25300(field_22793, skipText, (x0 + x1) / 2, y0 + (r[3] - 8) / 2 + 1, TEXT_PRIMARY)
    }

    /**
     * Centers the card block vertically, raised by 10 pixels; for example, a 300-pixel-high screen
     * gives 150 - 55 - 10 = 85.
     */
    private fun cardTop() = field_22790 / 2 - CARD_H / 2 - 10

    /** `[x, y, width, height]` for card [index], centered as a group. */
    private fun cardRect(index: Int): IntArray {
        // Counting at least one card keeps the gap term from going negative when there are no
        // offers.
        val n = offers.size.coerceAtLeast(1)
        val total = n * CARD_W + (n - 1) * CARD_GAP
        // For example, three cards on a 400-pixel screen span 3×84 + 2×24 = 300 pixels, start at
        // 50, and card 1 begins at x = 158.
        val start = (field_22789 - total) / 2
        return intArrayOf(start + index * (CARD_W + CARD_GAP), cardTop(), CARD_W, CARD_H)
    }

    /**
     * Buff mode leaves 18 pixels under the cards so the partner's mark line fits; for example, 85
     * + 111 + 18 = 214.
     */
    private fun promptY() = cardTop() + CARD_H + if (isBuffMode()) 18 else 8

    /** `[x, y, width, height]` for the skip button. */
    private fun skipRect(): IntArray {
        val skipText = "Continue without an item"
        val w = field_22793.method_1727(skipText) + 18
        val h = 16
        // Centered horizontally, 16 pixels below the prompt; its width is the label width plus 18
        // pixels of padding.
        return intArrayOf((field_22789 - w) / 2, promptY() + 16, w, h)
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Only the first button is handled here; any other is passed to the superclass.
        if (button != 0) return super.method_25402(mouseX, mouseY, button)
        val x = mouseX.toInt(); val y = mouseY.toInt()
        // Duos: an item-award wait has nothing to click; a buff wait takes the
        // partner's mark instead of a pick.
        if (role == Role.ITEM_WAIT) return true
        if (role == Role.BUFF_PARTNER) {
            clickPartnerMark(x, y)
            return true
        }
        // Left clicks are always reported as handled, even when they hit nothing or arrive before
        // every card has settled.
        if (offers.isEmpty()) return true
        if (!locked.all { it }) return true
        for (i in offers.indices) {
            val r = cardRect(i)
            if (x in r[0] until r[0] + r[2] && y in r[1] until r[1] + r[3]) {
                playSound(class_3417.field_15015.comp_349(), 1f, 0.8f)
                // Code 8 carries the clicked offer's id; the screen then switches to parent, and
                // method_25432's close report is skipped because actionSent is now set.
                sendActionOnce(8, offers[i].id)
                field_22787?.method_1507(parent)
                return true
            }
        }
        // The skip button exists only for item picks, so in buff mode the only way out is a card.
        if (!isBuffMode()) {
            val s = skipRect()
            if (x in s[0] until s[0] + s[2] && y in s[1] until s[1] + s[3]) {
                playSound(class_3417.field_15015.comp_349(), 0.9f, 0.8f)
                sendActionOnce(9)
                field_22787?.method_1507(parent)
                return true
            }
        }
        return true
    }

    /** Toggles the partner's mark on the clicked card (clicking the marked card clears it). */
    private fun clickPartnerMark(x: Int, y: Int) {
        // This rechecks the live packet on click, so a mark is refused if the view has moved on or
        // the partner may no longer act.
        val duos = duosState() ?: return
        if (!duos.canAct) return
        for (i in offers.indices) {
            val r = cardRect(i)
            if (x in r[0] until r[0] + r[2] && y in r[1] until r[1] + r[3]) {
                // Clicking the already marked card sends an empty id, which clears the mark; the
                // lower pitch tells the two cases apart.
                val where = if (duos.markedOfferId == offers[i].id) "" else offers[i].id
                playSound(class_3417.field_15015.comp_349(), if (where.isEmpty()) 0.9f else 1.1f, 0.8f)
                if (TestMenuNet.canSend(AdventureActionPacket.ID)) {
                    TestMenuNet.send(
                        AdventureActionPacket(sessionId, 19, 0, where)
                    )
                }
                return
            }
        }
    }

    private fun sendActionOnce(action: Int, offerId: String = "") {
        // The flag is set before the send check, so this method sends at most one action per
        // loaded session, whether or not the channel allowed it.
        if (actionSent || serverClosing) return
        actionSent = true
        if (TestMenuNet.canSend(AdventureActionPacket.ID)) {
            TestMenuNet.send(AdventureActionPacket(sessionId, action, 0, offerId))
        }
    }

    // --- stack resolution --------------------------------------------------

    /** Card face for an "item[#modelData]" string, with a placeholder item when it doesn't resolve. */
    private fun iconStack(itemString: String): class_1799 {
        val raw = rawStack(itemString)
        // Any unresolved string shows a fixed placeholder item, so settled cards always have an
        // icon.
        return if (raw.method_7960()) class_1799(class_1802.field_8077) else raw
    }

    /** The plain item stack (no placeholder fallback) — also the source for the spin pool. */
    private fun rawStack(itemString: String): class_1799 {
        if (itemString.isBlank()) return class_1799.field_8037
        // For example, "ns:item#7" gives the id "ns:item" and model data 7; non-numeric model data
        // is ignored, and with limit 3 anything after a second '#' goes to a third part that is
        // never read.
        val parts = itemString.split('#', limit = 3)
        val modelData = parts.getOrNull(1)?.trim()?.toIntOrNull()
        // A bad id or a failing lookup makes the whole resolution fall back to the default stack,
        // which iconStack then treats as unresolved.
        return runCatching {
            val id = class_2960.method_60654(parts[0].trim())
            val stack = class_1799(class_7923.field_41178.method_10223(id))
            if (modelData != null && !stack.method_7960()) stack.method_57379(class_9334.field_49637, class_9280(modelData))
            stack
        }.getOrDefault(class_1799.field_8037)
    }

    private fun playSound(event: class_3414, pitch: Float, volume: Float) {
        // Failures, including a missing client or sound manager, are silently ignored.
        runCatching { field_22787?.method_1483()?.method_4873(class_1109.method_4757(event, pitch, volume)) }
    }

    /** The partner's skin — from the tab list, then [DeltaSkins], then the default skin for the uuid. */
    private fun skinFor(uuid: UUID): class_8685 {
        // The first source that yields a skin wins; only the last one, which derives a skin from
        // the uuid, can't come back empty.
        field_22787?.method_1562()?.method_2871(uuid)?.method_52810()?.let { return it }
        return DeltaSkins.resolve(uuid) ?: class_1068.method_4648(uuid)
    }

    private fun ellipsize(text: String, maxWidth: Int): String {
        if (field_22793.method_1727(text) <= maxWidth) return text
        val ellipsis = "\u2026"
        // The width of the ellipsis is reserved first, so the trimmed text plus "…" stays within
        // maxWidth, with the budget floored at 0.
        val budget = (maxWidth - field_22793.method_1727(ellipsis)).coerceAtLeast(0)
        return field_22793.method_27523(text, budget) + ellipsis
    }

    /**
     * 1 - (1 - x)³ maps 0 to 0 and 1 to 1, rising fast at first; 0.5 becomes 0.875.
     */
    private fun Float.easeOutCubic(): Float { val x = 1f - this; return 1f - x * x * x }

    /**
     * Replaces the top byte of rgb with alpha clamped to 0–255; for example, argb(0x80, 0xFFC94A)
     * gives 0x80FFC94A.
     */
    private fun argb(alpha: Int, rgb: Int): Int = (alpha.coerceIn(0, 255) shl 24) or (rgb and 0xFFFFFF)

    /** Fill with the four corner pixels cut off. */
    private fun fillRounded(g: class_332, x0: Int, y0: Int, x1: Int, y1: Int, color: Int) {
        // A box under 3 pixels on either side is filled plainly, since cutting its corners would
        // leave little or nothing.
        if (x1 - x0 >= 3 && y1 - y0 >= 3) {
            g.method_25294(x0 + 1, y0, x1 - 1, y0 + 1, color)
            g.method_25294(x0, y0 + 1, x1, y1 - 1, color)
            g.method_25294(x0 + 1, y1 - 1, x1 - 1, y1, color)
            return
        }
        g.method_25294(x0, y0, x1, y1, color)
    }

    /**
     * Wall-clock time; every spin timestamp is compared against this same clock.
     */
    private fun now(): Long = System.currentTimeMillis()

    companion object {
        /** First card settles this long after the spin starts; each next one [LOCK_STEP_MS] later. */
        private const val FIRST_LOCK_MS = 1_500L
        // Added once per card index on top of FIRST_LOCK_MS.
        private const val LOCK_STEP_MS = 500L
        /** Settle-pop animation length (icon eases back from 125% to 100%). */
        private const val LOCK_POP_MS = 200f
        /** Card faces shown over one card's spin. */
        private const val SPIN_FLIPS = 16f
        /** Card geometry. */
        private const val CARD_W = 84
        private const val CARD_H = 111
        private const val CARD_GAP = 24
        // A scale on 16-pixel icons, so settled icons are 48 pixels across.
        private const val ICON_SCALE = 3.0
        /** The settled-offer name clamps to this many wrapped lines. */
        private const val NAME_MAX_LINES = 3
        /** One wrappable name part: a run ending in dashes, or a word. */
        private val NAME_PART = Regex("""[^\s-]*-+|\S+""")
        private const val SHEEN_H = 18
        private const val ICON_TOP = 21
        /** The duos countdown sits this far above the title. */
        private const val DUOS_TIMER_ABOVE_TITLE = 18
        /** At or under this many seconds the timer turns red. */
        private const val DUOS_URGENT_SECONDS = 15
        /** Depth of the partner's head badge, above the card icon. */
        private const val DUOS_HEAD_Z = 200f
        // Packed with alpha, unlike the accent colors below, which are 24-bit and get their alpha
        // from argb.
        private const val CARD_BASE = 0xE60E1116.toInt()
        private const val HEADER_SHEEN = 0x14FFFFFF
        private const val ACCENT_GOLD = 0xFFC94A
        private const val ACCENT_TEAL = 0x58E8E0
        private const val ACCENT_RED = 0xE5533C
        private const val TEXT_PRIMARY = 0xFFE8ECF2.toInt()
        private const val TEXT_MUTED = 0xFF9AA3B2.toInt()
        private const val BUFF_COMMON = 0x90EE90
        private const val BUFF_RARE = 0x7EC8FA
        private const val BUFF_EPIC = 0xE07EFF
    }
}

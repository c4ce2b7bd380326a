/*
 * Shows a row of server-sent offers as cards that spin through item sprites, lock one by one, and
 * then let the player pick a card or, outside buff mode, skip. applyState loads an
 * AdventureRoulettePacket and stamps each card's lock time from the current clock. Each render
 * first calls advanceSpin, which flips and locks cards by comparing the clock to those stamps, and
 * then drawCard paints them from the shared per-card arrays. Picks and skips go through
 * sendActionOnce, so at most one of them is sent per applied state, and removal sends action 10 if
 * none was.
 */
package com.dorsalio.deltaclient.gui.adventure

import com.cobblemon.mod.common.client.render.renderScaledGuiItemIcon
import com.dorsalio.deltaclient.DeltaClient
import com.dorsalio.deltaclient.network.adventure.AdventureActionPacket
import com.dorsalio.deltaclient.network.adventure.AdventureRouletteOffer
import com.dorsalio.deltaclient.network.adventure.AdventureRoulettePacket
import com.dorsalio.deltaclient.util.smallCaps
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_1109
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_3414
import net.minecraft.class_3417
import net.minecraft.class_437
import net.minecraft.class_7923

/**
 * The item / buff roulette. Cards spin — cycling real item sprites from the
 * item pool — and lock left to right with a pop and a rising pitch. Once all
 * settle, the player clicks one to choose it.
 *
 * Offers come from the server (the [AdventureRoulettePacket]); the spin is a
 * pure client animation, re-derived from timestamps every frame.
 */
class AdventureRouletteScreen(
    private val parent: class_437?
) : class_437(class_2561.method_43470("Roulette")) {

    /**
     * Echoed back in every AdventureActionPacket this screen sends.
     */
    private var sessionId = 0
    /**
     * Set from the packet; 1 selects the buff prompts, tier colours and caption, and any other
     * value selects the item layout with its skip button.
     */
    private var mode = 0
    private var offers: List<AdventureRouletteOffer> = emptyList()
    /** Rendered item stacks for the locked reveals. */
    private var offerStacks: List<class_1799> = emptyList()
    /** The rolling pool cycled while cards spin. */
    private var poolStacks: List<class_1799> = emptyList()

    /**
     * Clock reading in milliseconds taken in applyState; each card's spin progress is measured
     * from here.
     */
    private var spinStart = 0L
    /**
     * All per-card arrays are rebuilt to offers.size in applyState and indexed by card. A card
     * locks at this time, locked records that it has, spinFace holds the last face shown, and
     * lockPopAt holds when it locked (0 means it never played a pop).
     */
    private var lockAtMillis = LongArray(0)
    private var locked = BooleanArray(0)
    private var spinFace = IntArray(0)
    private var lockPopAt = LongArray(0)

    /** A choice was already sent — [sendActionOnce] and [removed] send nothing more. */
    private var actionSent = false
    /** The server closed the roulette; no further action is sent. */
    private var serverClosing = false

    /**
     * The isNotEmpty check is needed because all() on an empty array is true, which would count
     * zero offers as revealed.
     */
    private val hasRevealed: Boolean get() = offers.isNotEmpty() && locked.all { it }
    // Mode 1 is the buff roulette.
    private val isBuffMode: Boolean get() = mode == 1

    /**
     * Replaces the whole state, restarts the spin from now and clears actionSent, so a new state
     * can send again. For example, with three offers the cards lock at now+1500, now+2000 and
     * now+2500 ms.
     */
    fun applyState(packet: AdventureRoulettePacket) {
        sessionId = packet.sessionId
        mode = packet.mode
        offers = packet.offers
        // iconStack falls back to a fixed item when an id does not resolve, so every offer has a
        // non-empty stack to show once locked.
        offerStacks = offers.map { iconStack(it.itemId) }
        // Ids that resolve to nothing are dropped. If none survive, the offers' own icons cycle
        // instead.
        poolStacks = packet.poolItemIds
            .map { rawStack(it) }
            .filterNot { it.method_7960() }
            .ifEmpty { offerStacks }

        val now = now()
        spinStart = now
        lockAtMillis = LongArray(offers.size) { i -> now + FIRST_LOCK_MS + i * LOCK_STEP_MS }
        locked = BooleanArray(offers.size)
        spinFace = IntArray(offers.size)
        lockPopAt = LongArray(offers.size)
        actionSent = false
        // All cards lock at once while lockPopAt stays 0, so there is no pop scaling, and
        // advanceSpin skips locked cards, so no lock sounds play.
        if (packet.skipSpin) {
            locked.fill(true)
        }
    }

    /** The interaction ended server-side. */
    fun serverClosed() {
        // Set before leaving so that sendActionOnce and the removal hook send nothing; it also
        // lets the buff-mode close path proceed.
        serverClosing = true
        field_22787?.method_1507(parent)
    }

    // The screen draws its own backdrop in render.
    override fun method_57734(partialTick: Float) {
    }

    override fun method_57735(graphics: class_332) {
    }

    override fun method_25394(guiGraphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        // The spin advances before anything is drawn, so a card that locks this frame is already
        // drawn locked.
        val now = now()
        advanceSpin(now)

        // World wash — translucent navy gradient.
        guiGraphics.method_25296(0, 0, field_22789, field_22790, 0xB8060B10.toInt(), 0xD00C1018.toInt())

        // Header — small-caps display type with flanking gold rules.
        val title = smallCaps(if (isBuffMode) "BUFF ROULETTE" else "ITEM ROULETTE")
        // The title is drawn 26 px above the cards at 1.5× scale around the screen centre, inside
        // a push/pop of the matrix stack.
        val titleY = cardTop() - 26
        val matrices = guiGraphics.method_51448()
        matrices.method_22903()
        matrices.method_46416((field_22789 / 2).toFloat(), titleY.toFloat(), 0f)
        matrices.method_22905(1.5f, 1.5f, 1f)
        guiGraphics.method_25300(field_22793, title, 0, -field_22793.field_2000 / 2, argb(255, ACCENT_GOLD))
        matrices.method_22909()
        // Half the scaled title width; each gold rule is 20 px long and starts 10 px past either
        // end of the title.
        val halfTitle = (field_22793.method_1727(title) * 1.5f / 2f).toInt()
        guiGraphics.method_25294(field_22789 / 2 - halfTitle - 30, titleY, field_22789 / 2 - halfTitle - 10, titleY + 1, (0xD0 shl 24) or ACCENT_GOLD)
        guiGraphics.method_25294(field_22789 / 2 + halfTitle + 10, titleY, field_22789 / 2 + halfTitle + 30, titleY + 1, (0xD0 shl 24) or ACCENT_GOLD)

        val revealed = hasRevealed
        for (i in offers.indices) {
            drawCard(guiGraphics, i, mouseX, mouseY, now, revealed)
        }

        if (revealed) {
            val y = cardTop() + CARD_H + 18
            val prompt = if (isBuffMode) "Click a card to claim its buff!"
                         else "Click a card to equip it to a party Pokémon"
            guiGraphics.method_25300(field_22793, prompt, field_22789 / 2, y, TEXT_PRIMARY)

            if (isBuffMode) {
                drawHoveredBuffCaption(guiGraphics, mouseX, mouseY, y + 14)
            } else {
                drawSkipButton(guiGraphics, mouseX, mouseY)
            }
        }

        super.method_25394(guiGraphics, mouseX, mouseY, partialTick)
    }

    /** Under the buff prompt, render the hovered card's effect description. */
    private fun drawHoveredBuffCaption(guiGraphics: class_332, mouseX: Int, mouseY: Int, y: Int) {
        // Picks the first card whose rectangle contains the mouse; if there is none, no caption is
        // drawn.
        val index = offers.indices.firstOrNull { i ->
            val (x, top, w, h) = cardRect(i)
            mouseX in x until (x + w) && mouseY in top until (top + h)
        } ?: return
        val text = offers[index].description
        if (text.isBlank()) return
        // Wraps the description to two thirds of the screen width, with a minimum of 160 px, and
        // draws at most three rows.
        val maxWidth = (field_22789 * 2 / 3).coerceAtLeast(160)
        var line = y
        field_22793.method_1728(class_2561.method_43470(text), maxWidth).take(3).forEach { row ->
            guiGraphics.method_35719(field_22793, row, field_22789 / 2, line, (0xFF shl 24) or tierColor(offers[index].tier))
            line += field_22793.field_2000 + 1
        }
    }

    /**
     * Tiers 0, 1 and 2 map to the three buff accents; any other value falls back to gold.
     */
    private fun tierColor(tier: Int): Int = when (tier) {
        0 -> BUFF_COMMON
        1 -> BUFF_RARE
        2 -> BUFF_EPIC
        else -> ACCENT_GOLD
    }

    /** Flip cards whose tick is due, and fire the lock pop + rising tick once. */
    private fun advanceSpin(now: Long) {
        // A due card locks, records its pop time and plays a pop whose pitch rises by 0.15 per
        // index, so card 0 plays at 1.0 and card 2 at 1.3.
        for (i in offers.indices) {
            if (locked[i]) continue
            if (now >= lockAtMillis[i]) {
                locked[i] = true
                lockPopAt[i] = now
                playSound(class_3417.field_14725.comp_349(), 1.0f + 0.15f * i, 0.8f)
            } else {
                // total is this card's whole spin length, floored at 1 to avoid dividing by zero.
                // The eased progress times SPIN_FLIPS gives a face from 0 to 16, so flips come
                // fast early and slow near the lock. For card 0 at 750 of 1500 ms, t=0.5, the ease
                // gives 0.875 and the face is 14.
                val total = (lockAtMillis[i] - spinStart).toFloat().coerceAtLeast(1f)
                val t = ((now - spinStart).toFloat() / total).coerceIn(0f, 1f)
                val face = (SPIN_FLIPS * easeOutCubic(t)).toInt()
                if (face != spinFace[i]) {
                    spinFace[i] = face
                    // A tick plays only when the face changes, with pitch rising from 0.7 to 1.5
                    // as the spin progresses.
                    playSound(class_3417.field_18311.comp_349(), 0.7f + 0.8f * t, 0.25f)
                }
            }
        }
    }

    private fun drawCard(guiGraphics: class_332, index: Int, mouseX: Int, mouseY: Int, now: Long, revealed: Boolean) {
        val (x, top, w, h) = cardRect(index)
        val bottom = top + h
        val isLocked = locked[index]
        // Spinning cards use teal; locked cards use their tier colour in buff mode and gold
        // otherwise.
        val accent = when {
            !isLocked -> ACCENT_TEAL
            isBuffMode -> tierColor(offers[index].tier)
            else -> ACCENT_GOLD
        }
        // The hover highlight appears only after reveal, matching when clicks are accepted.
        val hovered = revealed && mouseX in x until (x + w) && mouseY in top until bottom

        fillRounded(guiGraphics, x, top, x + w, bottom, CARD_BASE)
        // Header band + tier rail.
        guiGraphics.method_25294(x + 1, top + 1, x + w - 1, top + 12, HEADER_SHEEN)
        guiGraphics.method_25294(x + 1, top, x + w - 1, top + 1, (0xE6 shl 24) or accent)
        // The side rails use alpha 0x55 (the bottom rail 0x40) and brighten to 0xE6 while the card
        // is hovered.
        guiGraphics.method_25294(x, top + 1, x + 1, bottom - 1, (if (hovered) 0xE6 else 0x55) shl 24 or accent)
        guiGraphics.method_25294(x + w - 1, top + 1, x + w, bottom - 1, (if (hovered) 0xE6 else 0x55) shl 24 or accent)
        guiGraphics.method_25294(x + 1, bottom - 1, x + w - 1, bottom, (if (hovered) 0xE6 else 0x40) shl 24 or accent)
        if (hovered) {
            guiGraphics.method_25294(x + 1, top + 1, x + w - 1, bottom - 1, 0x28FFFFFF)
        }

        // The icon — cycling while spinning, the locked stack after.
        val stack = if (isLocked) offerStacks.getOrNull(index) ?: return
        else {
            // With no pool stacks, a spinning card skips its icon and its "?" label. A locked card
            // without a stack returns early in the same way.
            if (poolStacks.isEmpty()) return
            // Adding index*5 offsets each card's starting sprite. With a pool of 10, face 3 on
            // card 2 gives (3+10)%10 = 3.
            poolStacks[(spinFace[index] + index * 5) % poolStacks.size]
        }
        val cx = x + w / 2
        val iconTop = top + 14
        // The pop starts at 1.25× ICON_SCALE on lock and shrinks linearly to ICON_SCALE over
        // LOCK_POP_MS, so at 100 ms the scale is 2.25.
        val scaleFactor = if (!isLocked || lockPopAt[index] <= 0L) ICON_SCALE
        else {
            val t = ((now - lockPopAt[index]).toFloat() / LOCK_POP_MS).coerceIn(0f, 1f)
            ICON_SCALE * (1f + 0.25f * (1f - t))
        }
        // Side length in pixels of the scaled 16 px icon, used to centre it on cx and on
        // iconTop+16.
        val drawn = 16.0 * scaleFactor
        // Rendering failures are swallowed so one bad stack does not abort the frame.
        runCatching {
            renderScaledGuiItemIcon(
                stack,
                cx - drawn / 2.0,
                iconTop + 16.0 - drawn / 2.0,
                scaleFactor,
                100f,
                guiGraphics.method_51448()
            )
        }

        // Name — only once it has locked (the spinning face changes every tick).
        if (isLocked) {
            // The name is trimmed to the card width minus 4 px of padding on each side.
            val name = ellipsize(smallCaps(offers[index].name), CARD_W - 8)
            guiGraphics.method_25300(field_22793, name, cx, bottom - 14, (0xFF shl 24) or accent)
        } else {
            guiGraphics.method_25300(field_22793, "?", cx, bottom - 14, TEXT_MUTED)
        }
    }

    private fun drawSkipButton(guiGraphics: class_332, mouseX: Int, mouseY: Int) {
        // skipRect is also used for the click test, so the drawn button and its hit area match.
        val (x, y, w, h) = skipRect()
        val hovered = mouseX in x until (x + w) && mouseY in y until (y + h)
        fillRounded(guiGraphics, x, y, x + w, y + h, CARD_BASE)
        guiGraphics.method_25294(x + 1, y, x + w - 1, y + 1, (if (hovered) 0xE6 else 0x70) shl 24 or ACCENT_TEAL)
        if (hovered) {
            guiGraphics.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, 0x28FFFFFF)
        }
        val label = smallCaps("Continue without an item")
        guiGraphics.method_25300(field_22793, label, (x + x + w) / 2, y + (h - 8) / 2 + 1, if (hovered) TEXT_PRIMARY else TEXT_MUTED)
    }

    // ─── Layout — every frame re-derives from the live screen size ───────────

    private fun cardTop(): Int = field_22790 / 2 - CARD_H / 2 - 10

    /** Returns (x, y, w, h) of card [index]. */
    private fun cardRect(index: Int): IntArray {
        // Floored at 1 so the width stays valid with zero offers. The row is centred; three cards
        // give 3*56+2*16 = 200 px, starting at (width-200)/2.
        val cards = offers.size.coerceAtLeast(1)
        val totalW = cards * CARD_W + (cards - 1) * CARD_GAP
        val startX = (field_22789 - totalW) / 2
        val x = startX + index * (CARD_W + CARD_GAP)
        return intArrayOf(x, cardTop(), CARD_W, CARD_H)
    }

    /**
     * Sits 34 px below the cards and is as wide as its label plus 18 px.
     */
    private fun skipRect(): IntArray {
        val label = smallCaps("Continue without an item")
        val w = field_22793.method_1727(label) + 18
        val h = 16
        val x = (field_22789 - w) / 2
        val y = cardTop() + CARD_H + 34
        return intArrayOf(x, y, w, h)
    }

    // ─── Input ────────────────────────────────────────────

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Non-left buttons get default handling. Every left click returns true, even one that
        // misses everything.
        if (button != 0) return super.method_25402(mouseX, mouseY, button)
        val mx = mouseX.toInt()
        val my = mouseY.toInt()
        if (offers.isEmpty()) return true

        // No choosing mid-spin.
        if (!hasRevealed) return true

        for (i in offers.indices) {
            val (x, top, w, h) = cardRect(i)
            if (mx in x until (x + w) && my in top until (top + h)) {
                playSound(class_3417.field_15015.comp_349(), 1.0f, 0.8f)
                // Action 8: choose this offer.
                sendActionOnce(8, offers[i].id)
                // Returns to the parent screen right after the choice is sent.
                field_22787?.method_1507(parent)
                return true
            }
        }
        // Skipping is offered only outside buff mode, where a buff must be picked.
        if (!isBuffMode) {
            val (x, y, w, h) = skipRect()
            if (mx in x until (x + w) && my in y until (y + h)) {
                playSound(class_3417.field_15015.comp_349(), 0.9f, 0.8f)
                // Action 9: skip.
                sendActionOnce(9)
                field_22787?.method_1507(parent)
                return true
            }
        }
        return true
    }

    override fun method_25419() {
        // In buff mode the screen can't be closed until a choice was sent
        // or the server closed it; otherwise closing skips.
        if (isBuffMode && !actionSent && !serverClosing) return
        // Outside buff mode, closing counts as a skip; sendActionOnce drops it if an action was
        // already sent.
        sendActionOnce(9)
        field_22787?.method_1507(parent)
    }

    override fun method_25432() {
        // Closing by any other route: tell the server (action 10), unless a
        // choice was already sent or the server closed the roulette.
        if (!actionSent && !serverClosing && offers.isNotEmpty()) {
            // Sends only when DeltaClient is not disabled and the channel is available.
            if (!DeltaClient.isDisabled() && ClientPlayNetworking.canSend(AdventureActionPacket.ID)) {
                ClientPlayNetworking.send(AdventureActionPacket(sessionId, 10))
            }
        }
        super.method_25432()
    }

    override fun method_25421(): Boolean = false

    /**
     * actionSent is set before the send check, so even when nothing can be sent, later picks,
     * skips and the removal hook stay silent.
     */
    private fun sendActionOnce(action: Int, str1: String = "") {
        if (actionSent || serverClosing) return
        actionSent = true
        if (!DeltaClient.isDisabled() && ClientPlayNetworking.canSend(AdventureActionPacket.ID)) {
            ClientPlayNetworking.send(AdventureActionPacket(sessionId, action, 0, str1))
        }
    }

    // ─── Helpers ──────────────────────────────────────────

    private fun iconStack(id: String): class_1799 =
        rawStack(id).takeIf { !it.method_7960() } ?: class_1799(class_1802.field_8077)

    /**
     * A blank id or a failed lookup yields the empty stack.
     */
    private fun rawStack(id: String): class_1799 {
        if (id.isBlank()) return class_1799.field_8037
        return runCatching {
            class_1799(class_7923.field_41178.method_10223(class_2960.method_60654(id)))
        }.getOrDefault(class_1799.field_8037)
    }

    /**
     * Does nothing when there is no client, and any sound failure is ignored.
     */
    private fun playSound(sound: class_3414, pitch: Float, volume: Float) {
        runCatching {
            field_22787?.method_1483()?.method_4873(
                class_1109.method_4757(sound, pitch, volume)
            )
        }
    }

    /** Truncates with an ellipsis so no text bleeds out of its box. */
    private fun ellipsize(text: String, maxWidth: Int): String {
        // Text that fits is returned unchanged. Otherwise the text is trimmed to the width left
        // after the ellipsis (never below 0), and the ellipsis is appended.
        if (field_22793.method_1727(text) <= maxWidth) return text
        val ellipsis = "…"
        val trimmed = field_22793.method_27523(text, (maxWidth - field_22793.method_1727(ellipsis)).coerceAtLeast(0))
        return trimmed + ellipsis
    }

    /**
     * Maps 0 to 0 and 1 to 1 with a steep start, for example 0.5 becomes 0.875.
     */
    private fun easeOutCubic(t: Float): Float {
        val x = 1f - t
        return 1f - x * x * x
    }

    /**
     * Clamps alpha to 0..255 and masks rgb to 24 bits before combining them.
     */
    private fun argb(alpha: Int, rgb: Int): Int = (alpha.coerceIn(0, 255) shl 24) or (rgb and 0xFFFFFF)

    /** 1px-chamfered rounded rect. */
    private fun fillRounded(graphics: class_332, x0: Int, y0: Int, x1: Int, y1: Int, color: Int) {
        // Boxes under 3 px in either dimension get a plain fill. Otherwise three rectangles are
        // drawn, leaving the four corner pixels unfilled.
        if (x1 - x0 < 3 || y1 - y0 < 3) {
            graphics.method_25294(x0, y0, x1, y1, color)
            return
        }
        graphics.method_25294(x0 + 1, y0, x1 - 1, y0 + 1, color)
        graphics.method_25294(x0, y0 + 1, x1, y1 - 1, color)
        graphics.method_25294(x0 + 1, y1 - 1, x1 - 1, y1, color)
    }

    /**
     * Wall-clock milliseconds; every lock and pop time is compared against this.
     */
    private fun now(): Long = System.currentTimeMillis()

    companion object {
        /** First card locks this long after the spin starts; each next one a beat later. */
        private const val FIRST_LOCK_MS = 1500L
        // Gap between consecutive card locks.
        private const val LOCK_STEP_MS = 500L
        // Length of the icon pop after a lock, in milliseconds.
        private const val LOCK_POP_MS = 200f
        /** How many item swaps a spinning card shows before it settles. */
        private const val SPIN_FLIPS = 16f

        // Card geometry in GUI pixels.
        private const val CARD_W = 56
        private const val CARD_H = 74
        private const val CARD_GAP = 16
        private const val ICON_SCALE = 2.0

        // Palette.
        private const val CARD_BASE = 0xE60E1116.toInt()
        private const val HEADER_SHEEN = 0x14FFFFFF
        // Accent colours are 24-bit RGB with alpha added where they are used; the TEXT_ colours
        // already carry full alpha.
        private const val ACCENT_GOLD = 0xFFC94A
        private const val ACCENT_TEAL = 0x58E8E0
        private const val TEXT_PRIMARY = 0xFFE8ECF2.toInt()
        private const val TEXT_MUTED = 0xFF9AA3B2.toInt()

        // Buff-tier accent colours.
        private const val BUFF_COMMON = 0x90EE90
        private const val BUFF_RARE = 0x7EC8FA
        private const val BUFF_EPIC = 0xE07EFF
    }
}

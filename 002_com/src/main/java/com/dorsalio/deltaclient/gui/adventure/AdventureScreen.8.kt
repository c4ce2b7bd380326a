/*
 * Renders the adventure menu's Summer Exchange page and a fading toast, routes mouse, wheel and
 * key input by the snapshot's current page, and turns item, species, move, nature and type ids
 * into display text or icons. A left click goes only to whichever popup target is set, otherwise
 * to the back button, then to the handler for the page. Press, drag and release share the drag
 * flags, so a drag started on a scroll bar keeps receiving mouse-move events until the button is
 * released. Scroll offsets live on the screen and are clamped against per-page maximums on every
 * wheel step.
 */
package com.dorsalio.deltaclient.gui.adventure

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.api.types.ElementalTypes
import com.cobblemon.mod.common.client.render.renderScaledGuiItemIcon
import com.cobblemon.mod.common.pokemon.Species
import com.cobblemon.mod.common.util.isInventoryKeyPressed
import com.dorsalio.deltaclient.network.adventure.AdventureMenuStatePacket
import com.dorsalio.deltaclient.network.adventure.AdventureMove
import com.dorsalio.deltaclient.network.adventure.AdventureStarter
import net.minecraft.class_1792
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_7923

/**
 * Client screen for the adventure menu, driven by the last [AdventureMenuStatePacket] snapshot.
 */
class AdventureScreen : class_437(null) {
    /**
     * While null, the mouse and wheel handlers pass every event straight to the superclass.
     */
    private var snapshot: AdventureMenuStatePacket? = null
    private var toastText = ""
    /**
     * A value of 2 draws the toast in DANGER; any other value uses DELTA.
     */
    private var toastKind = 0
    /**
     * Compared with the time passed to drawToast to get the toast's age.
     */
    private var toastShownAt = 0L
    /**
     * Shared by the starter grid, the starter pick and the win rewards pages, so switching between
     * them keeps the same offset.
     */
    private var starterScroll = 0
    private var moveScroll = 0
    /**
     * While set, clicks go only to the move popup, and Escape or the inventory key clears it
     * instead of closing the screen.
     */
    private var moveReplaceTarget: AdventureMove? = null
    private var starterBuyTarget: AdventureStarter? = null
    private var playScroll = 0
    /** Drag state of the move-list scroll bar. */
    private var sbDragging = false
    /** Drag state of the play-restriction list scroll bar. */
    private var playSbDragging = false
    /**
     * Pixel offset from the thumb's top to the point that was grabbed, so the thumb does not jump
     * under the pointer while dragging.
     */
    private var playSbGrab = 0

    /**
     * Returns false, leaving the click to others, when the list cannot scroll or the press is
     * outside a strip from 8 px left of the list's right edge to 3 px past it.
     */
    private fun startPlayScrollDrag(s: AdventureMenuStatePacket, mx: Int, my: Int): Boolean {
        val max = playMaxScroll(s.restrictions.size); if (max <= 0) return false
        val l = playListRect(); val bx = l[2] - 5
        if (mx < bx - 3 || mx > l[2] + 3 || my < l[1] || my > l[3]) return false
        val vh = l[3] - l[1]
        // Thumb height is proportional to the visible share, with a minimum of 16. For example, vh
        // 100 and max 300 give 10000/400 = 25.
        val thumb = Math.max(16, vh * vh / (vh + max))
        // With vh 100, thumb 25, max 300 and playScroll 150, the thumb top is 75*150/300 = 37 px
        // below the list top.
        val cur = l[1] + (vh - thumb) * playScroll / max
        // A press on the thumb keeps its offset. A press elsewhere on the track centres the thumb
        // on the pointer.
        playSbGrab = if (my in cur..(cur + thumb)) my - cur else thumb / 2
        playSbDragging = true
        // Applies the position at once, so a track click jumps before any drag event arrives.
        updatePlayScrollDrag(s.restrictions.size, my)
        return true
    }

    private fun updatePlayScrollDrag(count: Int, my: Int) {
        val max = playMaxScroll(count)
        val l = playListRect(); val vh = l[3] - l[1]
        val thumb = Math.max(16, vh * vh / (vh + max))
        val range = vh - thumb
        // Guards the division below when the thumb fills the track or nothing can scroll.
        if (range <= 0 || max <= 0) return
        val top = (my - playSbGrab).coerceIn(l[1], l[1] + range)
        // Maps the thumb top back to an offset. For example, 37 px into a 75 px range with max 300
        // gives 148.
        playScroll = (((top - l[1]).toLong() * max) / range).toInt().coerceIn(0, max)
    }

    /**
     * Rows start 20 px below the content top, are 48 px tall and sit 55 px apart, so index 2
     * starts at 130.
     */
    private fun summerExchangeRect(index: Int): IntArray {
        val y = contentTop() + 20 + index * 55
        return intArrayOf(contentLeft(), y, contentRight(), y + 48)
    }

    private fun summerClaimRect(row: IntArray): IntArray {
        // Claim button is 66x18, inset 8 px from the row's right edge and 15 px below its top.
        val x = row[2] - 66 - 8
        val y = row[1] + 15
        return intArrayOf(x, y, x + 66, y + 18)
    }

    private fun renderSummerExchange(g: class_332, s: AdventureMenuStatePacket, mouseX: Int, mouseY: Int) {
        drawCenteredScaled(g, "Each offer can be claimed once.", originX() + 180, contentTop() + 4, MUTED, 0.75f)
        // Only the first three offers are drawn. clickSummerExchange takes the same three, so row
        // indices line up.
        val offers = s.runUpgrades.take(3)
        if (offers.isEmpty()) {
            g.method_25300(field_22793, "No Summer Exchange offers are available.", originX() + 180, (contentTop() + contentBottom()) / 2 - 4, MUTED)
            return
        }
        offers.forEachIndexed { index, offer ->
            val row = summerExchangeRect(index)
            val claim = summerClaimRect(row)
            // Any level above zero counts as already claimed.
            val claimed = offer.level > 0
            val hovered = !claimed && hit(claim, mouseX, mouseY)
            drawPlate(g, row, DELTA, if (hovered) 1f else 0f)
            iconStack("minecraft:sunflower")?.let { stack ->
                renderScaledGuiItemIcon(stack, row[0] + 9.0, row[1] + 12.0, 1.5, matrixStack = g.method_51448())
            }
            val textX = row[0] + 42
            // nextPrice is shown as the cost and maxLevel as the token amount received.
            drawScaled(g, "%,d Rogue Points".format(offer.nextPrice), textX, row[1] + 9, argb(255, GOLD), 0.9f)
            drawScaled(g, "Receive %,d Event Tokens".format(offer.maxLevel), textX, row[1] + 25, MUTED, 0.75f)
            fillRoundedButton(g, claim, if (claimed) argb(54, DELTA) else if (hovered) argb(208, DELTA) else argb(146, DELTA))
            drawRoundedButtonBorder(g, claim, argb(if (claimed) 85 else 208, DELTA))
            g.method_25300(field_22793, if (claimed) "CLAIMED" else "CLAIM", (claim[0] + claim[2]) / 2, claim[1] + 5, if (claimed) MUTED else -1)
        }
    }

    private fun clickSummerExchange(s: AdventureMenuStatePacket, mx: Int, my: Int): Boolean {
        s.runUpgrades.take(3).forEachIndexed { index, offer ->
            val claim = summerClaimRect(summerExchangeRect(index))
            if (hit(claim, mx, my)) {
                // Sends the offer key with action 14 only when the offer is unclaimed and actions
                // are not blocked.
                if (offer.level == 0 && !actionsBlocked()) {
                    playClick()
                    sendAction(14, 0, offer.key)
                }
                // A hit on a claimed or blocked button still consumes the click.
                return true
            }
        }
        return false
    }

    /**
     * Last transient server message, drawn as a small centered pill near the bottom of the card
     * that pops in with an ease-out-back and fades out before it is cleared.
     */
    private fun drawToast(g: class_332, ox: Int, oy: Int, time: Long) {
        if (toastText.isEmpty()) return
        val age = time - toastShownAt
        // Clears the text once the toast is 2500 old, so later frames return at the empty check.
        if (age >= 2500L) {
            toastText = ""
            return
        }
        // Fades over the last 500. At age 2250 this gives 0.5, so a is 127.
        val alphaF = if (age > 2000L) (2500L - age).toFloat() / 500f else 1f
        // Alpha never drops below 16 while the toast is still shown.
        val a = (alphaF * 255f).toInt().coerceIn(16, 255)
        val tone = if (toastKind == 2) DANGER else DELTA
        // The pop-in completes at age 160, and pop stays at 1 afterwards.
        val pop = easeOutBack((age / 160f).coerceAtMost(1f))
        val w = field_22793.method_1727(toastText) + 18
        val cx = ox + 180
        val cy = oy + 230 - 14
        g.method_51448().method_22903()
        // Moves the origin to the pill's centre, so the shapes below use coordinates relative to
        // it.
        g.method_51448().method_46416(cx.toFloat(), cy.toFloat(), 300f)
        // Grows from 80% to 100% size as pop goes from 0 to 1, with overshoot from the ease.
        g.method_51448().method_22905(0.8f + 0.2f * pop, 0.8f + 0.2f * pop, 1f)
        // The pill is 16 px tall and its width is the text width plus 18. The next three fills
        // draw a top accent line and two side lines in the tone colour.
        fillRounded(g, -w / 2, -8, w / 2, 8, argb(230 * a / 255, 0x0E1116))
        g.method_25294(-w / 2 + 2, -8, w / 2 - 2, -7, argb(230 * a / 255, tone))
        g.method_25294(-w / 2, -7, -w / 2 + 1, 7, argb(128 * a / 255, tone))
        g.method_25294(w / 2 - 1, -7, w / 2, 7, argb(128 * a / 255, tone))
        g.method_25300(field_22793, toastText, 0, -4, argb(a, tone))
        g.method_51448().method_22909()
    }

    // ----- input ------------------------------------------------------------

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Only the left button is handled here.
        if (button != 0) return super.method_25402(mouseX, mouseY, button)
        val mx = mouseX.toInt()
        val my = mouseY.toInt()
        val s = snapshot ?: return super.method_25402(mouseX, mouseY, button)

        // An open popup takes every left click, even outside it, before page handlers see it.
        if (moveReplaceTarget != null) return clickMovePopup(mx, my)
        if (starterBuyTarget != null) return clickStarterBuyPopup(mx, my)

        // The back button exists on every page except the hub and is checked before page-specific
        // hits.
        if (s.page != PAGE_HUB) {
            val b = backRect()
            if (mx in b[0]..b[2] && my in b[1]..b[3]) { navigate(backTarget(s.page)); return true }
        }
        val handled = when (s.page) {
            PAGE_HUB -> clickHub(mx, my)
            PAGE_SHOP -> clickShop(mx, my)
            PAGE_RUN_UPGRADES -> clickRunUpgrades(s, mx, my)
            PAGE_STARTERS -> clickStarters(s, mx, my)
            PAGE_STARTER_DETAIL -> clickStarterDetail(mx, my)
            PAGE_NATURES -> clickNatures(mx, my)
            PAGE_MOVE_TYPES -> clickMoveTypes(mx, my)
            PAGE_MOVE_LIST -> clickMoveList(mx, my)
            PAGE_STATS -> clickStats(mx, my)
            PAGE_PLAY -> clickPlay(s, mx, my)
            PAGE_SUMMER_EXCHANGE -> clickSummerExchange(s, mx, my)
            PAGE_STARTER_PICK -> clickStarterPick(s, mx, my)
            PAGE_MASK -> clickOgerponMask(s, mx, my)
            else -> false
        }
        // Unhandled clicks, including those on unmatched page ids, fall through to the superclass.
        if (handled) return true
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dragX: Double, dragY: Double): Boolean {
        // The move-list drag takes priority over the play-list drag.
        if (sbDragging && button == 0) { updateMoveScrollDrag(mouseY.toInt()); return true }
        if (playSbDragging && button == 0) { snapshot?.let { updatePlayScrollDrag(it.restrictions.size, mouseY.toInt()) }; return true }
        return super.method_25403(mouseX, mouseY, button, dragX, dragY)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (sbDragging && button == 0) { sbDragging = false; return true }
        if (playSbDragging && button == 0) { playSbDragging = false; return true }
        return super.method_25406(mouseX, mouseY, button)
    }

    override fun method_25401(mouseX: Double, mouseY: Double, scrollX: Double, scrollY: Double): Boolean {
        if (scrollY == 0.0) return super.method_25401(mouseX, mouseY, scrollX, scrollY)
        val s = snapshot ?: return super.method_25401(mouseX, mouseY, scrollX, scrollY)
        return when (s.page) {
            // Each wheel step moves 16 px. A positive scrollY scrolls up by lowering the offset.
            PAGE_MOVE_LIST -> { moveScroll = (moveScroll - (scrollY * 16).toInt()).coerceIn(0, moveMaxScroll()); true }
            PAGE_STARTERS, PAGE_STARTER_PICK -> {
                starterScroll = (starterScroll - (scrollY * 16).toInt()).coerceIn(0, starterGridMaxScroll(s.starters.map { it.tier })); true
            }
            PAGE_PLAY -> { playScroll = (playScroll - (scrollY * 16).toInt()).coerceIn(0, playMaxScroll(s.restrictions.size)); true }
            // The win rewards page reuses starterScroll but clamps it with starterMaxScroll on the
            // win count.
            PAGE_WIN_REWARDS -> { starterScroll = (starterScroll - (scrollY * 16).toInt()).coerceIn(0, starterMaxScroll(s.starterWins.size)); true }
            else -> super.method_25401(mouseX, mouseY, scrollX, scrollY)
        }
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Key code 256 is GLFW's Escape. It closes only the popup, not the screen.
        if (moveReplaceTarget != null && (keyCode == 256 || isInventoryKeyPressed(field_22787, keyCode, scanCode))) {
            moveReplaceTarget = null; return true
        }
        if (starterBuyTarget != null && (keyCode == 256 || isInventoryKeyPressed(field_22787, keyCode, scanCode))) {
            starterBuyTarget = null; return true
        }
        // With no popup open, the inventory key closes the whole screen. Escape goes to the
        // superclass.
        if (isInventoryKeyPressed(field_22787, keyCode, scanCode)) { method_25419(); return true }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    // ----- helpers ----------------------------------------------------------

    private fun resolveSpecies(id: String): Species? {
        if (id.isBlank()) return null
        // Unparseable ids yield null instead of throwing.
        val ident = runCatching { class_2960.method_60654(id) }.getOrNull() ?: return null
        return PokemonSpecies.getByIdentifier(ident)
    }

    /**
     * Falls back to the id's path with its first letter upper-cased, for example "mod:pikachu"
     * becomes "Pikachu".
     */
    private fun speciesDisplayName(id: String): String =
        resolveSpecies(id)?.translatedName?.string
            ?: id.substringAfter(':').replaceFirstChar { it.uppercase() }

    private val moveNameCache = HashMap<String, String>()

    /**
     * Localized Cobblemon move name via the lang key `cobblemon.move.<id>`, cached per id.
     */
    private fun moveDisplayName(id: String): String =
        if (id.isBlank()) ""
        else moveNameCache.getOrPut(id) {
            // The translated text is stored on first lookup, so a later language change is not
            // reflected for cached ids.
            class_2561.method_43471("cobblemon.move.$id").string
        }

    /**
     * A blank path shows as "Default".
     */
    private fun natureDisplayName(path: String): String =
        path.ifBlank { "default" }.replaceFirstChar { it.uppercase() }

    private fun typeDisplayName(name: String): String =
        ElementalTypes.get(name)?.displayName?.string ?: name.replaceFirstChar { it.uppercase() }

    private fun effectiveMoves(starter: AdventureStarter): List<String> {
        // Always returns exactly four entries, padding with blank ids when fewer moves are known.
        val list = starter.currentMoves.take(4).toMutableList()
        while (list.size < 4) list.add("")
        return list
    }

    private val iconCache = HashMap<String, class_1799>()

    /**
     * Cached item stack for an item id. Invalid or unknown ids resolve to air, which yields null.
     */
    private fun iconStack(id: String): class_1799? =
        iconCache.getOrPut(id) {
            // A failed parse falls back to air. Air is cached too, so bad ids are not looked up
            // again but still return null through the empty check.
            val item: class_1792 = runCatching { class_7923.field_41178.method_10223(class_2960.method_60654(id)) }.getOrNull()
                ?: class_1802.field_8162
            class_1799(item)
        }.takeIf { !it.method_7960() }

    companion object {
        /**
         * Page ids compared against the snapshot's page field. Numbers not listed here match no
         * click or scroll branch.
         */
        private const val PAGE_HUB = 0
        private const val PAGE_SHOP = 1
        private const val PAGE_RUN_UPGRADES = 2
        private const val PAGE_STARTERS = 3
        private const val PAGE_STARTER_DETAIL = 4
        private const val PAGE_NATURES = 5
        private const val PAGE_MOVE_TYPES = 6
        private const val PAGE_MOVE_LIST = 7
        private const val PAGE_STATS = 9
        private const val PAGE_PLAY = 10
        private const val PAGE_SUMMER_EXCHANGE = 11
        private const val PAGE_STARTER_PICK = 12
        private const val PAGE_WIN_REWARDS = 13
        private const val PAGE_MASK = 15

        /**
         * MUTED includes full alpha and is used directly as a colour. DELTA, GOLD and DANGER are
         * plain RGB and are passed through argb when alpha matters.
         */
        private const val MUTED = 0xFF9AA3B2.toInt()
        private const val DELTA = 0x55D96A
        private const val GOLD = 0xFFC84A
        private const val DANGER = 0xE5523C
    }
}

/*
 * Builds the adventure menu's Duos starter-pick overlay and its Halloween Exchange page on top of
 * the latest menu state held in snapshot. duosPick decides whether the pick overlay applies.
 * drawDuosPickOverlay then lays out a centred card with one slot per player through
 * duosPickSlotRect and drawDuosPickSlot, and duosPickAspects chooses each portrait's form aspects.
 * renderSummerExchange draws up to three offer rows and asks summerRequirement whether each
 * unclaimed offer is locked. Hover text from either page is stored in pendingTooltip rather than
 * drawn on the spot.
 */
package com.dorsalio.deltaclient.gui.adventure

import com.cobblemon.mod.common.api.gui.blitk
import com.dorsalio.deltaclient.network.adventure.AdventureDuosPlayer
import com.dorsalio.deltaclient.network.adventure.AdventureDuosStatePacket
import com.dorsalio.deltaclient.network.adventure.AdventureMenuStatePacket
import com.dorsalio.deltaclient.network.adventure.AdventureRunUpgrade
import kotlin.math.roundToInt
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_437

class AdventureScreen : class_437(class_2561.method_43473()) {
    /**
     * Latest menu state; page checks such as duosPick read it, and it stays null until a state
     * arrives.
     */
    private var snapshot: AdventureMenuStatePacket? = null
    /**
     * Compared with the Duos state's sessionId so that a Duos state from another session never
     * shows the pick overlay.
     */
    private var sessionId: Int = 0
    /**
     * Tooltip lines picked up while drawing; requirement hovers and locked claim buttons overwrite
     * it.
     */
    private var pendingTooltip: List<class_2561>? = null

    private class SummerRequirement(val text: String, val met: Boolean)

    /**
     * Returns before the click sound when actionsBlocked() is true, so a blocked press gives no
     * sound and sends nothing; otherwise it sends action 18 with the given op and payload.
     */
    private fun sendDuos(op: Int, payload: String = "") {
        if (actionsBlocked()) return
        playClick()
        sendAction(18, op, payload)
    }

    /** The Duos state while this player is picking in the current session, or null. */
    private fun duosPick(): AdventureDuosStatePacket? {
        // Returns null off page 12, and also unless the Duos state is in phase 2 with status 0,
        // matches this screen's sessionId and lists this player.
        if (snapshot?.page != 12) return null
        val duos = AdventureClientHooks.duosState ?: return null
        return if (duos.phase == 2 && duos.status == 0
            && duos.sessionId == sessionId && duos.players.any { it.you }
        ) duos else null
    }

    /**
     * False both when no pick is in progress (null compared with true) and when this player's own
     * pick is still empty.
     */
    private fun duosPickLocked(): Boolean = duosPick()?.players?.any { it.you && it.pick.isNotEmpty() } == true

    /** One-line notice of the partner's pick progress. */
    private fun drawDuosPickNotice(g: class_332, duos: AdventureDuosStatePacket) {
        val other = duos.players.firstOrNull { !it.you }
        // Falls back to a generic label when the list holds no other player.
        val name = other?.name ?: "Your partner"
        val text = if (other != null && other.pick.isNotEmpty()) "$name picked ${speciesDisplayName(other.pick)}"
            else "$name is choosing\u2026"
        drawCenteredScaled(g, ellipsizeScaled(text, contentRight() - contentLeft(), 0.75f),
            (contentLeft() + contentRight()) / 2, contentTop() + 1,
            argb(255, 0xB58CFF), 0.75f)
    }

    /**
     * Two 84x72 slots with a 28 px gap, centred on the card: 196 px in all, so side 0 starts 98 px
     * left of centre and side 1 starts 14 px right of it.
     */
    private fun duosPickSlotRect(side: Int, card: IntArray): IntArray {
        val w = 84
        val h = 72
        val left = (card[0] + card[2]) / 2 - (w * 2 + 28) / 2 + side * (w + 28)
        val top = card[1] + 18
        return intArrayOf(left, top, left + w, top + h)
    }

    /** Duos pick overlay: one card per player and a status line. */
    private fun drawDuosPickOverlay(g: class_332, s: AdventureMenuStatePacket, duos: AdventureDuosStatePacket) {
        val other = duos.players.firstOrNull { !it.you }
        val pose = g.method_51448()
        // Everything below is pushed 200 along z so the dim layer and card draw over the page; the
        // matching pop at the end must stay paired with this push.
        pose.method_22903()
        pose.method_46416(0f, 0f, 200f)
        g.method_25294(contentLeft(), contentTop(), contentRight(), contentBottom(), argb(180, 0x0D2133))
        val cardW = 232
        val cardH = 128
        val cx = (contentLeft() + contentRight()) / 2
        // Centres the 232x128 card vertically in the content area.
        val cardTop = contentTop() + (contentBottom() - contentTop() - cardH) / 2
        val card = intArrayOf(cx - cardW / 2, cardTop, cx + cardW / 2, cardTop + cardH)
        AdventureTheme.menuFrame(g, card[0], card[1], card[2], card[3], 17)
        drawCenteredScaled(g, DUOS_PICK_TITLE, cx, card[1] + 7, argb(255, 0xFFC94A), 0.75f)

        // Leaders sort first, so the leader always takes the left slot; take(2) caps the list at
        // the two slot rectangles.
        duos.players.sortedByDescending { it.leader }.take(2).forEachIndexed { side, player ->
            drawDuosPickSlot(g, s, player, duosPickSlotRect(side, card))
        }

        // Slot top (18) plus slot height (72) plus 14, which keeps the status line below the
        // player names drawn 3 px under each slot.
        val statusY = card[1] + 18 + 72 + 14
        // Shows "Starting the run…" whenever no partner is still choosing, including when the list
        // holds no partner at all.
        val status = if (other != null && other.pick.isEmpty()) "Waiting for ${other.name}…" else "Starting the run…"
        drawCenteredScaled(g, ellipsize(status, 220), cx, statusY, 0xFFE8ECF2.toInt(), 1f)
        drawCenteredScaled(g, "Back or Esc cancels the run for both.", cx, statusY + 12, 0xFF9AA3B2.toInt(), 0.62f)
        pose.method_22909()
    }

    private fun drawDuosPickSlot(g: class_332, s: AdventureMenuStatePacket, player: AdventureDuosPlayer, r: IntArray) {
        // Gold for the leader and teal otherwise; the border uses the accent only after a pick,
        // and a faint white border before it.
        val accent = if (player.leader) 0xFFC94A else 0x58E8E0
        val picked = player.pick.isNotEmpty()
        val cx = (r[0] + r[2]) / 2
        val portraitY = r[1] + 2
        g.method_25294(r[0], r[1], r[2], r[3], argb(102, 0))
        drawBorder(g, r, if (picked) argb(230, accent) else argb(64, 0xFFFFFF))
        if (picked) {
            val aspects = duosPickAspects(s, player)
            val pose = g.method_51448()
            pose.method_22903()
            // A second z offset, nested inside the overlay's, lifts the portrait above the slot
            // fill and border.
            pose.method_46416(0f, 0f, 200f)
            drawMonPortrait(g, player.pick, aspects, cx - 28, portraitY, 56,
                key = "#duospick${player.uuid}|${portraitKey(player.pick, aspects)}")
            pose.method_22909()
            drawCenteredScaled(g, ellipsizeScaled(speciesDisplayName(player.pick), 80, 0.62f),
                cx, r[3] - 8, 0xFFFFFFFF.toInt(), 0.62f)
            // Only the local player's slot gets the check mark.
            if (player.you) g.method_51433(field_22793, "\u2714", r[2] - 10, r[1] + 3, argb(255, accent), true)
        } else {
            // Not picked yet: a large question mark in place of the portrait.
            drawCenteredScaled(g, "?", cx, portraitY + 28 - 8, argb(144, 0xFFFFFF), 2f)
            drawCenteredScaled(g, DUOS_PICK_CHOOSING, cx, r[3] - 8, 0xFF9AA3B2.toInt(), 0.62f)
        }
        drawCenteredScaled(g, ellipsizeScaled(player.name, 108, 0.75f),
            cx, r[3] + 3, if (player.you) 0xFFFFFFFF.toInt() else 0xFFE8ECF2.toInt(), 0.75f)
    }

    /** The picked mon's form aspects: the starter's own list for your slot, a partner's without Ogerpon mask aspects, otherwise the resolved form's aspects. */
    private fun duosPickAspects(s: AdventureMenuStatePacket, player: AdventureDuosPlayer): List<String> {
        val starter = s.starters.firstOrNull { it.speciesId == player.pick }
        if (starter != null) {
            // Your own slot uses the starter's aspect list as is; a partner's uses formAspects
            // with the Ogerpon mask aspects removed.
            return if (player.you) starter.aspects
            else formAspects(starter).filter { it !in OGERPON_MASK_ASPECTS }
        }
        val (species, form) = resolveStarterSpecies(player.pick) ?: return emptyList()
        // With no form named, the base form is shown, which needs no aspects.
        if (form.isEmpty()) return emptyList()
        return species.getFormByShowdownId(form).let {
            // Aspects are kept only when the returned form's own id equals the requested form; any
            // other result gives an empty list.
            if (it.formOnlyShowdownId() == form) it.aspects.toList() else null
        } ?: emptyList()
    }

    /** Lock icon in the bottom-right corner of a picker. */
    private fun drawPickerLock(g: class_332, right: Int, bottom: Int) {
        // A 16 px icon placed 13 px in from the corner, so it overhangs the right and bottom edges
        // by 3 px.
        drawIconTexture(g, PICK_LOCK_ICON, right - 13, bottom - 13, 16)
    }

    /** Blits a square icon texture at the given size and alpha. */
    private fun drawIconTexture(g: class_332, texture: class_2960, x: Int, y: Int, size: Int, alpha: Float = 1f) {
        val matrix = g.method_51448()
        // Texture size equals draw size, so the whole texture is drawn at 1:1.
        blitk(
            matrix, texture, x, y, size, size,
            textureWidth = size, textureHeight = size, alpha = alpha,
        )
    }

    private fun summerExchangeRect(index: Int): IntArray {
        // Rows are 48 px tall on a 55 px stride, leaving 7 px gaps; row 2 spans content top +130
        // to +178.
        val top = contentTop() + 20 + index * 55
        return intArrayOf(contentLeft(), top, contentRight(), top + 48)
    }

    private fun summerClaimRect(row: IntArray): IntArray {
        val width = 66
        // The claim button is 66x18, 8 px in from the row's right edge and 15 px below its top.
        val left = row[2] - width - 8
        val top = row[1] + 15
        return intArrayOf(left, top, left + width, top + 18)
    }

    private fun renderSummerExchange(g: class_332, s: AdventureMenuStatePacket, mouseX: Int, mouseY: Int) {
        drawCenteredScaled(
            g,
            "Each offer can be claimed once.",
            originX() + 180,
            contentTop() + 4,
            0xFF9AA3B2.toInt(),
            0.75f,
        )
        // Capped at three to match the row layout.
        val offers = s.runUpgrades.take(3)
        if (offers.isEmpty()) {
            g.method_25300(
                field_22793,
                "No Halloween Exchange offers are available.",
                originX() + 180,
                (contentTop() + contentBottom()) / 2 - 4,
                0xFF9AA3B2.toInt(),
            )
            return
        }
        offers.forEachIndexed { index, offer ->
            val row = summerExchangeRect(index)
            val claim = summerClaimRect(row)
            // A level above zero counts as claimed, and claimed offers skip the requirement lookup
            // and its line.
            val claimed = offer.level > 0
            val requirement = if (claimed) null else summerRequirement(s, offer)
            val locked = requirement != null && !requirement.met
            // Hover is tracked on locked buttons too, so the locked tooltip can show; the plate
            // highlights only when the offer can be claimed.
            val claimHovered = !claimed && hit(claim, mouseX, mouseY)
            val hovered = claimHovered && !locked
            drawPlate(g, row, 0xFF8A2B, if (hovered) 1f else 0f)

            drawIconTexture(g, HALLOWEEN_FRAGMENT_ICON, row[0] + 9, row[1] + 12, 24)
            val nameX = row[0] + 42
            drawScaled(g, String.format("%,d Rogue Points", offer.nextPrice),
                nameX, row[1] + 9, argb(255, 0xFFC94A), 0.9f)
            drawScaled(
                g,
                String.format("Receive %,d Event Tokens", offer.maxLevel),
                nameX,
                row[1] + if (requirement != null) 21 else 25,
                0xFF9AA3B2.toInt(),
                0.75f,
            )
            if (requirement != null) {
                drawSummerRequirement(g, requirement, nameX, row[1] + 32, claim[0] - 6, mouseX, mouseY)
            }
            drawActionButton(
                g,
                claim,
                if (claimed) "Claimed" else "Claim",
                claimHovered,
                !claimed && !locked,
            )
            if (locked && claimHovered && requirement != null) {
                // Replaces any tooltip set earlier in this frame.
                pendingTooltip = summerLockedTooltip(requirement)
            }
        }
    }

    /** The offer's requirement from its `req:<key>` restriction, or null when it has none. */
    private fun summerRequirement(s: AdventureMenuStatePacket, offer: AdventureRunUpgrade): SummerRequirement? {
        // A missing restriction, or one whose name is blank, means no requirement, so the offer
        // stays claimable.
        val restriction = s.restrictions.firstOrNull { it.token == "req:${offer.key}" } ?: return null
        val text = restriction.name.trim()
        if (text.isEmpty()) return null
        // Counts as met unless the trimmed description reads "unmet", in any case.
        return SummerRequirement(text, !restriction.description.trim().equals("unmet", ignoreCase = true))
    }

    /** Check-mark line for a requirement: long text shrinks to fit before the claim button, then ellipsizes with a hover tooltip. */
    private fun drawSummerRequirement(
        g: class_332, req: SummerRequirement, x: Int, y: Int, right: Int, mouseX: Int, mouseY: Int,
    ) {
        val mark = if (req.met) "\u2714" else "\u2718"
        drawScaled(g, mark, x, y, argb(0xFF, if (req.met) 0x55D96A else 0xFF5C5C), 0.7f)
        val textX = x + sw(mark + " ", 0.7f)
        val room = right - textX
        val fullWidth = field_22793.method_1727(req.text) * 0.7f
        // Shrinks to fit but never below 0.6. If fullWidth is 125 and room is 100, 0.7·100/125 =
        // 0.56 and is raised to 0.6; the drawn width is about 107 px and still too wide, so the
        // line is ellipsized.
        val scale = if (fullWidth <= room) 0.7f else (0.7f * room / fullWidth).coerceIn(0.6f, 0.7f)
        val drawnWidth = field_22793.method_1727(req.text) * scale
        // The 0.01 allowance keeps float rounding from ellipsizing text that fits exactly.
        val line = if (drawnWidth <= room + 0.01f) req.text else ellipsizeScaled(req.text, room, scale)
        val textY = y + ((0.7f - scale) * 4).roundToInt()
        drawScaled(g, line, textX, textY,
            if (req.met) argb(0xFF, 0x55D96A) else 0xFF9AA3B2.toInt(), scale)
        // The hover tooltip with the full text appears only when the line was cut short; the hover
        // box runs from the mark to the right limit.
        if (line != req.text) {
            val hoverBox = intArrayOf(x, y - 2, right, y + 8)
            if (hit(hoverBox, mouseX, mouseY)) {
                pendingTooltip = listOf(
                    class_2561.method_43470(req.text).method_54663(if (req.met) 0x55D96A else 0xFFFFFF),
                )
            }
        }
    }

    /**
     * A red heading, the requirement in white, and a grey note on which wins count.
     */
    private fun summerLockedTooltip(req: SummerRequirement): List<class_2561> = listOf(
        class_2561.method_43470("Requirement not met").method_54663(0xFF5C5C),
        class_2561.method_43470(req.text).method_54663(0xFFFFFF),
        class_2561.method_43470("Wins in any mode count: Solo or Duos.").method_54663(0x9AA3B2),
    )

    private companion object {
        // Icon textures in the deltaclient namespace, used by the exchange rows and by
        // drawPickerLock.
        private val HALLOWEEN_FRAGMENT_ICON = class_2960.method_60655("deltaclient", "textures/gui/adventure/halloween_fragment.png")
        private val PICK_LOCK_ICON = class_2960.method_60655("deltaclient", "textures/gui/adventure/pick_lock.png")
        private val DUOS_PICK_TITLE: String = "Pick your starter"
        private val DUOS_PICK_CHOOSING: String = "Choosing\u2026"

        /** Ogerpon mask aspects, left out of a partner's pick portrait. */
        private val OGERPON_MASK_ASPECTS: Set<String> = setOf("embody-aspect-cornerstone", "embody-aspect-wellspring", "embody-aspect-hearthflame")
    }
}

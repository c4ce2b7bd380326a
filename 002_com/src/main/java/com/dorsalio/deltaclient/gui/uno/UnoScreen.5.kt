package com.dorsalio.deltaclient.gui.uno

import com.cobblemon.mod.common.CobblemonSounds
import com.dorsalio.deltaclient.games.uno.UnoAction
import com.dorsalio.deltaclient.games.uno.UnoCard
import com.dorsalio.deltaclient.games.uno.UnoColor
import com.dorsalio.deltaclient.games.uno.UnoGame
import com.dorsalio.deltaclient.games.uno.UnoTable
import com.dorsalio.deltaclient.games.uno.UnoView
import com.dorsalio.deltaclient.gui.pinball.PinballShapes
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.sin
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_3417
import net.minecraft.class_437

class UnoScreen : class_437(class_2561.method_43473()) {

    // ---------- Game state ----------------------------------------------

    private var table: UnoTable? = null

    // ---------- Layout & animation --------------------------------------

    private lateinit var seats: List<UnoLayout.Seat>
    private lateinit var identityBySeat: Map<Int, SeatIdentity>

    // Animation clock in milliseconds.
    private var animNow: Long = System.currentTimeMillis()

    // FX state: popups and speech bubbles.
    private val fx = UnoFx()

    // Per-frame table scale to fit on small screens.
    private var tableScale = 1f
    private var tableOx = 0
    private var tableOy = 0

    // Whether the local player is holding the deck.
    private var holdingDeck = false

    // Screen shake offset.
    private var shakeX = 0f
    private var shakeY = 0f

    // Wild-color wheel: the 4-petal pie for picking a wild card's color.
    // Hover + click a petal to commit.
    private var wheelForCardId = -1
    private var wheelOpenedAt = 0L

    // Targeted-draw seat picker: opens for +2/+4 when rules.targetedDraws is
    // on, lets the player pick which opponent to stack onto. The chosen wild
    // color is held until the seat is picked, then both go in the action.
    private var targetPickerForCardId = -1
    private var stagedColor: UnoColor? = null
    private var targetPickerOpenedAt = 0L

    private val wheelColors = listOf(
        UnoColor.RED, UnoColor.YELLOW, UnoColor.GREEN, UnoColor.BLUE
    )

    // ---------- Popups & bubbles ----------------------------------------

    private fun renderPopups(g: class_332) {
        for (p in fx.popups) {
            // A popup animates over 800 ms. The first 30% (240 ms) is the overshoot pop, and alpha
            // falls as 1 - t². At t = 0.5, alpha is 0.75.
            val t = (p.ageMs / 800f).coerceIn(0f, 1f)
            // Pop in (Back overshoot) then rise + fade out.
            val pop = UnoAnim.CandyEase.easeOutBack(t.coerceAtMost(0.3f) / 0.3f)
            val rise = UnoAnim.CandyEase.easeOutCubic(t) * 12f
            val alpha = (1.0f - t * t).coerceIn(0f, 1f)
            // Big popups render at 1.1 and the others at 0.7. Each grows from 80% to full size
            // while popping.
            val s = (if (p.big) 1.1f else 0.7f) * (0.8f + 0.2f * pop)
            val plain = class_2561.method_43470(p.text)
            // The width is measured at the final scale so the text stays centered on p.x.
            val w = field_22793.method_27525(plain).toFloat() * s
            drawScaled(
                g, field_22793, p.x - w / 2f, p.y - rise,
                plain, withAlpha(p.color, alpha), s
            )
        }
    }

    private fun renderBubbles(g: class_332) {
        for ((rel, b) in fx.bubbles) {
            // Bubbles whose seat index is outside the current layout are skipped.
            val seat = seats.getOrNull(rel) ?: continue
            val age = b.ageMs
            // A bubble pops in over 220 ms and fades over its last 250 ms.
            val pop = UnoAnim.CandyEase.easeOutBack((age / 220f).coerceIn(0f, 1f))
            val fade = (((b.totalMs - age) / 250f).coerceIn(0f, 1f))
            val s = 0.6f * pop
            val plain = class_2561.method_43470(b.text)
            val txtW = field_22793.method_27525(plain).toFloat() * s
            // The bubble is clamped horizontally so the whole text stays between x = 20 and x =
            // 320.
            val bx = seat.avatarX.coerceIn(20f + txtW / 2f, 320f - txtW / 2f)
            val by = seat.avatarY - 27f
            // Bubble background.
            UnoCardRenderer.fillRoundedRect(
                g, bx - txtW / 2f - 3f, by - 3f,
                bx + txtW / 2f + 3f, by + 6.5f, 3f,
                withAlpha(0xF4 * 0x10000 + 0xF1 * 0x100 + 0xE8, 0.92f * fade)
            )
            // Tail pointing down at the owner's avatar.
            PinballShapes.fillTriangle(
                g,
                bx - 2f, by + 6.4f,
                bx + 2f, by + 6.4f,
                seat.avatarX.coerceIn(bx - 6f, bx + 6f), by + 10f,
                withAlpha(0xF4 * 0x10000 + 0xF1 * 0x100 + 0xE8, 0.92f * fade)
            )
            drawScaled(
                g, field_22793, bx - txtW / 2f, by,
                plain, withAlpha(0x10 * 0x10000 + 0x14 * 0x100 + 0x18, fade), s
            )
        }
    }

    // ---------- Wild-color radial wheel ---------------------------------

    private fun renderWheel(g: class_332, mouseX: Int, mouseY: Int, view: UnoView) {
        val cx = 186f
        val cy = 100f
        val inner = 9f
        val outer = 26f
        // The clamp at zero keeps the scale from going negative if the clock reads earlier than
        // the open time. The wheel is fully open after 160 ms.
        val open = ((animNow - wheelOpenedAt).coerceAtLeast(0L) / 160f).coerceIn(0f, 1f)
        val openScale = UnoAnim.CandyEase.easeOutBack(open)
        // Backdrop dim.
        g.method_25294(-8, -8, 348, 208, withAlpha(0x000000, 0.45f))
        // Petals (4 quadrants). Highlight whichever mouse is hovering.
        val hovered = wheelPetalAt(mouseX, mouseY)
        for ((idx, color) in wheelColors.withIndex()) {
            val highlight = idx == hovered
            val r0 = inner * openScale
            val r1 = (outer + if (highlight) 3f else 0f) * openScale
            // Petal idx spans 90 degrees starting at -135 + idx * 90.
            val angleDeg = -135f + idx * 90f
            val colorRgb = color.let { UnoSpecies.PALETTE.getValue(it) }
            val steps = 10
            for (s in 0 until steps) {
                // Each petal covers 86 of its 90 degrees, offset by 2, which leaves a 4-degree gap
                // between neighbouring petals. Ten slices make the curved edge look round.
                val a0 = Math.toRadians((angleDeg + s * (86f / steps) + 2f).toDouble())
                val a1 = Math.toRadians((angleDeg + (s + 1) * (86f / steps) + 2f).toDouble())
                val ax0 = cx + r0 * cos(a0).toFloat(); val ay0 = cy + r0 * sin(a0).toFloat()
                val bx0 = cx + r1 * cos(a0).toFloat(); val by0 = cy + r1 * sin(a0).toFloat()
                val bx1 = cx + r1 * cos(a1).toFloat(); val by1 = cy + r1 * sin(a1).toFloat()
                val ax1 = cx + r0 * cos(a1).toFloat(); val ay1 = cy + r0 * sin(a1).toFloat()
                PinballShapes.fillConvexPoly(g, floatArrayOf(ax0, ay0, bx0, by0, bx1, by1, ax1, ay1),
                    withAlpha(colorRgb, if (highlight) 0.95f else 0.75f))
            }
            // Type emblem in the middle of the petal (radially centered).
            val mid = Math.toRadians((angleDeg + 45f).toDouble())
            val midR = (r0 + r1) / 2f
            val mx = cx + midR * cos(mid).toFloat(); val my = cy + midR * sin(mid).toFloat()
            UnoCardRenderer.drawTypeEmblem(g, color, mx, my, 3.4f * openScale)
            // Hand count for this color.
            val handCount = view.hand.count { it.color == color }
            val lbl = class_2561.method_43470("$handCount")
            drawScaledCentered(g, field_22793, mx, my + 6f, lbl, 0xFFFFFF, 0.55f)
        }
        // Hub
        val hubAnchor = class_2561.method_43470("ᴘɪᴄᴋ ᴀ ᴄᴏʟᴏʀ · 1-4")
        drawScaledCentered(g, field_22793, cx, cy + 34f, hubAnchor, 0xFFFFFF, 0.65f)
    }

    private fun wheelPetalAt(mouseX: Int, mouseY: Int): Int {
        // The wheel is drawn in table space, so undo the offset, the shake and the scale before
        // testing. At scale 0.5 with offset 10, a mouse x of 103 maps to 186, the hub centre.
        val vx = (mouseX - tableOx - shakeX) / tableScale
        val vy = (mouseY - tableOy - shakeY) / tableScale
        val cx = 186f; val cy = 100f
        val dx = vx - cx; val dy = vy - cy
        val d = hypot(dx.toDouble(), dy.toDouble()).toFloat()
        // The hit ring (8 to 31) is a little wider than the drawn petals (9 to 26, or 29 when
        // hovered), so clicks near the edges still count.
        if (d < 8f || d > 31f) return -1
        // Determine quadrant from angle.
        var deg = Math.toDegrees(kotlin.math.atan2(dy.toDouble(), dx.toDouble())).toFloat()
        // Adding 135 puts each petal's start angle (-135 + idx * 90) at idx * 90. For example, a
        // mouse straight right of the hub is 0 degrees, which becomes 135 and so index 1, the
        // petal spanning -45 to 45.
        deg += 135f       // rotate zero to align with our quadrant map
        // atan2 gives (-180, 180], so after the shift the value lies in (-45, 315]. Wrapping
        // negatives brings it into [0, 360).
        if (deg < 0) deg += 360f
        // The clamp keeps float rounding near 360 from giving index 4.
        return (deg / 90f).toInt().coerceIn(0, 3)
    }

    private fun openWheel(cardId: Int) {
        wheelForCardId = cardId
        wheelOpenedAt = animNow
        // Opening the wheel cancels any deck hold in progress.
        holdingDeck = false
        playSound(CobblemonSounds.GUI_CLICK, 1.2f)
    }

    private fun chooseWheel(color: UnoColor) {
        val cardId = wheelForCardId
        // The pending id is cleared before anything else, so a second click after submission finds
        // -1 and does nothing.
        wheelForCardId = -1
        if (cardId < 0) return
        // Pitch rises with the petal index, from 1.0 for RED to 1.6 for BLUE.
        playSound(class_3417.field_14725.comp_349(), 1.0f + wheelColors.indexOf(color) * 0.2f)
        // Targeted-draw rule: with the option on, +2/+4 must be assigned to an
        // opponent seat. With a single opponent it is submitted straight away.
        val isDraw = UnoCard.fromId(cardId).kind.isDrawKind()
        // Draw cards go through target staging, which falls back to a plain play when targeting is
        // off.
        if (isDraw) stageTarget(cardId, color)
        else submitLocal(UnoAction.PlayCard(cardId, color))
    }

    private fun stageTarget(cardId: Int, color: UnoColor) {
        val targeted = table?.view()?.rules?.targetedDraws == true
        if (!targeted) {
            // With targeting off, the target seat is passed explicitly as null.
            submitLocal(UnoAction.PlayCard(cardId, color, null))
            return
        }
        val opponents = seats.filter { !it.local }
        // With only one opponent there is nothing to choose, so the picker is skipped.
        if (opponents.size == 1) {
            submitLocal(UnoAction.PlayCard(cardId, color, opponents.single().index))
            return
        }
        targetPickerForCardId = cardId
        stagedColor = color
        targetPickerOpenedAt = animNow
        // Opening a picker cancels any deck hold in progress.
        holdingDeck = false
        playSound(CobblemonSounds.GUI_CLICK, 1.0f)
    }

    private fun chooseTarget(seatIndex: Int) {
        val cardId = targetPickerForCardId
        // The staged color is captured before the fields are reset. The picker state is cleared
        // even when no card is pending.
        val color = stagedColor
        targetPickerForCardId = -1
        stagedColor = null
        if (cardId < 0) return
        playSound(class_3417.field_18310.comp_349(), 1.1f)
        submitLocal(UnoAction.PlayCard(cardId, color, seatIndex))
    }

    private fun renderTargetPicker(g: class_332, mouseX: Int, mouseY: Int, view: UnoView) {
        val open = ((animNow - targetPickerOpenedAt).coerceAtLeast(0L) / 160f).coerceIn(0f, 1f)
        val openScale = UnoAnim.CandyEase.easeOutBack(open)
        g.method_25294(-8, -8, 348, 208, withAlpha(0x000000, 0.45f))
        val hovered = targetSeatAt(mouseX, mouseY)
        for (s in seats) {
            if (s.local) continue
            val identity = identityBySeat[s.index] ?: continue
            // The pulse alpha swings between 0.45 and 0.75.
            val pulse = 0.45f + 0.3f * (0.5f + 0.5f * sin(animNow / 220.0)).toFloat()
            val ring = 16f + if (hovered == s.index) 3f else 0f
            UnoCardRenderer.drawRingGlyph(
                g, s.avatarX, s.avatarY, ring * openScale, 1.4f,
                withAlpha(0xE5 * 0x10000 + 0x53 * 0x100 + 0x3C, pulse)
            )
            val skin = identity.skin()
            if (skin != null) UnoCardRenderer.drawSkinFace(g, skin, s.avatarX - 9f, s.avatarY - 9f, 18f)
            // A seat with no entry in handCounts shows 0.
            val count = view.handCounts.getOrElse(s.index) { 0 }
            val lbl = class_2561.method_43470("$count \u1d04\u1d00\u0280\u1d05\u0455")
            drawScaledCentered(g, field_22793, s.avatarX, s.avatarY + 12f, lbl, 0xFFFFFF, 0.6f)
        }
        // Header copy.
        val hdr = class_2561.method_43470("\u1d18\u026a\u1d04\u1d0b \u1d21\u029c\u1d0f \u1d05\u0280\u1d00\u1d21\u0455!")
        drawScaledCentered(g, field_22793, 170f, 128f, hdr, 0xE5 * 0x10000 + 0x53 * 0x100 + 0x3C, 0.9f)
    }

    private fun targetSeatAt(mouseX: Int, mouseY: Int): Int {
        val (vx, vy) = mouseToVirtual(mouseX.toDouble(), mouseY.toDouble())
        for (s in seats) {
            if (s.local) continue
            val dx = vx - s.avatarX; val dy = vy - s.avatarY
            // The square hit box of 16 matches the unhovered ring radius drawn in
            // renderTargetPicker.
            if (kotlin.math.abs(dx) <= 16f && kotlin.math.abs(dy) <= 16f) return s.index
        }
        return -1
    }

    // ---------- HUD ------------------------------------------------------

    private fun renderHud(g: class_332, view: UnoView) {
        // Bottom hint strip.
        val hint = if (roundOver) {
            if (multiplayer) "\u1d07\u0455\u1d04 \u1d04\u029f\u1d0f\u0455\u1d07"
            else "\u0280 \u0280\u1d07\u1d0d\u1d00\u1d1b\u1d04\u029c \u00b7 \u1d07\u0455\u1d04 \u1d04\u029f\u1d0f\u0455\u1d07"
        } else if (view.phase == UnoGame.Phase.AWAIT_STACK_RESPONSE && view.currentSeat == localSeat) {
            "\u0455\u1d1b\u1d00\u1d04\u1d0b \u1d00 \u1d05\u0280\u1d00\u1d21 \u1d04\u1d00\u0280\u1d05 \u1d0f\u0280 \u029c\u1d0f\u029f\u1d05 \u1d1b\u029c\u1d07 \u1d05\u1d07\u1d04\u1d0b \u1d1b\u1d0f \u1d07\u1d00\u1d1b \u026a\u1d1b"
        } else if (view.phase == UnoGame.Phase.AWAIT_DRAWN_DECISION && view.currentSeat == localSeat) {
            "\u028f\u1d0f\u1d1c \u1d05\u0280\u1d07\u1d21 \u1d00 \u1d18\u029f\u1d00\u028f\u1d00\u0299\u029f\u1d07 \u1d04\u1d00\u0280\u1d05 \u2014 \u026a\u1d1b \u1d0d\u1d1c\u0455\u1d1b \u0299\u1d07 \u1d18\u029f\u1d00\u028f\u1d07\u1d05"
        } else if (multiplayer) {
            "\u1d04\u029f\u026a\u1d04\u1d0b \u1d04\u1d00\u0280\u1d05 \u1d1b\u1d0f \u1d18\u029f\u1d00\u028f \u00b7 \u1d05\u1d07\u1d04\u1d0b \u1d1b\u1d0f \u1d05\u0280\u1d00\u1d21 \u00b7 \u1d07\u0455\u1d04 \u1d0d\u1d07\u0274\u1d1c"
        } else {
            "\u1d04\u029f\u026a\u1d04\u1d0b \u1d04\u1d00\u0280\u1d05 \u1d1b\u1d0f \u1d18\u029f\u1d00\u028f \u00b7 \u1d05\u1d07\u1d04\u1d0b \u1d1b\u1d0f \u1d05\u0280\u1d00\u1d21 \u00b7 \u1d07\u0455\u1d04 \u1d18\u1d00\u1d1c\u0455\u1d07"
        }
        g.method_27534(field_22793, class_2561.method_43470(hint).method_54663(
            0x9AA4B0), field_22789 / 2, field_22790 - 12,
            0xFFFFFF)

        // Top-left stats — single-player records only.
        if (!multiplayer) {
            val d = UnoStats.data
            val txt = class_2561.method_43470(
                "\u1d21 ${d.wins} \u00b7 \u029f ${d.losses}" +
                if (d.streak > 1) " \u00b7 \u0455\u1d1b\u0280\u1d07\u1d00\u1d0b ${d.streak}" else ""
            )
            drawScaled(g, field_22793, 6f, 6f, txt, 0x9AA4B0, 0.8f)
        }
    }

}

package com.dorsalio.deltaclient.gui.uno

import com.dorsalio.deltaclient.games.uno.UnoCard
import com.dorsalio.deltaclient.games.uno.UnoView
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_7833

/**
 * The UNO screen.
 *
 * Renders a game from a [UnoView], either single-player with local AI
 * seats or multiplayer.
 */
class UnoScreen : class_437(null) {

    private fun renderOpponents(g: class_332, view: UnoView) {
        val pose = g.method_51448()
        for (s in seats) {
            if (s.local) continue
            val id = identityBySeat[s.index] ?: continue
            val isTurn = view.currentSeat == s.index && !roundOver
            // Cards already flying toward this seat are subtracted so the shown count does not
            // jump ahead of the animation. The floor at zero covers a hand count that updates
            // before the flights land.
            val n = (view.handCounts.getOrElse(s.index) { 0 } - inboundFlights[s.index])
                .coerceAtLeast(0)
            // fan of card backs, capped at 12
            val show = n.coerceAtMost(12)
            for (slot in UnoLayout.fanSlots(show, s)) {
                pose.method_22903()
                pose.method_46416(slot.x, slot.y, 0f)
                pose.method_22907(class_7833.field_40718.rotationDegrees(slot.rotDeg))
                pose.method_22905(12f / 26f, 17f / 36f, 1f) // seen-size backs
                UnoCardRenderer.drawCardBack(g)
                pose.method_22909()
            }
            // avatar disc
            val cx = s.avatarX
            val cy = s.avatarY
            UnoCardRenderer.fillRoundedRect(
                g, cx - 13f, cy - 12f, cx + 13f, cy + 21f, 3f, PANEL_BG,
            )
            if (isTurn) {
                // The alpha swings between 0.4 and 0.7 with a period of about 1.9s (2π × 300ms).
                val pulse = 0.4f + 0.3f *
                        (0.5f + 0.5f * sin(animNow / 300.0)).toFloat()
                UnoCardRenderer.drawRingGlyph(
                    g, cx, cy, 12.6f, 0.9f, withAlpha(0xFFD64A, pulse),
                )
            }
            id.skin()?.let { UnoCardRenderer.drawSkinFace(g, it, cx - 9f, cy - 9f, 18f) }
            // last word of the name + card count
            drawScaledCentered(
                g, field_22793, cx, cy + 10.5f, class_2561.method_43470(id.displayName.substringAfterLast(' ').ifEmpty { id.displayName }),
                0xFFFFFF, 0.55f,
            )
            val countColor = if (n == 1) 0xFFD64A else 0x9AA4B0
            drawScaledCentered(g, field_22793, cx, cy + 15.5f, class_2561.method_43470("$n ᴄᴀʀᴅѕ"), countColor, 0.5f)
            // Only 12 backs are fanned, so a larger hand also shows its exact total above the fan.
            if (n > show) {
                drawScaledCentered(
                    g, field_22793, s.anchorX, s.avatarY - 16f,
                    class_2561.method_43470("×$n"), 0x9AA4B0, 0.7f,
                )
            }
            // AI thinking dots / turn state dim
            if (!isTurn) {
                UnoCardRenderer.fillRoundedRect(
                    g, cx - 13f, cy - 12f, cx + 13f, cy + 21f, 3f,
                    withAlpha(0x000000, 0.25f),
                )
            }
            if (isTurn) {
                val ai = ais.getOrNull(s.index)
                // multiplayer always shows the dots on the current seat,
                // single-player only while that seat's AI is thinking
                if (multiplayer || ai?.thinking == true) {
                    // Cycles 1, 2, 3 dots, stepping every 300ms.
                    val dots = (1 + (animNow / 300) % 3).toInt()
                    drawScaledCentered(
                        g, field_22793, cx, cy - 17f,
                        class_2561.method_43470(".".repeat(dots)), 0xFFFFFF, 1f,
                    )
                }
            }
        }
    }

    // ════════════════════════════════════════════════════════════════════
    //  Input
    // ════════════════════════════════════════════════════════════════════

    private fun updateHandTargets(mx: Int, my: Int, suppressHover: Boolean = false) {
        val local = seats.firstOrNull { it.local } ?: return
        val slots = UnoLayout.fanSlots(handOrder.size, local)
        // hover hit-test — suppressed while an overlay owns interaction
        // and while the round is over; otherwise falls back to the
        // keyboard cursor
        hoveredCardId = if (wheelForCardId >= 0 || targetPickerForCardId >= 0 ||
            roundOver || suppressHover) {
            -1
        } else {
            val over = hoverTest(mx, my)
            if (over >= 0) {
                // A mouse hover moves the keyboard cursor too, so arrow keys continue from the
                // card last pointed at.
                keyboardCursor = handOrder.indexOf(over)
                over
            } else {
                handOrder.getOrElse(keyboardCursor) { -1 }
            }
        }
        val hoverIdx = handOrder.indexOf(hoveredCardId)
        for ((i, id) in handOrder.withIndex()) {
            val cv = anim.visual(id)
            // Cards in flight keep the targets set by their tween; overwriting them here would
            // pull the card off its path.
            if (cv.inFlight) continue
            val slot = slots[i]
            var tx = slot.x
            var ty = slot.y
            var ts = 1.0f
            // The dragged card follows the pointer and skips the hover and prompt offsets below.
            if (dragging && id == dragCardId) {
                cv.tx = dragX
                cv.ty = dragY
                cv.trot = 0f
                cv.tscale = 1.15f
                continue
            }
            if (hoverIdx >= 0) {
                if (i == hoverIdx) {
                    ty -= 9f
                    ts = 1.12f
                } else if (i == hoverIdx - 1 || i == hoverIdx + 1) {
                    // Neighbours of the hovered card spread 4 units outward to open a gap around
                    // it.
                    tx += if (i < hoverIdx) -4f else 4f
                }
            }
            // Applied after hover, so the drawn-card lift and scale win when both apply to the
            // same card.
            if (id == drawnPromptCardId) {
                ty -= 7f
                ts = 1.10f
            }
            cv.tx = tx
            cv.ty = ty
            cv.trot = slot.rotDeg
            cv.tscale = ts
            cv.tflipT = 1f
        }
    }

    private fun renderLocalHand(g: class_332, view: UnoView, pt: Float) {
        val playable = view.playableCards().map { it.id }.toHashSet()
        val myTurn = view.isMyTurn && !anim.inputBlocked
        val hintPulse = myTurn && animNow - lastInteractionMs > 8000L
        val pose = g.method_51448()
        // draw order: non-hovered first, hovered last
        val drawOrder = handOrder.filter { it != hoveredCardId } +
                listOfNotNull(hoveredCardId.takeIf { it in handOrder })
        for (id in drawOrder) {
            if (anim.isInFlight(id)) continue // drawn in renderFlights
            val v = anim.visual(id)
            val card = UnoCard.fromId(id)
            pose.method_22903()
            // table calibration around everything the card carries
            pose.method_46416(tableOx + shakeX, tableOy + shakeY, 0f)
            pose.method_22905(tableScale, tableScale, 1f)
            pose.method_46416(v.x, v.y, 0f)
            // wobble decays to zero over 260ms
            val wob = if (v.wobbleMs > 0f) {
                // Oscillates with amplitude scaled linearly by the remaining time, from 6 degrees
                // at 260ms down to 0.
                sin(v.wobbleMs / 18f) * 6f * (v.wobbleMs / 260f)
            } else 0f
            pose.method_22907(class_7833.field_40718.rotationDegrees(v.rot + wob))
            pose.method_22905(v.scale, v.scale, 1f)
            val playableCard = id in playable
            val dim = myTurn && !playableCard
            // Dimmed cards never request a 3D model. The hovered card asks with priority 0, the
            // others with 2.
            val modelReady = if (dim) false
                else requestCardModel(
                    id, card, v.x, v.y, v.rot, v.scale,
                    if (id == hoveredCardId) 0 else 2,
                )
            val shiny = id in shinyCards
            UnoCardRenderer.drawCardFace(g, field_22793, card, modelReady, shiny)
            if (shiny && juiceRandom.nextFloat() < 0.02f) {
                // occasional spark on shiny cards (~2% per card per frame)
                fx.burstElectric(v.x, v.y - 8f, count = 1)
            }
            if (dim) {
                UnoCardRenderer.fillRoundedRect(
                    g, -13f, -18f, 13f, 18f, 3f, withAlpha(0x000000, 0.40f),
                )
            }
            if (v.wobbleMs > 0f) {
                UnoCardRenderer.fillRoundedRect(
                    g, -13f, -18f, 13f, 18f, 3f,
                    withAlpha(0xE5533C, 0.25f * (v.wobbleMs / 260f)),
                )
            }
            if (playableCard && (hintPulse || id == drawnPromptCardId)) {
                val pulse = 0.25f + 0.20f * (0.5f + 0.5f * sin(animNow / 260.0)).toFloat()
                // The drawn-card prompt always glows gold; other cards use their colour from the
                // palette, and colourless cards fall back to gold.
                val ringColor = if (id == drawnPromptCardId) 0xFFD64A else card.color?.let {
                    UnoSpecies.PALETTE.getValue(it)
                } ?: 0xFFD64A
                UnoCardRenderer.drawRingGlyph(g, 0f, 0f, 20.5f, 1f, withAlpha(ringColor, pulse))
            }
            pose.method_22909()
            // flush this card's batch and model before the next card is drawn
            UnoCardRenderer.flushBatch(g)
            modelQueue.renderAll(g, pt, 1, field_22793)
        }
        // hand-level overlays: drawn-card prompt and deck-hold ring
        pose.method_22903()
        pose.method_46416(tableOx + shakeX, tableOy + shakeY, 0f)
        pose.method_22905(tableScale, tableScale, 1f)
        if (drawnPromptCardId >= 0) {
            val local = seats.first { it.local }
            drawScaledCentered(
                g, field_22793, local.anchorX, 154f,
                class_2561.method_43470("ᴘʟᴀʏᴀʙʟᴇ! ᴄʟɪᴄᴋ ᴛʜᴇ ɢᴏʟᴅ ᴄᴀʀᴅ"), 0xFFD64A, 0.6f,
            )
        }
        if (holdingDeck) {
            // The ring fills over 350ms of holding, its alpha rising from 0.3 to 0.8.
            val t = ((animNow - holdStartedAt).toFloat() / 350L)
                .coerceIn(0f, 1f)
            UnoCardRenderer.drawRingGlyph(
                g, 140f, 100f, 20f, 1.6f, withAlpha(0xE5533C, 0.3f + 0.5f * t),
            )
            drawScaledCentered(
                g, field_22793, 140f, 70f,
                class_2561.method_43470("ʜᴏʟᴅ ᴛᴏ ᴇᴀᴛ +${view.pendingDraw}"), 0xE5533C, 0.65f,
            )
        }
        UnoCardRenderer.flushBatch(g)
        pose.method_22909()
    }

    private fun renderFlights(g: class_332, pt: Float) {
        val pose = g.method_51448()
        for (tw in anim.tweens) {
            // Tweens scheduled for later are not drawn until their start time.
            if (animNow < tw.startMs) continue
            val v = anim.visual(tw.cardId)
            val face = faceFor(tw.cardId)
            pose.method_22903()
            pose.method_46416(tableOx + shakeX, tableOy + shakeY, 0f)
            pose.method_22905(tableScale, tableScale, 1f)
            pose.method_46416(v.x, v.y, 0f)
            pose.method_22907(class_7833.field_40718.rotationDegrees(v.rot))
            // flip = squash X through the cross-section
            val f = Math.abs(cos((1f - v.flipT) * PI)).toFloat().coerceAtLeast(0.06f)
            pose.method_22905(v.scale * f, v.scale, 1f)
            // The back is shown for the first half of the flip and whenever no face is known.
            if (v.flipT < 0.5f || face == null) {
                UnoCardRenderer.drawCardBack(g)
            } else {
                // model rotation normalized to [-180, 180)
                val renderRot = ((v.rot % 360f) + 540f) % 360f - 180f
                // The model is requested only once the flip is nearly done (flipT at least 0.97),
                // so it never appears on a card still drawn squashed.
                val modelReady = v.flipT >= 0.97f && requestCardModel(
                    tw.cardId, face, v.x, v.y, renderRot, v.scale, 1,
                )
                UnoCardRenderer.drawCardFace(g, field_22793, face, modelReady, face.id in shinyCards)
            }
            pose.method_22909()
            // flush this card's batch and model before the next card is drawn
            UnoCardRenderer.flushBatch(g)
            modelQueue.renderAll(g, pt, 1, field_22793)
        }
    }

}

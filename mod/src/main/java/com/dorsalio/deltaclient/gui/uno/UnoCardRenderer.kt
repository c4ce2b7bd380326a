package com.dorsalio.deltaclient.gui.uno

import com.cobblemon.mod.common.api.gui.blitk
import com.cobblemon.mod.common.api.gui.drawPosablePortrait
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.client.gui.drawProfilePokemon
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.cobblemon.mod.common.entity.PoseType
import com.cobblemon.mod.common.pokemon.RenderablePokemon
import com.cobblemon.mod.common.pokemon.Species
import com.cobblemon.mod.common.util.math.fromEulerXYZDegrees
import com.mojang.blaze3d.systems.RenderSystem
import com.dorsalio.deltaclient.games.uno.UnoCard
import com.dorsalio.deltaclient.games.uno.UnoColor
import com.dorsalio.deltaclient.games.uno.UnoKind
import com.dorsalio.deltaclient.gui.pinball.PinballShapes
import com.dorsalio.deltaclient.util.DevConfig
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import kotlin.math.PI
import kotlin.math.absoluteValue
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin
import net.minecraft.class_1921
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_327
import net.minecraft.class_332
import net.minecraft.class_4588
import net.minecraft.class_7833
import org.joml.Matrix4f
import org.joml.Quaternionf
import org.joml.Vector3f
import org.slf4j.LoggerFactory

/**
 * Draws Uno cards. The shape helpers emit straight into the GUI buffer
 * source and draw nothing themselves; [flushBatch] submits the queued
 * geometry.
 */
object UnoCardRenderer {
    private val logger = LoggerFactory.getLogger("UnoCardRenderer")

    /**
     * Submits the accumulated GUI geometry. Call before blits or model draws
     * so the queued quads don't paint over them.
     */
    fun flushBatch(guiGraphics: class_332) {
        guiGraphics.method_51450().method_22993()
    }
    // Card half-extents in card units.
    const val HALF_W = 13f
    const val HALF_H = 18f
    const val MAX_LIVE_MODELS = 12
    // Art window in card units.
    const val ART_TOP = -13f
    const val ART_BOTTOM = 5f
    const val ART_HALF_W = 9f
    /** Vertical centre of the art window. */
    val ART_CY = (ART_TOP + ART_BOTTOM) / 2f
    // How far a model may reach from the art centre.
    const val MODEL_REACH = 12.4f

    /** Fixed euler rotation for profile-posed card models. */
    private val PROFILE_ROTATION = Vector3f(13f, 35f, 0f)

    /** Poké Ball icon shown on card backs. */
    private val POKEBALL_ICON =
        class_2960.method_60654("delta:textures/gui/battle/party_pokeball_icon.png")

    private inline fun buffer(
        guiGraphics: class_332,
        body: (class_4588, Matrix4f) -> Unit,
    ) {
        // Every helper writes into this one shared buffer, so nothing appears until the batch is
        // flushed.
        val buffer = guiGraphics.method_51450().getBuffer(class_1921.method_51784())
        val matrix4f = guiGraphics.method_51448().method_23760().method_23761()
        body(buffer, matrix4f)
    }

    // --- cards ----------------------------------------------------------

    /** Rounded rect whose quarter corners are real arcs, not 2px steps. */
    fun fillRoundedRect(
        guiGraphics: class_332,
        x0: Float,
        y0: Float,
        x1: Float,
        y1: Float,
        r: Float,
        argb: Int,
    ) {
        // The radius is capped at half the shorter side, so the straight quads never get negative
        // size. A 26×36 card with r = 3 keeps 3, while r = 20 would become 13.
        val radius = r.coerceAtMost(min(x1 - x0, y1 - y0) / 2f)
        buffer(guiGraphics) { vc, m ->
            fun quad(vc: class_4588, m: Matrix4f, argb: Int, ax: Float, ay: Float, bx: Float, by: Float) {
                vc.method_22918(m, ax, ay, 0f).method_39415(argb)
                vc.method_22918(m, ax, by, 0f).method_39415(argb)
                vc.method_22918(m, bx, by, 0f).method_39415(argb)
                vc.method_22918(m, bx, ay, 0f).method_39415(argb)
            }
            // One centre column plus two side columns cover everything but the four corner
            // squares, which the arcs below fill.
            quad(vc, m, argb, x0 + radius, y0, x1 - radius, y1)
            quad(vc, m, argb, x0, y0 + radius, x0 + radius, y1 - radius)
            quad(vc, m, argb, x1 - radius, y0 + radius, x1, y1 - radius)
            val corners = listOf(
                floatArrayOf(x0 + radius, y0 + radius, 180f),
                floatArrayOf(x1 - radius, y0 + radius, 270f),
                floatArrayOf(x1 - radius, y1 - radius, 0f),
                floatArrayOf(x0 + radius, y1 - radius, 90f),
            )
            for (corner in corners) {
                val cx = corner[0]
                val cy = corner[1]
                val startDeg = corner[2]
                // Six slices per quarter gives 15° steps, enough to look round at card sizes.
                val segments = 6
                var px = cx + radius * cos(Math.toRadians(startDeg.toDouble())).toFloat()
                var py = cy + radius * sin(Math.toRadians(startDeg.toDouble())).toFloat()
                for (i in 1..segments) {
                    val a = Math.toRadians((startDeg + 90f * i / segments).toDouble())
                    val x = cx + radius * cos(a).toFloat()
                    val y = cy + radius * sin(a).toFloat()
                    vc.method_22918(m, cx, cy, 0f).method_39415(argb)
                    vc.method_22918(m, x, y, 0f).method_39415(argb)
                    vc.method_22918(m, px, py, 0f).method_39415(argb)
                    // The buffer takes four vertices per shape, so each fan slice is sent as a
                    // quad whose last two corners coincide, which draws a triangle. Dropping the
                    // repeated vertex would shift every later shape out of step.
                    vc.method_22918(m, px, py, 0f).method_39415(argb)
                    px = x
                    py = y
                }
            }
        }
    }

    /** Smooth top-to-bottom gradient quad (colour interpolated in vertex shader). */
    fun fillGradientQuad(
        guiGraphics: class_332,
        x0: Float,
        y0: Float,
        x1: Float,
        y1: Float,
        topArgb: Int,
        bottomArgb: Int,
    ) {
        buffer(guiGraphics) { vc, m ->
            vc.method_22918(m, x0, y0, 0f).method_39415(topArgb)
            vc.method_22918(m, x0, y1, 0f).method_39415(bottomArgb)
            vc.method_22918(m, x1, y1, 0f).method_39415(bottomArgb)
            vc.method_22918(m, x1, y0, 0f).method_39415(topArgb)
        }
    }

    /**
     * This forces alpha to 0xFF; palette values may come with any top byte.
     */
    private fun opaque(rgb: Int) = 0xFF000000.toInt() or (rgb and 0xFFFFFF)

    private fun withAlpha(
        rgb: Int,
        alpha: Float,
    ): Int = ((alpha * 255f).toInt().coerceIn(0, 255) shl 24) or (rgb and 0xFFFFFF)

    /**
     * A full card face: rounded frame, a gradient panel in the card's hue
     * (dark panel with the pinwheel on wilds), a top gloss, the darkened art
     * well with a soft glow, corner indices, the species name and a type
     * emblem. With [withModel] the art centre is left for the live model;
     * [shiny] adds gold lines and a star.
     */
    fun drawCardFace(
        guiGraphics: class_332,
        font: class_327,
        card: UnoCard,
        withModel: Boolean,
        shiny: Boolean = false,
    ) {
        // A null colour marks a wild card; both lookups then yield null and the dark wild panel is
        // drawn instead.
        val bright = card.color?.let { UnoSpecies.PALETTE.getValue(it).toInt() }
        val dark = card.color?.let { UnoSpecies.PALETTE_DARK.getValue(it).toInt() }
        // Drop shadow + cream frame (real rounded corners).
        fillRoundedRect(guiGraphics, -HALF_W + 1.2f, -HALF_H + 1.8f, HALF_W + 1.2f, HALF_H + 1.8f, 3f, 0x44000000)
        fillRoundedRect(guiGraphics, -HALF_W, -HALF_H, HALF_W, HALF_H, 3f, 0xFFF4F1E8.toInt())
        // Hue panel inside the frame.
        val inset = 1.6f
        if (bright != null && dark != null) {
            fillGradientQuad(guiGraphics, -HALF_W + inset, -HALF_H + inset, HALF_W - inset, HALF_H - inset, opaque(bright), opaque(dark))
        } else {
            fillRoundedRect(guiGraphics, -HALF_W + inset, -HALF_H + inset, HALF_W - inset, HALF_H - inset, 2f, opaque(0x1A1D24))
            // Wild: the four-hue pinwheel (with model too —
            // the sprite is centred on the disc).
            drawPinwheel(guiGraphics, 0f, ART_CY, 8.5f)
        }
        // Top gloss: one slanted translucent band across the upper part.
        PinballShapes.fillConvexPoly(
            guiGraphics,
            floatArrayOf(
                -HALF_W + inset, -6f,
                HALF_W - inset, -15f,
                HALF_W - inset, -9f,
                -HALF_W + inset, 0f,
            ),
            withAlpha(0xFFFFFF, 0.10f),
        )
        fillRoundedRect(guiGraphics, -ART_HALF_W, ART_TOP, ART_HALF_W, ART_BOTTOM, 2f, withAlpha(0x000000, 0.28f))
        val glow = bright ?: 0xFFFFFF
        // Soft glow rings around the art centre.
        PinballShapes.fillCircle(guiGraphics, 0f, ART_CY, 8.5f, withAlpha(glow, 0.22f))
        PinballShapes.fillCircle(guiGraphics, 0f, ART_CY, 6f, withAlpha(glow, 0.15f))
        PinballShapes.fillCircle(guiGraphics, 0f, ART_CY, 3.5f, withAlpha(glow, 0.10f))
        if (!withModel) {
            drawTypeEmblem(guiGraphics, card.color, 0f, ART_CY, 4.2f)
        }
        // Corner indices, upright and rotated 180°.
        drawCornerIndex(guiGraphics, font, card)
        val pose = guiGraphics.method_51448()
        pose.method_22903()
        // The card is centred on the origin, so a 180° Z turn puts the second index in the
        // opposite corner, upside down.
        pose.method_22907(class_7833.field_40718.rotationDegrees(180f))
        drawCornerIndex(guiGraphics, font, card)
        pose.method_22909()
        // Species name, capitalised and shrunk to fit the bottom band.
        val s = UnoSpecies.speciesFor(card)
        val name = if (s.isNotEmpty()) {
            // Only the first character is upper-cased; the rest keeps its original case.
            s[0].toString().uppercase() + s.substring(1)
        } else {
            s
        }
        val component = class_2561.method_43470(name)
        val width = font.method_27525(component)
        // The name is scaled to at most 0.5 and never wider than 21 units. A 60-pixel name gets
        // 0.35 and fills exactly 21 units. An empty name has width 0, so 21/0 is infinity and min
        // keeps 0.5.
        val scale = min(0.5f, 21f / width)
        val area = width * scale
        drawScaledText(guiGraphics, font, component, -area / 2f, 8.6f, scale, 0xFFFFFF)
        drawTypeEmblem(guiGraphics, card.color, 8.2f, -13.6f, 2.4f)
        if (shiny) {
            val gold = withAlpha(0xFFD64A, 0.85f)
            val inset = 1.6f
            // The coordinates are truncated to whole pixels: -11.4 becomes -11 and -16.4 + 1
            // becomes -15, so the gold lines are one unit tall.
            guiGraphics.method_25294((-HALF_W + inset).toInt(), (-HALF_H + inset).toInt(), (HALF_W - inset).toInt(), (-HALF_H + inset + 1).toInt(), gold)
            guiGraphics.method_25294((-HALF_W + inset).toInt(), (HALF_H - inset - 1).toInt(), (HALF_W - inset).toInt(), (HALF_H - inset).toInt(), gold)
            drawScaledText(guiGraphics, font, class_2561.method_43470("★"), -11.4f, 7.6f, 0.6f, 0xFFD64A)
        }
    }

    /** Flat quarter disc, used for the rounded top corners of the wild frame. */
    private fun quarterDisc(guiGraphics: class_332, cx: Float, cy: Float, r: Float, startDeg: Float, argb: Int) {
        val vc = guiGraphics.method_51450().getBuffer(class_1921.method_51784())
        val m = guiGraphics.method_51448().method_23760().method_23761()
        val segments = 6
        var px = cx + r * cos(Math.toRadians(startDeg.toDouble())).toFloat()
        var py = cy + r * sin(Math.toRadians(startDeg.toDouble())).toFloat()
        for (i in 1..segments) {
            val a = Math.toRadians((startDeg + 90f * i / segments).toDouble())
            val x = cx + r * cos(a).toFloat()
            val y = cy + r * sin(a).toFloat()
            vc.method_22918(m, cx, cy, 0f).method_39415(argb)
            vc.method_22918(m, x, y, 0f).method_39415(argb)
            vc.method_22918(m, px, py, 0f).method_39415(argb)
            // This repeats the previous vertex for the same reason as in fillRoundedRect: each
            // triangle must go out as a four-vertex quad.
            vc.method_22918(m, px, py, 0f).method_39415(argb)
            px = x
            py = y
        }
    }

    private fun lerpColor(a: Int, b: Int, t: Float): Int {
        // t is clamped, so a y outside the panel still yields one of the end colours.
        val tt = t.coerceIn(0f, 1f)
        val r = ((a shr 16 and 0xFF) + ((b shr 16 and 0xFF) - (a shr 16 and 0xFF)) * tt).toInt()
        val g = ((a shr 8 and 0xFF) + ((b shr 8 and 0xFF) - (a shr 8 and 0xFF)) * tt).toInt()
        val bl = ((a and 0xFF) + ((b and 0xFF) - (a and 0xFF)) * tt).toInt()
        // The result is always fully opaque, whatever alpha the inputs carried.
        return 0xFF000000.toInt() or (r shl 16) or (g shl 8) or bl
    }

    private fun panelColorAt(bright: Int, dark: Int, y: Float): Int {
        val inset = 1.6f
        // t maps y across the inner panel, from -16.4 at the top to 16.4 at the bottom, onto 0..1.
        // ART_TOP = -13 gives about 0.10 and ART_BOTTOM = 5 about 0.65, so the window slice
        // matches the full-card gradient behind it.
        val t = (y - (-HALF_H + inset)) / ((HALF_H - inset) - (-HALF_H + inset))
        return lerpColor(opaque(bright), opaque(dark), t)
    }

    /** Just the art-window backdrop: panel gradient, dark well and glow (no text, no model). */
    fun drawCardWindowBackdrop(guiGraphics: class_332, card: UnoCard) {
        val bright = card.color?.let { UnoSpecies.PALETTE.getValue(it).toInt() }
        val dark = card.color?.let { UnoSpecies.PALETTE_DARK.getValue(it).toInt() }
        if (bright != null && dark != null) {
            // The slice of the panel gradient that lies behind the art window.
            fillGradientQuad(
                guiGraphics, -ART_HALF_W, ART_TOP, ART_HALF_W, ART_BOTTOM,
                panelColorAt(bright, dark, ART_TOP), panelColorAt(bright, dark, ART_BOTTOM),
            )
        } else {
            val wild = opaque(0x1A1D24)
            fillGradientQuad(guiGraphics, -ART_HALF_W, ART_TOP, ART_HALF_W, ART_BOTTOM, wild, wild)
            drawPinwheel(guiGraphics, 0f, ART_CY, 8.5f)
        }
        // Dark well over the art window.
        fillRoundedRect(guiGraphics, -ART_HALF_W, ART_TOP, ART_HALF_W, ART_BOTTOM, 2f, withAlpha(0x000000, 0.28f))
        val glow = bright ?: 0xFFFFFF
        PinballShapes.fillCircle(guiGraphics, 0f, ART_CY, 8.5f, withAlpha(glow, 0.22f))
        PinballShapes.fillCircle(guiGraphics, 0f, ART_CY, 6f, withAlpha(glow, 0.15f))
        PinballShapes.fillCircle(guiGraphics, 0f, ART_CY, 3.5f, withAlpha(glow, 0.10f))
    }

    /**
     * Frame and corner info only, drawn over the model: cream strips around
     * the art window out to [MODEL_REACH], the hue panel around the window,
     * gloss, corner indices, name and emblem. Together with
     * [drawCardWindowBackdrop] beneath, the model sits inside the card window
     * and is trimmed by the frame.
     */
    fun drawCardFrameOverlay(guiGraphics: class_332, font: class_327, card: UnoCard, shiny: Boolean) {
        val bright = card.color?.let { UnoSpecies.PALETTE.getValue(it).toInt() }
        val dark = card.color?.let { UnoSpecies.PALETTE_DARK.getValue(it).toInt() }
        fun cream(g: class_332, x0: Float, y0: Float, x1: Float, y1: Float) {
            fillGradientQuad(g, x0, y0, x1, y1, 0xFFF4F1E8.toInt(), 0xFFF4F1E8.toInt())
        }
        fun band(g: class_332, bright: Int, dark: Int, x0: Float, y0: Float, x1: Float, y1: Float) {
            fillGradientQuad(g, x0, y0, x1, y1, panelColorAt(bright, dark, y0), panelColorAt(bright, dark, y1))
        }
        fun flat(g: class_332, wild: Int, x0: Float, y0: Float, x1: Float, y1: Float) {
            fillGradientQuad(g, x0, y0, x1, y1, wild, wild)
        }
        // Cream strips around the art window, covering whatever of the model
        // reaches past it.
        cream(guiGraphics, -MODEL_REACH, ART_CY - MODEL_REACH, MODEL_REACH, ART_TOP)
        cream(guiGraphics, -MODEL_REACH, ART_BOTTOM, MODEL_REACH, ART_CY + MODEL_REACH)
        cream(guiGraphics, -MODEL_REACH, ART_TOP, -ART_HALF_W, ART_BOTTOM)
        cream(guiGraphics, ART_HALF_W, ART_TOP, MODEL_REACH, ART_BOTTOM)
        // The panel inside the card's outer border.
        val inset = 1.6f
        val px = HALF_W - inset
        val py0 = -HALF_H + inset
        val py1 = HALF_H - inset
        if (bright != null && dark != null) {
            // Gradient bands above, below and beside the art window.
            band(guiGraphics, bright, dark, -px, py0, px, ART_TOP)
            // The lower band stops at min(8.4, 16.4) = 8.4, the model's reach, so the name text
            // below keeps its own background from earlier passes.
            band(guiGraphics, bright, dark, -px, ART_BOTTOM, px, min(ART_CY + MODEL_REACH, py1))
            band(guiGraphics, bright, dark, -px, ART_TOP, -ART_HALF_W, ART_BOTTOM)
            band(guiGraphics, bright, dark, ART_HALF_W, ART_TOP, px, ART_BOTTOM)
        } else {
            // Wild: flat dark bands, with rounded top corners.
            val wild = opaque(0x1A1D24)
            val r = 2f
            // The top wild band is narrowed by r on each side. The side strips and quarter discs
            // then round its top corners, matching the face's 2-unit radius.
            flat(guiGraphics, wild, -px + r, py0, px - r, ART_TOP)
            flat(guiGraphics, wild, -px, py0 + r, -px + r, ART_TOP)
            flat(guiGraphics, wild, px - r, py0 + r, px, ART_TOP)
            quarterDisc(guiGraphics, -px + r, py0 + r, r, 180f, wild)
            quarterDisc(guiGraphics, px - r, py0 + r, r, 270f, wild)
            flat(guiGraphics, wild, -px, ART_BOTTOM, px, min(ART_CY + MODEL_REACH, py1))
            flat(guiGraphics, wild, -px, ART_TOP, -ART_HALF_W, ART_BOTTOM)
            flat(guiGraphics, wild, ART_HALF_W, ART_TOP, px, ART_BOTTOM)
        }
        // Gold top line on shiny cards.
        if (shiny) {
            val gold = withAlpha(0xFFD64A, 0.85f)
            guiGraphics.method_25294((-px).toInt(), py0.toInt(), px.toInt(), (py0 + 1).toInt(), gold)
        }
        // This gloss polygon must stay identical to the one in drawCardFace so live-model cards
        // look the same as static ones.
        PinballShapes.fillConvexPoly(
            guiGraphics,
            floatArrayOf(-HALF_W + inset, -6f, HALF_W - inset, -15f, HALF_W - inset, -9f, -HALF_W + inset, 0f),
            withAlpha(0xFFFFFF, 0.10f),
        )
        // Corner indices, upright and rotated 180°.
        drawCornerIndex(guiGraphics, font, card)
        val pose = guiGraphics.method_51448()
        pose.method_22903()
        pose.method_22907(class_7833.field_40718.rotationDegrees(180f))
        drawCornerIndex(guiGraphics, font, card)
        pose.method_22909()
        val s = UnoSpecies.speciesFor(card)
        val name = if (s.isNotEmpty()) s[0].toString().uppercase() + s.substring(1) else s
        val component = class_2561.method_43470(name)
        val width = font.method_27525(component)
        val scale = min(0.5f, 21f / width)
        drawScaledText(guiGraphics, font, component, -(width * scale) / 2f, 8.6f, scale, 0xFFFFFF)
        drawTypeEmblem(guiGraphics, card.color, 8.2f, -13.6f, 2.4f)
        if (shiny) drawScaledText(guiGraphics, font, class_2561.method_43470("★"), -11.4f, 7.6f, 0.6f, 0xFFD64A)
    }

    /** Corner index: the number, +2/+4, or a skip, reverse or wild icon. */
    private fun drawCornerIndex(guiGraphics: class_332, font: class_327, card: UnoCard) {
        val x = -HALF_W + 2.2f
        val y = -HALF_H + 2.2f
        when (card.kind) {
            UnoKind.NUMBER -> drawOutlinedText(guiGraphics, font, card.number.toString(), x, y, 0.9f)
            UnoKind.DRAW_TWO -> drawOutlinedText(guiGraphics, font, "+2", x, y, 0.75f)
            UnoKind.WILD_DRAW_FOUR -> drawOutlinedText(guiGraphics, font, "+4", x, y, 0.75f)
            UnoKind.SKIP -> {
                // Ring with a diagonal slash.
                val cx = x + 2.6f
                val cy = y + 2.9f
                drawRingGlyph(guiGraphics, cx, cy, 2.4f, 0.9f, opaque(0xFFFFFF))
                PinballShapes.strokeSegment(guiGraphics, cx - 1.7f, cy + 1.7f, cx + 1.7f, cy - 1.7f, 0.7f, opaque(0xFFFFFF))
            }
            UnoKind.REVERSE -> {
                // Horizontal double-arrow (⇄) at the index band.
                val cx = x + 2.6f
                val cy = y + 2.9f
                val w = opaque(0xFFFFFF)
                PinballShapes.strokeSegment(guiGraphics, cx - 2.2f, cy - 1.2f, cx + 1.2f, cy - 1.2f, 0.7f, w)
                PinballShapes.fillTriangle(guiGraphics, cx + 1.2f, cy - 2.6f, cx + 1.2f, cy + 0.2f, cx + 2.9f, cy - 1.2f, w)
                PinballShapes.strokeSegment(guiGraphics, cx - 1.2f, cy + 1.2f, cx + 2.2f, cy + 1.2f, 0.7f, w)
                PinballShapes.fillTriangle(guiGraphics, cx - 1.2f, cy - 0.2f, cx - 1.2f, cy + 2.6f, cx - 2.9f, cy + 1.2f, w)
            }
            UnoKind.WILD -> drawPinwheel(guiGraphics, x + 2.6f, y + 2.9f, 2.6f)
        }
    }

    /** Face-down card: dark body, ring accent, gloss and a Poké Ball icon. */
    fun drawCardBack(guiGraphics: class_332) {
        fillRoundedRect(guiGraphics, -HALF_W + 1.2f, -HALF_H + 1.8f, HALF_W + 1.2f, HALF_H + 1.8f, 3f, 0x44000000)
        fillRoundedRect(guiGraphics, -HALF_W, -HALF_H, HALF_W, HALF_H, 3f, 0xFFF4F1E8.toInt())
        fillRoundedRect(guiGraphics, -HALF_W + 1.4f, -HALF_H + 1.4f, HALF_W - 1.4f, HALF_H - 1.4f, 2.4f, 0xFF141B2A.toInt())
        drawRingGlyph(guiGraphics, 0f, 0f, 9.5f, 0.8f, withAlpha(0xFF2FC7D9.toInt(), 0.85f))
        PinballShapes.fillConvexPoly(
            guiGraphics,
            floatArrayOf(-11f, -2f, 11f, -11f, 11f, -5f, -11f, 4f),
            withAlpha(0xFFFFFF, 0.06f),
        )
        // Flush first so the icon blit lands on top of the queued panel.
        flushBatch(guiGraphics)
        val pose = guiGraphics.method_51448()
        // Only the top 12 rows of the 48-pixel-tall texture are shown, at 95% alpha.
        blitk(pose, POKEBALL_ICON, -6, -6, 12, 12, vOffset = 0, textureHeight = 48, alpha = 0.95f)
    }

    /** Type emblem for [color]; wild cards (null) draw the four-hue pinwheel. */
    fun drawTypeEmblem(guiGraphics: class_332, color: UnoColor?, cx: Float, cy: Float, size: Float) {
        if (color == null) {
            drawPinwheel(guiGraphics, cx, cy, size)
            return
        }
        // Vector glyph recipes, emitted through the same batched buffer as
        // the rest of the card art.
        val theme = UnoSpecies.themeFor(color)
        drawGlyph(guiGraphics, theme.glyph, theme.bright, theme.dark, cx, cy, size)
    }

    /**
     * Per-type glyphs drawn as flat-fill shapes through the batched GUI
     * buffer: the type colour plus a darker or white accent.
     */
    fun drawGlyph(guiGraphics: class_332, glyph: EmblemGlyph, bright: Int, dark: Int, cx: Float, cy: Float, size: Float) {
        val main = opaque(bright)
        val shade = opaque(dark)
        when (glyph) {
            EmblemGlyph.FLAME -> {
                PinballShapes.fillConvexPoly(guiGraphics, floatArrayOf(cx, cy - size, cx + size * 0.7f, cy + size * 0.25f, cx, cy + size * 0.9f, cx - size * 0.7f, cy + size * 0.25f), main)
                PinballShapes.fillCircle(guiGraphics, cx, cy + size * 0.25f, size * 0.55f, main, 12)
                PinballShapes.fillCircle(guiGraphics, cx, cy + size * 0.30f, size * 0.30f, opaque(0xFFD64A), 10)
            }
            EmblemGlyph.DROPLET -> {
                PinballShapes.fillTriangle(guiGraphics, cx, cy - size, cx + size * 0.62f, cy + size * 0.15f, cx - size * 0.62f, cy + size * 0.15f, main)
                PinballShapes.fillCircle(guiGraphics, cx, cy + size * 0.3f, size * 0.62f, main, 12)
                PinballShapes.fillCircle(guiGraphics, cx + size * 0.20f, cy + size * 0.15f, size * 0.16f, opaque(0xFFFFFF), 8)
            }
            EmblemGlyph.LEAF -> {
                PinballShapes.fillConvexPoly(guiGraphics, floatArrayOf(cx - size * 0.9f, cy + size * 0.7f, cx - size * 0.2f, cy - size * 0.5f, cx + size * 0.8f, cy - size * 0.9f, cx + size * 0.3f, cy + size * 0.4f), main)
                PinballShapes.strokeSegment(guiGraphics, cx - size * 0.8f, cy + size * 0.6f, cx + size * 0.7f, cy - size * 0.8f, size * 0.10f, shade)
            }
            EmblemGlyph.BOLT -> {
                PinballShapes.fillConvexPoly(guiGraphics, floatArrayOf(cx + size * 0.45f, cy - size, cx - size * 0.35f, cy + size * 0.1f, cx + size * 0.05f, cy + size * 0.1f, cx - size * 0.45f, cy + size), main)
                PinballShapes.fillConvexPoly(guiGraphics, floatArrayOf(cx - size * 0.45f, cy + size, cx + size * 0.55f, cy - size * 0.15f, cx + size * 0.15f, cy - size * 0.15f, cx + size * 0.45f, cy - size), main)
            }
            EmblemGlyph.EYE -> {
                PinballShapes.fillCircle(guiGraphics, cx, cy, size * 0.95f, opaque(0xFFFFFF), 14)
                PinballShapes.fillCircle(guiGraphics, cx, cy, size * 0.62f, main, 12)
                PinballShapes.fillCircle(guiGraphics, cx, cy, size * 0.28f, shade, 10)
                PinballShapes.fillCircle(guiGraphics, cx + size * 0.22f, cy - size * 0.22f, size * 0.14f, opaque(0xFFFFFF), 8)
            }
            EmblemGlyph.WISP -> {
                PinballShapes.fillCircle(guiGraphics, cx, cy - size * 0.15f, size * 0.72f, main, 12)
                PinballShapes.fillTriangle(guiGraphics, cx - size * 0.55f, cy + size * 0.25f, cx - size * 0.10f, cy + size * 0.45f, cx - size * 0.75f, cy + size * 0.95f, main)
                PinballShapes.fillTriangle(guiGraphics, cx + size * 0.15f, cy + size * 0.45f, cx + size * 0.55f, cy + size * 0.25f, cx + size * 0.35f, cy + size * 0.90f, main)
                PinballShapes.fillCircle(guiGraphics, cx - size * 0.22f, cy - size * 0.25f, size * 0.14f, shade, 8)
                PinballShapes.fillCircle(guiGraphics, cx + size * 0.22f, cy - size * 0.25f, size * 0.14f, shade, 8)
            }
            EmblemGlyph.CRYSTAL -> {
                PinballShapes.fillConvexPoly(guiGraphics, floatArrayOf(cx, cy - size, cx + size * 0.7f, cy, cx, cy + size, cx - size * 0.7f, cy), main)
                PinballShapes.strokeSegment(guiGraphics, cx, cy - size * 0.7f, cx, cy + size * 0.7f, size * 0.09f, shade)
                PinballShapes.strokeSegment(guiGraphics, cx - size * 0.45f, cy, cx + size * 0.45f, cy, size * 0.09f, shade)
                PinballShapes.fillCircle(guiGraphics, cx + size * 0.18f, cy - size * 0.35f, size * 0.13f, opaque(0xFFFFFF), 8)
            }
            EmblemGlyph.IMPACT -> {
                // Burst: a tall diamond crossed by a wide one, with a darker core.
                PinballShapes.fillConvexPoly(guiGraphics, floatArrayOf(cx, cy - size, cx + size * 0.35f, cy, cx, cy + size, cx - size * 0.35f, cy), main)
                PinballShapes.fillConvexPoly(guiGraphics, floatArrayOf(cx - size, cy, cx, cy - size * 0.35f, cx + size, cy, cx, cy + size * 0.35f), main)
                PinballShapes.fillCircle(guiGraphics, cx, cy, size * 0.30f, shade, 10)
                PinballShapes.fillCircle(guiGraphics, cx, cy, size * 0.14f, opaque(0xFFFFFF), 8)
            }
        }
    }

    /** The Wild emblem: four colour quadrants around a cream hub. */
    fun drawPinwheel(guiGraphics: class_332, cx: Float, cy: Float, r: Float) {
        val colors = listOf(UnoColor.RED, UnoColor.BLUE, UnoColor.GREEN, UnoColor.YELLOW)
        colors.forEachIndexed { i, color ->
            val start = -90f + i * 90f
            val segments = 6
            buffer(guiGraphics) { vc, m ->
                var px = cx + r * cos(Math.toRadians(start.toDouble())).toFloat()
                var py = cy + r * sin(Math.toRadians(start.toDouble())).toFloat()
                for (s in 1..segments) {
                    val a = Math.toRadians((start + 90f * s / segments).toDouble())
                    val x = cx + r * cos(a).toFloat()
                    val y = cy + r * sin(a).toFloat()
                    val argb = opaque(UnoSpecies.PALETTE.getValue(color).toInt())
                    vc.method_22918(m, cx, cy, 0f).method_39415(argb)
                    vc.method_22918(m, x, y, 0f).method_39415(argb)
                    vc.method_22918(m, px, py, 0f).method_39415(argb)
                    // A degenerate fourth vertex turns the quad into a triangle slice of the
                    // quadrant.
                    vc.method_22918(m, px, py, 0f).method_39415(argb)
                    px = x
                    py = y
                }
            }
        }
        PinballShapes.fillCircle(guiGraphics, cx, cy, r * 0.28f, opaque(0xF4F1E8), 10)
    }

    /** Open ring band drawn as a strip of quads. */
    fun drawRingGlyph(guiGraphics: class_332, cx: Float, cy: Float, r: Float, halfWidth: Float, argb: Int) {
        val segments = 16
        var innerX = cx + (r - halfWidth)
        var innerY = cy
        var outerX = cx + (r + halfWidth)
        var outerY = cy
        for (i in 1..segments) {
            // Sixteen steps of 22.5° close the ring. The last step lands back on angle 0, where
            // the first edge started.
            val a = i * (2 * PI / segments)
            val cosA = cos(a).toFloat()
            val sinA = sin(a).toFloat()
            val nInnerX = cx + (r - halfWidth) * cosA
            val nInnerY = cy + (r - halfWidth) * sinA
            val nOuterX = cx + (r + halfWidth) * cosA
            val nOuterY = cy + (r + halfWidth) * sinA
            PinballShapes.fillConvexPoly(
                guiGraphics,
                floatArrayOf(innerX, innerY, outerX, outerY, nOuterX, nOuterY, nInnerX, nInnerY),
                argb,
            )
            innerX = nInnerX
            innerY = nInnerY
            outerX = nOuterX
            outerY = nOuterY
        }
    }

    private fun drawScaledText(
        guiGraphics: class_332,
        font: class_327,
        text: class_2561,
        x: Float,
        y: Float,
        scale: Float,
        color: Int,
    ) {
        val pose = guiGraphics.method_51448()
        pose.method_22903()
        // Translate comes before scale, so x and y are in the caller's units, not scaled ones.
        pose.method_46416(x, y, 0f)
        pose.method_22905(scale, scale, 1f)
        guiGraphics.method_51439(font, text, 0, 0, color, false)
        pose.method_22909()
    }

    /** Text with one offset translucent-black shadow beneath it. */
    private fun drawOutlinedText(
        guiGraphics: class_332,
        font: class_327,
        text: String,
        x: Float,
        y: Float,
        scale: Float,
    ) {
        val component = class_2561.method_43470(text)
        val outline = 0x66000000
        // The shadow is drawn first and offset by 0.4 units so the white text lands on top.
        drawScaledText(guiGraphics, font, component, x + 0.4f, y + 0.4f, scale, outline)
        drawScaledText(guiGraphics, font, component, x, y, scale, 0xFFFFFF)
    }

    /** A player's 8×8 skin face (with hat layer) drawn at a point. */
    fun drawSkinFace(
        guiGraphics: class_332,
        skin: class_2960,
        x: Float,
        y: Float,
        size: Float,
    ) {
        // Flush first so the face blit lands after the queued geometry.
        flushBatch(guiGraphics)
        val pose = guiGraphics.method_51448()
        pose.method_22903()
        pose.method_46416(x, y, 0f)
        // The face is eight texels wide, so scaling by size/8 makes it exactly size units across.
        val s = size / 8f
        pose.method_22905(s, s, 1f)
        // This dark square is one skin pixel larger on every side, which gives the face a border.
        guiGraphics.method_25294(-1, -1, 9, 9, 0xFF0A0D12.toInt())
        // In a 64×64 skin, (8, 8) is the face and (40, 8) the hat layer, both 8×8.
        blitk(pose, skin, 0, 0, 8, 8, uOffset = 8, vOffset = 8, textureWidth = 64, textureHeight = 64)
        // Hat layer over the face.
        blitk(pose, skin, 0, 0, 8, 8, uOffset = 40, vOffset = 8, textureWidth = 64, textureHeight = 64)
        pose.method_22909()
    }

    // --- model instances --------------------------------------------------

    /**
     * Queues live Pokémon model draws for cards and renders them in one pass,
     * each clipped to its card window. Model/state pairs are cached per
     * species and skin and reused across requests; the pose rides each
     * request, never the cache.
     */
    class ModelQueue {
        /**
         * @param cx/cy    model centre in screen space
         * @param scale    model scale
         * @param rotDeg   card rotation around Z
         * @param scissor  clip rect (x0, y0, x1, y1)
         * @param priority lower values are kept first when the queue is capped
         * @param poseType this request's pose
         * @param cardCx/cardCy/cardUnit card centre and unit scale for the overlay
         */
        class Req(
            val species: String,
            val cx: Float,
            val cy: Float,
            val scale: Float,
            val rotDeg: Float,
            val scissor: IntArray,
            val priority: Int,
            val poseType: PoseType = PoseType.PROFILE,
            val shiny: Boolean = false,
            /** Draw the model as a portrait instead of the full profile view. */
            val portrait: Boolean = false,
            /** When non-null, this card's window backdrop is drawn beneath the model and its frame over it. */
            val overlayCard: UnoCard? = null,
            val cardCx: Float = 0f,
            val cardCy: Float = 0f,
            val cardUnit: Float = 1f,
        )

        private val requests = ArrayList<Req>()

        /** Cached model pair per species and skin; shiny and normal are distinct keys. */
        private val modelStates: HashMap<String, Pair<RenderablePokemon, FloatingState>> = HashMap()
        private val warnedMissing = HashSet<String>()
        private var loggedFirstRender = false

        /**
         * Shiny and normal forms of one species get separate cache entries and so separate
         * animation states.
         */
        private fun key(species: String, shiny: Boolean) = if (shiny) "$species+shiny" else species

        /**
         * True when this species resolves to a model. Caches the model pair
         * on first success, so [cry] has a state to animate.
         */
        fun resolvable(
            species: String,
            shiny: Boolean = false,
        ): Boolean {
            val k = key(species, shiny)
            // A cached entry means the name already resolved once, so it is not looked up again.
            if (modelStates.containsKey(k)) return true
            // Failures are not cached, so an unknown name is looked up on every call. Only its
            // warning is limited to once.
            val resolved = resolve(species) ?: return false
            modelStates[k] = RenderablePokemon(
                species = resolved,
                aspects = if (shiny) setOf("shiny") else emptySet(),
            ) to FloatingState()
            return true
        }

        /**
         * Starts the cry animation on the cached model state. No-op until
         * [resolvable] has cached the pair.
         */
        fun cry(species: String, shiny: Boolean) {
            modelStates[key(species, shiny)]?.let { (_, model) ->
                model.activeAnimations.clear()
                model.addFirstAnimation(setOf("cry"))
            }
        }

        fun request(req: Req) {
            requests.add(req)
        }

        fun renderAll(
            guiGraphics: class_332,
            partialTick: Float,
            cap: Int = 12,
            font: class_327? = null,
        ) {
            if (requests.isEmpty()) return
            // Keep the [cap] lowest-priority requests, drawn in request order.
            val visible = requests
                .withIndex()
                .sortedBy { it.value.priority }
                .take(cap)
                .sortedBy { it.index }
                .map { it.value }
            // Submit the queued card geometry so it draws beneath the models.
            flushBatch(guiGraphics)
            for (req in visible) {
                // A species never passed to resolvable has no cached pair and is skipped silently,
                // even when it could resolve.
                val cached = modelStates[key(req.species, req.shiny)] ?: continue
                // Only the first rendered request is ever logged, once per queue instance.
                if (!loggedFirstRender) {
                    loggedFirstRender = true
                    logger.info(
                        "uno model pass: {} requests, first={} at ({}, {}) scale={} pose={} scissor={}",
                        requests.size,
                        req.species,
                        req.cx.toInt(),
                        req.cy.toInt(),
                        "%.1f".format(req.scale),
                        req.poseType,
                        req.scissor.joinToString(","),
                    )
                }
                // Dev: outline the clip rect and mark the model centre
                // instead of clipping.
                val noScissor = DevConfig.enabled && DevConfig.modelNoScissor
                if (noScissor) {
                    val magenta = -65281 // 0xFFFF00FF
                    guiGraphics.method_25294(req.scissor[0], req.scissor[1], req.scissor[2], req.scissor[1] + 1, magenta)
                    guiGraphics.method_25294(req.scissor[0], req.scissor[3] - 1, req.scissor[2], req.scissor[3], magenta)
                    guiGraphics.method_25294(req.scissor[0], req.scissor[1], req.scissor[0] + 1, req.scissor[3], magenta)
                    guiGraphics.method_25294(req.scissor[2] - 1, req.scissor[1], req.scissor[2], req.scissor[3], magenta)
                    val teal = -16711681 // 0xFF00FFFF
                    guiGraphics.method_25294(req.cx.toInt() - 1, req.cy.toInt() - 1, req.cx.toInt() + 1, req.cy.toInt() + 1, teal)
                } else {
                    // The scissor box applies to everything drawn until method_44380 below,
                    // including the backdrop and overlay.
                    guiGraphics.method_44379(req.scissor[0], req.scissor[1], req.scissor[2], req.scissor[3])
                }
                // The card window is only drawn while clipping; unclipped,
                // its backdrop would spill past the card and cover the model.
                val overlay = if (!noScissor && font != null) req.overlayCard else null
                if (overlay != null) {
                    // The backdrop is drawn in card units via withCardPose, so it lines up with
                    // the card drawn earlier by the caller.
                    withCardPose(guiGraphics, req) { drawCardWindowBackdrop(guiGraphics, overlay) }
                    // Clear depth so the model isn't hidden behind the backdrop.
                    clearModelDepth(guiGraphics)
                }
                val pose = guiGraphics.method_51448()
                pose.method_22903()
                // z = 150 lifts the model above the flat GUI layers so its depth test passes
                // against them.
                pose.method_46416(req.cx, req.cy, 150f) // in front of the GUI layers
                // Near-zero rotations are skipped, so an upright card adds no rotation to the
                // pose.
                if (req.rotDeg.absoluteValue > 0.01f) {
                    pose.method_22907(class_7833.field_40718.rotationDegrees(req.rotDeg))
                }
                if (req.portrait) {
                    // The portrait is scaled relative to a reference scale of 21 and shifted up by
                    // half the request scale, so its centre sits near cx, cy. The dev config
                    // values tune zoom and vertical offset.
                    val k = req.scale / 21f * DevConfig.portraitZoom
                    pose.method_46416(0f, -req.scale / 2f, 0f)
                    pose.method_22905(k, k, k)
                    pose.method_46416(-1f, -12f + DevConfig.portraitYOff, 0f)
                    drawPosablePortrait(
                        cached.first.species.resourceIdentifier,
                        pose,
                        contextScale = cached.first.form.baseScale,
                        state = cached.second.also { it.currentAspects = cached.first.aspects },
                        partialTicks = partialTick,
                        doQuirks = false,
                    )
                } else {
                    drawProfilePokemon(
                        cached.first,
                        pose,
                        Quaternionf().fromEulerXYZDegrees(PROFILE_ROTATION),
                        req.poseType,
                        cached.second,
                        partialTick,
                        req.scale,
                    )
                }
                pose.method_22909()
                // Clear depth so the next draw doesn't test against this model.
                clearModelDepth(guiGraphics)
                if (overlay != null && font != null) {
                    withCardPose(guiGraphics, req) {
                        drawCardFrameOverlay(guiGraphics, font, overlay, req.shiny)
                    }
                    // Depth is cleared again because the overlay is also drawn at z = 150.
                    clearModelDepth(guiGraphics)
                }
                // The scissor is popped only when it was pushed above; otherwise the push/pop
                // pairs would not match.
                if (!noScissor) guiGraphics.method_44380()
            }
            // Requests last one frame; any dropped by the cap or skipped are discarded as well.
            requests.clear()
        }

        private inline fun withCardPose(guiGraphics: class_332, req: Req, body: () -> Unit) {
            val pose = guiGraphics.method_51448()
            pose.method_22903()
            // This uses the same z and rotation as the model, so the frame lines up with it and
            // trims it in card space.
            pose.method_46416(req.cardCx, req.cardCy, 150f)
            if (req.rotDeg.absoluteValue > 0.01f) pose.method_22907(class_7833.field_40718.rotationDegrees(req.rotDeg))
            pose.method_22905(req.cardUnit, req.cardUnit, 1f)
            body()
            pose.method_22909()
        }

        private fun resolve(species: String): Species? {
            // Unknown names have no model; warn once per species.
            val resolved = PokemonSpecies.getByName(species)
            // The add call returns true only the first time a name is seen, which limits the
            // warning to once per species.
            if (resolved == null && warnedMissing.add(species)) {
                logger.warn("Uno card species '{}' did not resolve; card falls back to its emblem", species)
            }
            return resolved
        }

        /** Flushes the GUI batch and clears the depth buffer. */
        private fun clearModelDepth(guiGraphics: class_332) {
            // The batch is flushed before clearing, so geometry queued earlier is drawn with the
            // depth it had then.
            guiGraphics.method_51450().method_22993()
            // 256 is the OpenGL depth-buffer bit, so only depth is cleared and colour stays.
            RenderSystem.clear(256, class_310.field_1703)
        }
    }
}

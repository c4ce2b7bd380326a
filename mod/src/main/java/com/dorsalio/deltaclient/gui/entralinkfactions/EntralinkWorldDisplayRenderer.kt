/*
 * Draws floating faction cards in the world. `update` filters the displays from a packet and
 * stores them as one immutable snapshot list. `render` runs each frame: it reads that snapshot,
 * culls and sorts the cards, and positions each one before drawing it. A quest or reputation card
 * is laid out in a local 2D space centred on the origin, in which y grows downward, and drawn
 * through a per-card `Canvas`. `Canvas` emits coloured quads, a stretched frame texture and text,
 * and layering inside a card comes from fixed z offsets rather than draw order. `clear` empties
 * the snapshot and re-arms the one-time failure log.
 */
package com.dorsalio.deltaclient.gui.entralinkfactions

import com.dorsalio.deltaclient.DeltaClient
import com.dorsalio.deltaclient.network.entralinkfactions.EntralinkQuestCard
import com.dorsalio.deltaclient.network.entralinkfactions.EntralinkWorldDisplayPacket
import com.dorsalio.deltaclient.network.entralinkfactions.EntralinkWorldDisplayView
import com.dorsalio.deltaclient.util.assetResource
import com.dorsalio.deltaclient.util.smallCaps
import java.util.Locale
import kotlin.math.abs
import kotlin.math.max
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext
import net.minecraft.class_1921
import net.minecraft.class_238
import net.minecraft.class_2561
import net.minecraft.class_290
import net.minecraft.class_293
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_327
import net.minecraft.class_4597
import net.minecraft.class_4668
import net.minecraft.class_7833
import org.joml.Matrix4f

internal object EntralinkWorldDisplayRenderer {
    /**
     * Cap applied after blank ids and duplicates are removed, so up to 128 distinct displays are
     * kept and later ones are dropped.
     */
    private const val MAX_DISPLAYS = 128
    /**
     * Block units per layout unit at scale 1. For example, a quest card 248 units wide spans 248 *
     * 0.0125 = 3.1 blocks.
     */
    private const val PIXEL_SCALE = 0.0125f
    private const val QUEST_WIDTH = 248f
    private const val REPUTATION_WIDTH = 206f
    /**
     * Reputation cards are enlarged by this factor on top of the display's own scale, so a
     * 206-unit card at scale 1 spans 206 * 0.0125 * 1.5 ≈ 3.86 blocks.
     */
    private const val REPUTATION_SCALE_MULTIPLIER = 1.5f
    private const val MAX_OBJECTIVES = 3
    private const val MAX_REWARDS = 3
    /**
     * Pixel size of the frame texture and of its inner hole. `rogueFrame` stretches the texture so
     * that the hole lands exactly on the card rectangle. The margins are 18 on each side, 13 on
     * top and 11 below.
     */
    private const val ROGUE_TEXTURE_WIDTH = 345f
    private const val ROGUE_TEXTURE_HEIGHT = 207f
    private const val ROGUE_HOLE_X = 18f
    private const val ROGUE_HOLE_Y = 13f
    private const val ROGUE_HOLE_WIDTH = 309f
    private const val ROGUE_HOLE_HEIGHT = 183f

    private val ROGUE_FRAME_TEXTURE: class_2960 = assetResource("textures/gui/roguelike/background.png")

    /**
     * Z offsets in layout units, ordered from back to front. Shadow sits behind the panel, bars
     * and highlights sit above the surface, text sits above the bars, and the frame sits above
     * everything.
     */
    private const val SHADOW_Z = -0.25f
    private const val PANEL_Z = 0f
    private const val SURFACE_Z = 0.25f
    private const val DETAIL_Z = 0.50f
    private const val ACCENT_Z = 0.65f
    private const val HIGHLIGHT_Z = 0.75f
    private const val TEXT_Z = 1f
    private const val FRAME_Z = 1.25f

    // Untextured, full-bright quads used for panel fills, dividers and progress bars.
    private val PANEL_RENDER_TYPE: class_1921 = class_1921.method_24049(
        "delta_entralink_world_display_panel",
        class_290.field_21468,
        class_293.class_5596.field_27382,
        1_536,
        false,
        false,
        class_1921.class_4688.method_23598()
            .method_34578(class_4668.field_42517)
            .method_34577(class_4668.field_21378)
            .method_23615(class_4668.field_21370)
            .method_23608(class_4668.field_21383)
            .method_23604(class_4668.field_21348)
            .method_23616(class_4668.field_21349)
            .method_23603(class_4668.field_21345)
            .method_23617(false),
    )

    // Textured frame drawn over the edges of the panel.
    private val ROGUE_FRAME_RENDER_TYPE: class_1921 = class_1921.method_24049(
        "delta_entralink_world_display_rogue_frame",
        class_290.field_20888,
        class_293.class_5596.field_27382,
        1_536,
        false,
        false,
        class_1921.class_4688.method_23598()
            .method_34578(class_4668.field_29427)
            .method_34577(class_4668.class_4683(ROGUE_FRAME_TEXTURE, false, false))
            .method_23615(class_4668.field_21364)
            .method_23608(class_4668.field_21383)
            .method_23604(class_4668.field_21348)
            .method_23616(class_4668.field_21349)
            .method_23603(class_4668.field_21345)
            .method_23607(class_4668.field_21353)
            .method_23617(false),
    )

    /**
     * Colours are packed ARGB. Values with a top byte of 0x80 or more need `toInt()` to fit an
     * `Int`, which `PANEL_HEADER` does not.
     */
    private const val WHITE = 0xFFFFFFFF.toInt()
    private const val TEXT = 0xFFD5DBE3.toInt()
    private const val MUTED = 0xFF9AA3B2.toInt()
    private const val GOLD = 0xFFFFC94A.toInt()
    private const val GREEN = 0xFF55D96A.toInt()
    private const val PANEL = 0xEE0E1116.toInt()
    private const val PANEL_HEADER = 0x30FFFFFF
    private const val TRACK_OUTER = 0xE8090D11.toInt()
    private const val TRACK_INNER = 0xD01B232A.toInt()

    // Replaced as a whole on each update so the render thread always reads a
    // consistent snapshot.
    @Volatile private var displays: List<EntralinkWorldDisplayView> = emptyList()
    /**
     * Ensures a render error is logged at most once until `clear` resets it.
     */
    private var loggedRenderFailure = false

    /**
     * Replaces the whole snapshot. A test such as `abs(x) <= Double.MAX_VALUE` is false for NaN
     * and for infinities, so any display with a non-finite coordinate, yaw, scale or view distance
     * is dropped. For duplicate ids, `distinctBy` keeps the first occurrence.
     */
    fun update(packet: EntralinkWorldDisplayPacket) {
        displays = packet.displays.asSequence()
            .filter { display ->
                display.id.isNotBlank() &&
                    abs(display.x) <= Double.MAX_VALUE &&
                    abs(display.y) <= Double.MAX_VALUE &&
                    abs(display.z) <= Double.MAX_VALUE &&
                    abs(display.yaw) <= Float.MAX_VALUE &&
                    abs(display.scale) <= Float.MAX_VALUE &&
                    abs(display.viewDistance) <= Double.MAX_VALUE
            }
            .distinctBy { it.id }
            .take(MAX_DISPLAYS)
            .toList()
    }

    /**
     * Resets both the snapshot and the failure flag, so a later failure is logged again.
     */
    fun clear() {
        displays = emptyList()
        loggedRenderFailure = false
    }

    fun render(context: WorldRenderContext) {
        // The volatile field is read once, so an `update` during the frame cannot change the list
        // mid-loop.
        val snapshot = displays
        if (snapshot.isEmpty()) return

        val client = class_310.method_1551()
        // Skips the whole pass when `field_1724` is null, or when the context has no matrix stack
        // or consumers.
        if (client.field_1724 == null) return
        val matrices = context.matrixStack() ?: return
        val consumers = context.consumers() ?: return
        val camera = context.camera().method_19326()
        val frustum = context.frustum()

        // Farthest first, so nearer cards are drawn over farther ones.
        val orderedDisplays = snapshot.sortedByDescending { display ->
            val dx = display.x - camera.field_1352
            // Squared distances are enough for ordering, so no square root is taken.
            val dy = display.y - camera.field_1351
            val dz = display.z - camera.field_1350
            dx * dx + dy * dy + dz * dz
        }

        for (display in orderedDisplays) {
            // The requested distance is clamped to [4, 128] blocks. For example, 200 becomes 128
            // and 1 becomes 4, and the test compares squared values.
            val viewDistance = display.viewDistance.coerceIn(4.0, 128.0)
            val dx = display.x - camera.field_1352
            val dy = display.y - camera.field_1351
            val dz = display.z - camera.field_1350
            if (dx * dx + dy * dy + dz * dz > viewDistance * viewDistance) continue

            val typeScale = if (display.type.equals("reputation", ignoreCase = true)) {
                REPUTATION_SCALE_MULTIPLIER
            } else {
                1f
            }
            // For example, a reputation display with scale 2 gets 2 * 1.5 = 3. A scale of 10 is
            // first clamped to 4, giving 6.
            val renderScale = display.scale.coerceIn(0.25f, 4f) * typeScale
            // Half-size of the culling cube. At renderScale 1 it is 2.5 blocks, which is more than
            // a quest card's half width of 124 * 0.0125 = 1.55. At renderScale 0.25 it would be
            // 0.625, so it is raised to 1.
            val cardRadius = max(1.0, renderScale.toDouble() * 2.5)
            // With no frustum, no culling is done and every card within view distance is drawn.
            if (
                frustum != null &&
                !frustum.method_23093(
                    class_238(
                        display.x - cardRadius,
                        display.y - cardRadius,
                        display.z - cardRadius,
                        display.x + cardRadius,
                        display.y + cardRadius,
                        display.z + cardRadius,
                    ),
                )
            ) {
                continue
            }

            // Each card is guarded separately, so one failing card does not stop the remaining
            // ones from drawing.
            runCatching {
                matrices.method_22903()
                try {
                    // The translation is camera-relative because the offsets were computed from
                    // the camera position.
                    matrices.method_22904(dx, dy, dz)
                    if (display.billboard) {
                        matrices.method_22907(client.method_1561().method_24197())
                    } else {
                        // A fixed card is rotated by 180 - yaw degrees about
                        // `class_7833.field_40716`. For example, yaw 90 gives 90 degrees.
                        matrices.method_22907(class_7833.field_40716.rotationDegrees(180f - display.yaw))
                    }
                    val pixelScale = PIXEL_SCALE * renderScale
                    // The negative y scale flips the axis, so layout coordinates grow downward
                    // like text coordinates.
                    matrices.method_22905(pixelScale, -pixelScale, pixelScale)
                    renderDisplay(display, matrices.method_23760().method_23761(), consumers, client.field_1772)
                } finally {
                    // `method_22909` runs in `finally`, so whatever `method_22903` entered is left
                    // even when drawing throws.
                    matrices.method_22909()
                }
            }.onFailure { error ->
                // Only the first failure is logged so a persistent error does
                // not flood the log every frame.
                if (!loggedRenderFailure) {
                    loggedRenderFailure = true
                    DeltaClient.logger.error("Entralink world-display render failed", error)
                }
            }
        }
    }

    /**
     * The type is matched case-insensitively. Any other type draws nothing, and so does a "quest"
     * display whose quest is null.
     */
    private fun renderDisplay(
        display: EntralinkWorldDisplayView,
        matrix: Matrix4f,
        consumers: class_4597,
        font: class_327,
    ) {
        val canvas = Canvas(matrix, consumers, font)
        when (display.type.lowercase(Locale.ROOT)) {
            "quest" -> display.quest?.let { quest -> renderQuest(canvas, display, quest) }
            "reputation" -> renderReputation(canvas, display)
        }
    }

    /**
     * Objectives and rewards are capped at 3 each, and an empty list still reserves one row for
     * its placeholder text.
     */
    private fun renderQuest(
        canvas: Canvas,
        display: EntralinkWorldDisplayView,
        quest: EntralinkQuestCard,
    ) {
        val objectives = quest.objectives.take(MAX_OBJECTIVES)
        val rewards = quest.rewards.take(MAX_REWARDS)
        val objectiveRows = max(1, objectives.size)
        val rewardRows = max(1, rewards.size)
        // Height is the header, plus 17 per objective row, plus the rewards heading, plus 11 per
        // reward row. For example, 2 objectives and 3 rewards give 43 + 34 + 11 + 33 = 121.
        val height = 43f + objectiveRows * 17f + 11f + rewardRows * 11f
        val left = -QUEST_WIDTH / 2f
        // The card is centred on the origin, so `top` is minus half the height.
        val top = -height / 2f
        val right = left + QUEST_WIDTH
        val bottom = top + height
        val contentWidth = QUEST_WIDTH - 18f
        val accent = EntralinkFactionTheme.accent(display.teamId)
        // This colour has no alpha byte, which does not matter because `progress` replaces the
        // alpha with `withAlpha`.
        val progressColor = if (quest.completed) 0x55D96A else accent
        // Claimed takes precedence over complete, and an unfinished quest shows no status.
        val status = when {
            quest.claimed -> "CLAIMED"
            quest.completed -> "COMPLETE"
            else -> ""
        }

        canvas.card(left, top, right, bottom)
        // The title gets 230 - 48 = 182 units, which leaves room for the status text on the right
        // of the same row.
        canvas.text(
            EntralinkFactionTheme.ellipsize(canvas.font, quest.title, (contentWidth - 48f).toInt()),
            left + 9f,
            top + 7f,
            WHITE,
            shadow = true,
        )
        if (status.isNotEmpty()) {
            canvas.textRight(status, right - 9f, top + 7f, if (quest.claimed) MUTED else GREEN, shadow = true)
        }

        // The team and the reset countdown share one row: the team anchored to
        // the left edge and the countdown to the right, so the two never overlap.
        val resetLeft = EntralinkFactionTheme.ellipsize(canvas.font, display.resetText, (contentWidth / 2f).toInt())
        val resetWidth = canvas.font.method_1727(resetLeft).toFloat()
        // With a 60-unit reset text, the team gets 230 - 60 - 8 = 162 units. A blank reset text
        // gives the team all 230. The team width never drops below 12.
        val teamWidth = (contentWidth - resetWidth - if (resetLeft.isBlank()) 0f else 8f).coerceAtLeast(12f)
        canvas.text(
            EntralinkFactionTheme.ellipsize(canvas.font, display.teamName, teamWidth.toInt()),
            left + 9f,
            top + 19f,
            opaque(accent),
        )
        if (resetLeft.isNotBlank()) {
            canvas.textRight(resetLeft, right - 9f, top + 19f, TEXT)
        }

        var y = top + 34f
        if (objectives.isEmpty()) {
            canvas.text("No objectives", left + 9f, y, MUTED)
            y += 17f
        } else {
            for (objective in objectives) {
                // Negative counts are shown as 0.
                val target = objective.target.coerceAtLeast(0)
                val current = objective.current.coerceAtLeast(0)
                val progress = "$current/$target"
                val progressWidth = canvas.font.method_1727(progress)
                // The description is ellipsized to leave room for the progress
                // count, keeping each objective on a single line.
                val description = EntralinkFactionTheme.ellipsize(
                    canvas.font,
                    objective.description,
                    (contentWidth - progressWidth - 5f).toInt(),
                )
                canvas.text(description, left + 9f, y, TEXT)
                // Turns green only once a positive target is reached. A target of 0 stays white.
                canvas.textRight(progress, right - 9f, y, if (target > 0 && current >= target) GREEN else WHITE)
                // The bar sits 10 to 15 units below the text row. A completed quest with target 0
                // still shows a full bar.
                canvas.progress(left + 9f, y + 10f, right - 9f, y + 15f, current, target, progressColor, quest.completed)
                y += 17f
            }
        }

        // Divider below the last objective row, drawn with the accent at alpha 0x59.
        canvas.quad(left + 9f, y + 1f, right - 9f, y + 2f, withAlpha(accent, 0x59))
        y += 6f
        canvas.text(smallCaps("Rewards"), left + 9f, y, GOLD)
        y += 11f
        if (rewards.isEmpty()) {
            canvas.text("None", left + 9f, y, MUTED)
        } else {
            // Counted from the uncapped list. For example, 5 rewards show 3 rows plus "+2 more".
            val hiddenRewards = quest.rewards.size - rewards.size
            for (reward in rewards) {
                canvas.quad(left + 10f, y + 3f, left + 14f, y + 7f, opaque(accent))
                canvas.text(
                    EntralinkFactionTheme.ellipsize(canvas.font, reward.label, (contentWidth - 12f).toInt()),
                    left + 21f,
                    y,
                    0xFFFFE9A8.toInt(),
                )
                y += 11f
            }
            if (hiddenRewards > 0) {
                // Here `y` has already moved past the last row, so y - 11 places the note on the
                // last shown reward row, right-aligned.
                canvas.textRight("+$hiddenRewards more", right - 9f, y - 11f, MUTED)
            }
        }
    }

    private fun renderReputation(canvas: Canvas, display: EntralinkWorldDisplayView) {
        val reputation = display.reputation.coerceAtLeast(0)
        // The target is raised to at least the reputation value, so `atMaximum` holds exactly when
        // they are equal. For example, reputation 500 with target 300 becomes 500/500 and shows
        // "MAXIMUM".
        val target = display.reputationTarget.coerceAtLeast(reputation)
        val atMaximum = target <= reputation
        val height = 70f
        val left = -REPUTATION_WIDTH / 2f
        val top = -height / 2f
        val right = left + REPUTATION_WIDTH
        val bottom = top + height
        val accent = EntralinkFactionTheme.accent(display.teamId)

        canvas.card(left, top, right, bottom)
        canvas.text(
            EntralinkFactionTheme.ellipsize(canvas.font, display.teamName, 124),
            left + 9f,
            top + 7f,
            WHITE,
            shadow = true,
        )
        canvas.textRight(
            "RANK ${display.rank.coerceAtLeast(0)}/${display.maxRank.coerceAtLeast(0)}",
            right - 9f,
            top + 7f,
            MUTED,
            shadow = true,
        )
        canvas.text(
            EntralinkFactionTheme.ellipsize(canvas.font, display.rankName, 114),
            left + 9f,
            top + 19f,
            GOLD,
        )
        canvas.textRight(
            if (atMaximum) "MAXIMUM" else "NEXT RANK",
            right - 9f,
            top + 19f,
            if (atMaximum) GREEN else TEXT,
        )

        // Label and value on one row, then a full-width progress bar and a
        // summary line below a divider.
        canvas.text("Reputation", left + 9f, top + 34f, TEXT)
        canvas.textRight(
            if (atMaximum) reputation.toString() else "$reputation/$target",
            right - 9f,
            top + 34f,
            WHITE,
        )
        // At maximum the ratio is reputation/target = 1, so the bar is full and green.
        canvas.progress(left + 9f, top + 44f, right - 9f, top + 49f, reputation, target, accent, atMaximum)
        canvas.quad(left + 9f, top + 54f, right - 9f, top + 55f, withAlpha(accent, 0x59))
        canvas.textCentered(
            if (atMaximum) "Maximum reputation" else "${(target - reputation).coerceAtLeast(0)} to next rank",
            0f,
            top + 58f,
            if (atMaximum) GREEN else MUTED,
        )
    }

    /**
     * Holds the card's pose matrix and the buffer source. All fills use `PANEL_RENDER_TYPE`, and
     * only the frame uses the textured type.
     */
    private class Canvas(
        private val matrix: Matrix4f,
        private val consumers: class_4597,
        val font: class_327,
    ) {
        /**
         * A copy of the matrix shifted by `TEXT_Z`, so text sits above bars and fills while
         * `matrix` itself stays unchanged for quads.
         */
        private val textMatrix = Matrix4f(matrix).translate(0f, 0f, TEXT_Z)

        fun card(left: Float, top: Float, right: Float, bottom: Float) {
            // The shadow extends 3 units to each side and is shifted 4 units down. The panel
            // extends 2 units beyond the card, and the header band is the top 29 units.
            rounded(left - 3f, top + 4f, right + 3f, bottom + 4f, 0x82000000.toInt(), SHADOW_Z)
            quad(left - 2f, top - 2f, right + 2f, bottom + 2f, PANEL, PANEL_Z)
            quad(left, top, right, top + 29f, PANEL_HEADER, SURFACE_Z)
            rogueFrame(left, top, right, bottom)
        }

        // Rounds the corners by insetting the outermost one-unit columns.
        private fun rounded(
            left: Float,
            top: Float,
            right: Float,
            bottom: Float,
            color: Int,
            z: Float,
        ) {
            // Rectangles under 6 units in either dimension are drawn square, because the corner
            // insets would not fit.
            if (right - left < 6f || bottom - top < 6f) {
                quad(left, top, right, bottom, color, z)
                return
            }
            // A full-height centre strip plus two narrower columns on each side, inset by 1 and 2
            // units at the ends, clip each corner by a small step.
            quad(left + 2f, top, right - 2f, bottom, color, z)
            quad(left + 1f, top + 1f, left + 2f, bottom - 1f, color, z)
            quad(right - 2f, top + 1f, right - 1f, bottom - 1f, color, z)
            quad(left, top + 2f, left + 1f, bottom - 2f, color, z)
            quad(right - 1f, top + 2f, right, bottom - 2f, color, z)
        }

        private fun rogueFrame(left: Float, top: Float, right: Float, bottom: Float) {
            // For a 248-wide quest card, scaleX = 248 / 309 ≈ 0.803. The texture therefore starts
            // about 14.4 units left of the card and spans about 277 units.
            val scaleX = (right - left) / ROGUE_HOLE_WIDTH
            val scaleY = (bottom - top) / ROGUE_HOLE_HEIGHT
            val textureLeft = left - ROGUE_HOLE_X * scaleX
            val textureTop = top - ROGUE_HOLE_Y * scaleY
            val textureRight = textureLeft + ROGUE_TEXTURE_WIDTH * scaleX
            val textureBottom = textureTop + ROGUE_TEXTURE_HEIGHT * scaleY
            texturedQuad(textureLeft, textureTop, textureRight, textureBottom, FRAME_Z)
        }

        fun progress(
            left: Float,
            top: Float,
            right: Float,
            bottom: Float,
            current: Int,
            target: Int,
            accent: Int,
            complete: Boolean = false,
        ) {
            quad(left, top, right, bottom, TRACK_OUTER, SURFACE_Z)
            quad(left + 1f, top + 1f, right - 1f, bottom - 1f, TRACK_INNER, DETAIL_Z)
            // With a target of 3 out of 8 on a quest bar 230 wide, the inner width 228 * 0.375
            // gives a 85.5-unit fill. A target of 0 gives a full bar only when `complete` is set.
            val ratio = when {
                target > 0 -> (current.toFloat() / target).coerceIn(0f, 1f)
                complete -> 1f
                else -> 0f
            }
            if (ratio > 0f) {
                // Nonzero progress remains visible in tiny floating cards.
                var width = (right - left - 2f) * ratio
                // Any positive progress is widened to at least 1 unit so it stays visible.
                if (current > 0 && width < 1f) width = 1f
                val color = if (complete) GREEN else accent
                quad(left + 1f, top + 1f, left + 1f + width, bottom - 1f, withAlpha(color, 0xE8), ACCENT_Z)
                // A 1-unit white strip along the top of the fill, drawn at the highlight layer.
                quad(left + 1f, top + 1f, left + 1f + width, top + 2f, withAlpha(WHITE, 0x78), HIGHLIGHT_Z)
            }
        }

        /**
         * Draws through `textMatrix`, using the same packed light value that the quads use.
         */
        fun text(value: String, x: Float, y: Float, color: Int, shadow: Boolean = false) {
            font.method_30882(
                class_2561.method_43470(value),
                x,
                y,
                color,
                shadow,
                textMatrix,
                consumers,
                class_327.class_6415.field_33995,
                0,
                15_728_880,
            )
        }

        /**
         * Right-aligns by subtracting the string's width, as measured by `method_1727`, from the
         * right edge.
         */
        fun textRight(value: String, right: Float, y: Float, color: Int, shadow: Boolean = false) =
            text(value, right - font.method_1727(value), y, color, shadow)

        /**
         * Callers pass center 0, which is the card's horizontal centre.
         */
        fun textCentered(value: String, center: Float, y: Float, color: Int, shadow: Boolean = false) =
            text(value, center - font.method_1727(value) / 2f, y, color, shadow)

        /**
         * Empty or inverted rectangles are skipped. Each vertex gets the colour and the same light
         * value.
         */
        fun quad(left: Float, top: Float, right: Float, bottom: Float, color: Int, z: Float = DETAIL_Z) {
            if (right <= left || bottom <= top) return
            val buffer = consumers.getBuffer(PANEL_RENDER_TYPE)
            buffer.method_22918(matrix, left, top, z).method_39415(color).method_60803(15_728_880)
            buffer.method_22918(matrix, left, bottom, z).method_39415(color).method_60803(15_728_880)
            buffer.method_22918(matrix, right, bottom, z).method_39415(color).method_60803(15_728_880)
            buffer.method_22918(matrix, right, top, z).method_39415(color).method_60803(15_728_880)
        }

        // Maps the whole frame texture onto the quad.
        private fun texturedQuad(
            left: Float,
            top: Float,
            right: Float,
            bottom: Float,
            z: Float,
        ) {
            // Texture coordinates 0 to 1 map the whole texture, tinted white so its own colours
            // are kept.
            if (right <= left || bottom <= top) return
            val buffer = consumers.getBuffer(ROGUE_FRAME_RENDER_TYPE)
            buffer.method_22918(matrix, left, top, z).method_39415(WHITE).method_22913(0f, 0f).method_60803(15_728_880)
            buffer.method_22918(matrix, left, bottom, z).method_39415(WHITE).method_22913(0f, 1f).method_60803(15_728_880)
            buffer.method_22918(matrix, right, bottom, z).method_39415(WHITE).method_22913(1f, 1f).method_60803(15_728_880)
            buffer.method_22918(matrix, right, top, z).method_39415(WHITE).method_22913(1f, 0f).method_60803(15_728_880)
        }
    }

    // Forces full alpha while keeping the RGB channels.
    private fun opaque(rgb: Int): Int = 0xFF000000.toInt() or (rgb and 0xFFFFFF)

    /**
     * The alpha is clamped to 0..255 and replaces the top byte. For example, withAlpha(0x123456,
     * 0x59) gives 0x59123456.
     */
    private fun withAlpha(rgb: Int, alpha: Int): Int =
        (alpha.coerceIn(0, 255) shl 24) or (rgb and 0xFFFFFF)
}

/*
 * Draws a four-slot move palette for real-time battles and answers mouse hit tests against the
 * same geometry. The slots form a diamond around a centre point near the bottom-right of the
 * screen. render takes the move list from the live battle state or, when no battle snapshot is
 * active, from the pre-battle selection state. It then either hands off to a VR layout or draws
 * the mega button, the moves and a target caption. diamondCenterX, diamondCenterY, moveCenter and
 * contains serve both drawing and moveAt/megaAt, so at the current screen size a click lands on
 * what was drawn.
 */
package com.dorsalio.deltaclient.gui.battle.realtime

import com.cobblemon.mod.common.api.gui.blitk
import com.cobblemon.mod.common.api.moves.Moves
import com.cobblemon.mod.common.client.render.drawScaledText
import com.cobblemon.mod.common.client.render.drawScaledTextJustifiedRight
import com.cobblemon.mod.common.util.cobblemonResource
import com.dorsalio.deltaclient.DeltaClient
import com.dorsalio.deltaclient.battle.realtime.RealtimeBattleClientState
import com.dorsalio.deltaclient.battle.realtime.RealtimePreBattleClientState
import com.dorsalio.deltaclient.network.battle.realtime.RealtimeBattleMoveState
import com.dorsalio.deltaclient.util.smallCaps
import com.dorsalio.deltaclient.vr.VivecraftBridge
import com.dorsalio.deltaclient.vr.VrRealtimeBattleHud
import kotlin.math.ceil

import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_5250

/**
 * Renders the real-time battle move palette and provides its hit tests.
 */
object RealtimeBattleHudRenderer {
    private const val UI_SCALE = 1.5f
    private const val TYPE_ICON_SOURCE_SIZE = 36
    private const val TYPE_ICON_COUNT = 18
    private const val TYPE_ICON_SIZE = 27
    private const val TYPE_ICON_HOVER_SIZE = 30
    /**
     * Integer division: 27 / 2 gives 13. Hit-test and label edges therefore sit 13 units from a
     * move centre, while the drawn icon spans 27 or 30.
     */
    private const val TYPE_ICON_HALF = TYPE_ICON_SIZE / 2
    private const val DIAMOND_RADIUS = 22
    private const val MOVE_ICON_HITBOX_RADIUS = 15.0
    /**
     * Squared so contains can compare dx*dx + dy*dy against 225 without taking a square root.
     */
    private const val MOVE_ICON_HITBOX_RADIUS_SQUARED = MOVE_ICON_HITBOX_RADIUS * MOVE_ICON_HITBOX_RADIUS
    private const val VERTICAL_LABEL_HITBOX_HEIGHT = 16
    private const val HORIZONTAL_LABEL_HITBOX_HALF_HEIGHT = 9

    private const val GROUP_HALF_WIDTH = 149
    private const val RIGHT_MARGIN = 8
    private const val CENTER_BOTTOM_INSET = 81
    private const val MIN_CENTER_Y = 78

    private const val HORIZONTAL_LABEL_GAP = 6
    private const val VERTICAL_LABEL_GAP = 5
    private const val LABEL_SCALE = 0.97499996f
    private const val HORIZONTAL_LABEL_SOURCE_WIDTH = 110
    private const val VERTICAL_LABEL_SOURCE_WIDTH = 120
    private const val HORIZONTAL_OUTWARD_HITBOX = 128
    private const val VERTICAL_LABEL_HITBOX_HALF_WIDTH = 63
    private const val MEGA_SOURCE_WIDTH = 36
    private const val MEGA_SOURCE_HEIGHT = 34
    private const val MEGA_SCALE = 0.4f
    /**
     * 36 * 0.4 = 14.4 truncates to 14, so the drawn button and its hitbox are 14 units wide and
     * MEGA_HITBOX_HALF is 7.
     */
    private const val MEGA_WIDTH = (MEGA_SOURCE_WIDTH * MEGA_SCALE).toInt()
    private const val MEGA_HEIGHT = 14
    private const val MEGA_HITBOX_HALF = MEGA_WIDTH / 2
    private const val COOLDOWN_TEXT_SCALE = 0.87f
    private const val COOLDOWN_TEXT_Y_OFFSET = 3
    /**
     * Tint channels for the cooldown overlay, scaled from 0..255 byte values to the 0..1 floats
     * that the blitk colour parameters take.
     */
    private const val COOLDOWN_RED = 0x10 / 255f
    private const val COOLDOWN_GREEN = 0x14 / 255f
    private const val COOLDOWN_BLUE = 0x1c / 255f
    private const val COOLDOWN_ALPHA = 0xa8 / 255f
    private const val TEXT_WHITE = 0xffffff
    private const val TEXT_HOVER = 0x75e6ff
    /**
     * Sprite sheet whose normal and hovered mega frames, each 36 by 34 source units, are stacked
     * vertically.
     */
    private val megaTexture = cobblemonResource("textures/gui/battle/battle_gimmick_mega.png")
    /**
     * Single-row strip of TYPE_ICON_COUNT square icons, TYPE_ICON_SOURCE_SIZE units each; a type's
     * column is chosen by its textureXMultiplier.
     */
    private val typeTexture = cobblemonResource("textures/gui/types.png")

    /**
     * Non-interactive HUD pass: every hovered flag here is false, so highlighting comes only from
     * renderInteractivePalette.
     */
    fun render(context: class_332) {
        val minecraft = class_310.method_1551()
        // Returns before drawing anything when there is no player, when field_1755 is non-null, or
        // when field_1690.field_1842 is set.
        if (minecraft.field_1724 == null || minecraft.field_1755 != null || minecraft.field_1690.field_1842) {
            return
        }

        // An active battle takes precedence. The pre-battle palette is shown only when no
        // real-time battle snapshot is active and the pre-battle state reports itself visible.
        val activeBattle = RealtimeBattleClientState.isRealtimeBattle() &&
            RealtimeBattleClientState.snapshotActive
        val selectionMode = !activeBattle && RealtimePreBattleClientState.isVisible
        if (!activeBattle && !selectionMode) {
            return
        }

        val moves = if (activeBattle) {
            RealtimeBattleClientState.moves
        } else {
            RealtimePreBattleClientState.moves
        }

        // In VR the flat layout is skipped entirely, including the target caption further down.
        if (VivecraftBridge.isActive) {
            renderVrPalette(context, moves, selectionMode)
            return
        }

        // Example: a 480 by 270 GUI gives a diamond centre of (323, 189).
        val centerX = diamondCenterX()
        val centerY = diamondCenterY()
        // The mega button is drawn before the moves, so move icons and labels paint over it.
        if (activeBattle) {
            renderMegaButton(context, centerX, centerY, hovered = false)
        }

        // At most four moves are shown, one per Direction. Extra entries are ignored and a shorter
        // list leaves slots empty.
        moves.take(4).forEachIndexed { index, move ->
            renderMove(
                context = context,
                move = move,
                index = index,
                centerX = centerX,
                centerY = centerY,
                selectionMode = selectionMode,
                hovered = false
            )
        }

        // Looks up the entity whose id the battle state reports as the requested target. A missing
        // world or an unknown id yields null, and then no caption is drawn.
        val target = if (activeBattle) {
            minecraft.field_1687?.method_8469(
                RealtimeBattleClientState.requestedTargetEntityId()
            )
        } else {
            null
        }
        if (activeBattle && target != null) {
            val text = class_2561.method_43469(
                "deltaclient.ui.realtime_battle.target",
                target.method_5476()
            )
            // The caption is centred on half the GUI width at y 17.
            drawScaledText(
                context = context,
                text = text,
                x = minecraft.method_22683().method_4486() / 2,
                y = 17,
                scale = 0.75f,
                centered = true,
                shadow = true
            )
        }
    }

    /** Draws the move palette inside the VR HUD layout. */
    private fun renderVrPalette(
        context: class_332,
        moves: List<com.dorsalio.deltaclient.network.battle.realtime.RealtimeBattleMoveState>,
        selectionMode: Boolean
    ) {
        // All drawing below uses layout-local units. The pose is offset by layout.left/top and
        // multiplied by layout.scale, so fixed coordinates such as (60, 31) follow the VR HUD.
        val layout = VrRealtimeBattleHud.layout()
        val selected = VivecraftBridge.realtimeHoveredMove()
        // hasTarget comes from the pre-battle state in both modes; it gates every move's usability
        // and the hint's opacity.
        val hasTarget = RealtimePreBattleClientState.hasCurrentVrTarget()

        context.method_51448().method_22903()
        context.method_51448().method_46416(layout.left.toFloat(), layout.top, 0f)
        context.method_51448().method_22905(layout.scale, layout.scale, 1f)
        try {
            // In selection mode the target is the pre-battle target id; in battle it is the
            // requested target, as in render.
            val targetEntityId = if (selectionMode) {
                RealtimePreBattleClientState.targetEntityId
            } else {
                RealtimeBattleClientState.requestedTargetEntityId()
            }
            val target = class_310.method_1551().field_1687?.method_8469(targetEntityId)
            // Falls back to the translatable "No target" text when the VR target flag is unset or
            // the entity cannot be found.
            val targetText = if (hasTarget && target != null) {
                (target.method_5476() ?: target.method_5477()).method_27661()
            } else {
                class_2561.method_48321("delta.vr.realtime.no_target", "No target")
            }
            drawScaledText(
                context = context,
                text = targetText,
                x = 60,
                y = 3,
                scale = 0.65f,
                maxCharacterWidth = 165,
                centered = true,
                shadow = true
            )

            // The mega button sits at the slot diamond's centre (60, 65) and is only drawn in
            // battle. renderMegaButton itself still draws nothing unless mega evolution is
            // available.
            if (!selectionMode) renderMegaButton(context, 60, 65, hovered = false)

            // Slot centres lie 34 units from (60, 65) in UP, RIGHT, DOWN, LEFT order, matching
            // direction, so index i points the same way as in the flat layout.
            val centers = listOf(Point(60, 31), Point(94, 65), Point(60, 99), Point(26, 65))
            moves.take(4).forEachIndexed { i, move ->
                val c = centers[i]
                // A move is usable only when a VR target exists and the mode's state allows it;
                // unusable icons drop to 0.45 alpha.
                val canUse = hasTarget && if (selectionMode) {
                    RealtimePreBattleClientState.canUse(move)
                } else {
                    RealtimeBattleClientState.canUse(move)
                }
                // selected is compared with the slot index, so a hovered index outside 0..3
                // highlights nothing.
                val highlighted = i == selected
                val template = Moves.getByNameOrDummy(move.moveId)
                // Highlighted icons grow from 22 to 24 units, and the integer halves (11 and 12)
                // keep both centred on c.
                val size = if (highlighted) 24 else 22
                val iconX = c.x - size / 2
                val iconY = c.y - size / 2
                renderTypeIcon(context, iconX, iconY, size,
                    template.elementalType.textureXMultiplier,
                    alpha = if (canUse) 1f else 0.45f)
                if (!selectionMode) {
                    // This overlay is not clipped as the flat one is; instead it draws only the
                    // top localSize source rows, which blitk scales by s. Example: ratio 0.5 gives
                    // 18 source rows, which is 18 * 22 / 36 = 11 units on a 22-unit icon.
                    val ratio = RealtimeBattleClientState.cooldownRatio(move)
                    if (ratio > 0f) {
                        val s = size / 36f
                        val pose = context.method_51448()
                        // Blitk multiplies the position by its scale, so the position is divided first.
                        // Clamp fractional cooldowns up so a recharging move is never invisible.
                        val localSize = ceil(TYPE_ICON_SOURCE_SIZE * ratio).toInt()
                            .coerceIn(1, TYPE_ICON_SOURCE_SIZE)
                        blitk(
                            matrixStack = pose,
                            texture = typeTexture,
                            x = iconX / s,
                            y = iconY / s,
                            height = localSize,
                            width = TYPE_ICON_SOURCE_SIZE,
                            uOffset = TYPE_ICON_SOURCE_SIZE *
                                template.elementalType.textureXMultiplier + 0.1f,
                            textureWidth = TYPE_ICON_SOURCE_SIZE * TYPE_ICON_COUNT,
                            textureHeight = TYPE_ICON_SOURCE_SIZE,
                            red = COOLDOWN_RED,
                            green = COOLDOWN_GREEN,
                            blue = COOLDOWN_BLUE,
                            alpha = COOLDOWN_ALPHA,
                            scale = s
                        )
                        // Ticks become seconds at 20 per second and are shown with one decimal, so
                        // 30 ticks shows "1.5".
                        val seconds = RealtimeBattleClientState.cooldownTicks(move) / 20.0
                        drawScaledText(
                            context = context,
                            text = class_2561.method_43470("%.1f".format(seconds)),
                            x = c.x,
                            y = c.y - COOLDOWN_TEXT_Y_OFFSET,
                            scale = 0.6f,
                            centered = true,
                            shadow = true
                        )
                    }
                }
                // Side slots (indices 1 and 3) sit only 34 units left and right of centre, so
                // their labels are capped at 90 units; top and bottom labels may span 175.
                val labelWidth = when (i) {
                    1, 3 -> 90
                    else -> 175
                }
                // Uses the same colour as TEXT_HOVER; an unusable move keeps white even when
                // selected.
                val labelColor = if (highlighted && canUse) 0x75E6FF else 0xFFFFFF
                drawScaledText(
                    context = context,
                    text = template.displayName,
                    x = c.x,
                    y = c.y + 14,
                    scale = 0.55f,
                    opacity = if (canUse) 1f else 0.55f,
                    maxCharacterWidth = labelWidth,
                    colour = labelColor,
                    centered = true,
                    shadow = true
                )
            }
            // The hint sits below the bottom slot and is dimmed to 0.45 when there is no target.
            drawScaledText(
                context = context,
                text = class_2561.method_48321(
                    "delta.vr.realtime.stick_hint",
                    "Hold R stick + direction"
                ),
                x = 60,
                y = 129,
                scale = 0.55f,
                opacity = if (hasTarget) 1f else 0.45f,
                maxCharacterWidth = 210,
                centered = true,
                shadow = true
            )
        } finally {
            // Sits in finally so it runs even when drawing above throws, balancing the
            // method_22903 call made before the try.
            context.method_51448().method_22909()
        }
    }

    /** Renders the palette with hover highlighting for the given mouse position. */
    fun renderInteractivePalette(
        context: class_332,
        mouseX: Int,
        mouseY: Int,
        preBattleMode: Boolean
    ) {
        // Mouse-driven variant of the flat palette. Unlike render, the caller chooses the mode
        // through preBattleMode instead of it being derived from state.
        val moves = if (preBattleMode) {
            RealtimePreBattleClientState.moves
        } else {
            RealtimeBattleClientState.moves
        }
        val centerX = diamondCenterX()
        val centerY = diamondCenterY()
        if (!preBattleMode) {
            // Mega hover reuses megaAt, so the hovered frame appears exactly where a click would
            // register.
            renderMegaButton(
                context, centerX, centerY,
                hovered = megaAt(mouseX.toDouble(), mouseY.toDouble())
            )
        }
        // Each move's hover flag comes from contains, the same test moveAt uses, though renderMove
        // only highlights moves that are usable.
        moves.take(4).forEachIndexed { index, move ->
            renderMove(
                context = context,
                move = move,
                index = index,
                centerX = centerX,
                centerY = centerY,
                selectionMode = preBattleMode,
                hovered = contains(
                    index, centerX, centerY, mouseX.toDouble(), mouseY.toDouble()
                )
            )
        }
    }

    /**
     * Geometry picks the slot first: indices 0 to 3 are scanned and the first hit wins. That slot
     * is then looked up in the mode's move list, and a miss or an empty slot returns null.
     * Usability is not checked here.
     */
    fun moveAt(
        mouseX: Double,
        mouseY: Double,
        preBattleMode: Boolean
    ): RealtimeBattleMoveState? {
        val centerX = diamondCenterX()
        val centerY = diamondCenterY()
        val index = (0 until 4).firstOrNull {
            contains(it, centerX, centerY, mouseX, mouseY)
        } ?: return null
        val moves = if (preBattleMode) {
            RealtimePreBattleClientState.moves
        } else {
            RealtimeBattleClientState.moves
        }
        return moves.getOrNull(index)
    }

    /**
     * Inclusive square test, 7 units either side of the diamond centre; a centre of (323, 189)
     * accepts x 316..330. It returns false whenever canMegaEvolve is false, the same case in which
     * renderMegaButton draws nothing.
     */
    fun megaAt(mouseX: Double, mouseY: Double): Boolean {
        if (!RealtimeBattleClientState.canMegaEvolve) return false
        val centerX = diamondCenterX()
        val centerY = diamondCenterY()
        return mouseX >= centerX - MEGA_HITBOX_HALF &&
            mouseX <= centerX + MEGA_HITBOX_HALF &&
            mouseY >= centerY - MEGA_HITBOX_HALF &&
            mouseY <= centerY + MEGA_HITBOX_HALF
    }

    /**
     * Example: width 480 gives 480 − 149 − 8 = 323. Width 300 gives 143, which is below 153, so
     * the palette centres at 150 instead.
     */
    private fun diamondCenterX(): Int {
        val minecraft = class_310.method_1551()
        val guiWidth = minecraft.method_22683().method_4486()
        // Anchor near the right edge; fall back to the screen centre on narrow screens.
        val minimumCenterX = 153
        val anchoredCenterX = guiWidth - GROUP_HALF_WIDTH - RIGHT_MARGIN
        return anchoredCenterX.takeIf { it >= minimumCenterX } ?: (guiWidth / 2)
    }

    /**
     * The centre sits 81 units above the bottom but no higher than y 78: height 270 gives 189,
     * while height 150 gives 69, which is raised to 78.
     */
    private fun diamondCenterY(): Int = (
        class_310.method_1551().method_22683().method_4502() - CENTER_BOTTOM_INSET
    ).coerceAtLeast(MIN_CENTER_Y)

    /**
     * Indices above 2, and any other out-of-range value, map to LEFT.
     */
    private fun direction(index: Int) = when (index) {
        0 -> Direction.UP
        1 -> Direction.RIGHT
        2 -> Direction.DOWN
        else -> Direction.LEFT
    }

    /**
     * Move centres sit 22 units from the diamond centre; with centre (323, 189), UP is (323, 167)
     * and RIGHT is (345, 189).
     */
    private fun moveCenter(index: Int, centerX: Int, centerY: Int): Point {
        return when (direction(index)) {
            Direction.UP -> Point(centerX, centerY - DIAMOND_RADIUS)
            Direction.RIGHT -> Point(centerX + DIAMOND_RADIUS, centerY)
            Direction.DOWN -> Point(centerX, centerY + DIAMOND_RADIUS)
            Direction.LEFT -> Point(centerX - DIAMOND_RADIUS, centerY)
        }
    }

    /**
     * A point hits a move if it lies within the 15-unit circle round the move's centre, or inside
     * the label box on that move's outward side. Neighbouring centres are 22√2 ≈ 31.1 apart, more
     * than two radii, so the circles do not overlap.
     */
    private fun contains(
        index: Int,
        centerX: Int,
        centerY: Int,
        mouseX: Double,
        mouseY: Double
    ): Boolean {
        val center = moveCenter(index, centerX, centerY)
        val dx = mouseX - center.x
        val dy = mouseY - center.y
        if (dx * dx + dy * dy <= MOVE_ICON_HITBOX_RADIUS_SQUARED) return true

        // Label boxes start at the 13-unit half-icon edge even while the drawn icon is 30 units
        // wide on hover.
        val iconLeft = center.x - TYPE_ICON_HALF
        val iconRight = center.x + TYPE_ICON_HALF
        val iconTop = center.y - TYPE_ICON_HALF
        val iconBottom = center.y + TYPE_ICON_HALF
        return when (direction(index)) {
            // Example for UP at (323, 167): iconTop is 154, so the box spans x 260 up to 386 and y
            // 138 up to 154, with both upper bounds exclusive.
            Direction.UP -> mouseX >= center.x - VERTICAL_LABEL_HITBOX_HALF_WIDTH &&
                mouseX < center.x + VERTICAL_LABEL_HITBOX_HALF_WIDTH &&
                mouseY >= iconTop - VERTICAL_LABEL_HITBOX_HEIGHT &&
                mouseY < iconTop

            // Side boxes reach 128 units outward from the move centre and 9 units above and below
            // it, covering the horizontal label.
            Direction.RIGHT -> mouseX >= iconRight &&
                mouseX < center.x + HORIZONTAL_OUTWARD_HITBOX &&
                mouseY >= center.y - HORIZONTAL_LABEL_HITBOX_HALF_HEIGHT &&
                mouseY < center.y + HORIZONTAL_LABEL_HITBOX_HALF_HEIGHT

            Direction.DOWN -> mouseX >= center.x - VERTICAL_LABEL_HITBOX_HALF_WIDTH &&
                mouseX < center.x + VERTICAL_LABEL_HITBOX_HALF_WIDTH &&
                mouseY >= iconBottom &&
                mouseY < iconBottom + VERTICAL_LABEL_HITBOX_HEIGHT

            Direction.LEFT -> mouseX >= center.x - HORIZONTAL_OUTWARD_HITBOX &&
                mouseX < iconLeft &&
                mouseY >= center.y - HORIZONTAL_LABEL_HITBOX_HALF_HEIGHT &&
                mouseY < center.y + HORIZONTAL_LABEL_HITBOX_HALF_HEIGHT
        }
    }

    /**
     * Draws nothing unless mega evolution is available. When it is available but
     * canRequestMegaEvolution is false, the button is drawn at half alpha.
     */
    private fun renderMegaButton(
        context: class_332,
        centerX: Int,
        centerY: Int,
        hovered: Boolean
    ) {
        val state = RealtimeBattleClientState
        if (!state.canMegaEvolve) return

        // Example: centre (323, 189) puts the 14 by 14 button at left 316, top 182.
        val left = centerX - MEGA_WIDTH / 2
        val top = centerY - MEGA_HEIGHT / 2
        // The sprite sheet stacks the normal and hovered frames vertically.
        val matrixStack = context.method_51448()
        // The position is divided by MEGA_SCALE because blitk multiplies position by its scale, so
        // left 316 becomes 790.
        val x = left / MEGA_SCALE
        val y = top / MEGA_SCALE
        // hovered selects the second frame by offsetting v by one 34-unit frame in the
        // 68-unit-tall sheet.
        blitk(
            matrixStack = matrixStack,
            texture = megaTexture,
            x = x,
            y = y,
            width = MEGA_SOURCE_WIDTH,
            height = MEGA_SOURCE_HEIGHT,
            vOffset = if (hovered) MEGA_SOURCE_HEIGHT else 0,
            textureHeight = MEGA_SOURCE_HEIGHT * 2,
            alpha = if (state.canRequestMegaEvolution()) 1f else 0.5f,
            scale = MEGA_SCALE
        )
    }

    /**
     * Draws one slot in order: label, then icon, then (outside selection mode) the cooldown tint
     * and countdown on top.
     */
    private fun renderMove(
        context: class_332,
        move: RealtimeBattleMoveState,
        index: Int,
        centerX: Int,
        centerY: Int,
        selectionMode: Boolean,
        hovered: Boolean
    ) {
        val template = Moves.getByNameOrDummy(move.moveId)
        val available = if (selectionMode) {
            RealtimePreBattleClientState.canUse(move)
        } else {
            RealtimeBattleClientState.canUse(move)
        }
        // highlighted needs both hover and usability, so an unusable move under the cursor keeps
        // its 27-unit icon and white label.
        val interactive = available
        val highlighted = hovered && interactive
        val alpha = if (interactive) 1f else 0.45f
        val center = moveCenter(index, centerX, centerY)
        // The icon grows from 27 to 30 units while highlighted.
        val iconSize = if (highlighted) TYPE_ICON_HOVER_SIZE else TYPE_ICON_SIZE
        // Integer halving gives offsets 13 for 27 and 15 for 30, so the hovered icon extends 2
        // units further up-left and 1 further down-right.
        val iconLeft = center.x - iconSize / 2
        val iconTop = center.y - iconSize / 2

        renderMoveName(
            context,
            template.displayName,
            index,
            center,
            if (interactive) 1f else 0.55f,
            highlighted
        )
        renderTypeIcon(
            context = context,
            x = iconLeft,
            y = iconTop,
            size = iconSize,
            typeTextureXMultiplier = template.elementalType.textureXMultiplier,
            alpha = alpha
        )

        // Selection mode forces a ratio of 0, so no overlay or countdown appears before battle.
        val cooldownRatio = if (selectionMode) 0f else RealtimeBattleClientState.cooldownRatio(move)
        if (cooldownRatio > 0f) {
            // Example: ratio 0.1 on 27 units covers ceil(2.7) = 3 rows, ratio 0.01 still covers 1,
            // and ratio 1 covers all 27.
            val coveredHeight =
                ceil(iconSize * cooldownRatio).toInt().coerceIn(1, iconSize)
            renderCooldownOverlay(
                context,
                iconLeft,
                iconTop,
                iconSize,
                coveredHeight,
                template.elementalType.textureXMultiplier
            )
            // Cooldown ticks are shown in seconds at 20 ticks each, so 30 ticks shows "1.5".
            val seconds = RealtimeBattleClientState.cooldownTicks(move) / 20.0
            drawScaledText(
                context = context,
                text = class_2561.method_43470("%.1f".format(seconds)),
                x = center.x,
                y = center.y - COOLDOWN_TEXT_Y_OFFSET,
                scale = COOLDOWN_TEXT_SCALE,
                centered = true,
                shadow = true
            )
        }
    }

    /**
     * The label is the move name in small caps followed by its bound key in parentheses, placed on
     * the move's outward side.
     */
    private fun renderMoveName(
        context: class_332,
        text: class_5250,
        index: Int,
        moveCenter: Point,
        opacity: Float,
        highlighted: Boolean
    ) {
        // Looks up the key bound to this slot in DeltaClient.realtimeMoveKeys; a missing entry
        // shows "?".
        val boundKey = DeltaClient.realtimeMoveKeys.getOrNull(index)
            ?.method_16007()?.string ?: "?"
        val keySuffix = " (${smallCaps(boundKey)})"
        val labelText = class_2561.method_43470("${smallCaps(text.string)}$keySuffix")
        val color = argb(opacity, if (highlighted) TEXT_HOVER else TEXT_WHITE)
        val iconLeft = moveCenter.x - TYPE_ICON_HALF
        val iconRight = moveCenter.x + TYPE_ICON_HALF
        val iconTop = moveCenter.y - TYPE_ICON_HALF
        val iconBottom = moveCenter.y + TYPE_ICON_HALF
        val fullLabelWidth = class_310.method_1551().field_1772.method_27525(labelText)
        // Labels narrower than 120 units keep factor 1; wider ones get 120 / width, so 150 gives
        // 0.8. This factor only feeds suffixWidth.
        val labelScale = if (fullLabelWidth < VERTICAL_LABEL_SOURCE_WIDTH) {
            1f
        } else {
            VERTICAL_LABEL_SOURCE_WIDTH.toFloat() / fullLabelWidth
        }
        // Centring the whole label at centre.x plus half this width puts the name's own midpoint
        // on centre.x. For example, a 20-unit suffix at factor 1 becomes 19.5 units, shifting the
        // label by 9.75.
        val suffixWidth =
            class_310.method_1551().field_1772.method_27525(class_2561.method_43470(keySuffix)) *
                LABEL_SCALE * labelScale
        // Shift vertical labels so the move name, not the key suffix, sits over the icon.
        val verticalLabelCenterX = moveCenter.x + suffixWidth / 2f
        // Horizontal labels start 4.5 units above the centre line, inside the ±9 band that
        // contains tests.
        val horizontalTextY = moveCenter.y - 4.5f

        // UP labels are placed with y at iconTop − 10.5, DOWN labels at VERTICAL_LABEL_GAP below
        // iconBottom, and both are capped at 120 units.
        when (direction(index)) {
            Direction.UP -> drawScaledText(
                context = context,
                text = labelText,
                x = verticalLabelCenterX,
                y = iconTop - 10.5f,
                scale = LABEL_SCALE,
                opacity = opacity,
                maxCharacterWidth = VERTICAL_LABEL_SOURCE_WIDTH,
                colour = color,
                centered = true,
                shadow = true
            )

            // Right labels run rightward from the icon edge plus the gap; left labels are
            // right-justified at the mirrored position, so both read away from the diamond.
            Direction.RIGHT -> drawScaledText(
                context = context,
                text = labelText,
                x = iconRight + HORIZONTAL_LABEL_GAP,
                y = horizontalTextY,
                scale = LABEL_SCALE,
                opacity = opacity,
                maxCharacterWidth = HORIZONTAL_LABEL_SOURCE_WIDTH,
                colour = color,
                centered = false,
                shadow = true
            )

            Direction.DOWN -> drawScaledText(
                context = context,
                text = labelText,
                x = verticalLabelCenterX,
                y = iconBottom + VERTICAL_LABEL_GAP,
                scale = LABEL_SCALE,
                opacity = opacity,
                maxCharacterWidth = VERTICAL_LABEL_SOURCE_WIDTH,
                colour = color,
                centered = true,
                shadow = true
            )

            Direction.LEFT -> drawScaledTextJustifiedRight(
                context = context,
                text = labelText,
                x = iconLeft - HORIZONTAL_LABEL_GAP,
                y = horizontalTextY,
                scale = LABEL_SCALE,
                opacity = opacity,
                maxCharacterWidth = HORIZONTAL_LABEL_SOURCE_WIDTH,
                colour = color,
                shadow = true
            )
        }
    }

    /**
     * Scales the 36-unit source icon to size (27 gives 0.75) and divides the position by that
     * scale, so x 300 is passed as 400. uOffset picks column 36 × textureXMultiplier in the
     * 648-unit-wide strip.
     */
    private fun renderTypeIcon(
        context: class_332,
        x: Int,
        y: Int,
        size: Int,
        typeTextureXMultiplier: Int,
        red: Float = 1f,
        green: Float = 1f,
        blue: Float = 1f,
        alpha: Float = 1f
    ) {
        val scale = size / TYPE_ICON_SOURCE_SIZE.toFloat()
        val matrixStack = context.method_51448()
        // The type texture is a horizontal strip of square icons, one per type.
        blitk(
            matrixStack = matrixStack,
            texture = typeTexture,
            x = x / scale,
            y = y / scale,
            height = TYPE_ICON_SOURCE_SIZE,
            width = TYPE_ICON_SOURCE_SIZE,
            uOffset = TYPE_ICON_SOURCE_SIZE * typeTextureXMultiplier + 0.1f,
            textureWidth = TYPE_ICON_SOURCE_SIZE * TYPE_ICON_COUNT,
            textureHeight = TYPE_ICON_SOURCE_SIZE,
            red = red,
            green = green,
            blue = blue,
            alpha = alpha,
            scale = scale
        )
    }

    /**
     * Passes method_44379 the band from y to y + coveredHeight across the icon's width, then draws
     * a tinted copy of the whole icon.
     */
    private fun renderCooldownOverlay(
        context: class_332,
        x: Int,
        y: Int,
        size: Int,
        coveredHeight: Int,
        typeTextureXMultiplier: Int
    ) {
        context.method_44379(x, y, x + size, y + coveredHeight)
        try {
            renderTypeIcon(
                context = context,
                x = x,
                y = y,
                size = size,
                typeTextureXMultiplier = typeTextureXMultiplier,
                red = COOLDOWN_RED,
                green = COOLDOWN_GREEN,
                blue = COOLDOWN_BLUE,
                alpha = COOLDOWN_ALPHA
            )
        } finally {
            // Sits in finally so it runs even when drawing the tinted icon throws.
            context.method_44380()
        }
    }

    /**
     * Clamps opacity to 0..1 and packs it into the top byte: 0.55 gives 140 (0x8C), so white
     * becomes 0x8CFFFFFF. Opacity 1 gives 255, which sets the Int's sign bit.
     */
    private fun argb(opacity: Float, rgb: Int): Int {
        val alpha = (opacity.coerceIn(0f, 1f) * 255f).toInt()
        return (alpha shl 24) or rgb
    }

    /**
     * Declared in the order that direction assigns to indices 0 to 3.
     */
    private enum class Direction { UP, RIGHT, DOWN, LEFT }

    /**
     * Integer GUI coordinates of a move or slot centre.
     */
    private data class Point(val x: Int, val y: Int)
}

/*
 * Draws a six-slot party row for a VR HUD and answers pointer hit tests against it. layout builds
 * a VrPartyLayout on every call from the window size and the height kept clear for the player's
 * status bars, and slotAt, isOverAction and render all use it, so hit tests and drawing share one
 * geometry. render draws each slot's portrait first. It then moves forward in depth to draw either
 * the action ball and tooltip for an open menu slot or a tooltip for the hovered slot, and last
 * the pointer dot. Per-Pokémon FloatingState objects live in states between frames, are pruned to
 * the current party on each render, and are emptied by reset.
 */
package com.dorsalio.deltaclient.vr

import com.cobblemon.mod.common.api.gui.blitk
import com.cobblemon.mod.common.client.CobblemonClient
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.cobblemon.mod.common.pokemon.Pokemon
import com.cobblemon.mod.common.util.toAssetPath
import com.dorsalio.deltaclient.DeltaClient
import com.dorsalio.deltaclient.gui.battle.update.battle.BattleOverlay
import com.dorsalio.deltaclient.interfaces.HeldItemAccessor
import com.dorsalio.deltaclient.util.assetResource
import java.util.UUID
import kotlin.math.ceil
import net.minecraft.class_1309
import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332

object VrPartyHud {
    /**
     * Scale from frame texture units to screen units, so 41 × FRAME_SCALE is 30. The clip offsets
     * 3.6585367 and 24.146341 equal 5 and 33 frame units.
     */
    private const val FRAME_SCALE = 0.73170733f
    /**
     * Animation state keyed by Pokémon UUID, so a portrait keeps its motion across frames instead
     * of restarting.
     */
    private val states = mutableMapOf<UUID, FloatingState>()
    /**
     * Colour of the pointer dot's inner square.
     */
    private val hoveredColor = -8130049
    private val partyLabel = assetResource("textures/gui/vr/party_label.png")

    @JvmStatic
    fun layout(): VrPartyLayout {
        val minecraft = class_310.method_1551()
        val player = minecraft.field_1724
        // Keep the party row clear of the health, armor, mount health and air bars.
        val reservedHeight = if (player != null) {
            // Hearts at 20 points per row, using the larger of the first two values plus the
            // third. A total of 60 gives 3 rows, and anything up to 20 gives 1.
            val rawHeartRows = ceil(
                (maxOf(player.method_6063(), player.method_6032()) + player.method_6067()) / 20f
            ).toInt().coerceAtLeast(1)
            // Spacing shrinks by one per row beyond two but never drops below 3. One row gives 11,
            // 3 rows give 9, and 10 rows give 3.
            val heartSpacing = maxOf(10 - (rawHeartRows - 2), 3)
            // With 3 rows this is 39 + 2 × 9 = 57, and 10 more is added when method_6096 is
            // positive.
            val healthRows = 39 + (rawHeartRows - 1) * heartSpacing + if (player.method_6096() > 0) 10 else 0
            val mount = player.method_5854() as? class_1309
            // A living mount adds rows of 20, with its value capped at 60 so there are at most 3
            // rows. Any other vehicle, or none, gives 0.
            val vehicleRows = mount?.let { ceil(it.method_6063().coerceAtMost(60f) / 20f).toInt() } ?: 0
            // Each mount row past the first adds 10 to the base of 39, and the taller of the two
            // stacks wins.
            val rawHealthRows = maxOf(
                healthRows,
                39 + (vehicleRows - 1).coerceAtLeast(0) * 10
            )
            // When either condition holds, another 10 is kept for an extra bar row, again grown by
            // the mount rows.
            if (player.method_5869() || player.method_5669() < player.method_5748()) {
                maxOf(rawHealthRows, 49 + (vehicleRows - 1).coerceAtLeast(0) * 10)
            } else rawHealthRows
        } else 39
        return VrPartyLayout(
            minecraft.method_22683().method_4486(),
            minecraft.method_22683().method_4502(),
            reservedHeight
        )
    }

    fun slotAt(x: Double, y: Double): Int {
        val index = layout().slotAt(x, y)
        // An empty party slot counts as a miss, so callers get either an index that holds a
        // Pokémon or -1.
        return if (index >= 0 && CobblemonClient.storage.party.slots.getOrNull(index) != null) index else -1
    }

    fun isOverAction(x: Double, y: Double, menuSlot: Int): Boolean {
        // A menuSlot outside 0..5 means no menu is open, so nothing can be hit.
        if (menuSlot !in 0..5) return false
        return layout().actionBall(menuSlot).contains(x, y)
    }

    fun render(
        graphics: class_332,
        partialTick: Float,
        hoveredSlot: Int,
        menuSlot: Int,
        menuAction: VrPartyController.PartyAction,
        menuHovered: Boolean,
        pointer: Pair<Double, Double>?
    ) {
        val geometry = layout()
        val party = CobblemonClient.storage.party.slots
        // Drops cached state for Pokémon that have left the party, so after each render the map
        // holds at most the current party.
        states.keys.retainAll(party.filterNotNull().map { it.uuid })
        // All six slots are drawn, empty ones included, so the row keeps its shape.
        for (index in 0 until 6) {
            val pokemon = party.getOrNull(index)
            val bounds = geometry.slot(index)
            renderPortrait(graphics, bounds, pokemon, partialTick, index == hoveredSlot)
        }
        val pose = graphics.method_51448()
        pose.method_22903()
        try {
            // Puts the ball, tooltip and pointer in front of the portraits, whose layers sit at
            // depth 0 and 100.
            pose.method_22904(0.0, 0.0, 200.0)
            // An open menu takes precedence over hover when choosing whose tooltip to show.
            val tooltipSlot = if (menuSlot in 0..5) menuSlot else hoveredSlot
            val pokemon = party.getOrNull(tooltipSlot)
            if (menuSlot in 0..5 && pokemon != null) {
                val button = geometry.actionBall(menuSlot)
                val enabled = VrPartyController.canPerform(pokemon, menuAction)
                // The ball is darkened only when the action is possible and the button is hovered.
                // A disabled action is drawn at 0.45 alpha instead.
                val shade = if (enabled && menuHovered) 0.7f else 1f
                blitk(
                    pose,
                    texture = pokemon.caughtBall.name.toAssetPath("textures/gui/ball/", ".png"),
                    x = button.x + (button.width - 18) / 2,
                    y = button.y + (button.height - 22) / 2,
                    height = 22,
                    width = 18,
                    vOffset = if (pokemon.state.getIcon(pokemon) != null) 22 else 0,
                    textureHeight = 44,
                    red = shade,
                    green = shade,
                    blue = shade,
                    alpha = if (enabled) 1f else 0.45f
                )
                // This tooltip sits above the action ball rather than above the row.
                renderTooltip(graphics, pokemon, geometry.slot(menuSlot), button.y - 4, geometry)
            } else if (pokemon != null && hoveredSlot >= 0) {
                renderTooltip(graphics, pokemon, geometry.slot(hoveredSlot), geometry.top - 4, geometry)
            }

            pointer?.let { (x, y) ->
                if (!x.isFinite() || !y.isFinite() || x < 0.0 || y < 0.0 || x >= geometry.screenWidth || y >= geometry.screenHeight) return@let
                // Adds 100 on top of the 200, so the dot covers the tooltip.
                pose.method_22904(0.0, 0.0, 100.0)
                val px = x.toInt()
                val py = y.toInt()
                // Draws a 5×5 square with a 3×3 square inside it, both centred on the pointer
                // pixel, because fill's far edges are exclusive.
                graphics.method_25294(px - 2, py - 2, px + 3, py + 3, -15261397)
                graphics.method_25294(px - 1, py - 1, px + 2, py + 2, hoveredColor)
            }
        } finally {
            // Popping in finally keeps the pose stack balanced even if drawing throws.
            pose.method_22909()
        }
    }

    /**
     * Draws one slot in layers, each after the one it must cover: underlay, clipped model, frame
     * tile, then the hover overlay.
     */
    private fun renderPortrait(
        graphics: class_332,
        bounds: VrPartyLayout.Rect,
        pokemon: Pokemon?,
        partialTick: Float,
        hovered: Boolean
    ) {
        val pose = graphics.method_51448()
        pose.method_22903()
        try {
            pose.method_22904(bounds.x.toDouble(), bounds.y.toDouble(), 0.0)
            pose.method_22905(FRAME_SCALE, FRAME_SCALE, FRAME_SCALE)
            // The underlay sits at frame units 5,4, is 28×28, and is drawn behind the model.
            blitk(pose, BattleOverlay.battleInfoUnderlay, 5, 4, 28, 28)
        } finally {
            pose.method_22909()
        }

        if (pokemon != null) {
            // Reuses or creates this Pokémon's state and refreshes its aspects every frame, so
            // form changes show at once and the baseScale below matches them.
            val state = states.getOrPut(pokemon.uuid) { FloatingState() }.apply {
                currentAspects = pokemon.aspects
            }
            // Clips the model to frame units 5 to 33 on both axes, converted to screen pixels.
            graphics.method_44379(
                (bounds.x + 3.6585367f).toInt(),
                (bounds.y + 3.6585367f).toInt(),
                (bounds.x + 24.146341f).toInt(),
                (bounds.y + 24.146341f).toInt()
            )
            pose.method_22903()
            try {
                pose.method_22904(bounds.x.toDouble(), bounds.y.toDouble(), 0.0)
                pose.method_22905(FRAME_SCALE, FRAME_SCALE, FRAME_SCALE)
                pose.method_22904(19.0, 0.0, 0.0)
                DeltaClient.battleOverlay.drawCustomPosablePortrait(
                    identifier = pokemon.species.resourceIdentifier,
                    poseStack = pose,
                    rotationY = 18f,
                    scaleMultiplier = pokemon.species.getForm(state.currentAspects).baseScale,
                    state = state,
                    partialTicks = partialTick
                )
            } finally {
                pose.method_22909()
                // The scissor is turned off in the same finally block as the pop, so neither the
                // scissor nor the pose leaks into later drawing.
                graphics.method_44380()
            }
        }

        pose.method_22903()
        try {
            pose.method_22904(bounds.x.toDouble(), bounds.y.toDouble(), 0.0)
            pose.method_22905(FRAME_SCALE, FRAME_SCALE, FRAME_SCALE)
            // The frame is drawn after the model so it covers the model's edges. An empty slot or
            // a fainted Pokémon gets the disabled tile.
            blitk(
                pose,
                if (pokemon?.isFainted() == false) BattleOverlay.partyColumnTile else BattleOverlay.partyColumnTileDisabled,
                0, 0, 39, 41
            )
        } finally {
            pose.method_22909()
        }

        // The hover fill covers the same box as the scissor, at depth 100 so it sits above the
        // frame.
        if (hovered && pokemon != null) {
            pose.method_22903()
            try {
                pose.method_22904(0.0, 0.0, 100.0)
                graphics.method_25294(
                    (bounds.x + 3.6585367f).toInt(),
                    (bounds.y + 3.6585367f).toInt(),
                    (bounds.x + 24.146341f).toInt(),
                    (bounds.y + 24.146341f).toInt(),
                    1711276032
                )
            } finally {
                pose.method_22909()
            }
        }
    }

    /**
     * Sizes a panel to the wrapped name, level and held-item lines, centres it on anchor with its
     * bottom edge at bottom, and draws the text over it.
     */
    private fun renderTooltip(
        graphics: class_332,
        pokemon: Pokemon,
        anchor: VrPartyLayout.Rect,
        bottom: Int,
        layout: VrPartyLayout
    ) {
        val font = class_310.method_1551().field_1772
        // The wrap width is the screen width less 24, held between 40 and 220.
        val maxTextWidth = (layout.screenWidth - 24).coerceIn(40, 220)
        val name = font.method_1728(pokemon.getDisplayName(), maxTextWidth)
        val level = class_2561.method_48322("delta.vr.level", "Level %s", pokemon.level)
        // A Pokémon without the accessor is treated as holding nothing.
        val heldItem = (pokemon as? HeldItemAccessor)?.heldItem ?: class_1799.field_8037
        val itemText: class_2561 = if (heldItem.method_7960()) {
            class_2561.method_48321("delta.vr.no_held_item", "No held item")
        } else heldItem.method_7964()
        // When an item is held, its text moves right by 20 to leave room for the icon drawn at the
        // start of the line.
        val itemInset = if (heldItem.method_7960()) 0 else 20
        val item = font.method_1728(itemText, maxTextWidth - itemInset)
        // The widest line plus 16 of padding, but at least 68, the label texture's width, so the
        // stretched middle column is never negative.
        val width = maxOf(
            name.maxOfOrNull { font.method_30880(it) } ?: 0,
            font.method_27525(level),
            itemInset + (item.maxOfOrNull { font.method_30880(it) } ?: 0)
        ).plus(16).coerceAtLeast(68)
        val lineHeight = font.field_2000 + 1
        // When an item is held, this is at least 18 for its icon, even if the text fits on one
        // line.
        val itemHeight = maxOf(
            if (heldItem.method_7960()) lineHeight else 18,
            item.size * lineHeight
        )
        // For example, with a 9-pixel font lineHeight is 10, and one name line with no item gives
        // 15 + 10 + 10 + 10 = 45.
        val height = 15 + name.size * lineHeight + lineHeight + itemHeight
        // The upper bound is kept at 4 or more because coerceIn throws when its minimum exceeds
        // its maximum. That would happen on a screen narrower than width + 8.
        val x = (anchor.x + anchor.width / 2 - width / 2)
            .coerceIn(4, (layout.screenWidth - width - 4).coerceAtLeast(4))
        // The top is clamped to 4, so near the top of the screen the panel can run past bottom
        // instead of ending at it.
        val y = (bottom - height).coerceAtLeast(4)
        val panel = VrPartyLayout.Rect(x, y, width, height)
        renderLabel(graphics, panel)

        var lineY = y + 6
        for (line in name) {
            graphics.method_51430(font, line, x + 8, lineY, 16777215, true)
            lineY += lineHeight
        }
        graphics.method_51439(font, level, x + 8, lineY, 12635097, true)
        lineY += lineHeight
        if (!heldItem.method_7960()) {
            graphics.method_51427(heldItem, x + 8, lineY)
        }
        for (line in item) {
            graphics.method_51430(
                font,
                line,
                x + 8 + itemInset,
                lineY + if (heldItem.method_7960()) 0 else 3,
                12635097,
                true
            )
            lineY += lineHeight
        }
    }

    // Draws the label texture as a nine-slice stretched over the given bounds.
    private fun renderLabel(graphics: class_332, bounds: VrPartyLayout.Rect) {
        // Background fill inset 5 on three sides and 8 at the bottom, drawn before the slices.
        graphics.method_25294(
            bounds.x + 5,
            bounds.y + 5,
            bounds.right - 5,
            bounds.bottom - 8,
            -200009438
        )
        // Slice edges in the 68×39 label texture. The corners are 8 wide, 13 high at the top and
        // 11 high at the bottom.
        val sourceX = intArrayOf(0, 8, 60, 68)
        val sourceY = intArrayOf(0, 13, 28, 39)
        // Matching target edges, so the corners keep their size and only the middle row and column
        // stretch.
        val targetX = intArrayOf(bounds.x, bounds.x + 8, bounds.right - 8, bounds.right)
        val targetY = intArrayOf(bounds.y, bounds.y + 13, bounds.bottom - 11, bounds.bottom)
        val pose = graphics.method_51448()
        for (row in 0 until 3) {
            for (column in 0 until 3) {
                val width = sourceX[column + 1] - sourceX[column]
                val height = sourceY[row + 1] - sourceY[row]
                pose.method_22903()
                try {
                    pose.method_22904(targetX[column].toDouble(), targetY[row].toDouble(), 0.0)
                    // Scales each source cell to its target cell. For example, a 100-wide panel
                    // stretches the 52-wide middle column to 84, a factor of about 1.62.
                    pose.method_22905(
                        (targetX[column + 1] - targetX[column]).toFloat() / width,
                        (targetY[row + 1] - targetY[row]).toFloat() / height,
                        1f
                    )
                    blitk(
                        pose,
                        partyLabel,
                        0, 0, height, width,
                        sourceX[column],
                        sourceY[row],
                        68, 39
                    )
                } finally {
                    pose.method_22909()
                }
            }
        }
    }

    /**
     * Forgets all cached animation state, and the next render recreates it for each Pokémon.
     */
    fun reset() {
        states.clear()
    }
}

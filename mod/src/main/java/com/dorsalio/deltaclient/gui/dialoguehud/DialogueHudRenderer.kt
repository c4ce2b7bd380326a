/*
 * Draws a bottom-centred dialogue box each frame from the shared DialogueHudState and, when
 * options are showing, returns the DialogueChoiceLayout it painted them with so callers can
 * hit-test clicks. render is the only entry point. It wraps the body text and builds option blocks
 * through caches keyed on object identity and width, derives the box geometry from the screen size
 * and those blocks, and then paints in order: the frame, the speaker row, the revealed body, and
 * then either the option tiles with their hint or the advance indicator. wrappedLines must run
 * before drawBody, because drawBody spends the reveal budget against the glyph counts it caches.
 * wrappedLines also publishes the total glyph count back to the state that drives the typing
 * reveal.
 */
package com.dorsalio.deltaclient.gui.dialoguehud

import com.cobblemon.mod.common.api.gui.blitk
import com.cobblemon.mod.common.api.gui.drawPosablePortrait
import com.cobblemon.mod.common.api.gui.drawRectangle
import com.cobblemon.mod.common.client.CobblemonResources
import com.cobblemon.mod.common.client.entity.NPCClientDelegate
import com.cobblemon.mod.common.client.entity.PokemonClientDelegate
import com.cobblemon.mod.common.client.render.drawScaledText
import com.cobblemon.mod.common.client.render.models.blockbench.PosableState
import com.cobblemon.mod.common.entity.PosableEntity
import com.cobblemon.mod.common.entity.npc.NPCEntity
import com.cobblemon.mod.common.util.cobblemonResource
import com.mojang.blaze3d.platform.GlStateManager
import com.mojang.blaze3d.systems.RenderSystem
import com.dorsalio.deltaclient.DeltaClient
import com.dorsalio.deltaclient.gui.adventure.AdventureHudState
import com.dorsalio.deltaclient.gui.adventure.AdventureTheme
import com.dorsalio.deltaclient.util.assetResource
import net.minecraft.class_2477
import net.minecraft.class_2561
import net.minecraft.class_2583
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_327
import net.minecraft.class_332
import net.minecraft.class_4587
import net.minecraft.class_5250
import net.minecraft.class_5481
import net.minecraft.class_757
import kotlin.math.roundToInt
import kotlin.math.sin

/**
 * Draws the dialogue HUD: the battle-log nine-slice frame with a framed portrait pane
 * hanging off its top-left, a bordered speaker-name tag, the progressively revealed body
 * text, the choice tiles, and the advance/choice hints.
 */
object DialogueHudRenderer {

    /**
     * Battle-log frame pieces. drawNineSlice and drawSymmetricNineSlice hard-code their pixel
     * sizes: 7 px wide on the left, 13 px on the right, and 8 px tall at the top corners.
     */
    private val topTexture = assetResource("textures/gui/battle/log/top.png")
    private val bottomTexture = assetResource("textures/gui/battle/log/bottom.png")
    private val leftTexture = assetResource("textures/gui/battle/log/left.png")
    private val rightTexture = assetResource("textures/gui/battle/log/right.png")
    private val topLeftTexture = assetResource("textures/gui/battle/log/top_left.png")
    private val topRightTexture = assetResource("textures/gui/battle/log/top_right.png")
    private val bottomLeftTexture = assetResource("textures/gui/battle/log/bottom_left.png")
    private val bottomRightTexture = assetResource("textures/gui/battle/log/bottom_right.png")
    private val centerTexture = assetResource("textures/gui/battle/log/center.png")
    /**
     * The backdrop and the frame are both blitted at the full PORTRAIT_WIDTH by PORTRAIT_HEIGHT,
     * so the frame lands exactly over the backdrop.
     */
    private val portraitBackground = cobblemonResource("textures/gui/dialogue/dialogue_portrait_background.png")
    private val portraitFrame = cobblemonResource("textures/gui/dialogue/dialogue_portrait_left.png")
    /**
     * Sprite sheet from which only the advance arrow is cut, at u ARROW_SHEET_U and v 0.
     */
    private val dialogueBoxSheet = cobblemonResource("textures/gui/dialogue/dialogue_box.png")

    /**
     * Size of the portrait pane. The same height is subtracted from the screen height when fitting
     * the options viewport.
     */
    private const val PORTRAIT_WIDTH = 38
    private const val PORTRAIT_HEIGHT = 36
    private const val ARROW_WIDTH = 6
    private const val ARROW_HEIGHT = 11
    /**
     * Location of the arrow and the full sheet size, both passed to blitk so the small arrow
     * region maps to the correct UVs.
     */
    private const val ARROW_SHEET_U = 196
    private const val ARROW_SHEET_WIDTH = 208
    private const val ARROW_SHEET_HEIGHT = 74
    /**
     * Vertical step between wrapped lines. It feeds both drawing and every height sum, so changing
     * it also resizes the box.
     */
    private const val LINE_HEIGHT = 10

    // Horizontal inset of the body text from the box's left edge.
    private const val TEXT_LEFT_INSET = 10

    /**
     * Height of the name tag above the box. It is also added to the body height when sizing a box
     * that has no choices.
     */
    private const val NAME_TAG_HEIGHT = 24

    // Speaker names render scaled up.
    private const val NAME_TEXT_SCALE = 1.25f

    /** Default gap between the box and the bottom of the screen. */
    private const val BOTTOM_MARGIN = 46

    // The wrapped body text only needs re-lining when the message or panel width changes.
    private var cachedSource: class_2561? = null
    /**
     * -1 never equals a real wrap width, so the first call always wraps.
     */
    private var cachedWidth = -1
    private var cachedLines: List<class_5481> = emptyList()
    /**
     * One glyph count per cached line, indexed the same as cachedLines; drawBody spends the reveal
     * budget against these.
     */
    private var cachedGlyphCounts = IntArray(0)

    // Choice options: one tile per option, flowing into two columns for automatic pickers
    // and scrolling inside their own viewport once the list is long — see DialogueChoiceLayout.
    private const val CHOICE_TOP_GAP = 5
    /**
     * Spacing between tile rows, passed into DialogueChoiceLayout and also used when totalling the
     * preview height.
     */
    private const val CHOICE_GAP = 3
    private const val CHOICE_PAD_X = 4
    private const val CHOICE_PAD_Y = 3
    /**
     * Kept as its own name so drawChoices and ChoiceBlock.height step descriptions by the same
     * amount.
     */
    private const val CHOICE_DESC_LINE_HEIGHT = LINE_HEIGHT

    // Space reserved below the options for the choice hint line.
    private const val CHOICE_HINT_RESERVE = 17

    /** Bottom inset below the options for automatic pickers, which show no hint line. */
    private const val CHOICE_BOTTOM_PADDING = 8

    // Tile tints: a faint recess when idle, a translucent white highlight with an outline
    // when lit.
    private const val CHOICE_TILE_FILL = 0x38000000
    private const val CHOICE_TILE_FILL_LIT = 0x40FFFFFF
    /**
     * Same value as CHOICE_SCROLLBAR_THUMB, so the lit outline and the scrollbar thumb match.
     */
    private const val CHOICE_TILE_BORDER_LIT = -0x2F0D2676

    // The overflow scrollbar: a dark track with a lighter thumb.
    private const val CHOICE_SCROLLBAR_TRACK = -0x70000000
    private const val CHOICE_SCROLLBAR_THUMB = -0x2F0D2676

    // Option numbering: pale gold while choosing, dimmed grey once read-only.
    private const val CHOICE_NUMBER_COLOUR = -0xD2676
    private const val CHOICE_NUMBER_COLOUR_READ_ONLY = -0x757576
    private const val CHOICE_LABEL_COLOUR_READ_ONLY = -0x2D2D2E

    // Greyed-out description text under each option.
    private const val CHOICE_DESC_COLOUR = -0x373738

    // Choices wrap per option and only need re-laying-out when the option set,
    // the wrap width, the numbering or the styling changes.
    private var cachedChoicesSource: List<*>? = null
    /**
     * Together with cachedChoicesSource, these keys decide whether choiceBlocks can return
     * cachedChoiceBlocks unchanged.
     */
    private var cachedChoicesWidth = -1
    private var cachedChoicesNumbered = false
    private var cachedChoicesRogue = false
    private var cachedChoiceBlocks: List<ChoiceBlock> = emptyList()

    /**
     * Renders the dialogue HUD and reports the painted choice cells for hit testing. Draws
     * nothing (and reports null) when the HUD is inactive.
     *
     * [highlightedChoice] is the option currently under the cursor (-1 for none), and
     * [interactive] says whether clicks are being routed to the box — together they decide
     * the tile highlight. [scrollOffset] is the options viewport's vertical scroll in pixels.
     */
    internal fun render(
        guiGraphics: class_332,
        partialTick: Float,
        highlightedChoice: Int = -1,
        interactive: Boolean = false,
        scrollOffset: Double = 0.0,
        bottomMargin: Int = BOTTOM_MARGIN,
        availableHeight: Int? = null,
    ): DialogueChoiceLayout? {
        // Returning before any layout leaves every cache intact, so the next active frame can
        // reuse them if the text and widths are unchanged.
        if (!DialogueHudState.active) return null

        val minecraft = class_310.method_1551()
        val font = minecraft.field_1772
        val screenWidth = minecraft.method_22683().method_4486()
        val screenHeight = minecraft.method_22683().method_4502()

        // ~3/5 of the screen width, at least 280 px but never wider than the screen allows,
        // centred along the bottom.
        val boxWidth = (screenWidth * 3 / 5).coerceAtLeast(280).coerceAtMost(screenWidth - 24)
        // Example: a 480 px screen gives a 288 px box at x 96. A 320 px screen gives 192, raised
        // to 280. Below 304 px the cap screenWidth - 24 wins, leaving a 12 px margin on each side.
        val boxX = (screenWidth - boxWidth) / 2

        // Wrap inside the text inset and the frame's wider right border.
        val wrapWidth = boxWidth - TEXT_LEFT_INSET - 17
        // Wrapping comes first because the line count drives choicesTop and the box height. It
        // also refreshes the glyph counts that drawBody reads.
        val lines = wrappedLines(wrapWidth, font)
        val textX = boxX + TEXT_LEFT_INSET
        // Body offset inside the box. Both choicesTop and the body draw call measure from boxY.
        val textY = 9

        // Left edge of the options viewport, handed to DialogueChoiceLayout as viewLeft.
        val tileX = boxX + TEXT_LEFT_INSET - 3
        val choiceCount = DialogueHudState.choices.size
        // An active Adventure HUD switches choice text to the default font and tile backings to
        // AdventureTheme.
        val rogue = AdventureHudState.active

        // Automatic pickers showing more than three options flow into two columns;
        // everything else is one tile per row. A long list gets a scrollable viewport
        // beside a scrollbar gutter.
        val automatic = DialogueHudState.automaticPicker
        // Example: an automatic picker with 7 options gets 2 columns and scrolls because 7 > 6. A
        // manual prompt with 4 options keeps 1 column and scrolls because 4 > 3. Three or fewer
        // options never scroll.
        val columns = if (automatic && choiceCount > 3) 2 else 1
        val scrollable = choiceCount > 3 * columns
        // An 8 px gutter comes out of the tile width only when the list scrolls.
        val scrollbar = if (scrollable) 8 else 0
        val viewLeft = tileX
        // Example: a 288 px box gives 288 - 10 + 3 - 14 = 267 px, or 259 px with the scrollbar
        // gutter.
        val viewWidth = boxWidth - TEXT_LEFT_INSET + 3 - 14 - scrollbar
        // Options wrap to one cell's width, not the whole viewport, so two-column pickers wrap
        // narrower.
        val cellWidth = DialogueChoiceLayout.tileWidth(viewWidth, columns)

        val choiceBlocks = if (DialogueHudState.hasChoices) {
            // Numbers appear only on manual prompts with at most nine options, matching the 1-9
            // key hint in drawChoiceHint.
            choiceBlocks(cellWidth, font, numbered = !automatic && choiceCount <= 9, rogue = rogue)
        } else {
            emptyList()
        }
        // Per-option tile heights are grouped into rows by column count. An empty block list
        // yields no rows.
        val rowHeights = DialogueChoiceLayout.measureRows(choiceBlocks.map { it.height }, columns)
        // The box previews at most the first three rows.
        val preview = rowHeights.take(3)
        // Example: rows of 16, 16 and 27 px give 59 + 3 * 2 = 65. With no rows, size - 1 is -1 and
        // the coercion keeps the gap term at 0.
        val previewHeight = preview.sum() + CHOICE_GAP * (preview.size - 1).coerceAtLeast(0)
        // Offset from boxY covering the body top, its lines and a gap: two body lines give 9 + 20
        // + 5 = 34.
        val choicesTop = textY + lines.size * LINE_HEIGHT + CHOICE_TOP_GAP

        // The panel must fit the screen: a long list caps its viewport to the space left
        // and scrolls inside, while short content takes only what it needs.
        val bottomPad = if (automatic) CHOICE_BOTTOM_PADDING else CHOICE_HINT_RESERVE
        // Example: a 240 px screen with margin 46, choicesTop 34 and the 17 px hint reserve leaves
        // 240 - 36 - 46 - 34 - 17 = 107 px. The floor of 16 keeps a sliver of viewport on tiny
        // screens.
        val maxViewport = (screenHeight - PORTRAIT_HEIGHT - bottomMargin - choicesTop - bottomPad).coerceAtLeast(16)
        // A list that doesn't scroll has at most three rows, so it always shows its full preview.
        val viewportHeight = if (scrollable) minOf(previewHeight, maxViewport) else previewHeight
        // Without choices the height is the line height sum plus NAME_TAG_HEIGHT, at least 60: two
        // lines give 44, raised to 60, and five give 74. With choices, 34 + 65 + 17 gives 116.
        val boxHeight = if (choiceBlocks.isEmpty()) {
            (lines.size * LINE_HEIGHT + NAME_TAG_HEIGHT).coerceAtLeast(60)
        } else {
            (choicesTop + viewportHeight + bottomPad).coerceAtLeast(60)
        }
        // The box bottom always sits bottomMargin above the screen bottom, while its top moves
        // with the height: 240 - 116 - 46 = 78.
        val boxY = screenHeight - boxHeight - bottomMargin

        // With a height limit and no choices, the whole box (portrait row included) is
        // scaled down around its bottom centre to fit.
        if (availableHeight != null && choiceBlocks.isEmpty()) {
            // The scale counts the portrait row and never enlarges: a limit of 80 with a 60 px box
            // gives 80 / 96, about 0.83.
            val scale = minOf(1f, availableHeight.toFloat() / (boxHeight + PORTRAIT_HEIGHT))
            val baseline = screenHeight - bottomMargin
            val pose = guiGraphics.method_51448()
            pose.method_22903()
            try {
                // Translating to the bottom centre, scaling, then translating back pivots the
                // scale on that point, so the box stays on its baseline while shrinking upward and
                // inward.
                pose.method_22904(screenWidth / 2.0, baseline.toDouble(), 0.0)
                pose.method_22905(scale, scale, 1f)
                pose.method_22904(-screenWidth / 2.0, -baseline.toDouble(), 0.0)

                drawNineSlice(guiGraphics, boxX, boxY, boxWidth, boxHeight)
                drawSpeakerRow(guiGraphics, font, boxX, boxY, boxWidth, partialTick)
                drawBody(guiGraphics, lines, textX, boxY + textY)
                // This branch never draws options, so it shows the advance hint and reports no
                // layout.
                drawAdvanceIndicator(guiGraphics, font, boxX, boxY, boxWidth, boxHeight)
            } finally {
                // Runs in finally so the translate and scale above never leak into later drawing,
                // even if a draw call throws.
                pose.method_22909()
            }
            return null
        }

        // Unscaled path: the frame goes down first so the speaker row and the body draw over its
        // centre texture.
        drawNineSlice(guiGraphics, boxX, boxY, boxWidth, boxHeight)
        drawSpeakerRow(guiGraphics, font, boxX, boxY, boxWidth, partialTick)
        drawBody(guiGraphics, lines, textX, boxY + textY)

        // Options appear only once the body is fully revealed. Before that, even with choices
        // pending, control falls through to the advance hint and its skip prompt, and the call
        // returns null.
        if (choiceBlocks.isNotEmpty() && DialogueHudState.typingDone) {
            // The layout uses the same coordinates the tiles are drawn with, so the returned
            // object can hit-test clicks against the painted cells.
            val layout = DialogueChoiceLayout(
                viewLeft,
                boxY + choicesTop,
                viewWidth,
                viewportHeight,
                rowHeights,
                CHOICE_GAP,
                choiceCount,
                columns,
            )
            // The raw scroll offset is passed through; drawChoices clamps it through the layout.
            drawChoices(
                guiGraphics, choiceBlocks, layout, highlightedChoice, interactive, scrollOffset, rogue
            )
            // Automatic pickers reserve only CHOICE_BOTTOM_PADDING below the options and draw no
            // hint.
            if (!automatic) {
                drawChoiceHint(guiGraphics, font, boxX, boxY, boxWidth, boxHeight, choiceBlocks.size, interactive)
            }
            // The advance arrow is suppressed while options are showing.
            return layout
        }

        drawAdvanceIndicator(guiGraphics, font, boxX, boxY, boxWidth, boxHeight)
        return null
    }

    /**
     * The battle-log frame at [x],[y] sized [width]x[height]: fixed corners, stretched edges
     * and a stretched centre. The right-hand pieces are wider (13px) than the left (7px).
     */
    private fun drawNineSlice(guiGraphics: class_332, x: Int, y: Int, width: Int, height: Int) {
        // Edges start past the corners. The top edge spans width - 20 from x + 7, the left edge
        // spans height - 13 from y + 8, and the right edge stops 10 px above the bottom, where the
        // taller bottom-right corner begins.
        val pose = guiGraphics.method_51448()
        // Corners.
        blitk(pose, topLeftTexture, x, y, height = 8, width = 7, textureWidth = 7, textureHeight = 8)
        // Right-hand corners are anchored 13 px in from the right edge. The bottom-right corner is
        // 10 px tall against 5 px for the bottom-left.
        blitk(pose, topRightTexture, x + width - 13, y, height = 8, width = 13, textureWidth = 13, textureHeight = 8)
        blitk(pose, bottomLeftTexture, x, y + height - 5, height = 5, width = 7, textureWidth = 7, textureHeight = 5)
        blitk(
            pose, bottomRightTexture, x + width - 13, y + height - 10,
            height = 10, width = 13, textureWidth = 13, textureHeight = 10,
        )
        // Edges stretch along their long axis.
        blitk(pose, topTexture, x + 7, y, height = 7, width = width - 7 - 13, textureWidth = 1, textureHeight = 7)
        blitk(
            pose, bottomTexture, x + 7, y + height - 4,
            height = 4, width = width - 7 - 13, textureWidth = 1, textureHeight = 4,
        )
        blitk(pose, leftTexture, x, y + 8, height = height - 8 - 5, width = 7, textureWidth = 7, textureHeight = 1)
        blitk(
            pose, rightTexture, x + width - 13, y + 8,
            height = height - 18, width = 13, textureWidth = 13, textureHeight = 1,
        )
        // The centre fills inside the borders. Passing the drawn size as the texture size maps the
        // whole centre texture across the area once.
        blitk(
            pose, centerTexture, x + 7, y + 7,
            height = height - 11, width = width - 20, textureWidth = width - 20, textureHeight = height - 11,
        )
    }

    /**
     * A frame built only from the left-hand pieces, mirrored for the right side, so both
     * edges match. Skipped when too small to hold the corners.
     */
    internal fun drawSymmetricNineSlice(guiGraphics: class_332, x: Int, y: Int, width: Int, height: Int) {
        // Below 14 px wide or 13 px tall, the two 7 px side columns or the 8 px top and 5 px
        // bottom pieces would overlap, so nothing is drawn.
        if (width < 14 || height < 13) return
        val pose = guiGraphics.method_51448()
        blitk(pose, topLeftTexture, x, y, height = 8, width = 7, textureWidth = 7, textureHeight = 8)
        blitk(pose, bottomLeftTexture, x, y + height - 5, height = 5, width = 7, textureWidth = 7, textureHeight = 5)
        blitk(pose, leftTexture, x, y + 8, height = height - 8 - 5, width = 7, textureWidth = 7, textureHeight = 1)

        // The right column reuses the left pieces flipped and sits 7 px in from the right edge.
        // Both borders are therefore 7 px wide, unlike the 13 px right border in drawNineSlice.
        mirroredBlitk(pose, topLeftTexture, x + width - 7, y, width = 7, height = 8, textureWidth = 7, textureHeight = 8)
        mirroredBlitk(pose, bottomLeftTexture, x + width - 7, y + height - 5, width = 7, height = 5, textureWidth = 7, textureHeight = 5)
        mirroredBlitk(pose, leftTexture, x + width - 7, y + 8, width = 7, height = height - 13, textureWidth = 7, textureHeight = 1)

        // Top and bottom edges span width - 14 between the two corner columns.
        blitk(pose, topTexture, x + 7, y, height = 7, width = width - 14, textureWidth = 1, textureHeight = 7)
        blitk(pose, bottomTexture, x + 7, y + height - 4, height = 4, width = width - 14, textureWidth = 1, textureHeight = 4)

        blitk(
            pose, centerTexture, x + 7, y + 7,
            height = height - 11, width = width - 14, textureWidth = width - 14, textureHeight = height - 11,
        )
    }

    /** Like blitk, but with the texture flipped horizontally. */
    private fun mirroredBlitk(
        pose: class_4587,
        texture: class_2960,
        x: Number,
        y: Number,
        width: Number,
        height: Number,
        textureWidth: Number = width,
        textureHeight: Number = height,
    ) {
        // The shader, texture and standard alpha blending are set up here, before the quad is
        // emitted.
        RenderSystem.setShader { class_757.method_34542() }
        RenderSystem.setShaderTexture(0, texture)
        RenderSystem.enableBlend()
        RenderSystem.defaultBlendFunc()
        RenderSystem.blendFunc(GlStateManager.class_4535.SRC_ALPHA, GlStateManager.class_4534.ONE_MINUS_SRC_ALPHA)
        val matrix4f = pose.method_23760().method_23761()
        // U runs from width / textureWidth down to 0, reversing the texture horizontally, while V
        // runs from 0 to height / textureHeight as usual. For a 7 px piece with textureWidth 7, U
        // goes from 1 to 0.
        drawRectangle(
            matrix4f,
            x.toFloat(),
            y.toFloat(),
            x.toFloat() + width.toFloat(),
            y.toFloat() + height.toFloat(),
            0f,
            width.toFloat() / textureWidth.toFloat(),
            0f,
            0f,
            height.toFloat() / textureHeight.toFloat(),
        )
    }

    /**
     * The top row: a framed portrait pane hanging off the box's top-left corner, the
     * bordered speaker-name tag beside it, and a page counter at the top-right.
     */
    private fun drawSpeakerRow(
        guiGraphics: class_332,
        font: class_327,
        boxX: Int,
        boxY: Int,
        boxWidth: Int,
        partialTick: Float,
    ) {
        // The portrait pane shows for a live entity, a sprite override or a baked NPC face.
        val hasPortrait =
            DialogueHudState.entityId != -1 ||
                DialogueHudState.portraitOverride != null ||
                DialogueHudState.npcPortrait != null
        // The row starts 6 px in from the box edge. A portrait pushes the name tag right by its
        // width plus a 3 px gap, to boxX + 47.
        var x = boxX + TEXT_LEFT_INSET - 4

        if (hasPortrait) {
            val portraitX = x
            // The pane's bottom row overlaps the box's top edge by 1 px.
            val portraitY = boxY - PORTRAIT_HEIGHT + 1
            drawPortrait(guiGraphics, portraitX, portraitY, partialTick)
            x = portraitX + PORTRAIT_WIDTH + 3
        }

        val nameText = DialogueHudState.speakerName
        // An empty speaker name skips the tag entirely.
        val nameLength = nameText.string.length

        if (nameLength > 0) {
            val styledName = battleLogStyled(nameText)
            // The tag is the scaled text width plus 20 px, and the text is drawn 10 px in, giving
            // equal padding on both sides. A 40 px name scales to 50, for a 70 px tag.
            val nameWidth = (font.method_27525(styledName) * NAME_TEXT_SCALE).toInt() + 20
            // The tag also overlaps the box top by 1 px. At 24 px tall it clears the 13 px minimum
            // of drawSymmetricNineSlice.
            val tagY = boxY - NAME_TAG_HEIGHT + 1

            drawSymmetricNineSlice(guiGraphics, x, tagY, nameWidth, NAME_TAG_HEIGHT)

            drawScaledText(
                context = guiGraphics,
                text = styledName,
                x = x + 10,
                y = tagY + 7,
                scale = NAME_TEXT_SCALE,
            )
        }

        // Page count above the box's top-right corner during a multi-page message.
        val pageCount = DialogueHudState.pageCount
        if (pageCount > 1) {
            // pageIndex is zero-based, so the second of five pages reads 2/5.
            val pips = "${DialogueHudState.pageIndex + 1}/$pageCount"
            // Right-aligned 4 px inside the box's right edge, one line height plus 1 px above the
            // box.
            guiGraphics.method_51433(
                font,
                pips,
                boxX + boxWidth - font.method_1727(pips) - 4,
                boxY - LINE_HEIGHT - 1,
                0xAAAAAA,
                true,
            )
        }
    }

    /**
     * The portrait slot: a backdrop, then either the sprite override, the baked NPC face,
     * or the live speaker entity's model, and the frame on top.
     */
    private fun drawPortrait(guiGraphics: class_332, portraitX: Int, portraitY: Int, partialTick: Float) {
        val pose = guiGraphics.method_51448()
        blitk(
            pose,
            portraitBackground,
            portraitX,
            portraitY,
            height = PORTRAIT_HEIGHT,
            width = PORTRAIT_WIDTH,
        )

        val portraitOverride = DialogueHudState.portraitOverride
        // A live entity or an NPC face takes priority, so the sprite override is used only when
        // both are absent.
        val npcPortrait = DialogueHudState.npcPortrait

        // The sprite override only shows when there is no entity and no NPC face.
        if (DialogueHudState.entityId == -1 && npcPortrait == null && portraitOverride != null) {
            RenderSystem.enableBlend()
            RenderSystem.defaultBlendFunc()
            // The override region is scaled into the pane interior, inset 4 px horizontally and 3
            // px vertically, giving 30 by 30 px.
            guiGraphics.method_25293(
                portraitOverride.texture,
                portraitX + 4,
                portraitY + 3,
                PORTRAIT_WIDTH - 8,
                PORTRAIT_HEIGHT - 6,
                portraitOverride.u,
                portraitOverride.v,
                portraitOverride.uWidth,
                portraitOverride.vHeight,
                portraitOverride.textureWidth,
                portraitOverride.textureHeight,
            )
            RenderSystem.disableBlend()
        }

        // The speaker entity is resolved from its id every frame.
        val level = class_310.method_1551().field_1687
        // Null when no level is loaded, no entity matches the id, or the entity is not a
        // PosableEntity.
        val speaker = level?.method_8469(DialogueHudState.entityId) as? PosableEntity

        // When both an NPC face and a posable speaker are present, both render into the same pane.
        if (npcPortrait != null || speaker != null) {
            // Clip the model to the inside of the pane.
            guiGraphics.method_44379(
                portraitX + 3,
                portraitY + 3,
                portraitX + PORTRAIT_WIDTH - 3,
                portraitY + PORTRAIT_HEIGHT - 3,
            )
            guiGraphics.method_51448().method_22903()
            try {
                // Models are positioned relative to the pane's horizontal centre and top edge.
                guiGraphics.method_51448().method_22904(
                    (portraitX + PORTRAIT_WIDTH / 2).toDouble(),
                    portraitY.toDouble(),
                    0.0,
                )
                npcPortrait?.render(guiGraphics, partialTick)
                val delegate = speaker?.delegate as? PosableState
                if (delegate is PokemonClientDelegate) {
                    // The aspects are copied from the entity's Pokémon every frame before drawing,
                    // so the portrait follows the Pokémon's current aspects.
                    delegate.currentAspects = delegate.currentEntity.pokemon.aspects
                    drawPosablePortrait(
                        delegate.currentEntity.pokemon.species.resourceIdentifier,
                        guiGraphics.method_51448(),
                        contextScale = delegate.currentEntity.pokemon.form.baseScale,
                        state = delegate,
                        partialTicks = 0f,
                    )
                } else if (delegate is NPCClientDelegate) {
                    // Limb swing and age are read from the entity at this partial tick, so the NPC
                    // portrait animates along with it.
                    val npcEntity = speaker as NPCEntity
                    delegate.currentAspects = npcEntity.aspects
                    drawPosablePortrait(
                        delegate.npcEntity.resourceIdentifier,
                        guiGraphics.method_51448(),
                        state = delegate,
                        partialTicks = 0f,
                        limbSwing = npcEntity.field_42108.method_48572(partialTick),
                        limbSwingAmount = npcEntity.field_42108.method_48570(partialTick),
                        ageInTicks = npcEntity.method_5618(),
                    )
                }
            } catch (e: Exception) {
                // Portrait failures are ignored so the rest of the HUD still draws.
            } finally {
                // Both calls run even after a swallowed failure, so neither the translation nor
                // the clip rectangle outlives the portrait.
                guiGraphics.method_51448().method_22909()
                guiGraphics.method_44380()
            }
        }

        // The frame is drawn above the model.
        guiGraphics.method_51448().method_22903()
        // The z offset keeps the frame in front of the model drawn into the same pane. The pose is
        // restored right after the blit.
        guiGraphics.method_51448().method_46416(0f, 0f, 100f)
        blitk(
            pose,
            portraitFrame,
            portraitX,
            portraitY,
            height = PORTRAIT_HEIGHT,
            width = PORTRAIT_WIDTH,
        )
        guiGraphics.method_51448().method_22909()
    }

    /**
     * The revealed slice of the wrapped body: every fully-revealed line drawn whole, the
     * partially-revealed line clipped at the reveal point, later lines hidden entirely.
     */
    private fun drawBody(guiGraphics: class_332, lines: List<class_5481>, textX: Int, textY: Int) {
        val skipTyping = DialogueHudState.typingDone
        // Once typing is done the budget is unlimited, so every line draws whole.
        var remaining = if (skipTyping) Int.MAX_VALUE else DialogueHudState.revealedGlyphs

        for (i in lines.indices) {
            if (remaining <= 0) break
            // Lines beyond the cached counts cost 0 and draw whole. The counts come from the same
            // wrap as the lines, so the indices normally match.
            val lineGlyphs = if (i in cachedGlyphCounts.indices) cachedGlyphCounts[i] else 0
            if (remaining >= lineGlyphs) {
                drawScaledText(guiGraphics, lines[i], textX, textY + i * LINE_HEIGHT)
                remaining -= lineGlyphs
            } else {
                val clipLine = clipGlyphs(lines[i], remaining)
                drawScaledText(guiGraphics, clipLine, textX, textY + i * LINE_HEIGHT)
                // With nothing left, the loop breaks on the next line, hiding everything after the
                // reveal point.
                remaining = 0
            }
        }
    }

    /**
     * The advance hint in the box's lower-right corner: a blinking arrow with the bound
     * key once typing is done, or the key with "Skip typing" while text is still revealing.
     */
    private fun drawAdvanceIndicator(
        guiGraphics: class_332,
        font: class_327,
        boxX: Int,
        boxY: Int,
        boxWidth: Int,
        boxHeight: Int,
    ) {
        val idle = DialogueHudState.typingDone
        val rightEdge = boxX + boxWidth - TEXT_LEFT_INSET - 4
        val arrowX = rightEdge - ARROW_WIDTH
        val arrowY = boxY + boxHeight - ARROW_HEIGHT - 4

        // Dividing by 500 toggles the arrow every half second. While typing, the arrow is never
        // drawn.
        if (idle && System.currentTimeMillis() / 500 % 2 == 0L) {
            blitk(
                guiGraphics.method_51448(),
                dialogueBoxSheet,
                arrowX,
                arrowY,
                ARROW_HEIGHT,
                ARROW_WIDTH,
                ARROW_SHEET_U,
                0,
                ARROW_SHEET_WIDTH,
                ARROW_SHEET_HEIGHT,
            )
        }

        // The key label is read every frame, so a rebound advance key shows at once.
        val key = "[" + DeltaClient.dialogueAdvanceKey.method_16007().string + "]"
        val hint = if (idle) key else "$key Skip typing"
        // When idle, the hint sits 4 px left of the arrow's slot whether or not the arrow is
        // blinked on, so the text does not jump.
        val hintRight = if (idle) arrowX - 4 else rightEdge
        val hintColour = if (idle) 0x99FFFFFF.toInt() else 0xFFDDDDDD.toInt()
        guiGraphics.method_51433(
            font,
            hint,
            hintRight - font.method_1727(hint),
            arrowY + 2,
            hintColour,
            true,
        )
    }

    /**
     * Each option as a pre-wrapped block of label lines, plus wrapped description lines
     * when the option has a description, and an optional slot number. Rebuilt only when
     * the option set, wrap width, numbering or styling changes.
     */
    private fun choiceBlocks(
        boxWidth: Int,
        font: class_327,
        numbered: Boolean,
        rogue: Boolean,
    ): List<ChoiceBlock> {
        val options = DialogueHudState.choices
        // The check uses identity: a new options list rebuilds even if its contents are equal,
        // while mutating the same list object in place does not invalidate the cache.
        if (
            cachedChoicesSource === options &&
            cachedChoicesWidth == boxWidth &&
            cachedChoicesNumbered == numbered &&
            cachedChoicesRogue == rogue
        ) {
            return cachedChoiceBlocks
        }

        // The number column reserves the width of a single digit 9 plus 5 px, which is enough
        // because numbering stops past nine options.
        val numberWidth = if (numbered) choiceNumberWidth(font, rogue) else 0
        // The boxWidth received here is the cell width. Example: 267 px with an 11 px number
        // column leaves 267 - 8 - 11 = 248, and narrow cells never wrap below 20 px.
        val labelWrapWidth = (boxWidth - CHOICE_PAD_X * 2 - numberWidth).coerceAtLeast(20)
        val breaker = class_2477.method_10517()

        cachedChoiceBlocks = options.mapIndexed { slot, option ->
            val labelText = choiceText(option.label, rogue)
            val labelLines = breaker.method_30933(
                font.method_27527().method_27495(labelText, labelWrapWidth, labelText.method_10866()),
            )
            // A blank description yields no lines, so ChoiceBlock adds neither description height
            // nor the 1 px gap.
            val description = option.description.string
            val descriptionLines = if (description.isBlank()) {
                emptyList()
            } else {
                // Descriptions use the default font.
                val text = option.description.method_27661()
                // Only the copy is restyled; the option's own description component keeps its
                // style.
                text.method_10862(text.method_10866().method_27704(class_2583.field_24359))
                breaker.method_30933(
                    font.method_27527().method_27495(text, labelWrapWidth, text.method_10866()),
                )
            }
            // Slot numbers are 1-based, matching the keys named in the choice hint.
            val numberText = if (numbered) choiceText(class_2561.method_43470("${slot + 1}"), rogue) else null
            ChoiceBlock(numberText, labelLines, descriptionLines)
        }
        // Keys are stored only after a full rebuild, so a rebuild that throws leaves the old keys,
        // and the next frame tries again.
        cachedChoicesSource = options
        cachedChoicesWidth = boxWidth
        cachedChoicesNumbered = numbered
        cachedChoicesRogue = rogue
        return cachedChoiceBlocks
    }

    /** Default-font text under Adventure Mode, the battle-log style elsewhere. */
    private fun choiceText(text: class_2561, rogue: Boolean): class_5250 =
        if (rogue) {
            text.method_27661().method_10862(text.method_10866().method_27704(class_2583.field_24359))
        } else {
            battleLogStyled(text)
        }

    /**
     * Used both to narrow the label wrap and to indent labels in drawChoices, so both calls must
     * pass the same rogue flag.
     */
    private fun choiceNumberWidth(font: class_327, rogue: Boolean): Int =
        font.method_27525(choiceText(class_2561.method_43470("9"), rogue)) + 5

    /**
     * Paints the option tiles inside their scissored viewport: fill plus outline for the
     * lit tile, optional numbering, the option label, and a greyed description underneath —
     * all shifted by [scrollOffset], with a scrollbar alongside when the list overflows.
     */
    private fun drawChoices(
        guiGraphics: class_332,
        blocks: List<ChoiceBlock>,
        layout: DialogueChoiceLayout,
        highlighted: Int,
        interactive: Boolean,
        scrollOffset: Double,
        rogue: Boolean,
    ) {
        val font = class_310.method_1551().field_1772
        val locked = !DialogueHudState.choicesCanChoose
        // Blocks are either all numbered or none are, so the first block decides the label indent
        // for every tile.
        val numberWidth = if (blocks.firstOrNull()?.number != null) choiceNumberWidth(font, rogue) else 0
        // Clamping the offset through the layout keeps content from scrolling past either end.
        // Rounding keeps rows on whole pixels.
        val startY = layout.top - layout.clamp(scrollOffset).roundToInt()

        // Everything drawn before the finally block is clipped to the viewport, so tiles that are
        // partly scrolled out are cut at its edges.
        guiGraphics.method_44379(layout.left, layout.top, layout.contentRight, layout.bottom)
        try {
            for ((slot, block) in blocks.withIndex()) {
                val cell = layout.cells[slot]
                val tileTop = startY + cell.top
                val tileBottom = startY + cell.bottom
                // Tiles wholly above or below the viewport are skipped. Partly visible ones still
                // draw and are clipped.
                if (tileTop >= layout.bottom || tileBottom <= layout.top) continue
                val tileLeft = cell.left
                val tileRight = cell.right
                // Only an interactive box whose options can be chosen lights a tile; a highlighted
                // value of -1 lights nothing.
                val isLit = interactive && !locked && slot == highlighted

                if (rogue) {
                    AdventureTheme.buttonBacking(
                        guiGraphics, tileLeft, tileTop, tileRight, tileBottom,
                        isLit, !locked,
                    )
                } else {
                    guiGraphics.method_25294(tileLeft, tileTop, tileRight, tileBottom,
                        if (isLit) CHOICE_TILE_FILL_LIT else CHOICE_TILE_FILL)
                    if (isLit) {
                        // The outline is four 1 px strips. The side strips stop 1 px short at each
                        // end, so translucent corners are not painted twice.
                        guiGraphics.method_25294(
                            tileLeft, tileTop,
                            tileRight, tileTop + 1,
                            CHOICE_TILE_BORDER_LIT,
                        )
                        guiGraphics.method_25294(
                            tileLeft, tileBottom - 1,
                            tileRight, tileBottom,
                            CHOICE_TILE_BORDER_LIT,
                        )
                        guiGraphics.method_25294(
                            tileLeft, tileTop + 1,
                            tileLeft + 1, tileBottom - 1,
                            CHOICE_TILE_BORDER_LIT,
                        )
                        guiGraphics.method_25294(
                            tileRight - 1, tileTop + 1,
                            tileRight, tileBottom - 1,
                            CHOICE_TILE_BORDER_LIT,
                        )
                    }
                }

                // Text starts CHOICE_PAD_Y below the tile top. Label and description lines then
                // step down in the order ChoiceBlock.height sums them.
                var y = tileTop + CHOICE_PAD_Y
                val numberText = block.number
                if (numberText != null) {
                    drawScaledText(
                        guiGraphics,
                        text = numberText,
                        x = tileLeft + CHOICE_PAD_X,
                        y = y,
                        colour = if (locked) CHOICE_NUMBER_COLOUR_READ_ONLY else CHOICE_NUMBER_COLOUR,
                    )
                }
                for (line in block.labelLines) {
                    drawScaledText(
                        guiGraphics,
                        line,
                        tileLeft + CHOICE_PAD_X + numberWidth,
                        y,
                        colour = if (locked) CHOICE_LABEL_COLOUR_READ_ONLY else -1,
                    )
                    y += LINE_HEIGHT
                }
                // This 1 px gap before the description matches the + 1 in ChoiceBlock.height.
                if (block.descLines.isNotEmpty()) y += 1
                for (line in block.descLines) {
                    guiGraphics.method_51430(
                        font,
                        line,
                        tileLeft + CHOICE_PAD_X + numberWidth,
                        y,
                        CHOICE_DESC_COLOUR,
                        true,
                    )
                    y += CHOICE_DESC_LINE_HEIGHT
                }
            }
        } finally {
            guiGraphics.method_44380()
        }

        // The scrollbar sits outside the scissored viewport.
        if (layout.hasScrollbar) {
            val thumbY = layout.thumbTop(scrollOffset)
            // Track and thumb fill the gutter between scrollbarLeft and the layout's right edge;
            // the track spans the full viewport height and the thumb is painted over it.
            guiGraphics.method_25294(
                layout.scrollbarLeft,
                layout.top,
                layout.right,
                layout.bottom,
                CHOICE_SCROLLBAR_TRACK,
            )
            guiGraphics.method_25294(
                layout.scrollbarLeft,
                thumbY,
                layout.right,
                thumbY + layout.thumbHeight,
                CHOICE_SCROLLBAR_THUMB,
            )
        }
    }

    /**
     * While choosing: the click/key instructions right-aligned on the lower band, pulsing.
     * When the player can't choose, the waiting text instead, plus a "View options" hint
     * for longer lists when it fits.
     */
    private fun drawChoiceHint(
        guiGraphics: class_332,
        font: class_327,
        boxX: Int,
        boxY: Int,
        boxWidth: Int,
        boxHeight: Int,
        choiceCount: Int,
        interactive: Boolean,
    ) {
        val rightEdge = boxX + boxWidth - TEXT_LEFT_INSET - 4
        // The hint shares the arrow's band near the bottom, 13 px above the box's lower edge.
        val hintY = boxY + boxHeight - ARROW_HEIGHT - 2

        if (!DialogueHudState.choicesCanChoose) {
            val waiting = DialogueHudState.choicesWaitingText
            // Measured even when the waiting text is empty, because the invite below uses this x
            // to keep clear of it.
            val waitingX = rightEdge - font.method_27525(waiting)
            if (waiting.string.length > 0) {
                guiGraphics.method_51439(
                    font,
                    waiting,
                    waitingX,
                    hintY,
                    0xFFAAAAAA.toInt(),
                    true,
                )
            }
            // The invite shows only for lists longer than three options, and only while clicks are
            // not routed to the box.
            if (!interactive && choiceCount > 3) {
                val invite = "[" + DeltaClient.dialogueAdvanceKey.method_16007().string + "] View options"
                val inviteX = boxX + TEXT_LEFT_INSET
                // Only shown when it doesn't run into the waiting text.
                if (inviteX + font.method_1727(invite) < waitingX - 4) {
                    guiGraphics.method_51433(font, invite, inviteX, hintY, 0xFFDDDDDD.toInt(), true)
                }
            }
            return
        }

        val hint = if (interactive) {
            // Number keys are offered only for up to nine options, the same limit that decides
            // whether tiles are numbered.
            when (choiceCount) {
                1 -> "Click or press 1 to choose"
                in 2..9 -> "Click or press 1-$choiceCount to choose"
                else -> "Click to choose"
            }
        } else {
            "[" + DeltaClient.dialogueAdvanceKey.method_16007().string + "] Choose"
        }
        // pulse moves between 0 and 1 with a period of about 1.9 s, that is 2π × 300 ms.
        val pulse = 0.5 + 0.5 * sin(System.currentTimeMillis() / 300.0)
        // Alpha swings from 0xB0 to 0xB0 + 0x4F = 0xFF and never leaves one byte, so shifting it
        // into the top byte gives a valid alpha before the white is or-ed in.
        val alpha = (0xB0 + (0x4F * pulse).toInt()) shl 24
        guiGraphics.method_51433(
            font,
            hint,
            rightEdge - font.method_1727(hint),
            hintY,
            alpha or 0xFFFFFF,
            /* shadow = */ true,
        )
    }

    /** A copy of [source] in bold Cobblemon large font, the battle-log style. */
    internal fun battleLogStyled(source: class_2561): class_5250 {
        // Working on a copy leaves the caller's component unchanged. Bold and the large Cobblemon
        // font are layered over its existing style.
        val copy = source.method_27661()
        return copy.method_10862(
            copy.method_10866().method_10982(true).method_27704(CobblemonResources.DEFAULT_LARGE),
        )
    }

    /**
     * The dialogue text in battle-log style, wrapped to [wrapWidth], with per-line glyph
     * counts cached for the reveal and the total reported back to the state.
     */
    private fun wrappedLines(wrapWidth: Int, font: class_327): List<class_5481> {
        val source = DialogueHudState.text
        // The cache key is the identity of the text component plus the width, so a new component
        // with the same words still re-wraps.
        if (cachedSource === source && cachedWidth == wrapWidth) return cachedLines
        val wrapping = battleLogStyled(source)
        val split = font.method_27527().method_27495(wrapping, wrapWidth, wrapping.method_10866())
        cachedLines = class_2477.method_10517().method_30933(split)
        // Counts are taken from the wrapped lines themselves, so they match index for index what
        // drawBody draws.
        cachedGlyphCounts = IntArray(cachedLines.size) { countGlyphs(cachedLines[it]) }
        cachedSource = source
        cachedWidth = wrapWidth
        // The total is published only when re-wrapping, so the reveal's end point follows the
        // current message and wrap width.
        DialogueHudState.totalGlyphs = cachedGlyphCounts.sum()
        return cachedLines
    }

    private fun countGlyphs(line: class_5481): Int {
        var count = 0
        // One visit per code point; returning true continues to the end of the line.
        line.accept { _, _, _ ->
            count++
            true
        }
        return count
    }

    /** [line] truncated to its first [maxGlyphs] glyphs, styling intact. */
    private fun clipGlyphs(line: class_5481, maxGlyphs: Int): class_5481 =
        class_5481 { sink ->
            var remaining = maxGlyphs
            // Evaluated lazily on each accept. The first maxGlyphs code points go to the sink with
            // their original index and style, then returning false stops the source. A budget of 0
            // or less emits nothing.
            line.accept { index, style, codePoint ->
                if (remaining <= 0) {
                    false
                } else {
                    // Passing on the sink's own result lets a consumer stop the visit early as
                    // well.
                    remaining--
                    sink.accept(index, style, codePoint)
                }
            }
        }

    /**
     * One rendered choice option: an optional slot number, its wrapped label lines, and its
     * wrapped description (empty when none). [height] is the tile height — padding plus the
     * label block plus the description block under a one-pixel gap.
     */
    private class ChoiceBlock(
        val number: class_5250?,
        val labelLines: List<class_5481>,
        val descLines: List<class_5481>,
    ) {
        /**
         * Example: two label lines and one description line give 3 * 2 + 20 + 10 + 1 = 37, while a
         * one-line label without a description gives 16. The if-else is the last term, so the 1 px
         * gap is added only when a description exists.
         */
        val height: Int =
            CHOICE_PAD_Y * 2 +
                labelLines.size * LINE_HEIGHT +
                if (descLines.isEmpty()) 0 else descLines.size * CHOICE_DESC_LINE_HEIGHT + 1
    }
}

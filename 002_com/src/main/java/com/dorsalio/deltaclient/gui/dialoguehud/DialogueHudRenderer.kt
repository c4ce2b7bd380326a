/*
 * Draws a bottom-centred dialogue box each frame from the values in DialogueHudState, which the
 * renderer reads and, for the glyph total, writes back. render sizes the box from the screen and
 * the wrapped text, then draws in a fixed order: the nine-slice frame, the portrait with the name
 * tag and page counter above it, the typed-out body text, and finally the advance arrow. Wrapped
 * lines and their per-line glyph counts are cached in the object's fields and rebuilt only when
 * the text instance or wrap width changes. The body reveals glyphs across lines against
 * DialogueHudState.revealedGlyphs until typingDone is set.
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
import com.dorsalio.deltaclient.DeltaClient
import com.dorsalio.deltaclient.util.assetResource

import net.minecraft.class_2477
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_327
import net.minecraft.class_332
import net.minecraft.class_4587
import net.minecraft.class_5250
import net.minecraft.class_5481
import net.minecraft.class_757

import kotlin.math.max

/**
 * Renders the dialogue box from live [DialogueHudState], skinned with the
 * battle-log border slices. Text goes through Cobblemon's `drawScaledText`
 * (its own large font), and portraits render through Cobblemon's
 * `drawPosablePortrait`, for both Pokémon and NPCs.
 */
object DialogueHudRenderer {

    /**
     * Slices of the box border. Judging by the draw calls, the corners are 7x8 (top-left), 13x8
     * (top-right), 7x5 (bottom-left) and 13x10 (bottom-right), and the edge textures are one pixel
     * thick along the axis they are stretched on.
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

    private val portraitBackground: class_2960 =
        cobblemonResource("textures/gui/dialogue/dialogue_portrait_background.png")
    private val portraitFrame: class_2960 =
        cobblemonResource("textures/gui/dialogue/dialogue_portrait_left.png")
    private val dialogueBoxSheet: class_2960 =
        cobblemonResource("textures/gui/dialogue/dialogue_box.png")

    /**
     * Size of the portrait slot. The name tag is offset by this width and the portrait is placed
     * this height above the box.
     */
    private const val PORTRAIT_WIDTH = 38
    private const val PORTRAIT_HEIGHT = 36
    /**
     * Size of the arrow, and its source region in the dialogue_box sheet: u 196, v 0, on a sheet
     * of 208x74.
     */
    private const val ARROW_WIDTH = 6
    private const val ARROW_HEIGHT = 11
    private const val ARROW_SHEET_U = 196
    private const val ARROW_SHEET_WIDTH = 208
    private const val ARROW_SHEET_HEIGHT = 74
    /**
     * Used both for the box height calculation and for the line spacing in drawBody, so the two
     * stay consistent.
     */
    private const val LINE_HEIGHT = 10
    private const val TEXT_LEFT_INSET = 10
    private const val NAME_TAG_HEIGHT = 24
    private const val NAME_TEXT_SCALE = 1.25f

    /** Distance from the bottom of the screen to the bottom of the dialogue box. */
    private const val BOTTOM_MARGIN = 46

    /**
     * Wrap cache, and cachedGlyphCounts holds one entry per cached line. cachedSource is compared
     * by identity, so a new text instance with the same content still triggers a rewrap.
     */
    private var cachedSource: class_2561? = null
    private var cachedWidth = -1
    private var cachedLines: List<class_5481> = emptyList()
    private var cachedGlyphCounts = IntArray(0)

    /**
     * Renders the dialogue UI in screen space. Does nothing while no dialogue
     * is active.
     */
    fun render(guiGraphics: class_332, partialTick: Float) {
        if (!DialogueHudState.active) return

        // Screen sizes here are the scaled GUI width and height that all the other coordinates in
        // this object are measured in.
        val mc = class_310.method_1551()
        val font = mc.field_1772
        val screenWidth = mc.method_22683().method_4486()
        val screenHeight = mc.method_22683().method_4502()

        // Three fifths of the screen width, with a floor for small GUI scales
        // and a margin for very large ones.
        val boxWidth = (screenWidth * 3 / 5).coerceAtLeast(280).coerceAtMost(screenWidth - 24)
        val boxX = (screenWidth - boxWidth) / 2

        // wrappedLines must run before drawBody, because it refreshes cachedGlyphCounts, which
        // drawBody indexes by line.
        val wrapWidth = boxWidth - 27
        val lines = wrappedLines(wrapWidth, font)
        // The minimum height is 60 (portrait height plus 24). Five lines give 5*10+20 = 70, so the
        // box grows upward from the fixed bottom margin.
        val boxHeight = max(PORTRAIT_HEIGHT + 24, lines.size * LINE_HEIGHT + 20)
        val boxY = screenHeight - boxHeight - BOTTOM_MARGIN

        // Later draws go over earlier ones, so the frame has to come first.
        drawNineSlice(guiGraphics, boxX, boxY, boxWidth, boxHeight)
        drawSpeakerRow(guiGraphics, font, boxX, boxY, boxWidth, partialTick)
        drawBody(guiGraphics, lines, boxX + TEXT_LEFT_INSET, boxY + 9)
        drawAdvanceIndicator(guiGraphics, font, boxX, boxY, boxWidth, boxHeight)
    }

    /**
     * Standard aspect-mismatched 9-slice: the edge/center textures are stretched
     * along one axis only (keeping other-axis pixel dimensions fixed), rather
     * than scaled uniformly. Used for the main dialogue box.
     */
    private fun drawNineSlice(guiGraphics: class_332, x: Int, y: Int, width: Int, height: Int) {
        // Cobblemon's blitk takes height before width, which is why the corner calls pass 8, 7 for
        // a 7-wide, 8-tall texture.
        val pose = guiGraphics.method_51448()
        blitk(pose, topLeftTexture, x, y, 8, 7, textureWidth = 7, textureHeight = 8)
        blitk(pose, topRightTexture, x + width - 13, y, 8, 13, textureWidth = 13, textureHeight = 8)
        blitk(pose, bottomLeftTexture, x, y + height - 5, 5, 7, textureWidth = 7, textureHeight = 5)
        blitk(pose, bottomRightTexture, x + width - 13, y + height - 10, 10, 13, textureWidth = 13, textureHeight = 10)
        // The edges span the width between the 7-pixel left corner and the 13-pixel right corner.
        // The center's texture size equals its drawn size, so it is drawn unscaled.
        blitk(pose, topTexture, x + 7, y, 7, width - 7 - 13, textureWidth = 1, textureHeight = 7)
        blitk(pose, bottomTexture, x + 7, y + height - 4, 4, width - 7 - 13, textureWidth = 1, textureHeight = 4)
        blitk(pose, leftTexture, x, y + 8, height - 8 - 5, 7, textureWidth = 7, textureHeight = 1)
        blitk(pose, rightTexture, x + width - 13, y + 8, height - 18, 13, textureWidth = 13, textureHeight = 1)
        blitk(pose, centerTexture, x + 7, y + 7, height - 11, width - 20, textureWidth = width - 20, textureHeight = height - 11)
    }

    /**
     * Symmetric variant for the compact name-tag: the corner textures are
     * mirrored left-to-right (same visual corner radius on both sides), rather
     * than stretching the asymmetric right-side corner textures instead.
     */
    private fun drawSymmetricNineSlice(guiGraphics: class_332, x: Int, y: Int, width: Int, height: Int) {
        // Every edge uses 7-pixel corners on both sides, so the top, bottom and center spans are
        // width minus 14.
        val pose = guiGraphics.method_51448()
        // Left corners/edge: drawn as-is.
        blitk(pose, topLeftTexture, x, y, 8, 7, textureWidth = 7, textureHeight = 8)
        blitk(pose, bottomLeftTexture, x, y + height - 5, 5, 7, textureWidth = 7, textureHeight = 5)
        blitk(pose, leftTexture, x, y + 8, height - 8 - 5, 7, textureWidth = 7, textureHeight = 1)
        // Right corners/edge: same textures, mirrored left-to-right.
        mirroredBlitk(pose, topLeftTexture, x + width - 7, y, 7, 8, textureWidth = 7, textureHeight = 8)
        mirroredBlitk(pose, bottomLeftTexture, x + width - 7, y + height - 5, 7, 5, textureWidth = 7, textureHeight = 5)
        mirroredBlitk(pose, leftTexture, x + width - 7, y + 8, 7, height - 8 - 5, textureWidth = 7, textureHeight = 1)
        // Top/bottom edges and center fill.
        blitk(pose, topTexture, x + 7, y, 7, width - 14, textureWidth = 1, textureHeight = 7)
        blitk(pose, bottomTexture, x + 7, y + height - 4, 4, width - 14, textureWidth = 1, textureHeight = 4)
        blitk(pose, centerTexture, x + 7, y + 7, height - 11, width - 14, textureWidth = width - 14, textureHeight = height - 11)
    }

    /** Draws a texture flipped horizontally (mirrored around its own vertical midline). */
    private fun mirroredBlitk(
        pose: class_4587,
        texture: class_2960,
        x: Number,
        y: Number,
        width: Number,
        height: Number,
        textureWidth: Number = width,
        textureHeight: Number = height
    ) {
        // Sets the shader, texture and alpha blending itself because it draws with drawRectangle
        // directly instead of going through blitk. Blending stays enabled afterwards.
        com.mojang.blaze3d.systems.RenderSystem.setShader { class_757.method_34542() }
        com.mojang.blaze3d.systems.RenderSystem.setShaderTexture(0, texture)
        com.mojang.blaze3d.systems.RenderSystem.enableBlend()
        com.mojang.blaze3d.systems.RenderSystem.defaultBlendFunc()
        com.mojang.blaze3d.systems.RenderSystem.blendFunc(
            com.mojang.blaze3d.platform.GlStateManager.class_4535.SRC_ALPHA,
            com.mojang.blaze3d.platform.GlStateManager.class_4534.ONE_MINUS_SRC_ALPHA
        )
        val matrix4f: org.joml.Matrix4f = pose.method_23760().method_23761()
        // U runs from width/textureWidth at the left edge down to 0 at the right, which flips the
        // image. For a 7-wide corner that is 1 to 0. V runs from 0 to height/textureHeight, so the
        // 1-pixel-tall edge gets a V range equal to its drawn height.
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
            height.toFloat() / textureHeight.toFloat()
        )
    }

    /**
     * Draws the speaker portrait and (when a name is present) a separate
     * compact name-tag box above the dialogue box, to the right of the
     * portrait when there is one.
     *
     * Also draws a page counter above the box's right edge when the text
     * spans more than one page.
     */
    private fun drawSpeakerRow(
        guiGraphics: class_332,
        font: class_327,
        boxX: Int,
        boxY: Int,
        boxWidth: Int,
        partialTick: Float
    ) {
        // An entity id of -1 means no entity; a portrait override alone still reserves the slot.
        val hasPortrait = DialogueHudState.entityId != -1 || DialogueHudState.portraitOverride != null
        if (hasPortrait) {
            // Placed 6 pixels in from the box's left edge, with its bottom row overlapping the box
            // by one pixel.
            drawPortrait(guiGraphics, boxX + 6, boxY - PORTRAIT_HEIGHT + 1, partialTick)
        }

        val speakerName = DialogueHudState.speakerName.string
        if (speakerName.isNotEmpty()) {
            val nameText = battleLogStyled(DialogueHudState.speakerName)
            // The width is measured in the styled large font and multiplied by the draw scale. A
            // 40-pixel name becomes 50, giving a 70-wide tag once the 10-pixel padding is added on
            // each side.
            val scaledWidth = (font.method_27525(nameText) * NAME_TEXT_SCALE).toInt()
            val nameBoxWidth = scaledWidth + TEXT_LEFT_INSET * 2
            // With a portrait, the tag starts 3 pixels past its right edge, at boxX+47.
            val nameBoxX = if (hasPortrait) boxX + 6 + PORTRAIT_WIDTH + 3 else boxX + 6
            val nameBoxY = boxY - NAME_TAG_HEIGHT + 1
            drawSymmetricNineSlice(guiGraphics, nameBoxX, nameBoxY, nameBoxWidth, NAME_TAG_HEIGHT)
            drawScaledText(
                context = guiGraphics,
                text = nameText,
                x = nameBoxX + TEXT_LEFT_INSET,
                y = nameBoxY + (NAME_TAG_HEIGHT - 8) / 2 - 1,
                centered = false,
                scale = NAME_TEXT_SCALE
            )
        }
        if (DialogueHudState.pageCount > 1) {
            // pageIndex is zero-based, so the second of three pages reads 2/3.
            val pageText = "${DialogueHudState.pageIndex + 1}/${DialogueHudState.pageCount}"
            guiGraphics.method_51433(
                font, pageText,
                boxX + boxWidth - font.method_1727(pageText) - 4, boxY - 11,
                0xAAAAAA, true
            )
        }
    }

    private fun drawPortrait(guiGraphics: class_332, portraitX: Int, portraitY: Int, partialTick: Float) {
        // The background goes first, so both the override texture and the model draw over it.
        blitk(guiGraphics.method_51448(), portraitBackground, portraitX, portraitY, PORTRAIT_HEIGHT, PORTRAIT_WIDTH)

        // A flat texture stands in for the model when no entity is shown.
        val override = DialogueHudState.portraitOverride
        // The override is used only when there is no entity id. If an id is set but the world has
        // no such posable entity, only the background and frame appear.
        if (DialogueHudState.entityId == -1 && override != null) {
            com.mojang.blaze3d.systems.RenderSystem.enableBlend()
            com.mojang.blaze3d.systems.RenderSystem.defaultBlendFunc()
            guiGraphics.method_25293(
                override.texture, portraitX + 4, portraitY + 3, PORTRAIT_WIDTH - 8, PORTRAIT_HEIGHT - 6,
                override.u, override.v, override.uWidth, override.vHeight, override.textureWidth, override.textureHeight
            )
            com.mojang.blaze3d.systems.RenderSystem.disableBlend()
        }

        val world = class_310.method_1551().field_1687
        // Null when there is no world, no entity with that id, or the entity is not a
        // PosableEntity.
        val portraitEntity = world?.method_8469(DialogueHudState.entityId) as? PosableEntity

        if (portraitEntity != null) {
            // Inset clip so the model stays inside the frame border.
            val margin = 3
            // The clip rectangle is 32x30 inside the 38x36 slot.
            guiGraphics.method_44379(
                portraitX + margin, portraitY + margin,
                portraitX + PORTRAIT_WIDTH - margin, portraitY + PORTRAIT_HEIGHT - margin
            )
            // The matching pop and clip reset sit in finally, so the pose stack and clip stay
            // balanced even if model drawing throws.
            guiGraphics.method_51448().method_22903()
            try {
                // The model is anchored at the slot's horizontal centre and top edge.
                guiGraphics.method_51448().method_22904(portraitX + PORTRAIT_WIDTH / 2.0, portraitY.toDouble(), 0.0)
                // The cast to PosableState can throw; that exception, like any other from the
                // drawing, is swallowed by the catch below. Delegate types other than these two
                // draw nothing.
                when (val delegate = portraitEntity.delegate as PosableState) {
                    is PokemonClientDelegate -> {
                        // The current aspects are copied onto the delegate before drawing, so the
                        // portrait reflects them.
                        delegate.currentAspects = delegate.currentEntity.pokemon.aspects
                        val species: class_2960 = delegate.currentEntity.pokemon.species.resourceIdentifier
                        val scale = delegate.currentEntity.pokemon.form.baseScale
                        drawPosablePortrait(
                            species, guiGraphics.method_51448(),
                            contextScale = scale, state = delegate, partialTicks = 0f
                        )
                    }
                    is NPCClientDelegate -> {
                        val npc = portraitEntity as NPCEntity
                        delegate.currentAspects = npc.aspects
                        // Unlike the Pokémon branch, NPC limb animation uses the frame's
                        // partialTick, while the posable state itself still gets 0.
                        drawPosablePortrait(
                            delegate.npcEntity.resourceIdentifier, guiGraphics.method_51448(),
                            state = delegate, partialTicks = 0f,
                            limbSwing = npc.field_42108.method_48572(partialTick),
                            limbSwingAmount = npc.field_42108.method_48570(partialTick),
                            ageInTicks = npc.method_5618()
                        )
                    }
                }
            } catch (_: Exception) { // nonfatal.
            } finally {
                guiGraphics.method_51448().method_22909()
                guiGraphics.method_44380()
            }
        }

        // Frame drawn above the model.
        guiGraphics.method_51448().method_22903()
        // The 100 z offset keeps the frame in front of the model drawn before it.
        guiGraphics.method_51448().method_46416(0f, 0f, 100f) // in front of the model
        blitk(guiGraphics.method_51448(), portraitFrame, portraitX, portraitY, PORTRAIT_HEIGHT, PORTRAIT_WIDTH)
        guiGraphics.method_51448().method_22909()
    }

    private fun drawBody(guiGraphics: class_332, lines: List<class_5481>, textX: Int, textY: Int) {
        // Once typing is done every glyph shows; otherwise each line spends its glyph count from
        // this budget.
        var budget = if (DialogueHudState.typingDone) Int.MAX_VALUE else DialogueHudState.revealedGlyphs
        lines.forEachIndexed { index, line ->
            if (budget <= 0) return
            // Lines without a cached count are treated as zero glyphs and drawn whole if any
            // budget remains.
            val lineGlyphs = cachedGlyphCounts.getOrElse(index) { 0 }
            val visible = if (budget >= lineGlyphs) line else clipGlyphs(line, budget)
            drawScaledText(guiGraphics, text = visible, x = textX, y = textY + index * LINE_HEIGHT)
            budget -= lineGlyphs
        }
    }

    /**
     * Blinking advance arrow in the bottom-right corner, with the advance
     * `[keybind]` label beside it. Only drawn once the text is fully typed.
     */
    private fun drawAdvanceIndicator(
        guiGraphics: class_332,
        font: class_327,
        boxX: Int,
        boxY: Int,
        boxWidth: Int,
        boxHeight: Int
    ) {
        // Nothing appears while text is still being revealed.
        if (!DialogueHudState.typingDone) return

        // The arrow is placed 20 pixels in from the right edge and 15 up from the bottom.
        val arrowX = boxX + boxWidth - 6 - 14
        val arrowY = boxY + boxHeight - 11 - 4
        // Shown for 500 ms, hidden for 500 ms, driven by wall-clock time rather than ticks.
        if ((System.currentTimeMillis() / 500) % 2 == 0L) {
            blitk(
                guiGraphics.method_51448(), dialogueBoxSheet, arrowX, arrowY, ARROW_HEIGHT, ARROW_WIDTH,
                ARROW_SHEET_U, 0, ARROW_SHEET_WIDTH, ARROW_SHEET_HEIGHT
            )
        }

        // The label does not blink and is right-aligned 4 pixels left of the arrow. The 0x99FFFFFF
        // literal is a Long in Kotlin, so toInt is needed.
        val keybindText = "[${DeltaClient.dialogueAdvanceKey.method_16007().string}]"
        guiGraphics.method_51433(
            font, keybindText, arrowX - font.method_1727(keybindText) - 4, arrowY + 2,
            0x99FFFFFF.toInt(), true
        )
    }

    /**
     * Both the body and the name go through this style, with the large font
     * CobblemonResources.DEFAULT_LARGE, so widths measured against it match what drawScaledText
     * draws.
     */
    private fun battleLogStyled(source: class_2561): class_5250 {
        val copy = source.method_27661()
        return copy.method_10862(copy.method_10866().method_10982(true).method_27704(CobblemonResources.DEFAULT_LARGE))
    }

    private fun wrappedLines(wrapWidth: Int, font: class_327): List<class_5481> {
        val source = DialogueHudState.text
        // On a cache hit, totalGlyphs is left untouched, so the value written by the last rebuild
        // stands.
        if (source === cachedSource && cachedWidth == wrapWidth) return cachedLines
        val styled = battleLogStyled(source)
        // Wraps against the styled text so line breaks use the large font's widths.
        cachedLines = font.method_27527().method_27495(styled, wrapWidth, styled.method_10866())
            .let { class_2477.method_10517().method_30933(it) }
        // The counts are built from the same lines just cached, so the two lists have the same
        // length.
        cachedGlyphCounts = IntArray(cachedLines.size) { countGlyphs(cachedLines[it]) }
        cachedSource = source
        cachedWidth = wrapWidth
        // Exposes the total through DialogueHudState each time the lines are rebuilt.
        DialogueHudState.totalGlyphs = cachedGlyphCounts.sum()
        return cachedLines
    }

    private fun countGlyphs(line: class_5481): Int {
        var count = 0
        // Counts one per visited code point; returning true keeps the visit going.
        line.accept { _, _, _ -> count++; true }
        return count
    }

    /** A reordering-preserving prefix clip: re-emits only the first [maxGlyphs] glyphs. */
    private fun clipGlyphs(line: class_5481, maxGlyphs: Int) = class_5481 { sink ->
        var remaining = maxGlyphs
        // remaining is declared inside the sequence, so each visit counts from maxGlyphs again.
        // Returning false stops the visit once the prefix is used up, and otherwise the sink's
        // result is passed back.
        line.accept { index, style, codePoint ->
            if (remaining <= 0) return@accept false
            remaining--
            sink.accept(index, style, codePoint)
        }
    }
}

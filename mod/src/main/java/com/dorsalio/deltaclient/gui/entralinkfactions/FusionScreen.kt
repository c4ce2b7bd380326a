/*
 * Draws a scaled fusion-machine menu whose content comes entirely from server snapshots, and turns
 * the player's clicks into numbered actions sent back for the current session. applyState stores
 * each FusionMenuStatePacket, resets or clamps scrolling and selection, and may raise a toast;
 * applyPricing attaches a price quote that counts only while its session id matches. Each render
 * computes a scale and origin that fit the fixed art into the window, draws page 1 (recipe grid
 * and details) or page 2 (disc and rules) in logical coordinates, then the frame on top, then any
 * tooltip gathered during the pass. Mouse handlers map window coordinates back through the same
 * scale and origin, so clicks land correctly only after a render has set them. A short lockout
 * after each sent action, lifted by the next state, keeps repeated clicks from sending duplicates.
 */
package com.dorsalio.deltaclient.gui.entralinkfactions

import com.cobblemon.mod.common.CobblemonSounds
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.client.gui.drawProfilePokemon
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.cobblemon.mod.common.pokemon.RenderablePokemon
import com.cobblemon.mod.common.pokemon.Species
import com.cobblemon.mod.common.util.cobblemonResource
import com.cobblemon.mod.common.util.isInventoryKeyPressed
import com.cobblemon.mod.common.util.math.fromEulerXYZDegrees
import com.mojang.blaze3d.systems.RenderSystem
import com.dorsalio.deltaclient.network.entralinkfactions.FusionHeldDiscView
import com.dorsalio.deltaclient.network.entralinkfactions.FusionIngredientView
import com.dorsalio.deltaclient.network.entralinkfactions.FusionMenuPricingPacket
import com.dorsalio.deltaclient.network.entralinkfactions.FusionMenuStatePacket
import com.dorsalio.deltaclient.network.entralinkfactions.FusionRecipeView
import com.dorsalio.deltaclient.util.assetResource
import com.dorsalio.deltaclient.util.smallCaps
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_3417
import net.minecraft.class_437
import org.joml.Quaternionf
import org.joml.Vector3f
import org.lwjgl.glfw.GLFW

/**
 * Every local close path returns to parent; the title text is fixed and never drawn directly,
 * since drawChrome draws its own title.
 */
class FusionScreen(private val parent: class_437?) : class_437(class_2561.method_43470("Fusion Machine")) {
    /**
     * Latest server snapshot; null until the first applyState, which shows the loading text and
     * lets clicks fall through to the base screen.
     */
    private var state: FusionMenuStatePacket? = null
    /**
     * Quote for ingredient tooltips; each new state clears it, so a quote only shows if it arrives
     * after the state it belongs to.
     */
    private var pricing: FusionMenuPricingPacket? = null
    /**
     * Set when the server ended the menu, so that sendCloseIfNeeded does not send a close action
     * back.
     */
    private var serverClosing = false
    /**
     * Flipped on the first close attempt, so each screen instance tries to send a close at most
     * once.
     */
    private var closeSent = false
    /**
     * Time in milliseconds of the last accepted action, or 0 when none is pending; actionsBlocked
     * compares it with ACTION_TIMEOUT_MS.
     */
    private var pendingAt = 0L
    /**
     * Recipe grid offset in logical pixels, kept in 0..maxRecipeScroll; it can be fractional from
     * wheel and drag and is floored when cells are laid out.
     */
    private var recipeScrollAmount = 0.0
    private var draggingRecipeScrollbar = false
    /**
     * Distance from the thumb top to the grab point, so dragging keeps the same part of the thumb
     * under the cursor.
     */
    private var recipeScrollbarGrabOffset = 0.0
    /**
     * Index of the first visible ingredient row; ingredients scroll in whole rows, not pixels.
     */
    private var ingredientScrollRow = 0
    private var draggingIngredientScrollbar = false
    /**
     * Same role as recipeScrollbarGrabOffset, but for the ingredient thumb.
     */
    private var ingredientScrollbarGrabOffset = 0.0
    /**
     * Matched by id against the current snapshot's recipes; applyState replaces it when the id is
     * no longer present.
     */
    private var selectedRecipeId = ""
    /**
     * Back-button rectangle returned by drawChrome in logical coordinates; null until the first
     * render, so clicks before that skip the back test.
     */
    private var backRect: IntArray? = null
    /**
     * Tooltip chosen during the current render pass; drawn last, at the raw mouse position.
     */
    private var pendingTooltip: List<class_2561>? = null
    /**
     * Logical-to-window scale, rewritten each render and read by scissor setup, portrait clipping
     * and mouse conversion.
     */
    private var scale = 1f
    /**
     * Window position of logical (0, 0); with scale it converts between the two spaces in both
     * directions.
     */
    private var screenOriginX = 0f
    private var screenOriginY = 0f
    /**
     * Counts ticks 0..47; divided by POKE_BALL_BACKGROUND_FRAME_DELAY (3) it selects one of 16
     * backdrop frames.
     */
    private var pokeBallBackgroundTicks = 0
    /**
     * Render-frame counter; each portrait state compares it with its own last frame so its
     * animation advances at most once per frame.
     */
    private var portraitFrame = 0L
    /**
     * Game ticks elapsed since the previous frame, capped, passed to portrait animations.
     */
    private var portraitFrameDeltaTicks = 0f
    /**
     * A null value makes the next frame's delta 0, which init uses to drop time spent before a
     * resize.
     */
    private var lastPortraitFrameNanos: Long? = null
    /**
     * Keeps the opening sound from replaying when init runs again on resize.
     */
    private var openedSoundPlayed = false
    /**
     * Text of the current toast; blank means no toast is showing, which also lets applyState show
     * a repeated message again.
     */
    private var toastText = ""
    private var toastError = false
    /**
     * Start time of the toast, against which renderToast computes fade-in, fade-out and expiry.
     */
    private var toastShownAt = 0L
    /**
     * Keyed by species id plus sorted aspects; entries persist for the screen's lifetime, so a
     * portrait keeps its animation across frames.
     */
    private val portraitStates = HashMap<String, TimedPortraitState>()

    /** Applies a server state snapshot; scroll and selection reset when the page or session changes. */
    fun applyState(packet: FusionMenuStatePacket) {
        val previous = state
        // Both checks compare with the stored snapshot before it is replaced at the line below the
        // captures.
        val samePage = previous?.page == packet.page
        val sameSession = previous?.sessionId == packet.sessionId
        val previousMessage = previous?.message
        val previousSelectedRecipeId = selectedRecipeId
        // Any new snapshot clears the old quote and the pending lockout, so the next action can be
        // sent at once.
        state = packet
        pricing = null
        pendingAt = 0L
        // A change of page or session resets scroll positions, drags and the selection together.
        if (!samePage || !sameSession) {
            recipeScrollAmount = 0.0
            draggingRecipeScrollbar = false
            ingredientScrollRow = 0
            draggingIngredientScrollbar = false
            selectedRecipeId = ""
        }
        // The clamp keeps an old offset valid if the list shrank; e.g. an offset of 16 with 25
        // recipes now (5 rows, maximum 0) becomes 0.
        recipeScrollAmount = recipeScrollAmount.coerceIn(0.0, maxRecipeScroll(packet).toDouble())
        // The selection is kept if that id still exists, otherwise it becomes the first recipe, or
        // empty when the list is empty.
        selectedRecipeId =
            selectedRecipeId.takeIf { existing -> packet.recipes.any { recipe -> recipe.id == existing } }
                ?: packet.recipes.firstOrNull()?.id ?: ""
        // A different recipe starts its ingredient list at the top; the clamp below then fits the
        // row index to the new list length.
        if (selectedRecipeId != previousSelectedRecipeId) ingredientScrollRow = 0
        ingredientScrollRow =
            ingredientScrollRow.coerceIn(0, maxIngredientScroll(selectedRecipe(packet)))
        // A toast fires for a nonblank message that differs from the previous one, or for the same
        // message again once the earlier toast has expired and cleared toastText.
        if (packet.message.isNotBlank() && (packet.message != previousMessage || toastText.isBlank())) {
            toastText = packet.message
            toastError = packet.error
            toastShownAt = System.currentTimeMillis()
            // Errors and other messages each get their own sound and settings.
            EntralinkFactionTheme.play(
                if (packet.error) class_3417.field_15008 else class_3417.field_15195,
                if (packet.error) .9f else 1.1f,
                .8f,
            )
        }
    }

    /** Returns to the parent screen after the server closed the menu. */
    fun serverClosed() {
        // Set before switching screens so that a later method_25419 on this instance sends no
        // close action.
        serverClosing = true
        EntralinkFactionTheme.play(CobblemonSounds.PC_OFF, 1f, .65f)
        // Switches straight to the parent without method_25419, so nothing is sent to the server
        // from here.
        field_22787?.method_1507(parent)
    }

    /** Session id of the current menu state, or 0 before the first state arrives. */
    internal fun sessionId(): Int = state?.sessionId ?: 0

    /**
     * Runs on open and again on every resize; clearing the timestamp keeps the time spent resizing
     * out of the next portrait delta, and the sound plays only on the first call.
     */
    override fun method_25426() {
        lastPortraitFrameNanos = null
        if (!openedSoundPlayed) {
            openedSoundPlayed = true
            EntralinkFactionTheme.play(CobblemonSounds.PC_ON, 1f, .75f)
        }
    }

    /** Applies a price quote only when it belongs to the active menu session. */
    fun applyPricing(packet: FusionMenuPricingPacket) {
        val currentState = state
        // Quotes arriving before any state or for another session are dropped.
        if (currentState == null || packet.sessionId != currentState.sessionId) return
        pricing = packet
    }

    override fun method_25393() {
        super.method_25393()
        // Wraps at 48, which is 16 frames of 3 ticks each.
        pokeBallBackgroundTicks = (pokeBallBackgroundTicks + 1) % 48
    }

    /**
     * Left empty, like method_57735 below, so only drawBackdrop paints behind the art.
     */
    override fun method_57734(partialTick: Float) {
    }

    override fun method_57735(graphics: class_332) {
        // Faction theme remains the background.
    }

    /**
     * Reports that this screen does not pause the game.
     */
    override fun method_25421(): Boolean = false

    override fun method_25394(graphics: class_332, mouseX: Int, mouseY: Int, deltaTicks: Float) {
        val now = System.currentTimeMillis()
        // Runs first so every portrait drawn in this pass shares one delta and one frame number.
        beginPortraitFrame()
        // Cleared each frame; hover checks later in the pass set it again.
        pendingTooltip = null
        val snapshot = state
        // Fits the 480×317 art into the window less a 4 px margin per side and never enlarges it;
        // e.g. a 400×300 window gives min(392/480 ≈ 0.817, 292/317 ≈ 0.921) = 0.817.
        val textureScale = min(
            1f,
            min((field_22789 - 8).coerceAtLeast(1) / FUSION_ART_WIDTH.toFloat(), (field_22790 - 8).coerceAtLeast(1) / FUSION_ART_HEIGHT.toFloat()),
        )
        scale = textureScale
        // Centres the art; since it starts at logical x -25, the origin moves right by 25×scale.
        // In the 400-wide example: (400 − 392)/2 + 25×0.817 ≈ 24.4.
        screenOriginX = (field_22789 - FUSION_ART_WIDTH * textureScale) / 2f - FUSION_ART_LEFT * textureScale
        screenOriginY = (field_22790 - FUSION_ART_HEIGHT * textureScale) / 2f - FUSION_ART_TOP * textureScale
        // Same mapping as toLocalX and toLocalY, applied to the integer mouse position for hover
        // tests.
        val localMouseX = ((mouseX - screenOriginX) / textureScale).toInt()
        val localMouseY = ((mouseY - screenOriginY) / textureScale).toInt()
        EntralinkFactionTheme.drawBackdrop(graphics)
        // Until the matching pop in the outer finally, drawing is in logical units: the pose is
        // pushed, moved to the origin and scaled.
        graphics.method_51448().method_22903()
        graphics.method_51448().method_46416(screenOriginX, screenOriginY, 0f)
        graphics.method_51448().method_22905(textureScale, textureScale, 1f)
        try {
            // The machine texture is the screen itself. Layer logical widgets over it.
            drawFusionTexture(graphics, FUSION_MACHINE_SCREEN)
            // The returned rectangle is stored for click tests; the title is hidden on page 2, and
            // the back control is enabled only once a state exists and the page is not 0.
            backRect = EntralinkFactionTheme.drawChrome(
                graphics,
                field_22793,
                0,
                0,
                if (snapshot?.page == 2) "" else "Fusion Machine",
                "",
                snapshot != null && snapshot.page != 0,
                localMouseX,
                localMouseY,
                false,
                false,
                FUSION_TEXT_PINK,
                FUSION_TEXT_MUTED,
                -3,
            )
            // Unknown page numbers fall to the update notice rather than to a blank machine.
            when {
                snapshot == null -> renderLoading(graphics)
                snapshot.page == 0 -> renderRemovedHub(graphics)
                snapshot.page == 1 -> renderMachine(graphics, snapshot, localMouseX, localMouseY)
                snapshot.page == 2 -> renderLab(graphics, snapshot, localMouseX, localMouseY)
                else -> renderUnsupported(graphics)
            }
            // The toast is drawn before the frame layer, so the frame, pushed to a higher z, is
            // placed above it.
            renderToast(graphics, now)
            graphics.method_51448().method_22903()
            // The frame art is lifted to z 300 so it covers content drawn beneath it, portraits
            // included.
            graphics.method_51448().method_46416(0f, 0f, FUSION_FRAME_Z)
            try {
                drawFusionTexture(graphics, FUSION_MACHINE_FRAME)
                val teamName = snapshot?.teamName
                // The team name sits on the frame lip, one z unit above the frame texture.
                if (!teamName.isNullOrBlank()) {
                    graphics.method_51448().method_22903()
                    graphics.method_51448().method_46416(0f, 0f, 1f)
                    try {
                        EntralinkFactionTheme.drawCenteredScaled(
                            graphics,
                            field_22793,
                            smallCaps(teamName),
                            FUSION_TEAM_LIP_CENTER_X,
                            FUSION_TEAM_LIP_TEXT_Y,
                            FUSION_TEXT_MUTED,
                            FUSION_TEAM_LIP_TEXT_SCALE,
                        )
                    } finally {
                        graphics.method_51448().method_22909()
                    }
                }
            } finally {
                graphics.method_51448().method_22909()
            }
        } finally {
            graphics.method_51448().method_22909()
        }
        // Base-screen drawing runs after the scaled pose has been popped, so it uses window
        // coordinates.
        super.method_25394(graphics, mouseX, mouseY, deltaTicks)
        // The tooltip comes last, at the unscaled mouse position, so it is drawn over the frame.
        pendingTooltip?.let { graphics.method_51434(field_22793, it, mouseX, mouseY) }
    }

    /**
     * Page 0 shows only a hint line; no widgets or click targets exist on it.
     */
    private fun renderRemovedHub(graphics: class_332) {
        graphics.method_25300(
            field_22793,
            "Choose a fusion service from the NPC dialogue.",
            FUSION_TEAM_LIP_CENTER_X,
            140,
            FUSION_TEXT_MUTED,
        )
    }

    private fun renderMachine(
        graphics: class_332,
        snapshot: FusionMenuStatePacket,
        mouseX: Int,
        mouseY: Int,
    ) {
        val panel = recipePanelRect()
        val viewport = recipeViewportRect()
        drawFusionOutline(graphics, panel)
        // With no recipes the panel shows a centred notice, but the scrollbar and the details
        // panel's "Select a recipe" text are still drawn below.
        if (snapshot.recipes.isEmpty()) {
            graphics.method_25300(
                field_22793,
                "No recipes are available here.",
                (panel[0] + panel[2]) / 2,
                (panel[1] + panel[3]) / 2,
                FUSION_TEXT_MUTED,
            )
        } else {
            // Clipping cuts partly scrolled cells at the viewport edge; disabling it in finally
            // keeps an exception from leaving it active.
            enableLogicalScissor(graphics, viewport)
            try {
                snapshot.recipes.forEachIndexed { index, recipe ->
                    val rect = recipeRect(index)
                    // Only cells overlapping the viewport are drawn; with offset 16 the first row
                    // spans y 12..52, overlaps 28..252 and is drawn clipped.
                    if (rect[3] > viewport[1] && rect[1] < viewport[3]) {
                        renderRecipeCell(graphics, recipe, rect, viewport, mouseX, mouseY)
                    }
                }
                // Hover overlays are drawn in a second pass, above every cell.
                snapshot.recipes.forEachIndexed { index, _ ->
                    val rect = recipeRect(index)
                    if (rect[3] > viewport[1] && rect[1] < viewport[3]) {
                        renderRecipeCellHover(graphics, rect, viewport, mouseX, mouseY)
                    }
                }
            } finally {
                graphics.method_44380()
            }
        }
        // Scrollbar and details are drawn after clipping ends, so they are never cut by the grid
        // viewport.
        renderRecipeScrollbar(graphics, snapshot, mouseX, mouseY)
        renderRecipeDetails(graphics, selectedRecipe(snapshot), mouseX, mouseY)
    }

    private fun drawFusionOutline(graphics: class_332, rect: IntArray) {
        EntralinkFactionTheme.drawRoundedBorder(
            graphics,
            rect,
            EntralinkFactionTheme.argb(232, FUSION_BORDER_RGB),
        )
    }

    /**
     * Fills the rectangle with a translucent dark fill, then outlines it with the shared border
     * colour.
     */
    private fun drawFusionPanel(graphics: class_332, rect: IntArray) {
        EntralinkFactionTheme.fillRoundedButton(
            graphics,
            rect,
            EntralinkFactionTheme.argb(168, FUSION_DARK_RGB),
        )
        drawFusionOutline(graphics, rect)
    }

    private fun drawFusionRow(graphics: class_332, rect: IntArray) {
        EntralinkFactionTheme.fillRoundedButton(
            graphics,
            rect,
            EntralinkFactionTheme.argb(232, FUSION_ROW_RGB),
        )
        EntralinkFactionTheme.drawRoundedBorder(
            graphics,
            rect,
            EntralinkFactionTheme.argb(224, FUSION_BORDER_RGB),
        )
    }

    /**
     * Fill priority is disabled, then hovered, then normal; callers pass hovered only when
     * enabled, so a disabled button never lights up.
     */
    private fun drawFusionButton(
        graphics: class_332,
        rect: IntArray,
        text: String,
        enabled: Boolean,
        hovered: Boolean,
    ) {
        val fill = when {
            !enabled -> EntralinkFactionTheme.argb(208, FUSION_PANEL_RGB)
            hovered -> EntralinkFactionTheme.argb(245, FUSION_BORDER_RGB)
            else -> EntralinkFactionTheme.argb(232, FUSION_ROW_RGB)
        }
        EntralinkFactionTheme.fillRoundedButton(graphics, rect, fill)
        EntralinkFactionTheme.drawRoundedBorder(
            graphics,
            rect,
            if (enabled) FUSION_TEXT_PINK else EntralinkFactionTheme.argb(160, FUSION_BORDER_RGB),
        )
        // Text is centred vertically: for the 19 px create button the top is (19 − line height)/2
        // + 1 below the button edge.
        graphics.method_25300(
            field_22793,
            smallCaps(text),
            (rect[0] + rect[2]) / 2,
            rect[1] + (rect[3] - rect[1] - field_22793.field_2000) / 2 + 1,
            if (enabled) FUSION_TEXT_PRIMARY else FUSION_TEXT_DISABLED,
        )
    }

    private fun renderRecipeCell(
        graphics: class_332,
        recipe: FusionRecipeView,
        rect: IntArray,
        viewport: IntArray,
        mouseX: Int,
        mouseY: Int,
    ) {
        // Requiring the viewport hit too keeps parts of cells scrolled outside the clipped area
        // from showing tooltips.
        val hovered = EntralinkFactionTheme.hit(viewport, mouseX, mouseY) &&
            EntralinkFactionTheme.hit(rect, mouseX, mouseY)
        renderRecipeSlot(graphics, rect)
        // Portrait is 36 logical pixels, inset 2 from the cell corner.
        drawPokemonPortrait(graphics, recipe.speciesId, recipe.aspects, rect[0] + 2, rect[1] + 2, 36)
        // Locked recipes get a translucent dark overlay across the portrait.
        if (recipe.locked) {
            EntralinkFactionTheme.fillRounded(
                graphics,
                rect[0] + 2,
                rect[1] + 2,
                rect[2] - 2,
                rect[3] - 2,
                EntralinkFactionTheme.argb(176, FUSION_DARK_RGB),
            )
        }
        if (hovered) {
            pendingTooltip = recipeTooltip(recipe)
        }
    }

    private fun renderRecipeSlot(graphics: class_332, rect: IntArray) {
        RenderSystem.enableBlend()
        RenderSystem.defaultBlendFunc()
        // Tints the cyan Cobblemon art toward POKE_BALL_TINT_RGB.
        graphics.method_51422(0.7121212f, 0.18110237f, 0.58431375f, 1f)
        try {
            // The 25×25 slot texture is stretched to 38×38, the 40 px cell less a 1 px inset on
            // each side.
            graphics.method_25293(
                POKEDEX_RECIPE_SLOT,
                rect[0] + RECIPE_SLOT_INSET,
                rect[1] + RECIPE_SLOT_INSET,
                RECIPE_CELL_WIDTH - RECIPE_SLOT_INSET * 2,
                RECIPE_CELL_HEIGHT - RECIPE_SLOT_INSET * 2,
                0f,
                0f,
                POKEDEX_SLOT_SIZE,
                POKEDEX_SLOT_SIZE,
                POKEDEX_SLOT_SIZE,
                POKEDEX_SLOT_SIZE,
            )
        } finally {
            // Resetting the colour in finally keeps the tint from spreading to later draws.
            graphics.method_51422(1f, 1f, 1f, 1f)
        }
    }

    private fun renderRecipeCellHover(
        graphics: class_332,
        rect: IntArray,
        viewport: IntArray,
        mouseX: Int,
        mouseY: Int,
    ) {
        val hovered = EntralinkFactionTheme.hit(viewport, mouseX, mouseY) &&
            EntralinkFactionTheme.hit(rect, mouseX, mouseY)
        if (!hovered) return
        // The hover texture is 25 wide and 50 tall; starting V at 25 draws its lower half over the
        // slot.
        graphics.method_25293(
            POKEDEX_RECIPE_HOVER,
            rect[0] + RECIPE_SLOT_INSET,
            rect[1] + RECIPE_SLOT_INSET,
            RECIPE_CELL_WIDTH - RECIPE_SLOT_INSET * 2,
            RECIPE_CELL_HEIGHT - RECIPE_SLOT_INSET * 2,
            0f,
            POKEDEX_SLOT_SIZE.toFloat(),
            POKEDEX_SLOT_SIZE,
            POKEDEX_SLOT_SIZE,
            POKEDEX_SLOT_SIZE,
            POKEDEX_SLOT_HOVER_TEXTURE_HEIGHT,
        )
    }

    private fun renderRecipeScrollbar(
        graphics: class_332,
        snapshot: FusionMenuStatePacket,
        mouseX: Int,
        mouseY: Int,
    ) {
        val track = recipeScrollbarTrackRect()
        val thumb = recipeScrollbarThumbRect(snapshot)
        // Scrolling exists only when the rows are taller than the 224 px viewport.
        val enabled = maxRecipeScroll(snapshot) > 0
        val hovered = EntralinkFactionTheme.hit(track, mouseX, mouseY)
        EntralinkFactionTheme.fillRounded(
            graphics,
            track[0],
            track[1],
            track[2],
            track[3],
            EntralinkFactionTheme.argb(if (hovered) 240 else 200, FUSION_SCROLL_TRACK_RGB),
        )
        // A disabled thumb fills the whole track at reduced alpha.
        val thumbColor = if (!enabled) {
            EntralinkFactionTheme.argb(114, FUSION_SCROLL_THUMB_RGB)
        } else if (hovered) {
            EntralinkFactionTheme.argb(255, FUSION_SCROLL_THUMB_HOVER_RGB)
        } else {
            EntralinkFactionTheme.argb(255, FUSION_SCROLL_THUMB_RGB)
        }
        EntralinkFactionTheme.fillRounded(
            graphics,
            thumb[0],
            thumb[1],
            thumb[2],
            thumb[3],
            thumbColor,
        )
    }

    private fun renderRecipeDetails(
        graphics: class_332,
        recipe: FusionRecipeView?,
        mouseX: Int,
        mouseY: Int,
    ) {
        val rect = detailsRect()
        drawFusionPanel(graphics, rect)
        // A null recipe happens only when the snapshot has no recipes, since applyState otherwise
        // picks the first.
        if (recipe == null) {
            graphics.method_25300(field_22793, "Select a recipe", (rect[0] + rect[2]) / 2, 125, FUSION_TEXT_MUTED)
            return
        }
        renderPokedexPortraitBackdrop(graphics, rect)
        drawPokemonPortrait(
            graphics,
            recipe.speciesId,
            recipe.aspects,
            rect[0] + 8,
            rect[1] + 6,
            60,
        )
        val detailsTopY = rect[1] + 10
        val detailsDifficultyY = detailsTopY + 15
        val detailsStatusY = detailsTopY + 32
        val ingredientsHeaderY = rect[1] + 76
        // The text column runs from x 309 to 406, 97 px wide; the title is shortened to that width
        // and right-aligned.
        val detailsLeftX = rect[0] + DETAILS_TEXT_LEFT_OFFSET
        val detailsRightX = INGREDIENT_ROW_RIGHT - INGREDIENT_TEXT_RIGHT_INSET
        val detailsTextWidth = detailsRightX - detailsLeftX
        val titleText = EntralinkFactionTheme.ellipsize(field_22793, recipe.displayName, detailsTextWidth)
        graphics.method_51433(
            field_22793,
            titleText,
            detailsRightX - field_22793.method_1727(titleText),
            detailsTopY,
            FUSION_TEXT_PRIMARY,
            false,
        )
        // Difficulties outside 1..3 yield an empty string, so nothing is drawn on that line.
        val stars = difficultyGlyph(recipe.difficulty)
        graphics.method_51433(
            field_22793,
            stars,
            detailsRightX - field_22793.method_1727(stars),
            detailsDifficultyY,
            FUSION_TEXT_GOLD,
            false,
        )
        // Status priority is locked, then affordable, then missing materials; the colour below
        // follows the same order.
        val statusText = when {
            recipe.locked -> "Locked"
            recipe.affordable -> "Ready to create"
            else -> "Missing materials"
        }
        graphics.method_51433(
            field_22793,
            statusText,
            detailsRightX - field_22793.method_1727(statusText),
            detailsStatusY,
            when {
                recipe.locked -> FUSION_TEXT_CORAL
                recipe.affordable -> FUSION_TEXT_GREEN
                else -> FUSION_TEXT_GOLD
            },
            false,
        )
        // One-pixel divider between the portrait header and the ingredient list.
        graphics.method_25294(
            rect[0] + 8,
            rect[1] + 63,
            rect[2] - 8,
            rect[1] + 64,
            EntralinkFactionTheme.argb(208, FUSION_BORDER_RGB),
        )
        graphics.method_51433(
            field_22793,
            smallCaps("Ingredients"),
            rect[0] + 9,
            ingredientsHeaderY,
            FUSION_TEXT_HEADING,
            false,
        )
        // Clamped every frame so the row index fits the recipe actually shown.
        ingredientScrollRow = ingredientScrollRow.coerceIn(0, maxIngredientScroll(recipe))
        val ingredientViewport = ingredientViewportRect()
        enableLogicalScissor(graphics, ingredientViewport)
        try {
            // Rows are laid out from ingredientScrollRow; with a 22 px pitch the 110 px viewport
            // fits five rows, tops 113 to 201, and a sixth would start at 223 and is skipped.
            recipe.ingredients.forEachIndexed { index, ingredient ->
                val row = ingredientRowRect(index)
                if (row[3] > ingredientViewport[1] && row[1] < ingredientViewport[3]) {
                    renderIngredientRow(graphics, ingredient, row)
                    if (EntralinkFactionTheme.hit(ingredientViewport, mouseX, mouseY) &&
                        EntralinkFactionTheme.hit(row, mouseX, mouseY)
                    ) {
                        pendingTooltip = ingredientPricingTooltip(ingredient)
                    }
                }
            }
        } finally {
            graphics.method_44380()
        }
        renderIngredientScrollbar(graphics, recipe, mouseX, mouseY)
        // The lock reason is shown only when nothing else was hovered, and it then follows the
        // mouse anywhere on the screen.
        if (recipe.locked && recipe.lockReason.isNotBlank()) {
            pendingTooltip = pendingTooltip
                ?: listOf(class_2561.method_43470(recipe.lockReason).method_54663(0xEF6655))
        }
        val button = createButtonRect()
        // The button needs an unlocked, affordable recipe and no pending action; the click handler
        // checks the first two and sendAction the third.
        val buttonEnabled = !recipe.locked && recipe.affordable && !actionsBlocked()
        drawFusionButton(
            graphics,
            button,
            if (recipe.locked) "Locked" else "Create Fusion",
            buttonEnabled,
            buttonEnabled && EntralinkFactionTheme.hit(button, mouseX, mouseY),
        )
    }

    /**
     * Grid cells are placed row-major; e.g. index 7 gives column 2, row 1, so x = 8 + 80 = 88 and
     * y = 68 − floor(offset).
     */
    private fun recipeRect(index: Int): IntArray {
        val col = index % RECIPE_COLUMNS
        val row = index / RECIPE_COLUMNS
        val x = RECIPE_GRID_LEFT + col * (RECIPE_CELL_WIDTH + RECIPE_CELL_GAP)
        val y = RECIPE_GRID_TOP + row * (RECIPE_CELL_HEIGHT + RECIPE_CELL_GAP) - floor(recipeScrollAmount).toInt()
        return intArrayOf(x, y, x + RECIPE_CELL_WIDTH, y + RECIPE_CELL_HEIGHT)
    }

    private fun renderIngredientRow(
        graphics: class_332,
        ingredient: FusionIngredientView,
        row: IntArray,
    ) {
        drawFusionRow(graphics, row)
        // The icon centre sits 13 px into the row, halfway down it.
        val iconX = row[0] + 13
        val iconY = (row[1] + row[3]) / 2
        // Corrupted Core is drawn as a Zygarde portrait; other ingredients use item models.
        val rendered = if (ingredient.itemId == CORRUPTED_CORE_INGREDIENT_ID) {
            drawPokemonPortrait(
                graphics,
                CORRUPTED_CORE_SPECIES_ID,
                CORRUPTED_CORE_ASPECTS,
                iconX - 10,
                iconY - 10,
                20,
            )
            true
        } else {
            // Three renderers are tried in order and the first that reports success wins; if all
            // fail, a "?" is drawn.
            EntralinkFactionTheme.drawItemStack(graphics, ingredient.iconStack, iconX, iconY, 0.78) ||
                EntralinkFactionTheme.drawServerItem(graphics, ingredient.itemId, iconX, iconY, 0.78) ||
                EntralinkFactionTheme.drawItem(graphics, ingredient.itemId, iconX, iconY, 0.78)
        }
        if (!rendered) {
            graphics.method_25300(field_22793, "?", iconX, iconY - field_22793.field_2000 / 2, FUSION_TEXT_MUTED)
        }
        // The Dream Mist item is always labelled "Dream Mist", whatever display name the server
        // sent.
        val displayName = if (ingredient.itemId == DREAM_MIST_SERVER_ITEM_ID) "Dream Mist" else ingredient.displayName
        // %,d inserts grouping separators for the default locale, e.g. "1,200 / 2,000".
        val count = "%,d / %,d".format(ingredient.owned, ingredient.required)
        val textX = row[0] + 26
        val available = row[2] - INGREDIENT_TEXT_RIGHT_INSET - textX
        val fullWidth = field_22793.method_1727(displayName) + 5 + field_22793.method_1727(count)
        // One scale shrinks label and count to fit, clamped to 0.68..1; e.g. 153 px available, a
        // 120 px name and a 50 px count give 153/175 ≈ 0.874.
        val countScale = if (fullWidth <= 0) 1f else (available.toFloat() / fullWidth).coerceIn(.68f, 1f)
        val countWidth = ceil(field_22793.method_1727(count) * countScale).toInt()
        val countX = row[2] - INGREDIENT_TEXT_RIGHT_INSET - countWidth
        // Width is divided by the scale because the label is measured in unscaled font units; in
        // the example (362 − 253 − 5)/0.874 ≈ 118, so a 120 px name is shortened.
        val labelWidth = ((countX - textX - 5) / countScale).toInt().coerceAtLeast(0)
        val label = EntralinkFactionTheme.ellipsize(field_22793, displayName, labelWidth)
        // Centres the scaled line height inside the 20 px row.
        val textY = row[1] + ((INGREDIENT_ROW_HEIGHT - field_22793.field_2000 * countScale) / 2f).roundToInt()
        EntralinkFactionTheme.drawScaled(graphics, field_22793, label, textX, textY, FUSION_TEXT_PRIMARY, countScale, false)
        EntralinkFactionTheme.drawScaled(
            graphics,
            field_22793,
            count,
            countX,
            textY,
            if (ingredient.owned >= ingredient.required) FUSION_TEXT_GREEN else FUSION_TEXT_CORAL,
            countScale,
            false,
        )
    }

    private fun ingredientRowRect(index: Int): IntArray {
        // Rows are shifted by whole rows; e.g. index 3 with scroll row 1 gives relative 2, top 113
        // + 44 = 157, bottom 177.
        val relative = index - ingredientScrollRow
        val top =
            INGREDIENT_VIEWPORT_TOP + relative * INGREDIENT_ROW_PITCH
        return intArrayOf(
            INGREDIENT_ROW_LEFT,
            top,
            INGREDIENT_ROW_RIGHT,
            top + INGREDIENT_ROW_HEIGHT,
        )
    }

    private fun recipePanelRect(): IntArray = intArrayOf(5, 24, 213, 258)

    /**
     * Spans x 8..208 and the grid height 28..252, excluding the scrollbar at 209..212.
     */
    private fun recipeViewportRect(): IntArray = intArrayOf(
        RECIPE_VIEWPORT_LEFT,
        RECIPE_GRID_TOP,
        RECIPE_VIEWPORT_RIGHT,
        RECIPE_GRID_BOTTOM,
    )

    private fun recipeScrollbarTrackRect(): IntArray = intArrayOf(
        209,
        RECIPE_GRID_TOP,
        212,
        RECIPE_GRID_BOTTOM,
    )

    /**
     * Thumb height follows the visible share of the content; e.g. 240 px of content in a 224 px
     * track gives 224/240×224 ≈ 209 px, leaving 15 px of travel.
     */
    private fun recipeScrollbarThumbRect(snapshot: FusionMenuStatePacket): IntArray {
        val track = recipeScrollbarTrackRect()
        val trackHeight = track[3] - track[1]
        val contentHeight = recipeContentHeight(snapshot)
        val viewportHeight = RECIPE_GRID_BOTTOM - RECIPE_GRID_TOP
        val thumbHeight = if (contentHeight <= viewportHeight) trackHeight
        else ((viewportHeight.toDouble() / contentHeight * trackHeight).toInt())
            .coerceIn(RECIPE_SCROLLBAR_MIN_THUMB, trackHeight)
        val travel = trackHeight - thumbHeight
        val maxScroll = maxRecipeScroll(snapshot)
        // Offset maps linearly onto the travel; with maximum 16 and offset 8 the top is 28 + 7 =
        // 35 after truncation.
        val top = if (maxScroll <= 0 || travel <= 0) track[1]
        else track[1] + ((recipeScrollAmount / maxScroll) * travel).toInt().coerceIn(0, travel)
        return intArrayOf(track[0], top, track[2], top + thumbHeight)
    }

    private fun recipeContentHeight(snapshot: FusionMenuStatePacket): Int {
        // Ceiling division: 26 recipes give (26 + 4)/5 = 6 rows, 240 px tall since the gap is 0.
        val rows = (snapshot.recipes.size + RECIPE_COLUMNS - 1) / RECIPE_COLUMNS
        return if (rows <= 0) 0 else rows * RECIPE_CELL_HEIGHT + (rows - 1) * RECIPE_CELL_GAP
    }

    /**
     * e.g. 6 rows give 240 − 224 = 16; 25 recipes (200 px) give 0 and disable scrolling.
     */
    private fun maxRecipeScroll(snapshot: FusionMenuStatePacket): Int =
        max(
            0,
            recipeContentHeight(snapshot) -
                (RECIPE_GRID_BOTTOM - RECIPE_GRID_TOP),
        )

    /**
     * Reaches to the scrollbar's right edge, so the wheel over the scrollbar also scrolls
     * ingredients.
     */
    private fun ingredientViewportRect(): IntArray = intArrayOf(
        INGREDIENT_ROW_LEFT,
        INGREDIENT_VIEWPORT_TOP,
        INGREDIENT_SCROLLBAR_RIGHT,
        INGREDIENT_VIEWPORT_BOTTOM,
    )

    private fun ingredientScrollbarTrackRect(): IntArray = intArrayOf(
        INGREDIENT_SCROLLBAR_LEFT,
        INGREDIENT_VIEWPORT_TOP,
        INGREDIENT_SCROLLBAR_RIGHT,
        INGREDIENT_VIEWPORT_BOTTOM,
    )

    /**
     * One step per ingredient beyond the five visible rows; e.g. 8 ingredients allow rows 0..3.
     */
    private fun maxIngredientScroll(recipe: FusionRecipeView?): Int =
        max(0, (recipe?.ingredients?.size ?: 0) - VISIBLE_INGREDIENT_ROWS)

    private fun ingredientScrollbarThumbRect(recipe: FusionRecipeView): IntArray {
        val track = ingredientScrollbarTrackRect()
        val trackHeight = track[3] - track[1]
        // At least 1, so the ratio below never divides by zero.
        val total = recipe.ingredients.size.coerceAtLeast(1)
        // e.g. 8 ingredients in a 110 px track give 5/8×110 = 68 px, leaving 42 px of travel.
        val thumbHeight = if (total <= VISIBLE_INGREDIENT_ROWS) trackHeight
        else ((VISIBLE_INGREDIENT_ROWS.toDouble() / total) * trackHeight).toInt()
            .coerceIn(INGREDIENT_SCROLLBAR_MIN_THUMB, trackHeight)
        val travel = trackHeight - thumbHeight
        val maxScroll = maxIngredientScroll(recipe)
        // Rounded, so with maximum 3 and row 2 the top is 113 + 28 = 141.
        val top = if (maxScroll <= 0 || travel <= 0) track[1]
        else track[1] + ((ingredientScrollRow.toDouble() / maxScroll) * travel)
            .roundToInt()
            .coerceIn(0, travel)
        return intArrayOf(track[0], top, track[2], top + thumbHeight)
    }

    private fun renderIngredientScrollbar(
        graphics: class_332,
        recipe: FusionRecipeView,
        mouseX: Int,
        mouseY: Int,
    ) {
        // No scrollbar is drawn for five or fewer ingredients.
        if (maxIngredientScroll(recipe) <= 0) return
        val track = ingredientScrollbarTrackRect()
        val thumb = ingredientScrollbarThumbRect(recipe)
        val hovered = EntralinkFactionTheme.hit(track, mouseX, mouseY)
        EntralinkFactionTheme.fillRounded(
            graphics,
            track[0],
            track[1],
            track[2],
            track[3],
            EntralinkFactionTheme.argb(if (hovered) 240 else 200, FUSION_SCROLL_TRACK_RGB),
        )
        EntralinkFactionTheme.fillRounded(
            graphics,
            thumb[0],
            thumb[1],
            thumb[2],
            thumb[3],
            EntralinkFactionTheme.argb(
                255,
                if (hovered) FUSION_SCROLL_THUMB_HOVER_RGB else FUSION_SCROLL_THUMB_RGB,
            ),
        )
    }

    /**
     * Scissor bounds are in window pixels; flooring the start and ceiling the end keeps partly
     * covered pixels visible. With scale 0.817 and origin 24.4, x 8 maps to floor(30.9) = 30.
     */
    private fun enableLogicalScissor(graphics: class_332, rect: IntArray) {
        graphics.method_44379(
            floor(screenOriginX + rect[0] * scale).toInt(),
            floor(screenOriginY + rect[1] * scale).toInt(),
            ceil(screenOriginX + rect[2] * scale).toInt(),
            ceil(screenOriginY + rect[3] * scale).toInt(),
        )
    }

    private fun detailsRect(): IntArray = intArrayOf(219, 24, 425, 258)

    private fun createButtonRect(): IntArray = intArrayOf(231, 232, 413, 251)

    private fun renderLab(
        graphics: class_332,
        snapshot: FusionMenuStatePacket,
        mouseX: Int,
        mouseY: Int,
    ) {
        // The team accent colours the first and last rule bullets.
        val accent = EntralinkFactionTheme.accent(snapshot.teamId)
        renderHeldDisc(graphics, snapshot.heldDisc)
        val rules = labRulesPanelRect()
        drawFusionPanel(graphics, rules)
        val textX = rules[0] + 12
        // Rules start at x 235, so the wrap width is 416 − 235 − 11 − 12 = 158.
        val wrapWidth = rules[2] - textX - LAB_RULE_TEXT_OFFSET - 12
        var y = rules[1] + 14
        y = drawLabRule(graphics, "Complete 10 waves for maximum Shiny and Hidden Ability odds, five guaranteed perfect IVs, and active size-food bonuses!", textX, y, accent, wrapWidth)
        y = drawLabRule(graphics, "If you fail in wave 1 or 2, you will not receive the fusion.", textX, y, FUSION_TEXT_CORAL, wrapWidth)
        y = drawLabRule(graphics, "70% of DNA & Dream Mist will be refunded. Extra recipe items are returned on failure.", textX, y, 0x55D96A, wrapWidth)
        drawLabRule(graphics, "You have 3 lives. If your whole party faints, you will lose a life.", textX, y, accent, wrapWidth)
        val start = startLabButtonRect()
        // Starting needs server permission, a disc and no pending action; the click handler checks
        // the first two, sendAction the third.
        val enabled = snapshot.canStartLab && snapshot.heldDisc != null && !actionsBlocked()
        drawFusionButton(
            graphics,
            start,
            if (snapshot.heldDisc == null) "Missing Fusion Disc" else "Start Fusion Expedition",
            enabled,
            enabled && EntralinkFactionTheme.hit(start, mouseX, mouseY),
        )
    }

    private fun drawLabRule(
        graphics: class_332,
        text: String,
        x: Int,
        y: Int,
        bulletColor: Int,
        wrapWidth: Int,
    ): Int {
        // A 5×5 square bullet, 3 px below the line top.
        graphics.method_25294(x, y + 3, x + 5, y + 8, EntralinkFactionTheme.argb(255, bulletColor))
        val lines = field_22793.method_1728(class_2561.method_43470(text), wrapWidth)
        lines.forEachIndexed { index, line ->
            graphics.method_51430(field_22793, line, x + LAB_RULE_TEXT_OFFSET, y + index * LAB_RULE_LINE_HEIGHT, FUSION_TEXT_MUTED, false)
        }
        // Returns the y for the next rule; e.g. two wrapped lines give y + 22 + 3, and an empty
        // text still advances by one line.
        return y + lines.size.coerceAtLeast(1) * LAB_RULE_LINE_HEIGHT + LAB_RULE_GAP
    }

    private fun renderHeldDisc(graphics: class_332, disc: FusionHeldDiscView?) {
        val rect = labDiscPanelRect()
        val centerX = (rect[0] + rect[2]) / 2
        drawFusionPanel(graphics, rect)
        // Without a disc, a barrier item icon and placement instructions replace the portrait.
        if (disc == null) {
            EntralinkFactionTheme.drawItem(graphics, "minecraft:barrier", centerX, 101, 2.4)
            graphics.method_25300(field_22793, "No valid disc found", centerX, 143, FUSION_TEXT_CORAL)
            graphics.method_25300(field_22793, "Place one in your", centerX, 160, FUSION_TEXT_MUTED)
            graphics.method_25300(field_22793, "inventory.", centerX, 171, FUSION_TEXT_MUTED)
            return
        }
        drawPokemonPortrait(
            graphics,
            disc.speciesId,
            disc.aspects,
            centerX - 50,
            rect[1] + 16,
            100,
        )
        // The name is shortened to the panel width less 24 px.
        graphics.method_25300(
            field_22793,
            EntralinkFactionTheme.ellipsize(field_22793, disc.displayName, rect[2] - rect[0] - 24),
            centerX,
            rect[1] + 132,
            FUSION_TEXT_PRIMARY,
        )
        graphics.method_25300(field_22793, difficultyGlyph(disc.difficulty), centerX, rect[1] + 149, FUSION_TEXT_GOLD)
    }

    private fun labDiscPanelRect(): IntArray = intArrayOf(14, 28, 207, 219)

    private fun labRulesPanelRect(): IntArray = intArrayOf(223, 28, 416, 219)

    private fun startLabButtonRect(): IntArray = intArrayOf(231, 232, 408, 255)

    private fun renderPokedexPortraitBackdrop(graphics: class_332, rect: IntArray) {
        // Frame index 0..15; at tick 47 the frame is 15, its V offset 15×109 + 20 = 1655, and its
        // 68 rows end at 1723 inside the 1744 px strip.
        val frame = pokeBallBackgroundTicks / POKE_BALL_BACKGROUND_FRAME_DELAY
        RenderSystem.enableBlend()
        RenderSystem.defaultBlendFunc()
        // Each factor is a ratio of the tint to the cyan source channel: 0x5E/0x84 = 94/132 ≈
        // 0.712, 0x2E/0xFE ≈ 0.181, 0x95/0xFF ≈ 0.584.
        graphics.method_51422(0.7121212f, 0.18110237f, 0.58431375f, 1f)
        try {
            // Each frame is a 109px step in the strip; 68 rows are sampled from 20px into it.
            graphics.method_25293(
                FUSION_POKE_BALL_BACKGROUND,
                rect[0] + 6,
                rect[1] + 21,
                68,
                42,
                0f,
                (frame * POKE_BALL_BACKGROUND_FRAME_STRIDE + POKE_BALL_BACKGROUND_FRAME_TOP).toFloat(),
                POKE_BALL_BACKGROUND_TEXTURE_WIDTH,
                POKE_BALL_BACKGROUND_FRAME_HEIGHT,
                POKE_BALL_BACKGROUND_TEXTURE_WIDTH,
                POKE_BALL_BACKGROUND_TEXTURE_HEIGHT,
            )
        } finally {
            graphics.method_51422(1f, 1f, 1f, 1f)
        }
        // Base, psychic platform 2 px higher and shadow are layered in that order; the 28 px
        // shadow at +26 is centred on the 70 px platform at +5.
        val platformX = rect[0] + 5
        graphics.method_25293(FUSION_PLATFORM_BASE, platformX, rect[1] + 48, 70, 15, 0f, 0f, POKEDEX_PLATFORM_TEXTURE_WIDTH, POKEDEX_PLATFORM_BASE_HEIGHT, POKEDEX_PLATFORM_TEXTURE_WIDTH, POKEDEX_PLATFORM_TEXTURE_HEIGHT)
        graphics.method_25293(PSYCHIC_PLATFORM, platformX, rect[1] + 46, 70, 17, 0f, 0f, POKEDEX_PLATFORM_TEXTURE_WIDTH, POKEDEX_PLATFORM_TYPE_HEIGHT, POKEDEX_PLATFORM_TEXTURE_WIDTH, POKEDEX_PLATFORM_TEXTURE_HEIGHT)
        graphics.method_25293(FUSION_PLATFORM_SHADOW, rect[0] + 26, rect[1] + 54, 28, 6, 0f, 0f, POKEDEX_PLATFORM_SHADOW_WIDTH, POKEDEX_PLATFORM_SHADOW_HEIGHT, POKEDEX_PLATFORM_SHADOW_WIDTH, POKEDEX_PLATFORM_SHADOW_HEIGHT)
    }

    private fun drawFusionTexture(graphics: class_332, texture: class_2960) {
        RenderSystem.enableBlend()
        RenderSystem.defaultBlendFunc()
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f)
        // The whole 345×207 image is stretched over logical 480×317 from (-25, -20); screen and
        // frame use the same placement, so they line up.
        graphics.method_25293(
            texture,
            FUSION_ART_LEFT,
            FUSION_ART_TOP,
            FUSION_ART_WIDTH,
            FUSION_ART_HEIGHT,
            0f,
            0f,
            FUSION_TEXTURE_WIDTH,
            FUSION_TEXTURE_HEIGHT,
            FUSION_TEXTURE_WIDTH,
            FUSION_TEXTURE_HEIGHT,
        )
    }

    private fun drawPokemonPortrait(
        graphics: class_332,
        speciesId: String,
        aspects: List<String>,
        x: Int,
        y: Int,
        size: Int,
    ) {
        // Blank or unknown species draw nothing and create no animation state.
        val species = resolveSpecies(speciesId) ?: return
        // Aspects are sorted so order does not split states: ["b","a"] and ["a","b"] both give
        // "id|a,b".
        val key = speciesId + "|" + aspects.sorted().joinToString(",")
        val timedState = portraitStates.getOrPut(key) { TimedPortraitState() }
        // Only the first draw of a key in a frame gets the delta; later draws get 0, so a recipe
        // shown in both grid and details does not advance twice.
        val deltaTicks = if (timedState.lastAdvancedFrame == portraitFrame) {
            0f
        } else {
            timedState.lastAdvancedFrame = portraitFrame
            portraitFrameDeltaTicks
        }
        // The clip box is 1 logical pixel inside the portrait square, converted to window pixels.
        val innerX = floor(screenOriginX + (x + 1) * scale).toInt()
        val innerY = floor(screenOriginY + (y + 1) * scale).toInt()
        val right = ceil(screenOriginX + (x + size - 1) * scale).toInt()
        val bottom = ceil(screenOriginY + (y + size - 1) * scale).toInt()
        graphics.method_44379(innerX, innerY, right, bottom)
        val pose = graphics.method_51448()
        pose.method_22903()
        try {
            // Anchor is horizontally centred and near the top; for size 36 it is y + 2.57.
            pose.method_22904(
                x + size / 2.0,
                y + 2.0 * size / 28.0,
                0.0,
            )
            // Scale grows with size: 2.5 at 28 px, about 3.21 at 36 px.
            val portraitScale = 2.5f * size / 28f
            pose.method_22905(portraitScale, portraitScale, 1f)
            runCatching {
                val renderable = RenderablePokemon(species, aspects.toSet())
                val rotation = Quaternionf().fromEulerXYZDegrees(
                    Vector3f(
                        13f,
                        35f,
                        0f,
                    ),
                )
                // Animation advances by the measured frame time, once per frame for each portrait state.
                drawProfilePokemon(
                    renderable,
                    pose,
                    rotation,
                    state = timedState.state,
                    partialTicks = deltaTicks,
                    scale = 4.5f,
                )
            }
            // Render failures leave the portrait blank.
        } finally {
            // Pose and clipping are restored in finally, even when rendering failed.
            pose.method_22909()
            graphics.method_44380()
        }
    }

    /**
     * Converts real elapsed time into ticks; e.g. 25 ms is 0.5 tick, and anything over 250 ms is
     * capped at 5 ticks so a stall does not jump the animation.
     */
    private fun beginPortraitFrame() {
        val now = System.nanoTime()
        val previous = lastPortraitFrameNanos
        portraitFrame++
        portraitFrameDeltaTicks = if (previous == null) {
            0f
        } else {
            ((now - previous).coerceAtLeast(0L) / NANOS_PER_TICK)
                .toFloat()
                .coerceAtMost(MAX_PORTRAIT_FRAME_DELTA_TICKS)
        }
        lastPortraitFrameNanos = now
    }

    private fun resolveSpecies(id: String): Species? {
        // Ids containing a colon are parsed as full identifiers, bare ids get the Cobblemon
        // namespace, and malformed ids yield null.
        if (id.isBlank()) return null
        val identifier = runCatching {
            if (id.contains(':')) class_2960.method_60654(id) else cobblemonResource(id)
        }.getOrNull()
            ?: return null
        return PokemonSpecies.getByIdentifier(identifier)
    }

    /**
     * Starting at Long.MIN_VALUE makes the first draw differ from every frame number, so it always
     * advances.
     */
    private data class TimedPortraitState(
        val state: FloatingState = FloatingState(),
        var lastAdvancedFrame: Long = Long.MIN_VALUE,
    )

    private fun renderLoading(graphics: class_332) {
        /**
         * Shows one to three dots, changing every 400 ms.
         */
        val dots = ".".repeat(1 + (System.currentTimeMillis() / 400L % 3L).toInt())
        graphics.method_25300(field_22793, "Connecting to the fusion network$dots", FUSION_TEAM_LIP_CENTER_X, 140, 0xFF9AA3B2.toInt())
    }

    /** Shown for page numbers this client does not know. */
    private fun renderUnsupported(graphics: class_332) {
        graphics.method_25300(
            field_22793,
            "Update DeltaClient to view this fusion page.",
            FUSION_TEAM_LIP_CENTER_X,
            140,
            0xFF9AA3B2.toInt(),
        )
    }

    /**
     * Returns false without a state, during the lockout, or when the hook reports failure; only a
     * send the hook accepts starts the lockout, and callers play a sound only on true.
     */
    private fun sendAction(action: Int, text: String = ""): Boolean {
        val current = state ?: return false
        if (actionsBlocked()) return false
        if (!EntralinkFactionClientHooks.sendFusionAction(current.sessionId, action, text)) return false
        pendingAt = System.currentTimeMillis()
        return true
    }

    /**
     * Blocked for 650 ms after a send, or until the next state resets pendingAt to 0.
     */
    private fun actionsBlocked(): Boolean =
        pendingAt > 0L && System.currentTimeMillis() - pendingAt < ACTION_TIMEOUT_MS

    /**
     * Inverse of the render transform, truncated toward zero.
     */
    private fun toLocalX(mouseX: Double): Int = ((mouseX - screenOriginX) / scale).toInt()

    private fun toLocalY(mouseY: Double): Int = ((mouseY - screenOriginY) / scale).toInt()

    /**
     * Left clicks are tested in order: back control, ingredient scrollbar, recipe scrollbar,
     * recipe cells, then the page's action button.
     */
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button != GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            return super.method_25402(mouseX, mouseY, button)
        }
        val current = state ?: return super.method_25402(mouseX, mouseY, button)
        val localX = toLocalX(mouseX)
        val localY = toLocalY(mouseY)
        val back = backRect
        if (back != null && EntralinkFactionTheme.hit(back, localX, localY)) {
            // Action 6 is sent for back; the click is consumed even while actions are blocked.
            if (sendAction(6)) {
                EntralinkFactionTheme.play(class_3417.field_15015.comp_349(), 1f, .8f)
            }
            return true
        }
        when (current.page) {
            1 -> {
                val selected = selectedRecipe(current)
                val ingredientTrack = ingredientScrollbarTrackRect()
                if (
                    selected != null &&
                    maxIngredientScroll(selected) > 0 &&
                    EntralinkFactionTheme.hit(ingredientTrack, localX, localY)
                ) {
                    val thumb = ingredientScrollbarThumbRect(selected)
                    // Grabbing the thumb keeps the cursor's offset within it; clicking the track
                    // elsewhere uses half the thumb height, centring the thumb on the cursor.
                    ingredientScrollbarGrabOffset = if (EntralinkFactionTheme.hit(thumb, localX, localY)) {
                        (localY - thumb[1]).toDouble()
                    } else {
                        (thumb[3] - thumb[1]) / 2.0
                    }
                    draggingIngredientScrollbar = true
                    // Applied at once, so a track click jumps immediately rather than on the first
                    // drag.
                    updateIngredientScrollFromThumb(selected, localY)
                    return true
                }
                val viewport = recipeViewportRect()
                val track = recipeScrollbarTrackRect()
                // A click on the track is consumed even when there is nothing to scroll.
                if (EntralinkFactionTheme.hit(track, localX, localY)) {
                    val maxScroll = maxRecipeScroll(current)
                    if (maxScroll > 0) {
                        val thumb = recipeScrollbarThumbRect(current)
                        recipeScrollbarGrabOffset = if (EntralinkFactionTheme.hit(thumb, localX, localY)) {
                            (localY - thumb[1]).toDouble()
                        } else {
                            (thumb[3] - thumb[1]) / 2.0
                        }
                        draggingRecipeScrollbar = true
                        updateRecipeScrollFromThumb(current, localY)
                    }
                    return true
                }
                current.recipes.forEachIndexed { index, recipe ->
                    val rect = recipeRect(index)
                    // The viewport check keeps cells scrolled outside the visible grid from being
                    // selected.
                    if (EntralinkFactionTheme.hit(viewport, localX, localY) &&
                        EntralinkFactionTheme.hit(rect, localX, localY)
                    ) {
                        selectedRecipeId = recipe.id
                        ingredientScrollRow = 0
                        draggingIngredientScrollbar = false
                        EntralinkFactionTheme.play(CobblemonSounds.POKEDEX_CLICK)
                        return true
                    }
                }
                val recipe = selectedRecipe(current)
                // Mirrors the button's enabled state except the pending check, which sendAction
                // performs.
                if (recipe != null && !recipe.locked && recipe.affordable && EntralinkFactionTheme.hit(createButtonRect(), localX, localY)) {
                    // Action 3 carries the recipe id as its text.
                    if (sendAction(3, recipe.id)) {
                        EntralinkFactionTheme.play(CobblemonSounds.PC_CLICK, 1.15f, .8f)
                    }
                    return true
                }
            }
            2 -> {
                // Action 5 is sent without text.
                if (current.canStartLab && current.heldDisc != null && EntralinkFactionTheme.hit(startLabButtonRect(), localX, localY)) {
                    if (sendAction(5)) {
                        EntralinkFactionTheme.play(class_3417.field_15015.comp_349(), .9f, .9f)
                    }
                    return true
                }
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25401(
        mouseX: Double,
        mouseY: Double,
        horizontalAmount: Double,
        verticalAmount: Double,
    ): Boolean {
        val current = state
        // The ingredient area is tested first; it does not overlap the recipe viewport.
        if (current != null && current.page == 1 && verticalAmount != 0.0) {
            val localX = toLocalX(mouseX)
            val localY = toLocalY(mouseY)
            val recipe = selectedRecipe(current)
            if (recipe != null && EntralinkFactionTheme.hit(ingredientViewportRect(), localX, localY)) {
                // One row per wheel event, whatever the amount; a positive amount moves up.
                val direction = if (verticalAmount > 0.0) 1 else -1
                ingredientScrollRow =
                    (ingredientScrollRow - direction).coerceIn(0, maxIngredientScroll(recipe))
                return true
            }
            if (EntralinkFactionTheme.hit(recipeViewportRect(), localX, localY)) {
                // 20 logical pixels per wheel unit; an amount of 1 lowers the offset by 20.
                recipeScrollAmount = (recipeScrollAmount - verticalAmount * RECIPE_WHEEL_SCROLL_STEP)
                    .coerceIn(0.0, maxRecipeScroll(current).toDouble())
                return true
            }
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount)
    }

    override fun method_25403(
        mouseX: Double,
        mouseY: Double,
        button: Int,
        dragX: Double,
        dragY: Double,
    ): Boolean {
        val current = state
        // Drags use the absolute mouse y, not dragX or dragY, and only while a thumb grab is
        // active on page 1.
        if (
            button == GLFW.GLFW_MOUSE_BUTTON_LEFT &&
            draggingIngredientScrollbar &&
            current != null && current.page == 1
        ) {
            selectedRecipe(current)?.let { recipe ->
                updateIngredientScrollFromThumb(recipe, toLocalY(mouseY))
            }
            return true
        }
        if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT && draggingRecipeScrollbar && current != null && current.page == 1) {
            updateRecipeScrollFromThumb(current, toLocalY(mouseY))
            return true
        }
        return super.method_25403(mouseX, mouseY, button, dragX, dragY)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // At most one flag is ever set, because the click handler returns right after setting
        // either.
        if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT && draggingIngredientScrollbar) {
            draggingIngredientScrollbar = false
            return true
        }
        if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT && draggingRecipeScrollbar) {
            draggingRecipeScrollbar = false
            return true
        }
        return super.method_25406(mouseX, mouseY, button)
    }

    private fun updateRecipeScrollFromThumb(snapshot: FusionMenuStatePacket, mouseY: Int) {
        val track = recipeScrollbarTrackRect()
        val thumb = recipeScrollbarThumbRect(snapshot)
        val thumbHeight = thumb[3] - thumb[1]
        val travel = track[3] - track[1] - thumbHeight
        val maxScroll = maxRecipeScroll(snapshot)
        // e.g. thumb 209 px, travel 15, maximum 16, grab offset 100, mouse y 135: top 35, so
        // offset (35 − 28)/15×16 ≈ 7.47.
        recipeScrollAmount = if (travel <= 0 || maxScroll <= 0) 0.0 else {
            val top = (mouseY - recipeScrollbarGrabOffset).coerceIn(
                track[1].toDouble(),
                (track[3] - thumbHeight).toDouble(),
            )
            (((top - track[1]) / travel) * maxScroll).coerceIn(0.0, maxScroll.toDouble())
        }
    }

    private fun updateIngredientScrollFromThumb(recipe: FusionRecipeView, mouseY: Int) {
        val track = ingredientScrollbarTrackRect()
        val thumb = ingredientScrollbarThumbRect(recipe)
        val thumbHeight = thumb[3] - thumb[1]
        val travel = track[3] - track[1] - thumbHeight
        val maxScroll = maxIngredientScroll(recipe)
        // Rounded to the nearest row: travel 42, maximum 3, top 141 gives 28/42×3 = 2.
        ingredientScrollRow = if (travel <= 0 || maxScroll <= 0) 0 else {
            val top = (mouseY - ingredientScrollbarGrabOffset).coerceIn(
                track[1].toDouble(),
                (track[3] - thumbHeight).toDouble(),
            )
            (((top - track[1]) / travel) * maxScroll)
                .roundToInt()
                .coerceIn(0, maxScroll)
        }
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // The inventory key closes like Escape, through method_25419, so the close action is sent.
        if (isInventoryKeyPressed(this, field_22787, keyCode, scanCode)) {
            method_25419()
            return true
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    private fun sendCloseIfNeeded() {
        // closeSent flips even when no state exists yet, so a later close on this instance never
        // retries.
        if (serverClosing || closeSent) return
        closeSent = true
        val current = state ?: return
        // The session id is recorded before sending action 0 and outlives this screen instance in
        // the companion.
        lastUserClosedSessionId = current.sessionId
        EntralinkFactionClientHooks.sendFusionAction(current.sessionId, 0)
    }

    /**
     * Shared by Escape, the inventory key and other callers; it sends the close before returning
     * to parent.
     */
    override fun method_25419() {
        sendCloseIfNeeded()
        EntralinkFactionTheme.play(CobblemonSounds.PC_OFF, 1f, .65f)
        field_22787?.method_1507(parent)
    }

    private fun selectedRecipe(snapshot: FusionMenuStatePacket): FusionRecipeView? =
        snapshot.recipes.firstOrNull { it.id == selectedRecipeId }

    /**
     * Plain RGB values used as text colours in recipeTooltip.
     */
    private fun difficultyColor(difficulty: Int): Int = when (difficulty) {
        1 -> 0x55D96A
        2 -> 0xFFC94A
        3 -> 0xEF6655
        else -> 0x68B9FF
    }

    private fun difficultyGlyph(difficulty: Int): String = when (difficulty) {
        1 -> "\u0e47"
        2 -> "\u0e48"
        3 -> "\u0e49"
        else -> ""
    }

    /**
     * Name in difficulty colour, difficulty line, optional lock reason, a blank line, then one
     * bullet per ingredient, green when owned covers required.
     */
    private fun recipeTooltip(recipe: FusionRecipeView): List<class_2561> = buildList {
        add(class_2561.method_43470(recipe.displayName).method_54663(difficultyColor(recipe.difficulty)))
        add(class_2561.method_43470(difficultyGlyph(recipe.difficulty)).method_54663(0xFFFFFF))
        if (recipe.locked && recipe.lockReason.isNotBlank()) {
            add(class_2561.method_43470(recipe.lockReason).method_54663(0xEF6655))
        }
        add(class_2561.method_43473())
        recipe.ingredients.forEach { ingredient ->
            val line = "\u2022 ${ingredient.displayName}: ${ingredient.owned}/${ingredient.required}"
            add(class_2561.method_43470(line).method_54663(if (ingredient.owned >= ingredient.required) 0x55D96A else 0xEF6655))
        }
    }

    private fun ingredientPricingTooltip(ingredient: FusionIngredientView): List<class_2561> {
        val name = if (ingredient.itemId == DREAM_MIST_SERVER_ITEM_ID) "Dream Mist" else ingredient.displayName
        return buildList {
            add(class_2561.method_43470(name).method_54663(FUSION_TEXT_PRIMARY))
            // The session is checked again, so a quote is used only for the state it was sent for.
            val quote = pricing?.takeIf { it.sessionId == state?.sessionId }
            if (quote == null) {
                add(class_2561.method_43470("Pricing breakdown unavailable.").method_54663(FUSION_TEXT_MUTED))
                return@buildList
            }
            // Each early return ends the tooltip after a one-line explanation: no quote, pricing
            // disabled, or item unaffected.
            if (!quote.enabled) {
                add(class_2561.method_43470("Standard price: no team adjustment.").method_54663(FUSION_TEXT_MUTED))
                return@buildList
            }
            if (ingredient.itemId !in quote.affectedItemIds) {
                add(class_2561.method_43470("Not affected by team alignment or reputation.").method_54663(FUSION_TEXT_MUTED))
                return@buildList
            }
            // Falls back to "this team" when the snapshot has no team name.
            val team = state?.teamName?.takeIf { it.isNotBlank() } ?: "this team"
            if (quote.aligned) {
                add(class_2561.method_43470("Aligned with $team: no surcharge.").method_54663(FUSION_TEXT_GREEN))
            } else {
                add(
                    class_2561.method_43470("Not aligned with $team: +${quote.alignmentSurchargePercent}%.")
                        .method_54663(FUSION_TEXT_CORAL),
                )
            }
            if (quote.reputationDiscountPercent > 0) {
                add(
                    class_2561.method_43470(
                        "$team reputation Rank ${quote.reputationRank}: " +
                            "-${quote.reputationDiscountPercent}%.",
                    ).method_54663(FUSION_TEXT_GREEN),
                )
            }
            // Relative to 100: 115 reads "15% above base", 90 reads "10% below base".
            val percent = quote.finalPricePercent - 100
            add(
                class_2561.method_43470(
                    when {
                        percent > 0 -> "Pricing rate: $percent% above base."
                        percent < 0 -> "Pricing rate: ${-percent}% below base."
                        else -> "Pricing rate: unchanged from base."
                    },
                ).method_54663(
                    when {
                        percent > 0 -> FUSION_TEXT_CORAL
                        percent < 0 -> FUSION_TEXT_GREEN
                        else -> FUSION_TEXT_MUTED
                    },
            ),
            )
            add(class_2561.method_43470("Final amounts round up.").method_54663(FUSION_TEXT_MUTED))
        }
    }

    private fun renderToast(graphics: class_332, now: Long) {
        if (toastText.isBlank()) return
        // A toast lives 2600 ms and clears itself after, letting the same message show again.
        val age = now - toastShownAt
        if (age >= 2_600L) {
            toastText = ""
            return
        }
        // Fades in over 170 ms and out over the last 450 ms; at 85 ms and at 2375 ms alpha is 0.5.
        val alpha = when {
            age < 170L -> age / 170f
            age > 2_150L -> (2_600L - age) / 450f
            else -> 1f
        }.coerceIn(0f, 1f)
        val accent = if (toastError) 0xEF6655 else 0x55D96A
        val text = EntralinkFactionTheme.ellipsize(field_22793, toastText, 300)
        val width = field_22793.method_1727(text) + 22
        // Centred in the 430-wide logical area, with 11 px padding each side of the text, which is
        // centred at x 215.
        val left = (430 - width) / 2
        graphics.method_51448().method_22903()
        graphics.method_51448().method_46416(0f, 0f, 220f)
        try {
            EntralinkFactionTheme.fillRounded(
                graphics,
                left,
                22,
                left + width,
                40,
                EntralinkFactionTheme.argb((238 * alpha).toInt(), 0x0E1116),
            )
            val rect = intArrayOf(left, 22, left + width, 40)
            EntralinkFactionTheme.drawBorder(graphics, rect, EntralinkFactionTheme.argb((232 * alpha).toInt(), accent))
            graphics.method_25300(field_22793, text, 215, 27, EntralinkFactionTheme.argb((255 * alpha).toInt(), accent))
        } finally {
            graphics.method_51448().method_22909()
        }
    }

    companion object {
        private const val CORRUPTED_CORE_INGREDIENT_ID = "corrupted_core"
        private const val CORRUPTED_CORE_SPECIES_ID = "cobblemon:zygarde"
        private val CORRUPTED_CORE_ASPECTS = listOf("core_aspect", "corrupted")
        private val FUSION_MACHINE_FRAME = assetResource("textures/gui/fusionmachine/fusion_machine_frame.png")
        private val FUSION_MACHINE_SCREEN = assetResource("textures/gui/fusionmachine/fusion_machine_screen.png")
        private val FUSION_POKE_BALL_BACKGROUND = assetResource("textures/gui/fusionmachine/pokedex_screen_poke_ball.png")
        private val FUSION_PLATFORM_BASE = assetResource("textures/gui/fusionmachine/platform_base.png")
        private val FUSION_PLATFORM_SHADOW = assetResource("textures/gui/fusionmachine/platform_shadow.png")
        private val PSYCHIC_PLATFORM = cobblemonResource("textures/gui/pokedex/platform_base_psychic.png")
        private val POKEDEX_RECIPE_SLOT: class_2960 = cobblemonResource("textures/gui/pokedex/pokedex_slot.png")
        private val POKEDEX_RECIPE_HOVER: class_2960 = cobblemonResource("textures/gui/pokedex/slot_select.png")
        /**
         * Source texture size; drawFusionTexture stretches it to the FUSION_ART size below.
         */
        private const val FUSION_TEXTURE_WIDTH = 345
        private const val FUSION_TEXTURE_HEIGHT = 207
        private const val FUSION_ART_LEFT = -25
        private const val FUSION_ART_TOP = -20
        private const val FUSION_ART_WIDTH = 480
        private const val FUSION_ART_HEIGHT = 317
        /**
         * Must stay above the toast's z of 220 for the frame to be placed over it.
         */
        private const val FUSION_FRAME_Z = 300f
        private const val FUSION_TEAM_LIP_CENTER_X = 215
        private const val FUSION_TEAM_LIP_TEXT_Y = -3
        private const val FUSION_TEAM_LIP_TEXT_SCALE = .86f
        private const val POKE_BALL_BACKGROUND_TEXTURE_WIDTH = 109
        private const val POKE_BALL_BACKGROUND_TEXTURE_HEIGHT = 1744
        private const val POKE_BALL_BACKGROUND_FRAME_HEIGHT = 68
        private const val POKE_BALL_BACKGROUND_FRAME_STRIDE = 109
        private const val POKE_BALL_BACKGROUND_FRAME_TOP = 20
        private const val POKE_BALL_BACKGROUND_FRAMES = 16
        private const val POKE_BALL_BACKGROUND_FRAME_DELAY = 3
        /**
         * 50 ms per game tick, 20 ticks per second.
         */
        private const val NANOS_PER_TICK = 50_000_000.0
        private const val MAX_PORTRAIT_FRAME_DELTA_TICKS = 5f
        private const val POKE_BALL_TINT_RGB = 0x5E2E95
        private const val COBBLEMON_CYAN_SOURCE_RED = 0x84
        private const val COBBLEMON_CYAN_SOURCE_GREEN = 0xFE
        private const val COBBLEMON_CYAN_SOURCE_BLUE = 0xFF
        private const val POKEDEX_SLOT_SIZE = 25
        private const val POKEDEX_SLOT_HOVER_TEXTURE_HEIGHT = 50
        private const val POKEDEX_PLATFORM_TEXTURE_WIDTH = 113
        private const val POKEDEX_PLATFORM_TEXTURE_HEIGHT = 30
        private const val POKEDEX_PLATFORM_BASE_HEIGHT = 24
        private const val POKEDEX_PLATFORM_TYPE_HEIGHT = 27
        private const val POKEDEX_PLATFORM_SHADOW_WIDTH = 90
        private const val POKEDEX_PLATFORM_SHADOW_HEIGHT = 20
        private const val FUSION_DARK_RGB = 0x321553
        private const val FUSION_PANEL_RGB = 0x3D1B63
        private const val FUSION_ROW_RGB = 0x45206F
        private const val FUSION_BORDER_RGB = POKE_BALL_TINT_RGB
        private const val FUSION_SCROLL_TRACK_RGB = 0x883250
        private const val FUSION_SCROLL_THUMB_RGB = 0xE35DA1
        private const val FUSION_SCROLL_THUMB_HOVER_RGB = 0xFC81B8
        private const val FUSION_TEXT_PRIMARY = 0xFFFFFFFF.toInt()
        private const val FUSION_TEXT_PINK = 0xFFFFA4D1.toInt()
        private const val FUSION_TEXT_HEADING = 0xFFFF99CD.toInt()
        private const val FUSION_TEXT_MUTED = 0xFFD6B1DC.toInt()
        private const val FUSION_TEXT_DISABLED = 0xFFCD80B9.toInt()
        private const val FUSION_TEXT_GOLD = 0xFFFFDD31.toInt()
        private const val FUSION_TEXT_GREEN = 0xFF76FF73.toInt()
        private const val FUSION_TEXT_CORAL = 0xFFFF675F.toInt()
        private const val RECIPE_COLUMNS = 5
        private const val RECIPE_PANEL_LEFT = 5
        private const val RECIPE_PANEL_TOP = 24
        private const val RECIPE_PANEL_RIGHT = 213
        private const val RECIPE_PANEL_BOTTOM = 258
        private const val RECIPE_VIEWPORT_LEFT = 8
        private const val RECIPE_VIEWPORT_RIGHT = 208
        private const val RECIPE_GRID_LEFT = 8
        private const val RECIPE_GRID_TOP = 28
        private const val RECIPE_GRID_BOTTOM = 252
        private const val RECIPE_CELL_WIDTH = 40
        private const val RECIPE_CELL_HEIGHT = 40
        private const val RECIPE_CELL_GAP = 0
        private const val RECIPE_SLOT_INSET = 1
        private const val VISIBLE_RECIPE_ROWS = 5
        private const val RECIPE_SCROLLBAR_LEFT = 209
        private const val RECIPE_SCROLLBAR_MIN_THUMB = 24
        /**
         * Logical pixels per unit of wheel movement.
         */
        private const val RECIPE_WHEEL_SCROLL_STEP = 20.0
        private const val INGREDIENT_ROW_LEFT = 227
        private const val INGREDIENT_ROW_RIGHT = 412
        private const val INGREDIENT_TEXT_RIGHT_INSET = 6
        private const val DETAILS_TEXT_LEFT_OFFSET = 90
        private const val INGREDIENT_VIEWPORT_TOP = 113
        private const val INGREDIENT_VIEWPORT_BOTTOM = 223
        private const val INGREDIENT_ROW_HEIGHT = 20
        /**
         * Row height 20 plus a 2 px gap.
         */
        private const val INGREDIENT_ROW_PITCH = 22
        private const val VISIBLE_INGREDIENT_ROWS = 5
        private const val INGREDIENT_SCROLLBAR_LEFT = 414
        private const val INGREDIENT_SCROLLBAR_RIGHT = 418
        private const val INGREDIENT_SCROLLBAR_MIN_THUMB = 16
        private const val LAB_RULE_TEXT_OFFSET = 11
        private const val LAB_RULE_LINE_HEIGHT = 11
        private const val LAB_RULE_GAP = 3
        private const val DREAM_MIST_SERVER_ITEM_ID = "dream_mist_common"
        /**
         * Length of the lockout after a sent action.
         */
        private const val ACTION_TIMEOUT_MS = 650L

        /** Session id of the menu the player last closed locally. */
        internal var lastUserClosedSessionId: Int = 0
    }
}

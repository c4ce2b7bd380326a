/*
 * Draws and drives a two-page fusion screen whose contents come entirely from a server-sent
 * CarbinkFusionState: one page pairs two matching party Pokémon and lists possible outcomes, the
 * other trades gem Carbink and fuses a Diancie with the chosen gem. All layout lives in a fixed
 * 345×207 frame space, and rendering and clicks convert the mouse into that space with the same
 * origin and scale, so the companion rectangles serve for both drawing and hit tests. Clicks
 * either change local view state (page, gem, picker) or send a CarbinkFusionRequest stamped with
 * the shown state's session and revision. After a send the screen stays pending until
 * registerReceiver installs a newer revision, and closing the screen sends CLOSE.
 */
package com.dorsalio.deltaclient.gui.carbinkfusion

import com.dorsalio.deltaclient.DeltaClient
import com.dorsalio.deltaclient.gui.adventure.AdventureClientHooks
import com.dorsalio.deltaclient.gui.entralinkfactions.FusionPokemonPortraits
import com.dorsalio.deltaclient.gui.ultraspace.UltraSpaceTheme
import com.dorsalio.deltaclient.network.carbinkfusion.CarbinkFusionAction
import com.dorsalio.deltaclient.network.carbinkfusion.CarbinkFusionPage
import com.dorsalio.deltaclient.network.carbinkfusion.CarbinkFusionPokemon
import com.dorsalio.deltaclient.network.carbinkfusion.CarbinkFusionRequest
import com.dorsalio.deltaclient.network.carbinkfusion.CarbinkFusionState
import com.dorsalio.deltaclient.network.carbinkfusion.FusionPortrait
import com.dorsalio.deltaclient.util.assetResource

import java.text.NumberFormat
import java.util.Locale
import java.util.UUID

import kotlin.math.roundToInt

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_1109
import net.minecraft.class_124
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_3417
import net.minecraft.class_437

/** Screen for fusing Carbink and Diancie. */
class CarbinkFusionScreen(
    private var state: CarbinkFusionState,
) : class_437(class_2561.method_43470("Carbink Fusion")) {
    /**
     * Falls back to the regular pairing page when the state names no opening page.
     */
    private var page = state.openingPage ?: CarbinkFusionPage.REGULAR
    private var gem = Gem.RUBY
    /**
     * When non-null, the body shows a party chooser for this action instead of the page; clicks,
     * tab switches, key code 256, Back and a selection all reset it.
     */
    private var picker: CarbinkFusionAction? = null
    /**
     * Set by every send except CLOSE and cleared only when the receiver applies a newer revision;
     * while true, most clicks are swallowed and action buttons are disabled.
     */
    private var pending = false
    /**
     * beginFrame runs at the start of each render and resetClock in method_25426.
     */
    private val portraits = FusionPokemonPortraits()

    override fun method_25426() {
        portraits.resetClock()
    }

    override fun method_25421(): Boolean = false

    /**
     * Fits the frame into the window with 4 pixels spare on each side, capped at 1 so it never
     * enlarges. For a 300×200 window: min(292/345, 192/207) ≈ 0.846. coerceAtLeast(1) keeps the
     * scale positive on tiny windows, since mouse mapping divides by it.
     */
    private val scale get() =
        minOf(
            1f,
            minOf(
                (field_22789 - 8).coerceAtLeast(1) / FRAME_WIDTH.toFloat(),
                (field_22790 - 8).coerceAtLeast(1) / FRAME_HEIGHT.toFloat(),
            ),
        )
    /**
     * Centres the scaled frame; with width 300 and scale 0.846 the origin is (300 − 292) / 2 = 4.
     */
    private val originX get() = (field_22789 - FRAME_WIDTH * scale) / 2f
    private val originY get() = (field_22790 - FRAME_HEIGHT * scale) / 2f
    private val gemBalance get() = if (gem == Gem.RUBY) state.rubyBalance else state.sapphireBalance
    /**
     * Null when state.diancie is null or no party entry has that id.
     */
    private val diancie get() = pokemon(state.diancie)
    /**
     * Shared by the fuse button's enabled flag and the click handler, so the drawn state and the
     * accepted click always agree.
     */
    private val canFuseGem get() = diancie != null &&
        state.charges >= state.requiredCharges &&
        gemBalance >= state.requiredCarbink

    /**
     * Both overrides do nothing; the dimmed backdrop is instead painted at the start of
     * method_25394.
     */
    override fun method_57734(partialTick: Float) = Unit

    override fun method_57735(graphics: class_332) = Unit

    override fun method_25394(
        g: class_332,
        mouseX: Int,
        mouseY: Int,
        partialTick: Float,
    ) {
        // Inverts the translate-then-scale transform below, e.g. mouseX 150 with origin 4 and
        // scale 0.846 gives frame x ≈ 172.6.
        val x = (mouseX - originX) / scale
        val y = (mouseY - originY) / scale
        portraits.beginFrame()
        // Filled before the pose push, so it spans the whole window in unscaled coordinates.
        g.method_25294(0, 0, field_22789, field_22790, 0x74080504)
        g.method_51448().method_22903()
        // The finally pops the pose even if drawing throws, keeping the pose stack balanced.
        try {
            // Translating before scaling maps frame point p to origin + p × scale, the exact
            // inverse of the mouse mapping above.
            g.method_51448().method_22904(originX.toDouble(), originY.toDouble(), 0.0)
            g.method_51448().method_22905(scale, scale, 1f)
            g.method_25294(14, 9, 331, 199, LINING)
            UltraSpaceTheme.texturedBacking(
                g,
                FRAME,
                UltraSpaceTheme.Rect(0, 0, FRAME_WIDTH, FRAME_HEIGHT),
                FRAME_WIDTH,
                FRAME_HEIGHT,
                20,
                36,
            )
            UltraSpaceTheme.card(g, UltraSpaceTheme.Rect(23, 15, 299, 20), HEADER)
            centered(g, field_22785.string, UltraSpaceTheme.Rect(28, 15, 272, 20), scale = 1.1f)
            button(g, CLOSE, "×", x, y)
            val regular = page == CarbinkFusionPage.REGULAR
            button(
                g,
                LEFT_TAB,
                "Fuse Carbinks",
                x,
                y,
                selected = regular,
                tint = if (regular) JADE else null,
            )
            button(
                g,
                RIGHT_TAB,
                "Ruby & Sapphire",
                x,
                y,
                selected = !regular,
                tint = if (!regular) JADE else null,
            )
            // drawPicker returns Unit, so the elvis branch runs only when picker is null; an open
            // picker replaces the page body entirely.
            picker?.let { drawPicker(g, x, y, it) }
                ?: if (page == CarbinkFusionPage.REGULAR) drawRegular(g, x, y) else drawGems(g, x, y)
        } finally {
            g.method_51448().method_22909()
        }
        // Drawn after the pop at the raw mouse position, while the hit test inside uses frame
        // coordinates.
        regularTooltip(x.toDouble(), y.toDouble())?.let {
            g.method_51438(field_22793, it, mouseX, mouseY)
        }
    }

    private fun drawRegular(
        g: class_332,
        x: Float,
        y: Float,
    ) {
        centered(g, "Choose two matching Carbink or Diancie", UltraSpaceTheme.Rect(24, 54, 295, 13), 0xFFC6C6C6.toInt(), 0.9f)
        drawInput(g, FIRST_INPUT, pokemon(state.left))
        drawInput(g, SECOND_INPUT, pokemon(state.right))
        drawRecipeSymbol(g, "+", FIRST_INPUT, SECOND_INPUT)
        drawRecipeSymbol(g, "→", SECOND_INPUT, RESULTS)
        UltraSpaceTheme.card(g, RESULTS, PANEL)
        centered(g, "Possible Results", UltraSpaceTheme.Rect(207, 69, 111, 15), GOLD, 0.9f)
        if (state.outcomes.isEmpty()) {
            centered(g, "Select a pair", UltraSpaceTheme.Rect(207, 96, 111, 20), 0xFFC6C6C6.toInt(), 0.85f)
        }
        // Rows step 22 pixels from y 85, so index 2 spans 129–150 and still lies inside the
        // results panel, which ends at 155; row colours cycle through three shades.
        state.outcomes.forEachIndexed { index, outcome ->
            val top = 85 + index * 22
            g.method_25294(211, top, 314, top + 21, ROW_COLORS[index % ROW_COLORS.size])
            drawPortrait(g, outcome.portrait, 212, top, 21)
            // Shrinks the label to fit 54 pixels, capped at 0.75: a 90-pixel label gets 0.6.
            // coerceAtLeast(1) avoids dividing by zero for an empty label.
            val fit = minOf(0.75f, 54f / field_22793.method_1727(outcome.label).coerceAtLeast(1))
            UltraSpaceTheme.text(g, field_22793, outcome.label, 234, top + 7, 55, scale = fit)
            centered(g, "${outcome.chance}%", UltraSpaceTheme.Rect(288, top, 25, 21), GOLD, 0.8f)
        }
        drawStatus(g)
        UltraSpaceTheme.card(g, LEFT_ACTION, PANEL)
        // The escaped '$' prints a dollar sign before the US-grouped price, e.g. 12500 becomes
        // "Cost $12,500".
        centered(g, "Cost ${'$'}${MONEY.format(state.price)}", LEFT_ACTION)
        button(
            g,
            RIGHT_ACTION,
            "Fuse",
            x,
            y,
            enabled = state.outcomes.isNotEmpty() && !pending,
            tint = JADE,
        )
    }

    private fun drawInput(
        g: class_332,
        box: UltraSpaceTheme.Rect,
        pokemon: CarbinkFusionPokemon?,
    ) {
        UltraSpaceTheme.card(g, box, PANEL)
        // The portrait square is the box height minus 2, centred horizontally: FIRST_INPUT (69×58)
        // gets size 56 at an x offset of 6.
        val size = box.h - 2
        pokemon?.let { drawPortrait(g, it.portrait, box.x + (box.w - size) / 2, box.y + 1, size) }
            ?: centered(g, "+", box, 0xFFC6C6C6.toInt(), 1.5f)
        centered(
            g,
            when {
                // A positive tier is checked before the shiny test; isShinyDiancie needs tier 0,
                // so the two labels never compete.
                pokemon == null -> "Empty slot"
                pokemon.tier > 0 -> "Tier ${pokemon.tier} Carbink"
                pokemon.isShinyDiancie -> "Shiny Diancie"
                else -> pokemon.name
            },
            UltraSpaceTheme.Rect(box.x, box.bottom, box.w, 12),
            scale = 0.8f,
        )
    }

    private fun regularTooltip(
        x: Double,
        y: Double,
    ): class_2561? {
        // Tooltips appear only on the regular page with no picker open and nothing pending.
        if (pending || picker != null || page != CarbinkFusionPage.REGULAR) return null
        // The roll warning appears when hovering Fuse with outcomes listed and both selected
        // Pokémon at tier 0; drawStatus hides the same server message so it shows only here.
        if (
            RIGHT_ACTION.contains(x, y) &&
            state.outcomes.isNotEmpty() &&
            pokemon(state.left)?.tier == 0 &&
            pokemon(state.right)?.tier == 0
        ) {
            return class_2561.method_43470(DIANCIE_ROLL_WARNING)
        }
        // The else branch returns null from the whole function when the cursor is over neither
        // input.
        val target =
            when {
                FIRST_INPUT.contains(x, y) -> pokemon(state.left)
                SECOND_INPUT.contains(x, y) -> pokemon(state.right)
                else -> return null
            }
        // An empty slot offers Select, a filled one Swap.
        val verb = if (target == null) "Select" else "Swap"
        return class_2561.method_43470("ภ ").method_27692(class_124.field_1068)
            .method_10852(class_2561.method_43470(verb).method_27692(class_124.field_1060))
    }

    private fun drawRecipeSymbol(
        g: class_332,
        symbol: String,
        left: UltraSpaceTheme.Rect,
        right: UltraSpaceTheme.Rect,
    ) {
        // Centres the symbol in the horizontal gap from left.right to right.x, at the left box's
        // height.
        centered(
            g,
            symbol,
            UltraSpaceTheme.Rect(left.right, left.y, right.x - left.right, left.h),
            GOLD,
            1.25f,
        )
    }

    private fun drawGems(
        g: class_332,
        x: Float,
        y: Float,
    ) {
        // gem.tint is the current gem's tint, passed only to the button of the selected gem.
        button(g, RUBY, Gem.RUBY.label, x, y, selected = gem == Gem.RUBY, tint = gem.tint.takeIf { gem == Gem.RUBY })
        button(
            g,
            SAPPHIRE,
            Gem.SAPPHIRE.label,
            x,
            y,
            selected = gem == Gem.SAPPHIRE,
            tint = gem.tint.takeIf { gem == Gem.SAPPHIRE },
        )
        val carbinkReady = gemBalance >= state.requiredCarbink
        val chargesReady = state.charges >= state.requiredCharges
        // Counts use the first colour once the requirement is met; the portrait is built from the
        // current gem's aspect.
        drawGemSlot(
            g,
            GEM_CARBINK,
            "Carbink",
            "$gemBalance / ${state.requiredCarbink}",
            FusionPortrait("carbink", listOf(gem.aspect)),
            if (carbinkReady) 0xFF77DFAB.toInt() else 0xFFE8ECF2.toInt(),
        )
        drawRecipeSymbol(g, "+", GEM_CARBINK, GEM_DIANCIE)
        drawGemSlot(
            g,
            GEM_DIANCIE,
            "Tera Charges",
            "${state.charges} / ${state.requiredCharges}",
            diancie?.portrait,
            if (chargesReady) 0xFF77DFAB.toInt() else 0xFFE8ECF2.toInt(),
        )
        drawRecipeSymbol(g, "→", GEM_DIANCIE, GEM_RESULT)
        drawGemSlot(
            g,
            GEM_RESULT,
            "${gem.label} Diancie",
            null,
            FusionPortrait("diancie", listOf(gem.aspect)),
            0xFFE8ECF2.toInt(),
        )
        // Shortfalls are reported in order: missing Diancie, then Carbink, then charges; required
        // 3 with balance 1 gives "Trade in 2 more Ruby Carbink". An empty hint lets drawStatus
        // fall back to nothing.
        val status =
            when {
                diancie == null -> "Bring a Diancie in your party"
                !carbinkReady -> "Trade in ${state.requiredCarbink - gemBalance} more ${gem.label} Carbink"
                !chargesReady -> "Earn ${state.requiredCharges - state.charges} more Tera Charges"
                else -> ""
            }
        drawStatus(g, status)
        // Enabled only when the party holds a tradeable Carbink of the selected gem.
        button(
            g,
            LEFT_ACTION,
            "Trade Carbink",
            x,
            y,
            enabled = !pending && choices(gem.trade).isNotEmpty(),
            tint = TAN,
        )
        button(g, RIGHT_ACTION, "Fuse ${gem.label}", x, y, enabled = !pending && canFuseGem, tint = JADE)
    }

    private fun drawGemSlot(
        g: class_332,
        rect: UltraSpaceTheme.Rect,
        label: String,
        count: String?,
        portrait: FusionPortrait?,
        color: Int,
    ) {
        UltraSpaceTheme.card(g, rect, PANEL)
        // A null count marks the result slot: larger portrait and the label alone at the bottom.
        val size = if (count == null) 68 else 56
        portrait?.let { drawPortrait(g, it, rect.x + (rect.w - size) / 2, rect.y + 2, size) }
            ?: centered(g, "Empty", UltraSpaceTheme.Rect(rect.x, rect.y + 17, rect.w, 23), 0xFFC6C6C6.toInt(), 0.85f)
        if (count != null) {
            centered(g, label, UltraSpaceTheme.Rect(rect.x + 2, rect.bottom - 25, rect.w - 4, 11), 0xFFC6C6C6.toInt(), 0.8f)
            centered(g, count, UltraSpaceTheme.Rect(rect.x + 2, rect.bottom - 14, rect.w - 4, 11), color)
        } else {
            centered(g, label, UltraSpaceTheme.Rect(rect.x + 2, rect.bottom - 14, rect.w - 4, 11), color, 0.9f)
        }
    }

    private fun drawPicker(
        g: class_332,
        x: Float,
        y: Float,
        action: CarbinkFusionAction,
    ) {
        // Trade actions change the prompt, drop the Clear slot button and suppress the tier line.
        val trade =
            action == CarbinkFusionAction.TRADE_RUBY ||
                action == CarbinkFusionAction.TRADE_SAPPHIRE
        val prompt =
            if (trade) {
                "Choose a ${gem.label} Carbink to trade"
            } else {
                "Choose a Pokémon from your party"
            }
        centered(g, prompt, UltraSpaceTheme.Rect(26, 54, 292, 16), GOLD, 0.95f)
        val choices = choices(action)
        if (choices.isEmpty()) {
            centered(g, "No matching Pokémon in your party", UltraSpaceTheme.Rect(26, 96, 292, 21), 0xFFC6C6C6.toInt())
        }
        // Slots follow partySlot by index, the same indices handlePickerClick tests, so drawing
        // and clicks match while choices stays unchanged.
        choices.forEachIndexed { index, pokemon ->
            val rect = partySlot(index)
            UltraSpaceTheme.buttonBacking(g, rect, true, false, rect.contains(x.toDouble(), y.toDouble()))
            drawPortrait(g, pokemon.portrait, rect.x + 2, rect.y + 3, 34)
            UltraSpaceTheme.text(g, field_22793, pokemon.name, rect.x + 36, rect.y + 11, rect.w - 39, scale = 0.82f)
            // Trade choices always have a positive tier, and isShinyDiancie needs tier 0, so trade
            // rows show no second line.
            if (pokemon.tier > 0 && !trade) {
                UltraSpaceTheme.text(
                    g,
                    field_22793,
                    "Tier ${pokemon.tier}",
                    rect.x + 36,
                    rect.y + 23,
                    rect.w - 39,
                    GOLD,
                    0.78f,
                )
            } else if (pokemon.isShinyDiancie) {
                UltraSpaceTheme.text(g, field_22793, "Shiny", rect.x + 36, rect.y + 23, rect.w - 39, GOLD, 0.78f)
            }
        }
        // Clear slot exists only for select pickers; Back is always shown.
        if (!trade) button(g, LEFT_ACTION, "Clear slot", x, y, enabled = !pending)
        button(g, RIGHT_ACTION, "Back", x, y)
    }

    private fun drawPortrait(
        g: class_332,
        portrait: FusionPortrait,
        x: Int,
        y: Int,
        size: Int,
    ) {
        // Forwards the frame-space position together with the current origin and scale.
        portraits.draw(g, portrait.species, portrait.aspects, x, y, size, originX, originY, scale)
    }

    private fun drawStatus(
        g: class_332,
        hint: String = "",
    ) {
        // The roll warning is shown as a tooltip on the fuse button instead.
        val message = state.message.takeIf { it != DIANCIE_ROLL_WARNING }.orEmpty()
        // Pending overrides any message; an empty message falls back to the hint, and an empty
        // result draws nothing.
        val text = if (pending) "Working…" else message.ifEmpty { hint }
        centered(
            g,
            text,
            UltraSpaceTheme.Rect(25, 158, 293, 12),
            if (!pending && state.error) 0xFFF38D8D.toInt() else 0xFFC6C6C6.toInt(),
            0.8f,
        )
    }

    private fun centered(
        g: class_332,
        label: String,
        rect: UltraSpaceTheme.Rect,
        color: Int = 0xFFE8ECF2.toInt(),
        scale: Float = 1f,
    ) {
        // Empty labels draw nothing, which is how an empty status disappears.
        if (label.isEmpty()) return
        // Width is clamped to rect width minus 4, so overlong text starts 2 pixels in; a 60-pixel
        // label at 0.9 in a 111-wide rect gets width 54 and x = rect.x + 28.
        val width = minOf((field_22793.method_1727(label) * scale).roundToInt(), rect.w - 4)
        val x = rect.x + (rect.w - width) / 2
        // Vertical centring uses the font's line height scaled the same way as the text.
        val y = rect.y + ((rect.h - field_22793.field_2000 * scale) / 2).roundToInt()
        UltraSpaceTheme.text(g, field_22793, label, x, y, rect.right - x - 2, color, scale)
    }

    private fun button(
        g: class_332,
        rect: UltraSpaceTheme.Rect,
        label: String,
        x: Float,
        y: Float,
        enabled: Boolean = true,
        selected: Boolean = false,
        tint: Int? = null,
    ) {
        // Disabled buttons never show hover and drop their tint.
        val hovered = enabled && rect.contains(x.toDouble(), y.toDouble())
        UltraSpaceTheme.buttonBacking(g, rect, enabled, selected, hovered, tint?.takeIf { enabled })
        centered(g, label, rect, if (enabled) 0xFFE8ECF2.toInt() else 0xFF969696.toInt(), 0.9f)
    }

    /**
     * One list drives picker drawing, click mapping and the Trade button's enabled state.
     */
    private fun choices(action: CarbinkFusionAction) =
        when (action) {
            CarbinkFusionAction.SELECT_LEFT,
            CarbinkFusionAction.SELECT_RIGHT,
            -> {
                val other =
                    pokemon(
                        if (action == CarbinkFusionAction.SELECT_LEFT) state.right else state.left,
                    )
                // Radiant tier-0 entries are always excluded; with the other slot empty anything
                // else is allowed, otherwise the candidate must be a different entry with the same
                // tier, species and shiny flag.
                state.party.filter { candidate ->
                    val radiantDiancie =
                        candidate.tier == 0 &&
                            candidate.portrait.aspects.contains("radiant")
                    if (radiantDiancie) {
                        return@filter false
                    }
                    if (other == null) {
                        return@filter true
                    }
                    candidate.id != other.id &&
                        candidate.tier == other.tier &&
                        candidate.portrait.species == other.portrait.species &&
                        candidate.isShinyDiancie == other.isShinyDiancie
                }
            }
            CarbinkFusionAction.TRADE_RUBY,
            CarbinkFusionAction.TRADE_SAPPHIRE,
            ->
                state.party.filter {
                    // Filters by the selected gem rather than the action; the two stay in step
                    // because the gem buttons are unreachable while a picker is open.
                    it.tier > 0 && it.portrait.aspects.contains(gem.aspect)
                }
            else -> emptyList()
        }

    /**
     * Returns the first party entry whose id equals id, or null when none does.
     */
    private fun pokemon(id: UUID?) = state.party.firstOrNull { it.id == id }

    private val CarbinkFusionPokemon.isShinyDiancie get() =
        tier == 0 && portrait.aspects.contains("shiny")

    override fun method_25402(
        mouseX: Double,
        mouseY: Double,
        button: Int,
    ): Boolean {
        // Only button 0 is handled here; others go to super.
        if (button != 0) return super.method_25402(mouseX, mouseY, button)
        val x = (mouseX - originX) / scale
        val y = (mouseY - originY) / scale
        // Branch order matters: close and tabs work even while pending, then pending swallows
        // everything else, then an open picker, then the page's own controls.
        when {
            CLOSE.contains(x, y) -> method_25419()
            LEFT_TAB.contains(x, y) -> {
                page = CarbinkFusionPage.REGULAR
                picker = null
            }
            RIGHT_TAB.contains(x, y) -> {
                page = CarbinkFusionPage.GEMS
                picker = null
            }
            pending -> return true
            // A click that hits nothing in the picker returns early and plays no sound.
            picker != null ->
                if (!handlePickerClick(x, y, checkNotNull(picker))) return true
            page == CarbinkFusionPage.REGULAR ->
                when {
                    FIRST_INPUT.contains(x, y) -> picker = CarbinkFusionAction.SELECT_LEFT
                    SECOND_INPUT.contains(x, y) -> picker = CarbinkFusionAction.SELECT_RIGHT
                    // Fuse is ignored without outcomes; the pending check above already blocks it
                    // while waiting.
                    RIGHT_ACTION.contains(x, y) && state.outcomes.isNotEmpty() ->
                        send(CarbinkFusionAction.FUSE)
                    else -> return true
                }
            // These branches are reached only on the gem page, since the regular page always
            // returns from its own branch.
            RUBY.contains(x, y) -> gem = Gem.RUBY
            SAPPHIRE.contains(x, y) -> gem = Gem.SAPPHIRE
            LEFT_ACTION.contains(x, y) && choices(gem.trade).isNotEmpty() -> picker = gem.trade
            RIGHT_ACTION.contains(x, y) && canFuseGem -> send(gem.fuse, state.diancie)
            else -> return true
        }
        // The click sound plays only for branches that fall through; every early return stays
        // silent.
        field_22787?.method_1483()?.method_4873(
            class_1109.method_4758(class_3417.field_15015.comp_349(), 1f),
        )
        return true
    }

    private fun handlePickerClick(
        x: Double,
        y: Double,
        action: CarbinkFusionAction,
    ): Boolean {
        // Back closes the picker without sending anything.
        if (RIGHT_ACTION.contains(x, y)) {
            picker = null
            return true
        }
        val options = choices(action)
        // Finds the choice whose grid slot holds the cursor, using the same list the picker drew.
        val selected = options.indices.firstOrNull { partySlot(it).contains(x, y) }
        when {
            selected != null -> {
                picker = null
                send(action, options[selected].id)
            }
            // Clear slot sends the select action with no Pokémon, only for the two select pickers.
            LEFT_ACTION.contains(x, y) &&
                (action == CarbinkFusionAction.SELECT_LEFT || action == CarbinkFusionAction.SELECT_RIGHT) -> {
                picker = null
                send(action)
            }
            else -> return false
        }
        return true
    }

    private fun send(
        action: CarbinkFusionAction,
        pokemon: UUID? = null,
    ) {
        // If the request channel cannot send, nothing is sent and pending is left unchanged.
        if (!ClientPlayNetworking.canSend(CarbinkFusionRequest.ID)) return
        ClientPlayNetworking.send(
            CarbinkFusionRequest(state.session, state.revision, action, pokemon),
        )
        // CLOSE never sets pending, since no reply is awaited.
        pending = action != CarbinkFusionAction.CLOSE
    }

    override fun method_25404(
        keyCode: Int,
        scanCode: Int,
        modifiers: Int,
    ): Boolean {
        // Key code 256 closes an open picker and is consumed instead of reaching super.
        if (keyCode == 256 && picker != null) {
            picker = null
            return true
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25432() {
        // Sends CLOSE before super runs.
        send(CarbinkFusionAction.CLOSE)
        super.method_25432()
    }

    private enum class Gem(
        val label: String,
        val tint: Int,
        val trade: CarbinkFusionAction,
        val fuse: CarbinkFusionAction,
    ) {
        RUBY(
            "Ruby",
            0xFF943641.toInt(),
            CarbinkFusionAction.TRADE_RUBY,
            CarbinkFusionAction.FUSE_RUBY,
        ),
        SAPPHIRE(
            "Sapphire",
            0xFF3C63A7.toInt(),
            CarbinkFusionAction.TRADE_SAPPHIRE,
            CarbinkFusionAction.FUSE_SAPPHIRE,
        );

        /**
         * RUBY yields "ruby_underground", matching the aspects used in portraits and trade
         * filtering.
         */
        val aspect: String get() = name.lowercase(Locale.ROOT) + "_underground"
    }

    companion object {
        private val FRAME = assetResource("textures/gui/underground/frame.png")

        private val MONEY: NumberFormat = NumberFormat.getIntegerInstance(Locale.US)
        private const val FRAME_WIDTH = 345
        private const val FRAME_HEIGHT = 207
        private const val INPUT_HEIGHT = 58
        private const val DIANCIE_ROLL_WARNING = "A failed roll keeps your left slot Diancie."

        private const val LINING = 0xFF27221F.toInt()
        private const val PANEL = 0xFF39312C.toInt()
        private const val HEADER = 0xFF344E6C.toInt()
        private const val JADE = 0xFF35775F.toInt()
        private const val GOLD = 0xFFF0D6A8.toInt()
        private const val TAN = 0xFF866138.toInt()
        private val ROW_COLORS =
            listOf(0xFF29343A.toInt(), 0xFF262A33.toInt(), 0xFF293038.toInt())

        /**
         * Three columns 98 pixels apart with rows 44 pixels apart: index 4 sits at column 1, row
         * 1, giving x 124 and y 116.
         */
        private fun partySlot(index: Int) =
            UltraSpaceTheme.Rect(
                26 + index % 3 * 98,
                72 + index / 3 * 44,
                94,
                41,
            )

        private val LEFT_TAB = UltraSpaceTheme.Rect(25, 37, 146, 17)
        private val RIGHT_TAB = UltraSpaceTheme.Rect(174, 37, 144, 17)
        private val CLOSE = UltraSpaceTheme.Rect(304, 17, 15, 15)
        private val RESULTS = UltraSpaceTheme.Rect(206, 69, 112, 86)
        /**
         * Centres the inputs vertically on the results panel: y = 69 + (86 − 58) / 2 = 83.
         */
        private val FIRST_INPUT = UltraSpaceTheme.Rect(26, RESULTS.y + (RESULTS.h - INPUT_HEIGHT) / 2, 69, INPUT_HEIGHT)
        private val SECOND_INPUT =
            UltraSpaceTheme.Rect(114, FIRST_INPUT.y, 71, INPUT_HEIGHT)
        private val RUBY = UltraSpaceTheme.Rect(98, 56, 73, 14)
        private val SAPPHIRE = UltraSpaceTheme.Rect(174, 56, 74, 14)
        private val GEM_CARBINK = UltraSpaceTheme.Rect(25, 73, 71, 83)
        private val GEM_DIANCIE = UltraSpaceTheme.Rect(114, 73, 72, 83)
        private val GEM_RESULT = UltraSpaceTheme.Rect(206, 73, 112, 83)
        private val LEFT_ACTION = UltraSpaceTheme.Rect(25, 172, 146, 19)
        private val RIGHT_ACTION = UltraSpaceTheme.Rect(174, 172, 144, 19)

        /**
         * Updates an open screen of the same session, or opens a new one when the packet carries
         * an opening page; packets for other sessions without an opening page are dropped.
         */
        fun registerReceiver() {
            ClientPlayNetworking.registerGlobalReceiver(CarbinkFusionState.ID) { packet, context ->
                val client = context.client()
                val current = client.`field_1755`
                val screen = current as? CarbinkFusionScreen
                val active = screen?.state?.session
                when {
                    screen != null && active == packet.session -> {
                        // Only strictly newer revisions apply, so stale or duplicate packets
                        // change nothing and leave pending set.
                        if (packet.revision > screen.state.revision) {
                            screen.state = packet
                            screen.pending = false
                        }
                    }
                    packet.openingPage != null &&
                        !DeltaClient.isDisabled &&
                        ClientPlayNetworking.canSend(CarbinkFusionRequest.ID) ->
                        AdventureClientHooks.openUnlessModalActive(client, CarbinkFusionScreen(packet))
                }
            }
        }
    }
}

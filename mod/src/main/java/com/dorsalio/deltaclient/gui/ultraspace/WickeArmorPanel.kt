/*
 * Builds and draws the Ultra Space Armor tab from the latest WickeArmorMenuStatePacket, in one of
 * two modes: the main view or an infusion picker for one armor slot. applyState stores the packet.
 * rebuild lays out the widgets and stores the owner's callbacks. render and hintAt then draw and
 * describe the same layout. Widget clicks never change the armor themselves: they go through
 * submit or submitInfusion, which pass action codes or a slot and species back to the owner only
 * while the panel is enabled and has state. Opening or closing the picker changes pickerSlot and
 * calls the changed callback so the owner rebuilds the controls.
 */
package com.dorsalio.deltaclient.gui.ultraspace

import com.cobblemon.mod.common.util.cobblemonResource
import com.dorsalio.deltaclient.network.ultraspace.WickeArmorInfusionOption
import com.dorsalio.deltaclient.network.ultraspace.WickeArmorMenuStatePacket
import net.minecraft.class_2561
import net.minecraft.class_2583
import net.minecraft.class_310
import net.minecraft.class_327
import net.minecraft.class_332
import net.minecraft.class_339
import net.minecraft.class_5481

/** Armor-management screen presented as the Ultra Space Armor tab. */
class WickeArmorPanel {
    /**
     * Null means nothing to show. rebuild then creates no controls and render shows only the
     * unavailable message.
     */
    var displayedState: WickeArmorMenuStatePacket? = null
        private set

    private val buttons = mutableListOf<UltraConduitButton>()
    private val infusionButtons = mutableListOf<WickeInfusionButton>()
    private val portraits = WickeInfusionPortraits()
    /**
     * When non-null, this is the slot index (0..2) whose infusion picker is open, and it replaces
     * the main view in both rebuild and render.
     */
    private var pickerSlot: Int? = null
    /**
     * These are 1x1 placeholders until the first rebuild supplies real bounds.
     */
    private var body = UltraSpaceTheme.Rect(0, 0, 1, 1)
    private var footer = UltraSpaceTheme.Rect(0, 0, 1, 1)
    private var enabled = false; private var description = ""
    /**
     * changed asks the owner to rebuild the controls; action and infusion forward requests and are
     * only called through submit and submitInfusion.
     */
    private var changed: () -> Unit = {}; private var action: (Int) -> Unit = {}
    private var infusion: (Int, String) -> Unit = { _, _ -> }

    /**
     * Validates before anything else, and an inactive packet clears the shown state. It returns
     * false when the packet equals the state already shown. Otherwise it stores the state and
     * closes any open picker, and the true result tells the caller the layout must be rebuilt.
     */
    fun applyState(packet: WickeArmorMenuStatePacket): Boolean {
        packet.validate()
        val newState = if (packet.active) packet else null
        if (displayedState == packet) return false
        displayedState = newState
        pickerSlot = null
        return true
    }

    /**
     * Concatenates both lists into a new list on every read, so it reflects the controls from the
     * latest rebuild.
     */
    val controls: List<class_339> get() = buttons + infusionButtons
    private fun content(): UltraSpaceTheme.Rect = body
    private val minecraft: class_310 get() = class_310.method_1551()
    private val font: class_327 get() = minecraft.field_1772
    /**
     * The left column takes three fifths of the body minus 4 pixels. For example, a body 300 wide
     * gives a left column 176 wide. The right column gets the rest after an 8-pixel gap.
     */
    private fun left(): UltraSpaceTheme.Rect {
        val t = content(); return UltraSpaceTheme.Rect(t.x, t.y, t.w * 3 / 5 - 4, t.h)
    }

    private fun right(): UltraSpaceTheme.Rect {
        val l = left(); return UltraSpaceTheme.Rect(l.right + 8, body.y, body.right - l.right - 8, body.h)
    }

    private fun ready() = enabled && displayedState != null
    /**
     * The warning is drawn at 0.75 scale, so its wrap width is divided by 0.75: a left column 176
     * wide wraps at (176-14)/0.75 = 216. The space left below the warning is split among the four
     * option buttons and clamped to 14..22, so 100 free pixels gives 25, which becomes 22.
     */
    private fun buttonHeight(): Int {
        val warningLines = font.method_1728(STYLED_CONSUMPTION_WARNING, (((left().w - 14) / 0.75f).toInt()).coerceAtLeast(1)).size
        val required = optionsTop() + warningLines * 8 + 16
        return ((body.bottom - required) / 4).coerceIn(14, 22)
    }

    /**
     * The toggle is centred in the right column on the footer row. It is at most 112 wide and 17
     * tall.
     */
    private fun visualsToggleBounds(): UltraSpaceTheme.Rect {
        val area = right(); val width = minOf(112, area.w)
        return UltraSpaceTheme.Rect(area.x + (area.w - width) / 2, footer.y, width, 17)
    }

    fun footerTextRight(): Int = visualsToggleBounds().x - 6

    /**
     * Wraps at the unscaled width because render draws these lines at 0.8 scale. Each line takes
     * 10 unscaled pixels, which is 8 on screen, and optionsTop counts 8 per line for that reason.
     */
    private fun descriptionLines() = font.method_1728(class_2561.method_43470(description), (((left().w - 14) / 0.8f).toInt()).coerceAtLeast(1))
    private fun optionsTop() = left().y + 8 + descriptionLines().size * 8 + 7
    private fun rebuildControls() = changed()

    /**
     * Requests are dropped silently unless the panel is enabled and has state. This covers
     * callbacks from widgets built before a disable.
     */
    private fun submit(value: Int) {
        if (ready()) action(value)
    }

    private fun submitInfusion(slot: Int, species: String) {
        if (ready()) infusion(slot, species)
    }

    /**
     * Stores bounds, flags and callbacks, then rebuilds every widget from scratch. It must run
     * again after applyState returns true or pickerSlot changes, because controls are not updated
     * in place.
     */
    fun rebuild(body: UltraSpaceTheme.Rect, footer: UltraSpaceTheme.Rect, enabled: Boolean, description: String,
                changed: () -> Unit, action: (Int) -> Unit, infusion: (Int, String) -> Unit) {
        this.body = body; this.footer = footer; this.enabled = enabled
        this.description = description; this.changed = changed
        this.action = action; this.infusion = infusion
        buttons.clear(); infusionButtons.clear()
        if (displayedState == null) return
        val visuals = visualsToggleBounds()
        // The visuals toggle appears in both modes. Its label reflects the current state and it
        // sends action 6.
        button("toggle-visuals", visuals, "Armor Visuals: ${if (displayedState?.infusionVisualsEnabled == true) "On" else "Off"}",
            "Toggle infusion colors on your armor. Off restores its default appearance for everyone; infusion effects stay active.", enabled = ready()) {
            submit(6)
        }
        // In picker mode only the toggle, the picker tiles and a back button exist. The back
        // button closes the picker and asks the owner to rebuild.
        if (pickerSlot != null) {
            buildPicker(); button("back-to-armor", UltraSpaceTheme.Rect(footer.x, footer.y, 92, 17),
                "Back to armor", "Return to the Armor tab") { pickerSlot = null; changed() }
            return
        }
        val area = left()
        // Each entry is a key, a label and the action code sent on click. Entries stack downward
        // from optionsTop with a 3-pixel gap.
        listOf(Triple("ultra-beast", "Select Ultra Beast", 1), Triple("upgrade-armor", "Upgrade Armor", 3),
            Triple("fuse-ultra-elytra", "Fuse Ultra Elytra", 7), Triple("unfuse-ultra-elytra", "Unfuse Ultra Elytra", 8)).forEachIndexed { i, action ->
            val rect = UltraSpaceTheme.Rect(area.x + 6, optionsTop() + i * (buttonHeight() + 3), area.w - 12, buttonHeight())
            val hint = when (action.third) {
                1 -> "Selecting an Ultra Beast consumes it."
                7 -> "Consumes 1 Ultra Elytra and 1 Tier 3 Aether Chestplate from your inventory to create an Aether Elytra Chestplate."
                // Action 3 has no extra hint, so its label doubles as its tooltip.
                8 -> "Consumes 1 Aether Elytra Chestplate from your inventory. Returns a Tier 3 Aether Chestplate with all its enchantments and an Ultra Elytra."
                else -> action.second
            }
            button(action.first, rect, action.second, hint, ready()) { submit(action.third) }
        }
        buildSlots()
        // The claim button sits 24 pixels above the right column's bottom. render shrinks the
        // preview by 25 when this button is shown.
        if (displayedState?.canClaimTier1Armor == true) {
            val area = right()
            button("claim-tier-1", UltraSpaceTheme.Rect(area.x + 5, area.bottom - 24, area.w - 10, 19),
                "Claim Tier 1 Armor", "Claim your free Tier 1 Aether Armor", ready(), true) { submit(5) }
        }
    }
    /**
     * Three equal tiles share the right column. A column 116 wide gives tiles (116-12)/3 = 34
     * wide, placed 2 pixels apart.
     */
    private fun buildSlots() {
        val state = displayedState ?: return
        val area = right(); val width = (area.w - 12) / 3
        for (index in 0 until 3) {
            val unlocked = index < state.unlockedSlots
            // A slot whose species matches no listed infusion is treated as empty.
            val option = state.infusions.firstOrNull { it.speciesId == state.slots[index] }
            val hint = buildList {
                add("${SLOT_NAMES[index]} slot"); add(SLOT_MATERIALS[index])
                when {
                    !unlocked -> add("Unlocks at Ultra Level ${SLOT_LEVELS[index]}.")
                    option == null -> add("Empty. Choose a donated Ultra Beast.")
                    else -> { add(option.displayName); addAll(option.description); add("Click to change this infusion.") }
                }
            }
            infusionButtons += WickeInfusionButton("slot-$index", UltraSpaceTheme.Rect(area.x + 4 + index * (width + 2), area.y + 4, width, 32),
                SLOT_NAMES[index], hint, draw = { g, button, partialTick, highlighted -> drawSlot(g, button, index, option, unlocked, partialTick, highlighted) }) {
                // The click handler checks the unlocked count again at click time, against the
                // stored state.
                if (ready()) { if (index < (displayedState?.unlockedSlots ?: 0)) { pickerSlot = index; rebuildControls() } }
            }.also { it.field_22763 = unlocked && ready() }
        }
    }

    /**
     * Tiles fill a 4-column grid in infusion-list order: index % 4 gives the column and index / 4
     * gives the row. Tile height is a third of the body below the header, clamped to 24..37. A
     * body 200 tall gives 174/3-3 = 55, which is clamped to 37.
     */
    private fun buildPicker() {
        val state = displayedState ?: return
        val slot = pickerSlot ?: return
        val area = content(); val columns = 4
        val width = (area.w - 24) / columns
        val height = ((area.h - 26) / 3 - 3).coerceIn(24, 37)
        state.infusions.forEachIndexed { index, option ->
            val equippedSlot = state.slots.indexOf(option.speciesId)
            val hint = buildList {
                add(option.displayName); add(SLOT_MATERIALS[slot]); add("Donations: ${option.donations}")
                when {
                    option.donations == 0 -> add("Donate this Ultra Beast first to unlock its infusion.")
                    equippedSlot >= 0 -> add("Equipped in ${SLOT_NAMES[equippedSlot]}; select to move or swap.")
                    else -> add("Select to equip in ${SLOT_NAMES[slot]}.")
                }
                addAll(option.description)
            }
            infusionButtons += WickeInfusionButton("infusion-${option.speciesId}", UltraSpaceTheme.Rect(
                area.x + 6 + index % columns * (width + 4), area.y + 22 + index / columns * (height + 3), width, height),
                option.displayName, hint, selected = equippedSlot == slot,
                draw = { g, button, partialTick, _ -> drawInfusion(g, button, option, equippedSlot >= 0, partialTick) }) {
                submitInfusion(slot, option.speciesId)
            }.also { it.field_22763 = ready() && slot < state.unlockedSlots && option.donations > 0 }
        }
    }

    private fun drawSlot(g: class_332, button: UltraSpaceTheme.Rect, index: Int, option: WickeArmorInfusionOption?, unlocked: Boolean, partialTick: Float, highlighted: Boolean) {
        // The tint is grey when the slot is locked or the panel is not ready, cyan when
        // highlighted, and white otherwise.
        val tint = if (!unlocked || !ready()) 0x666666 else if (highlighted) 0x7FFFF4 else 0xFFFFFF
        if (option != null) {
            val size = minOf(button.w - 4, button.h - 4, 28).coerceAtLeast(1)
            portraits.render(g, option.speciesId, button.x + (button.w - size) / 2, button.y + (button.h - size) / 2, size, "slot-$index", partialTick, tint)
        } else {
            // Splits the RGB tint into 0..1 channels. For example, 0x666666 gives 102/255 = 0.4
            // for each channel.
            g.method_51422(((tint shr 16) and 0xFF) / 255f, ((tint shr 8) and 0xFF) / 255f, (tint and 0xFF) / 255f, 1f)
            // Draws the top 18x22 region of an 18x44 texture centred in the tile. The finally
            // block resets the shader colour so later draws are not tinted.
            try { g.method_25293(BEAST_BALL, button.x + (button.w - 18) / 2, button.y + (button.h - 22) / 2, 18, 22, 0f, 0f, 18, 22, 18, 44) }
            finally { g.method_51422(1f, 1f, 1f, 1f) }
        }
    }

    private fun drawInfusion(g: class_332, button: UltraSpaceTheme.Rect, option: WickeArmorInfusionOption, equipped: Boolean, partialTick: Float) {
        // The portrait leaves 9 pixels for the name and is clamped to 12..28, so a 37-tall tile
        // gets a 28 portrait.
        val portraitSize = (button.h - 9).coerceIn(12, 28)
        portraits.render(g, option.speciesId, button.x + (button.w - portraitSize) / 2, button.y + 1, portraitSize, "choice-${option.speciesId}", partialTick)
        g.method_51448().method_22903()
        try {
            // Raising z by 100 keeps the overlay, strip and labels above the portrait. The
            // push/pop pair in try/finally restores the pose even if drawing throws.
            g.method_51448().method_46416(0f, 0f, 100f)
            // Translucent overlay over choices that have not been donated yet.
            if (option.donations == 0) g.method_25294(button.x + 1, button.y + 1, button.right - 1, button.bottom - 1, 0x77060B12)
            // Donated species show a colour strip in their own colour with full alpha OR'd in.
            // Undonated species get a grey strip.
            g.method_25294(button.x + 6, button.y + 6, button.x + 8, button.bottom - 10, if (option.donations > 0) 0xFF000000.toInt() or option.color else 0xFF777777.toInt())
            // Counts above 99 are capped to "99+" so the badge fits its 13-pixel width.
            val badge = if (option.donations > 99) "99+" else option.donations.toString()
            UltraSpaceTheme.text(g, font, badge, button.right - 15, button.y + 3, 13, if (option.donations > 0) 0xFF77DFAB.toInt() else 0xFFF38D8D.toInt(), 0.6f)
            if (equipped) UltraSpaceTheme.text(g, font, "*", button.x + 10, button.y + 2, 7, 0xFFFFCF67.toInt(), 0.7f)
            UltraSpaceTheme.text(g, font, option.displayName, button.x + 4, button.bottom - 7, button.w - 8, if (option.donations > 0) 0xFFE8ECF2.toInt() else 0xFFC6C6C6.toInt(), 0.65f)
        } finally { g.method_51448().method_22909() }
    }

    /**
     * The tier1 flag maps to the button's compact style, and enabled sets the widget's active
     * flag.
     */
    private fun button(key: String, bounds: UltraSpaceTheme.Rect, label: String, hint: String, enabled: Boolean = true, tier1: Boolean = false, action: () -> Unit) {
        buttons += UltraConduitButton(key, bounds, label, hint, compact = tier1, callback = action).also { it.field_22763 = enabled }
    }

    fun render(g: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        if (displayedState == null) { UltraSpaceTheme.text(g, font, "Armor service unavailable.", body.x + 8, body.y + 8, body.w - 16, 0xFFC9BED6.toInt()); return }
        if (pickerSlot != null) {
            UltraSpaceTheme.card(g, body); UltraSpaceTheme.text(g, font, "Choose ${SLOT_NAMES[pickerSlot!!]} infusion", body.x + 7, body.y + 6, body.w - 14, 0xFF58E8E0.toInt())
            if (displayedState?.infusions.isNullOrEmpty()) UltraSpaceTheme.text(g, font, "No infusions are available.", body.x + 7, body.y + 30, body.w - 14, 0xFFC6C6C6.toInt())
            return
        }
        val area = left(); val preview = right(); UltraSpaceTheme.card(g, area); UltraSpaceTheme.card(g, preview)
        drawLines(g, descriptionLines(), area.x + 7, area.y + 8, 0.8f, 0xFFE8ECF2.toInt())
        // Leaves 39 pixels at the top for the slot tiles. It reserves 25 more at the bottom when
        // the claim button is present.
        val model = UltraSpaceTheme.Rect(preview.x + 3, preview.y + 39, preview.w - 6, preview.h - 43 - if (displayedState?.canClaimTier1Armor == true) 25 else 0)
        val player = minecraft.field_1724
        // Falls back to a text label when there is no player, or when the preview reports it could
        // not render.
        if (player == null || !WickeArmorPreview.render(g, player, model, mouseX, mouseY)) UltraSpaceTheme.text(g, font, "Preview unavailable", model.x + 3, model.y + model.h / 2, model.w - 6, 0xFFC6C6C6.toInt(), 0.7f)
        // The warning starts just below the fourth option button. It is skipped entirely if its
        // lines would overflow the left column.
        val warningY = optionsTop() + 4 * (buttonHeight() + 3) + 1
        val warningLines = font.method_1728(STYLED_CONSUMPTION_WARNING, (((area.w - 14) / 0.75f).toInt()).coerceAtLeast(1))
        if (warningY + warningLines.size * 8 <= area.bottom)
            drawLines(g, warningLines, area.x + 7, warningY, 0.75f, 0xFFFFFF)
    }

    /**
     * Translates first, then scales, so x and y are in screen pixels. Line spacing of 10 is
     * multiplied by the scale.
     */
    private fun drawLines(g: class_332, lines: List<class_5481>, x: Int, y: Int, scale: Float, color: Int) {
        g.method_51448().method_22903()
        try {
            g.method_51448().method_22904(x.toDouble(), y.toDouble(), 0.0); g.method_51448().method_22905(scale, scale, 1f)
            lines.forEachIndexed { index, line -> g.method_51430(font, line, 0, index * 10, color, false) }
        } finally { g.method_51448().method_22909() }
    }

    /**
     * Action buttons are checked before infusion tiles. The Ultra Beast button shows the styled
     * warning instead of its plain hint. Each infusion hint line becomes its own text component,
     * and null means nothing is under the point.
     */
    fun hintAt(x: Double, y: Double): List<class_2561>? {
        buttons.firstOrNull { UltraSpaceTheme.Rect(it.method_46426(), it.method_46427(), it.method_25368(), it.method_25364()).contains(x, y) }?.let {
            return listOf(if (it.key == "ultra-beast") STYLED_CONSUMPTION_WARNING else class_2561.method_43470(it.hint))
        }
        return infusionButtons.firstOrNull { UltraSpaceTheme.Rect(it.method_46426(), it.method_46427(), it.method_25368(), it.method_25364()).contains(x, y) }?.hint?.map(class_2561::method_43470)
    }

    /**
     * Only active widgets match, so a disabled or missing key returns null.
     */
    fun focusKey(key: String?): class_339? = buttons.firstOrNull { it.key == key && it.field_22763 }
        ?: infusionButtons.firstOrNull { it.key == key && it.field_22763 }

    fun narration() = pickerSlot?.let { "Choose ${SLOT_NAMES[it]} infusion." } ?: "$description Selecting an Ultra Beast consumes it."

    companion object {
        private const val CONSUMPTION_WARNING = "Selecting an Ultra Beast consumes it."
        /**
         * A single glyph in white with a default-font style, followed by the warning text in red.
         */
        private val STYLED_CONSUMPTION_WARNING: class_2561 = class_2561.method_43473()
            .method_10852(class_2561.method_43470("\u0e31").method_27696(
                class_2583.field_24360.method_27704(class_2583.field_24359).method_36139(0xFFFFFF)))
            .method_10852(class_2561.method_43470(" $CONSUMPTION_WARNING").method_27696(
                class_2583.field_24360.method_36139(0xD03C3D)))
        private val BEAST_BALL = cobblemonResource("textures/gui/ball/beast_ball.png")
        /**
         * The three lists are indexed in parallel by slot number 0..2, giving each slot's name,
         * tint target and unlock level.
         */
        private val SLOT_NAMES = listOf("Primary", "Secondary", "Tertiary")
        private val SLOT_MATERIALS = listOf("Tints the white armor.", "Tints all gold trim.", "Tints the helmet and chest gems.")
        private val SLOT_LEVELS = listOf(16, 22, 28)
    }
}

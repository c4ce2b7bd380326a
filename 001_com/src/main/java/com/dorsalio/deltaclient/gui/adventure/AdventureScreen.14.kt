/*
 * Draws the detail panel for the selected adventure starter: portrait, EX Passive card, Perk Level
 * bar, moveset, nature, ability, item, EV and cosmetic controls, and a Choose Starter button. All
 * data comes from the selected starter, the current restriction rows and the last state snapshot,
 * and all layout comes from rectangle helpers returning left, top, right, bottom arrays. During
 * drawing, each hovered section stores its tooltip lines in pendingTooltip instead of drawing them
 * right away. A section drawn later that is also hovered replaces the lines an earlier one stored.
 * Whether the starter is preview-locked changes colours, shown perk level, tooltip wording and
 * whether choosing is enabled.
 */
package com.dorsalio.deltaclient.gui.adventure

import com.cobblemon.mod.common.client.render.renderScaledGuiItemIcon
import com.dorsalio.deltaclient.network.adventure.AdventureMenuStatePacket
import com.dorsalio.deltaclient.network.adventure.AdventureRestriction
import com.dorsalio.deltaclient.network.adventure.AdventureStarter
import kotlin.math.roundToInt
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

class AdventureScreen : class_437(class_2561.method_43473()) {

    /**
     * Last received menu state; cosmetic availability reads its page and restriction tokens and
     * reports false while it is null.
     */
    private var snapshot: AdventureMenuStatePacket? = null

    /** Tooltip lines collected during render. */
    private var pendingTooltip: List<class_2561>? = null

    /**
     * Returns without drawing anything when no starter is selected. Otherwise it draws the
     * sections top to bottom from the rectangle helpers, checking each against the mouse as it
     * goes.
     */
    private fun renderStarterDetail(g: class_332, mouseX: Int, mouseY: Int) {
        val s = selectedStarter() ?: return
        // Computed once and reused by every section so portrait, perk bar, tooltips and the Choose
        // Starter button agree on locked state.
        val locked = previewLocked(s)
        val px = contentLeft(); val py = contentTop()

        // Portrait + name + tier
        val portrait = intArrayOf(px, py, px + 64, py + 64)
        // The highlight flag and the alternate accent colour mark a preview-locked portrait, and
        // the preview ribbon is drawn over it afterwards.
        drawCell(g, portrait, if (locked) 0xE5533C else 0x58E8E0, highlight = locked)
        drawMonPortrait(g, s.speciesId, s.aspects, px, py, 64)
        if (locked) drawPreviewRibbon(g, s, portrait, mouseX, mouseY)
        drawCenteredScaled(g, ellipsizeScaled(speciesDisplayName(s.speciesId), 68, 0.75f), px + 32, py + 64 + 5, 0xFFE8ECF2.toInt(), 0.75f)
        drawCenteredScaled(g, shopTierLabel(s.tier), px + 32, py + 64 + 15, argb(255, 0xFFC94A), 0.75f)

        // Ability card
        val a = detailAbilityRect()
        // An empty ability id means the starter has no EX Passive, so the card shows the fallback
        // text and never sets a tooltip.
        val hasAbility = s.abilityId.isNotEmpty()
        drawPlate(g, a, 0x58E8E0, 0f)
        if (!hasAbility) {
            drawScaled(g, "No EX Passive available", a[0] + 8, a[1] + 8, 0xFF9AA3B2.toInt(), 1.10f)
            drawScaled(g, "This starter has no EX Passive to unlock.", a[0] + 8, a[1] + 24, 0xFF9AA3B2.toInt(), 0.70f)
        } else {
            drawScaled(g, s.abilityName, a[0] + 8, a[1] + 6, argb(255, 0x58E8E0), 1.10f)
            // Up to three description lines; the third is ellipsized when more remain,
            // and the hover tooltip then carries the full text.
            val descWidth = a[2] - a[0] - 16
            val lines = wrapStrings(s.abilityDescription, descWidth, 0.70f)
            // With five wrapped lines, for example, only three are drawn; the third gets "…"
            // appended and is ellipsized back to descWidth.
            val cut = lines.size > 3
            lines.take(3).forEachIndexed { i, line ->
                drawScaled(g, if (cut && i == 2) ellipsizeScaled(line + "…", descWidth, 0.70f) else line, a[0] + 8, a[1] + 20 + i * 8, 0xFF9AA3B2.toInt(), 0.70f)
            }
            val abilityTip = class_2561.method_43470(s.abilityName).method_54663(0xFFFFFF)
            // The full description is rewrapped at width 240 and scale 1.0 only when the card text
            // was cut; otherwise the tooltip adds no description lines.
            val descTip = if (cut) wrapStrings(s.abilityDescription, 240, 1.0f).map { class_2561.method_43470(it).method_54663(0x9AA3B2) } else emptyList()
            if (s.abilityOwned) {
                val unlocked = "Unlocked ✔"
                g.method_51433(field_22793, unlocked, a[2] - 8 - field_22793.method_1727(unlocked), a[3] - 13, argb(255, 0x55D96A), true)
                // An owned passive needs a tooltip only when the card could not show the whole
                // description.
                if (cut && hit(a, mouseX, mouseY)) pendingTooltip = listOf(abilityTip) + descTip
            } else {
                val lockedText = "Locked · Perk 2"
                g.method_51433(field_22793, lockedText, a[2] - 8 - field_22793.method_1727(lockedText), a[3] - 13, argb(255, 0xFF5C5C), true)
                // An unowned passive always gets a tooltip on hover, with unlock hints that differ
                // between preview-locked and unlocked starters.
                if (hit(a, mouseX, mouseY)) {
                    pendingTooltip = if (locked) {
                            listOf(abilityTip) + descTip + listOf(
                                class_2561.method_43470("Research ${speciesDisplayName(s.speciesId)} in Steven's Lab —").method_54663(0xB58CFF),
                                class_2561.method_43470("its EX Passive activates at Perk 2.").method_54663(0xFF5C5C)
                            )
                        } else {
                            listOf(abilityTip) + descTip + listOf(
                                class_2561.method_43470("Activates at Perk 2.").method_54663(0xFF5C5C),
                                class_2561.method_43470("Duplicate research results in Steven's Lab").method_54663(0x9AA3B2),
                                class_2561.method_43470("raise the Perk Level.").method_54663(0x9AA3B2)
                            )
                        }
                }
            }
        }

        // Perk Level bar
        val l = detailLevelRect()
        // Preview-locked starters always show perk 0 whatever their stored levelUpgrades.
        val perk = if (locked) 0 else s.levelUpgrades
        val perkCap = perkMax(s)
        // With a cap of 3, perk 3 counts as maxed, and so would any value above the cap.
        val maxed = perk >= perkCap
        // The whole card is the Perk Level hover surface for the unlock ladder.
        val ladder = perkLadder()
        // The card only reacts to hover when there is a ladder to show.
        val levelHover = ladder.isNotEmpty() && hit(l, mouseX, mouseY)
        drawPlate(g, l, 0xFFC94A, hover = if (levelHover) 1f else 0f)
        drawScaled(g, "Perk Level", l[0] + 8, l[1] + 5, 0xFFE8ECF2.toInt(), 0.90f)
        drawSegmentedBar(g, l[0] + 8, l[3] - 10, 160, 5, perkCap, perk, 0xFFC94A)
        val perkLabel = "$perk/$perkCap"
        val perkLabelW = field_22793.method_1727(perkLabel)
        val perkLabelX = l[2] - 8 - perkLabelW
        g.method_51433(field_22793, perkLabel, perkLabelX, l[1] + 9, argb(255, if (maxed) 0x58E8E0 else 0xFFC94A), true)
        // Status next to the label, clamped so it stops before the number. Locked starters
        // show the preview text instead of the next ladder step.
        val lockedPreview = if (locked) PREVIEW_NEXT_PERK
            else if (!maxed) ladder.firstOrNull { it.first == perk + 1 }?.let { (_, effect) -> "Next: $effect" }
            else "All perks unlocked"
        // Null when the starter is unlocked and not maxed but the ladder has no step numbered perk
        // + 1; for perk 1 the lookup needs a step whose first value is 2. In that case nothing is
        // drawn beside the label.
        if (lockedPreview != null) {
            val xAfter = l[0] + 8 + sw("Perk Level", 0.90f) + 7
            // Space runs from 7 pixels after the scaled "Perk Level" text to 8 pixels before the
            // right-aligned number, and the status is ellipsized to fit it.
            val budget = perkLabelX - 8 - xAfter
            drawScaled(g, ellipsizeScaled(lockedPreview, budget, 0.62f), xAfter, l[1] + 6,
                if (locked) argb(255, 0xB58CFF) else 0xFF9AA3B2.toInt(), 0.62f)
        }
        if (levelHover) pendingTooltip = perkLadderTooltip(ladder, perk, locked)

        // Current effective moveset, in two columns.
        val mv = detailMovesRect()
        val mvHover = hit(mv, mouseX, mouseY)
        AdventureTheme.buttonBacking(g, mv, mvHover)
        drawScaled(g, "Change Moves", mv[0] + 8, mv[1] + 5, 0xFFE8ECF2.toInt(), 0.90f)
        drawChevron(g, mv[2] - 12, (mv[1] + mv[3]) / 2, mvHover)
        val moves = effectiveMoves(s)
        // Inner width minus padding, split in two; a 200-pixel-wide rect gives 88 pixels per
        // column.
        val colW = (mv[2] - mv[0] - 24) / 2
        // Blank move ids show a dash. Index parity picks the column and index/2 the row, so index
        // 3 lands in the right column, second row, 26 pixels below the top.
        moves.forEachIndexed { i, mid ->
            val label = if (mid.isBlank()) "—" else moveDisplayName(mid)
            val x = mv[0] + 8 + (i % 2) * colW
            val y = mv[1] + 17 + (i / 2) * 9
            drawScaled(g, "• " + ellipsizeScaled(label, colW - 10, 0.70f), x, y, 0xFFE8ECF2.toInt(), 0.70f)
        }

        // Nature selector
        val nt = detailNatureRect()
        val ntHover = hit(nt, mouseX, mouseY)
        AdventureTheme.buttonBacking(g, nt, ntHover)
        drawScaled(g, "Change Nature", nt[0] + 8, nt[1] + 8, 0xFFE8ECF2.toInt(), 0.90f)
        val natName = natureDisplayName(s.nature)
        // The nature name is right-aligned 14 pixels in so it stops before the chevron drawn at 8
        // pixels in.
        g.method_51433(field_22793, natName, nt[2] - 14 - field_22793.method_1727(natName), nt[1] + 8, argb(255, 0x58E8E0), true)
        drawChevron(g, nt[2] - 8, (nt[1] + nt[3]) / 2, ntHover)

        // Ability and starting item choices, when offered.
        currentAbilityRow()?.let { abilityRow ->
            drawChangeAbilityPlate(g, s, abilityRow, mouseX, mouseY)
        }
        val itemRow = currentItemRow()
        // An item row takes priority. Only without one does Ogerpon get a mask button in the same
        // rectangle.
        if (itemRow != null) {
            drawChangeItemButton(g, s, itemRow, mouseX, mouseY)
        } else if (s.speciesId == "cobblemon:ogerpon") {
            // Without an item row, Ogerpon gets a mask button instead.
            val item = detailItemRect()
            val itHover = hit(item, mouseX, mouseY)
            AdventureTheme.buttonBacking(g, item, itHover)
            drawCenteredScaled(g, "Choose Mask", (item[0] + item[2]) / 2, item[1] + 4,
                if (itHover) -1 else 0xFFE8ECF2.toInt(), 0.75f)
        }

        // EV editor
        val ev = detailEvRect()
        val evHover = hit(ev, mouseX, mouseY)
        AdventureTheme.buttonBacking(g, ev, evHover)
        drawCenteredScaled(g, "Edit EVs", (ev[0] + ev[2]) / 2, ev[1] + 4, if (evHover) -1 else 0xFFE8ECF2.toInt(), 0.75f)

        // Cosmetic toggles
        STARTER_COSMETICS.forEachIndexed { index, cosmetic ->
            drawCosmeticToggle(g, s, cosmetic, detailCosmeticRect(index), mouseX, mouseY)
        }

        // Choose Starter action while a starter pick is being edited.
        if (starterPickEditorIndex() != null) {
            // The button is drawn disabled for preview-locked starters, and hovering it then shows
            // why picking is blocked.
            val r = chooseStarterRect()
            val hov = hit(r, mouseX, mouseY)
            drawActionButton(g, r, CHOOSE_STARTER_LABEL, hov, !locked)
            if (hov && locked) {
                pendingTooltip = pickLockedTooltip(s)
            }
        }
    }

    // ── Change Ability plate: the current ability row, with a hover tooltip
    //    explaining what picking it does. ──

    private fun drawChangeAbilityPlate(
        g: class_332, s: AdventureStarter, row: AdventureRestriction, mouseX: Int, mouseY: Int,
    ) {
        val r = detailChangeAbilityRect()
        val hovered = hit(r, mouseX, mouseY)
        // A description of exactly "hidden" marks a hidden ability, switching the accent and
        // adding the small Hidden tag.
        val hidden = row.description == "hidden"
        val accent = if (hidden) 0xF2D08D else 0x58E8E0
        AdventureTheme.buttonBacking(g, r, hovered)
        drawScaled(g, "Change Ability", r[0] + 8, r[1] + 8, 0xFFE8ECF2.toInt(), 0.90f)
        // The name budget runs from 8 pixels after the label to 14 pixels before the right edge.
        // When hidden, the tag's width plus 4 is also subtracted so name and tag both fit.
        val nameBudget = (r[2] - 14) - (r[0] + 8 + sw("Change Ability", 0.90f) + 8) - if (hidden) sw("Hidden", 0.62f) + 4 else 0
        val abilityName = ellipsize(row.name, nameBudget)
        // The name is right-aligned, and the Hidden tag is placed just to its left.
        val nameX = r[2] - 14 - field_22793.method_1727(abilityName)
        g.method_51433(field_22793, abilityName, nameX, r[1] + 8, argb(255, accent), true)
        if (hidden) {
            drawScaled(g, "Hidden", nameX - (sw("Hidden", 0.62f) + 4), r[1] + 10, argb(255, 0xF2D08D), 0.62f)
        }
        drawChevron(g, r[2] - 8, (r[1] + r[3]) / 2, hovered)
        if (hovered) {
            val lines = mutableListOf<class_2561>(
                class_2561.method_43470("Ability: ").method_54663(0xFFFFFF)
                    .method_10852(class_2561.method_43470(row.name).method_54663(accent))
            )
            if (hidden) lines += class_2561.method_43470("Hidden Ability").method_54663(0xF2D08D)
            // The note about the EX Passive appears only when the starter has one. Its second line
            // depends on whether the passive is already owned.
            if (s.abilityId.isNotEmpty()) {
                lines += class_2561.method_43470("Runs use the ability picked here —").method_54663(0x9AA3B2)
                val later = if (s.abilityOwned) "the EX Passive's effect still applies."
                else "the EX Passive's effect applies from Perk 2."
                lines += class_2561.method_43470(later).method_54663(0x9AA3B2)
            }
            // Preview-locked starters get preview wording because clicking only previews the
            // abilities.
            val tipAction = if (previewLocked(s)) "Click to preview its abilities." else "Click to change it."
            lines += class_2561.method_43470("ภ ").method_54663(0xFFFFFF)
                .method_10852(class_2561.method_43470(tipAction).method_54663(0x41D247))
            pendingTooltip = lines
        }
    }

    // ── Starting-item button: the current item's icon beside the label,
    //    with a hover tooltip. ──

    private fun drawChangeItemButton(
        g: class_332, s: AdventureStarter, row: AdventureRestriction, mouseX: Int, mouseY: Int,
    ) {
        val r = detailItemRect()
        val hovered = hit(r, mouseX, mouseY)
        AdventureTheme.buttonBacking(g, r, hovered)
        val labelColor = if (hovered) -1 else 0xFFE8ECF2.toInt()
        // The row's description holds the item id, when one is set.
        val itemId = row.description.takeIf { it.isNotBlank() }
        val icon = itemId?.let(::iconStack)
        if (icon == null) {
            drawCenteredScaled(g, "Change Item", (r[0] + r[2]) / 2, r[1] + 4, labelColor, 0.75f)
        } else {
            // Item icons are 16 pixels, so scale 0.625 gives a 10-pixel square; side matches that
            // for layout.
            val side = 10.0.roundToInt()
            val width = side + 3 + sw("Change Item", 0.75f)
            // Icon, 3-pixel gap and label are centred as one group, and the icon is centred
            // vertically in the rect.
            val originX = (r[0] + r[2] - width) / 2
            val originY = r[1] + (r[3] - r[1] - side) / 2
            renderScaledGuiItemIcon(icon, originX, originY, 0.625, matrixStack = g.method_51448())
            drawScaled(g, "Change Item", originX + side + 3, r[1] + 4, labelColor, 0.75f)
        }
        if (hovered) {
            // The item counts as empty only when there is no item id and the name is blank or
            // "None" in any letter case; empty names show greyed.
            val empty = row.description.isBlank() &&
                row.name.ifBlank { "None" }.equals("None", ignoreCase = true)
            val starting = row.name.ifBlank { "None" }
            val lines = mutableListOf<class_2561>(
                class_2561.method_43470("Starting Item: ").method_54663(0xFFFFFF)
                    .method_10852(class_2561.method_43470(starting).method_54663(if (empty) 0x9AA3B2 else 0x58E8E0))
            )
            // Before Perk 1, explain that held items are still locked.
            if (!previewLocked(s) && s.levelUpgrades < 1) {
                lines += class_2561.method_43470("Held items unlock at Perk 1.").method_54663(0xFF5C5C)
                if (s.speciesId == "cobblemon:ogerpon") {
                    lines += class_2561.method_43470("Masks are free at any Perk.").method_54663(0x9AA3B2)
                }
            }
            val itemAction = if (previewLocked(s)) "Click to preview its items." else "Click to change it."
            lines += class_2561.method_43470("ภ ").method_54663(0xFFFFFF)
                .method_10852(class_2561.method_43470(itemAction).method_54663(0x41D247))
            pendingTooltip = lines
        }
    }

    /**
     * Available only when a snapshot exists, its page is 4, the starter is not preview-locked, and
     * a restriction token equals "cosmetic:" plus the kind. For kind "shiny" the token is
     * "cosmetic:shiny".
     */
    private fun cosmeticAvailable(s: AdventureStarter, cosmetic: StarterCosmetic): Boolean {
        val snap = snapshot ?: return false
        return snap.page == 4 && !previewLocked(s) && snap.restrictions.any { it.token == "cosmetic:${cosmetic.kind}" }
    }

    companion object {
        // Next-perk status shown for locked starters.
        private val PREVIEW_NEXT_PERK = "Research 1st EX Passive in Steven's Lab"
        private val CHOOSE_STARTER_LABEL = "Choose Starter"
        /**
         * List position gives each toggle its rectangle through detailCosmeticRect, so reordering
         * entries moves their toggles.
         */
        private val STARTER_COSMETICS = listOf(
            StarterCosmetic("shiny", "Shiny", "shiny", "Enable Shiny", "Disable Shiny"),
        )

    }
}

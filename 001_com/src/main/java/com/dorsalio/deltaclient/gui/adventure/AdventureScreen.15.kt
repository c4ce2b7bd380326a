/*
 * Draws and handles clicks for the adventure menu's starter detail panel, nature grid and ability
 * plates, plus the cosmetic toggles and perk ladder tooltip. Every render and click reads the
 * latest snapshot and the selected starter, and the layout rects are recomputed from the content
 * area on each call. Drawing and hit testing share the same rect functions, so a change to one
 * layout moves both. Hovering only stores lines in pendingTooltip instead of drawing them. Clicks
 * play a sound and then either send a numbered action or navigate to a numbered page.
 */
package com.dorsalio.deltaclient.gui.adventure

import com.cobblemon.mod.common.api.abilities.Abilities
import com.cobblemon.mod.common.api.pokemon.Natures
import com.cobblemon.mod.common.client.render.renderScaledGuiItemIcon
import com.dorsalio.deltaclient.network.adventure.AdventureMenuStatePacket
import com.dorsalio.deltaclient.network.adventure.AdventureRunUpgrade
import com.dorsalio.deltaclient.network.adventure.AdventureStarter
import net.minecraft.class_1074
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

class AdventureScreen : class_437(null) {

    /**
     * Latest menu state. While it is null, perkLadder returns an empty list and renderNatures
     * prints a blank currency name.
     */
    private var snapshot: AdventureMenuStatePacket? = null

    /** Deferred tooltip lines for the current frame. */
    private var pendingTooltip: List<class_2561>? = null

    // ---- Cosmetic toggles ----

    /**
     * A cosmetic toggle. It is shown locked until the cosmetic is available for this starter; once
     * available, a click asks the server to turn its aspect on or off.
     */
    private fun drawCosmeticToggle(g: class_332, starter: AdventureStarter, cosmetic: StarterCosmetic, r: IntArray, mouseX: Int, mouseY: Int) {
        // locked only decides which tooltip appears; whether the button looks usable depends on
        // owned, and clickStarterDetail uses the same availability check.
        val locked = previewLocked(starter)
        val owned = cosmeticAvailable(starter, cosmetic)
        val on = starter.aspects.contains(cosmetic.aspect)
        val hov = hit(r, mouseX, mouseY)
        // Rainbow toggles take gachaTierColor at tier 6, re-read with now() on each draw; the
        // others use a fixed gold.
        val rainbow = if (cosmetic.rainbow) AdventureTheme.gachaTierColor(6, now()) else 0xFFC94A
        // Integer midpoint of the left and right edges, which both label variants centre on.
        val exactCx = (r[0] + r[2]) / 2

        AdventureTheme.buttonBacking(g, r, hov, owned, active = on)

        if (!owned) {
            // The locked label is scaled to 0.62 and ellipsized to the rect width minus 4, so the
            // appended Locked suffix is cut rather than overflowing.
            val label = ellipsizeScaled("${cosmetic.label} · Locked", r[2] - r[0] - 4, 0.62f)
            drawCenteredScaled(g, label, exactCx, r[1] + 5, 0xFF9AA3B2.toInt(), 0.62f)
        } else {
            val display = if (on) "✦ ${cosmetic.label}: On" else "${cosmetic.label}: Off"
            val col = if (on) argb(255, rainbow) else if (hov) 0xFFFFFFFF.toInt() else 0xFFE8ECF2.toInt()
            drawCenteredScaled(g, display, exactCx, r[1] + 4, col, 0.75f)
        }

        // Order matters: a preview-locked starter always gets the lock lines, even when the
        // cosmetic is also unavailable, so the research hint only shows for starters that aren't
        // locked.
        if (hov) pendingTooltip = when {
            locked -> listOf(class_2561.method_43470(cosmetic.label).method_54663(0xFFFFFF)) +
                previewLockLines(starter) +
                class_2561.method_43470("Its toggle unlocks when it's researched as ${cosmetic.pull}.").method_54663(0x9AA3B2)
            !owned -> listOf(
                class_2561.method_43470(cosmetic.label).method_54663(0xFFFFFF),
                class_2561.method_43470("Research ${cosmetic.pull} ${speciesDisplayName(starter.speciesId)}").method_54663(0xFF5C5C),
                class_2561.method_43470("in Steven's Lab to unlock this.").method_54663(0xFF5C5C),
            )
            else -> listOf(
                class_2561.method_43470("${cosmetic.label}: ${if (on) "On" else "Off"}").method_54663(0xFFFFFF),
                class_2561.method_43470(cosmetic.hint).method_54663(0x9AA3B2),
                class_2561.method_43470("\u0e20 ").method_54663(0xFFFFFF)
                    .method_10852(class_2561.method_43470(if (on) "Click to turn it off." else "Click to turn it on.").method_54663(0x41D247)),
            )
        }
    }

    /**
     * The perk ladder read from the perk page's restriction rows (tokens "perkN"), ordered low to high.
     */
    private fun perkLadder(): List<Pair<Int, String>> {
        val snapshot = snapshot ?: return emptyList()
        // Any page other than 4 yields no ladder.
        if (snapshot.page != 4) return emptyList()
        return snapshot.restrictions
            .mapNotNull { row ->
                val level = row.token.removePrefix("perk").toIntOrNull() ?: return@mapNotNull null
                level to row.description
            }
            .sortedBy { (level, _) -> level }
    }

    /**
     * Tooltip lines listing the perk ladder: perks already reached are ticked and the next one is
     * marked `»`.
     */
    private fun perkLadderTooltip(ladder: List<Pair<Int, String>>, perk: Int, locked: Boolean = false): List<class_2561> {
        // A locked ladder uses -1, so nothing is ticked and level 0 is marked next. For example,
        // with perk 2 unlocked, levels 0 to 2 are ticked, 3 gets the gold », and higher levels
        // stay grey.
        val highlighted = if (locked) -1 else perk
        val lines = ArrayList<class_2561>()
        lines.add(class_2561.method_43470("Perk Ladder").method_54663(0xFFFFFF))
        for ((level, text) in ladder) {
            val (mark, colour) = when {
                level <= highlighted -> "✔ " to 0x55D96A
                level == highlighted + 1 -> "» " to 0xFFC94A
                else -> "   " to 0x9AA3B2
            }
            lines.add(class_2561.method_43470("$mark" + "Perk $level — $text").method_54663(colour))
        }
        if (locked) {
            lines.add(
                class_2561.method_43470("Research it in Steven's Lab to unlock it at Perk 0.").method_54663(0xB58CFF)
            )
        }
        // This line is added whether or not the ladder is locked, and always comes last.
        lines.add(
            class_2561.method_43470("Duplicate research results in Steven's Lab raise it.").method_54663(0x9AA3B2)
        )
        return lines
    }

    // Rects (x0,y0,x1,y1) for the starter detail panel, recomputed each frame from the content top-left.
    // The cosmetic toggles sit in one column under the EV button.

    private fun detailCosmeticRect(index: Int): IntArray {
        val x0 = contentLeft()
        // Toggles stack 20 px apart, starting 4 px below the EV button's bottom edge, so index 2
        // starts 44 px under it. They move down whenever the EV button does.
        val y0 = detailEvRect()[3] + 4 + index * 20
        return intArrayOf(x0, y0, x0 + 64, y0 + 16)
    }
    private fun detailItemRect(): IntArray {
        val x0 = contentLeft()
        // The item button sits a fixed 90 px below the content top. Every detail button is 64 by
        // 16.
        val y0 = contentTop() + 64 + 26
        return intArrayOf(x0, y0, x0 + 64, y0 + 16)
    }
    /** Ogerpon's detail page shows the item button even without an item restriction row. */
    private fun detailItemButtonShown(starter: AdventureStarter? = selectedStarter()): Boolean =
        currentItemRow() != null || starter?.speciesId == "cobblemon:ogerpon"
    private fun detailEvRect(): IntArray {
        val x0 = contentLeft()
        // The EV button moves down one 20 px slot when the item button is shown, to top+110
        // instead of top+90.
        val y0 = contentTop() + 64 + 26 + (if (detailItemButtonShown()) 20 else 0)
        return intArrayOf(x0, y0, x0 + 64, y0 + 16)
    }

    /** Click dispatch for the starter detail panel: the choose button, the cosmetic toggles, then the
     *  moves, nature, ability, item and EV buttons, which open their own pages. */
    private fun clickStarterDetail(mx: Int, my: Int): Boolean {
        val starter = selectedStarter() ?: return false

        // The choose button is only tested when starterPickEditorIndex returns a value. A hit
        // consumes the click even if a preview lock or blocked actions stop the send.
        starterPickEditorIndex()?.let { offerIndex ->
            if (hit(chooseStarterRect(), mx, my)) {
                if (!previewLocked(starter) && !actionsBlocked()) {
                    playPick()
                    sendAction(11, offerIndex, starter.speciesId)
                }
                return true
            }
        }

        // Toggles are tested before the page buttons. A hit returns true even when the cosmetic is
        // unavailable and nothing is sent.
        for ((index, cosmetic) in STARTER_COSMETICS.withIndex()) {
            if (!hit(detailCosmeticRect(index), mx, my)) continue
            if (cosmeticAvailable(starter, cosmetic) && !actionsBlocked()) {
                playClick()
                val on = starter.aspects.contains(cosmetic.aspect)
                // Sends 0 when the aspect is already present and 1 otherwise, so each click asks
                // for the opposite of the state the snapshot shows.
                sendAction(17, if (on) 0 else 1, starter.speciesId, cosmetic.kind)
            }
            return true
        }
        if (hit(detailMovesRect(), mx, my)) { navigate(6, starter.speciesId); return true }
        if (hit(detailNatureRect(), mx, my)) { navigate(5, starter.speciesId); return true }
        // The ability button only takes clicks when an ability row exists.
        if (currentAbilityRow() != null && hit(detailChangeAbilityRect(), mx, my)) {
            navigate(23, starter.speciesId); return true
        }
        if (detailItemButtonShown(starter) && hit(detailItemRect(), mx, my)) {
            // With an item row the click opens page 25. The Ogerpon case without a row opens page
            // 15.
            val page = if (currentItemRow() != null) 25
            else 15
            navigate(page, starter.speciesId); return true
        }
        // detailEvRect uses its default selectedStarter, which is the same starter as here, so the
        // hit area matches what was drawn.
        if (hit(detailEvRect(), mx, my)) {
            navigate(16, starter.speciesId)
            return true
        }
        return false
    }

    // ---- Nature picker page ----

    // Nature grid: one cell per nature, each holding its mint icon with the name on a thin label strip.
    private fun natureCellRect(index: Int): IntArray {
        // Seven columns at a 48 px pitch and rows at a 42 px pitch. For example, index 9 is column
        // 2 and row 1, so its cell sits at left+96, top+56 and is 46 by 40.
        val x = contentLeft() + (index % 7) * 48
        val y = contentTop() + 14 + (index / 7) * 42
        return intArrayOf(x, y, x + 46, y + 40)
    }

    private fun renderNatures(g: class_332, mouseX: Int, mouseY: Int) {
        val starter = selectedStarter() ?: return
        val x0 = contentLeft()
        val locked = previewLocked(starter)
        val leadIn = if (locked) "Natures for" else "Pick a nature for"
        // %,d groups the thousands of naturePrice.
        drawScaled(
            g,
            "$leadIn ${speciesDisplayName(starter.speciesId)} — Price: %,d %s"
                .format(starter.naturePrice, snapshot?.currencyName ?: ""),
            x0, contentTop() + 2, 0xFF9AA3B2.toInt(), 0.75f,
        )
        if (locked) drawPreviewNotice(g, starter, contentBottom() - 8)

        // This uses the same Natures.all() order and natureCellRect as clickNatures, so the drawn
        // cells and the click targets line up.
        for ((index, nature) in Natures.all().withIndex()) {
            val r = natureCellRect(index)
            val path = nature.name.method_12832()
            // The comparison is case-insensitive, so the starter's nature string may differ in
            // case from the method_12832 value.
            val isCurrent = path.equals(starter.nature, ignoreCase = true)
            val hov = hit(r, mouseX, mouseY)
            val interactive = hov && !locked

            // Locked previews get a tooltip. Unlocked cells only brighten on hover.
            if (hov && locked) pendingTooltip =
                listOf(class_2561.method_43470(natureDisplayName(path)).method_54663(0xFFFFFF)) +
                (if (isCurrent) listOf(class_2561.method_43470("Current nature.").method_54663(0xFFC94A)) else emptyList()) +
                previewLockLines(starter)

            drawCell(g, r, if (isCurrent) 0xFFC94A else 0x58E8E0, interactive || isCurrent)

            // Mint icon, centred in the upper portion of the cell.
            val scale = 1.0
            // Subtracting 8 from the cell centre centres the 16 px icon drawn at scale 1.0.
            renderScaledGuiItemIcon(mintStack(path), (r[0] + r[2]) / 2.0 - 8.0, (r[1] + 4).toDouble(), scale, matrixStack = g.method_51448())

            // Current pick carries a gold check in the corner.
            if (isCurrent) drawScaled(g, "✔", r[2] - 8, r[1] + 3, argb(255, 0xFFC94A), 0.75f)

            // Name on the bottom strip.
            val name = ellipsizeScaled(natureDisplayName(path), 42, 0.62f)
            val nameCol = if (isCurrent) argb(255, 0xFFC94A) else if (interactive) 0xFFFFFFFF.toInt() else 0xFF9AA3B2.toInt()
            drawCenteredScaled(g, name, (r[0] + r[2]) / 2, r[3] - 10, nameCol, 0.62f)
        }
    }

    private fun clickNatures(mx: Int, my: Int): Boolean {
        val starter = selectedStarter() ?: return false
        for ((index, nature) in Natures.all().withIndex()) {
            if (hit(natureCellRect(index), mx, my)) {
                val path = nature.name.method_12832()
                val isCurrent = path.equals(starter.nature, ignoreCase = true)
                // Clicking the current nature, or clicking while blocked or locked, sends nothing
                // but still consumes the click.
                if (!isCurrent && !actionsBlocked() && !previewLocked(starter)) {
                    playPick()
                    sendAction(5, 0, starter.speciesId, path)
                }
                return true
            }
        }
        return false
    }

    // ---- Ability page ----

    // Ability plates: one full-width row per option, stacked.
    private fun abilityPlateRect(index: Int, count: Int): IntArray {
        val top = contentTop() + 14
        // 12 px are held back at the bottom while previewLocked() is true.
        val bottom = contentBottom() - if (previewLocked()) 12 else 0
        val gap = 6
        // maxOf keeps the division away from zero. Height is capped at 52. For example, 180 px of
        // space and 3 plates give (180-12)/3 = 56, which is capped to 52, so plates start at top,
        // top+58 and top+116.
        val rowHeight = ((bottom - top - gap * (count - 1)) / maxOf(count, 1)).coerceAtMost(52)
        val y = top + index * (rowHeight + gap)
        return intArrayOf(contentLeft(), y, contentRight(), y + rowHeight)
    }

    /** The ability's real display name ("Tough Claws") from its template, falling back to our own row
     *  name, then its key. */
    private fun abilityDisplayName(row: AdventureRunUpgrade): String {
        // The name is taken from the template's display name when it resolves as a lang key.
        // Otherwise it falls back to the row name, and to the key if that name is blank.
        val template = Abilities.get(row.key)
        return abilityLang(template?.displayName)
            ?: run { val name = row.name; name.ifBlank { row.key } }
    }

    private fun abilityDescription(row: AdventureRunUpgrade): String {
        val template = Abilities.get(row.key)
        // The description falls back to the row's own description when the template's key doesn't
        // resolve.
        return abilityLang(template?.description) ?: row.description
    }

    /** Resolves a lang key to its text, or null when it's not a known lang key. */
    private fun abilityLang(key: String?): String? =
        if (key != null && class_1074.method_4663(key)) class_2561.method_43471(key).string else null

    /**
     * The order of STARTER_COSMETICS sets each toggle's slot index under the EV button.
     */
    companion object {
        /**
         * The cosmetic toggles for a starter card. A toggle that isn't available yet is shown locked
         * with its research hint.
         */
        private val STARTER_COSMETICS: List<StarterCosmetic> = listOf(
            StarterCosmetic("Shiny", "a Shiny", "Mega Shard (Legendary Egg). Swaps its palette to the shiny one.", "shiny", "shiny", rainbow = true),
            StarterCosmetic("Gigantamax", "a Gigantamax", "G-Max Band (Legendary Egg). Toggles its Gigantamax form.", "gmax", "gmax"),
            StarterCosmetic("Terastallize", "a Terastalize", "Tera fragment (Legendary Egg). Toggles its Terastal form — exclusive to the dex.", "tera", "tera"),
        )
    }
}

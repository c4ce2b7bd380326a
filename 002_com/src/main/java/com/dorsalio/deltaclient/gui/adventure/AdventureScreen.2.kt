/*
 * Draws a paged roguelike menu from the latest server snapshot held in snapshot and routes clicks
 * for each page. Each frame, the render method works out a clamped frame delta and dims the
 * screen. It then draws the panel chrome, hands off to one renderer chosen by snapshot.page, and
 * draws popups, the toast, the superclass widgets and finally any pending tooltip. Page numbers
 * are plain ints shared by backTarget, pageSubtitle, BALANCE_PAGES, the entry tables and the
 * render dispatch, so a new page must be added to each of them. The same rect helpers serve both
 * drawing and clicking, so hover highlights and click targets always match.
 */
package com.dorsalio.deltaclient.gui.adventure

import com.cobblemon.mod.common.api.gui.blitk
import com.cobblemon.mod.common.client.render.renderScaledGuiItemIcon
import com.mojang.blaze3d.systems.RenderSystem
import com.dorsalio.deltaclient.network.adventure.AdventureMenuStatePacket
import com.dorsalio.deltaclient.util.assetResource
import com.dorsalio.deltaclient.util.smallCaps
import kotlin.math.max
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * The header title comes from drawPanelChrome, not from the text component passed to the
 * superclass.
 */
class AdventureScreen : class_437(class_2561.method_43473()) {

    /** Latest server snapshot; null until the first one arrives. */
    private var snapshot: AdventureMenuStatePacket? = null

    /** Row scroll for the starter grid. */
    private var starterScroll = 0

    // Animation: smoothed hover factors per lobby entry + frame delta.
    private lateinit var hubHover: FloatArray
    /**
     * Both hover arrays must be assigned before renderHub or renderShop runs, or Kotlin throws on
     * access, and each needs at least as many slots as its entry list.
     */
    private lateinit var shopHover: FloatArray
    /**
     * Starts at 0, so the first frame's huge difference is clamped to the 100 ms cap.
     */
    private var lastFrameAt = 0L

    private var lastPartialTick = 0f
    /** Tooltip collected during rendering, drawn on top once everything else is. */
    private var pendingTooltip: List<class_2561>? = null

    /**
     * The page field is where a click navigates, and accent is a bare RGB value that gets its
     * alpha from argb or from drawPlate.
     */
    private class HubEntry(val label: String, val description: String, val icon: String, val accent: Int, val page: Int)
    private class ShopEntry(val label: String, val description: String, val icon: String, val accent: Int, val page: Int)

    companion object {
        private val TITLE_TEXT = smallCaps("Battle Factory Rogue")
        private val BACKGROUND_TEXTURE = assetResource("textures/gui/roguelike/background.png")
        private val BACK_ICON = assetResource("textures/gui/currency/back_icon.png")
        // Pages whose header shows the currency balance.
        private val BALANCE_PAGES = setOf(0, 1, 2, 3, 5, 6, 11)

        /**
         * List order fixes the card position in the 2x2 hub grid, with index 0 at top-left and
         * index 3 at bottom-right; a fifth entry would land in a third row below the content area.
         */
        private val HUB_ENTRIES = listOf(
            HubEntry("Start a Run", "Draft in Roguelike and push the Battle Factory", "cobblemon:battle_tower_ice", 0x60D878, 10),
            HubEntry("Shop", "Permanent upgrades, starters, move types and more", "mega_showdown:treasure_bag_blug_berry", 0xFFCF5A, 1),
            HubEntry("Stats", "Your best run and milestone tracker", "minecraft:written_book", 0x6FC2FF, 9),
            HubEntry("Leaderboard", "Top multiplayer runs by tier and wins", "minecraft:gold_ingot", 0xFFD700, 8)
        )

        /**
         * The entry count sets the button pitch in shopButtonRect, so adding an entry shrinks
         * every shop button.
         */
        private val SHOP_ENTRIES = listOf(
            ShopEntry("Run Upgrades", "Permanent next-run buffs such as extra revives and bonus items", "cobblemon:treasure_bag_poke_ball", 0xE0A34C, 2),
            ShopEntry("Starter Upgrades", "Permanent EVIs, Hyper Training, genders, balls and more", "cobblemon:master_ball", 0xFF8A8A, 3),
            ShopEntry("Starter Selection", "(Recommended to use Cobblemon Command Helper) \u2014\u2014 Browse all official starters", "cobblemon:charmander", 0xFF8475, 4),
            ShopEntry("Natures", "Fixed-nature starter paths at 75 gems each", "cobblemon:oran_berry", 0x7CD992, 5),
            ShopEntry("Move Types", "Every move each displayable Pok\u00e9mon can learn \u2014\u2014 Buy the starter-compatible types", "cobblemon:tm_normal", 0xA89BFF, 6)
        )
    }

    /** Page the back button leads to from the given page. */
    private fun backTarget(page: Int): Int = when (page) {
        // For example, the move list (7) returns to Move Types (6), starter pick (12) returns to
        // Start a Run (10), and any unlisted page falls back to the hub (0).
        1 -> 0
        2, 3 -> 1
        4 -> 3
        5, 6 -> 4
        7 -> 6
        11 -> 1
        12 -> 10
        13, 14 -> 9
        15 -> 4
        else -> 0
    }

    /**
     * An empty string, as on the hub, suppresses the grey header label in drawPanelChrome, and
     * page 4 shows the selected starter's species name, or "Starter" when none is selected.
     */
    private fun pageSubtitle(s: AdventureMenuStatePacket): String = when (s.page) {
        0 -> ""
        1 -> "Shop"
        2 -> "Run Upgrades"
        3 -> "Starter Upgrades"
        4 -> selectedStarter()?.let { speciesDisplayName(it.speciesId) } ?: "Starter"
        5 -> "Natures"
        6 -> "Move Types"
        7 -> "${typeDisplayName(s.selectedMoveType)} Moves"
        8 -> "Leaderboard"
        9 -> "Stats"
        10 -> "Start a Run"
        11 -> "Summer Exchange"
        12 -> "Choose Your Starter"
        13 -> "Starter Win Tracker"
        14 -> "Best Attempt"
        15 -> "Choose a Mask"
        else -> ""
    }

    override fun method_25394(guiGraphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        val now = now()
        // Negative gaps clamp to 0 and stalls cap at 100 ms, so a 250 ms hitch gives dt = 0.1 and
        // hover easing never jumps.
        val dt = ((now - lastFrameAt).coerceIn(0L, 100L)) / 1000f
        lastFrameAt = now
        lastPartialTick = partialTick
        // Cleared every frame so that only a hover found during this frame's page rendering can
        // show a tooltip.
        pendingTooltip = null
        guiGraphics.method_25296(0, 0, field_22789, field_22790, 0x90060B12.toInt(), 0xC0060B12.toInt())

        val ox = originX()
        val oy = originY()

        drawPanelChrome(guiGraphics, ox, oy, mouseX, mouseY)

        // Copied to a local so the null check smart-casts for the page renderers.
        val s = snapshot
        if (s == null) {
            guiGraphics.method_25300(field_22793, "ᴄᴏɴɴᴇᴄᴛɪɴɢ…", ox + 180, oy + 115 - 4, 0xFF9AA3B2.toInt())
        } else {
            // Unknown page numbers fall to the else branch, which shows an update notice instead
            // of content.
            when (s.page) {
                0 -> renderHub(guiGraphics, mouseX, mouseY, dt)
                1 -> renderShop(guiGraphics, mouseX, mouseY, dt)
                2 -> renderRunUpgrades(guiGraphics, s, mouseX, mouseY)
                3 -> renderStarters(guiGraphics, s, mouseX, mouseY)
                4 -> renderStarterDetail(guiGraphics, mouseX, mouseY)
                5 -> renderNatures(guiGraphics, mouseX, mouseY)
                6 -> renderMoveTypes(guiGraphics, mouseX, mouseY)
                7 -> renderMoveList(guiGraphics, s, mouseX, mouseY)
                8 -> renderLeaderboard(guiGraphics, s)
                9 -> renderStats(guiGraphics, s, mouseX, mouseY, dt)
                10 -> renderPlay(guiGraphics, s, mouseX, mouseY)
                11 -> renderSummerExchange(guiGraphics, s, mouseX, mouseY)
                12 -> renderStarterPick(guiGraphics, s, mouseX, mouseY)
                13 -> renderStarterWins(guiGraphics, s, mouseX, mouseY)
                14 -> renderBestRun(guiGraphics, s, mouseX, mouseY)
                15 -> renderOgerponMask(guiGraphics, s, mouseX, mouseY)
                else -> guiGraphics.method_25300(field_22793, "ᴜᴘᴅᴀᴛᴇ ᴅᴇʟᴛᴀᴄʟɪᴇɴᴛ ᴛᴏ ᴠɪᴇᴡ ᴛʜɪs ᴘᴀɢᴇ", ox + 180, oy + 115 - 4, 0xFF9AA3B2.toInt())
            }
        }

        // Popups and the toast come after the page content so they cover it, and this order also
        // sets which popup sits on top.
        drawMovePopup(guiGraphics, mouseX, mouseY)
        drawStarterBuyPopup(guiGraphics, mouseX, mouseY)
        drawToast(guiGraphics, ox, oy, now)
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick)

        // Tooltips last so they render above popups, toasts and the chrome.
        pendingTooltip?.let { guiGraphics.method_51434(field_22793, it, mouseX, mouseY) }
    }

    private fun drawPanelChrome(g: class_332, ox: Int, oy: Int, mouseX: Int, mouseY: Int) {
        // Bordered panel with header and body bands.
        g.method_25294(ox - 2, oy - 2, ox + 360 + 2, oy + 230 + 2, argb(232, 0x0E1116))
        g.method_25294(ox, oy, ox + 360, oy + 18, 0x14FFFFFF)
        g.method_25294(ox, oy + 18, ox + 360, oy + 230, 0x33000000)

        // Background texture, offset and scaled over the panel.
        RenderSystem.enableBlend()
        RenderSystem.defaultBlendFunc()
        val backgroundWidth = 345
        val backgroundHeight = 207
        // The 345x207 texture becomes about 401x260 on screen, and it starts about 21px left of
        // and 16px above the panel origin, because toInt truncates after scaling.
        val backgroundScaleX = 1.1650486f
        val backgroundScaleY = 1.2568306f
        g.method_25293(
            BACKGROUND_TEXTURE,
            (ox - 18 * backgroundScaleX).toInt(),
            (oy - 13 * backgroundScaleY).toInt(),
            (backgroundWidth * backgroundScaleX).toInt(),
            (backgroundHeight * backgroundScaleY).toInt(),
            0f, 0f, backgroundWidth, backgroundHeight, backgroundWidth, backgroundHeight
        )

        // Header: small-caps accent title, with the page subtitle as a
        // small grey trailing label.
        val s = snapshot
        // Push and pop keep the 1.1 scale confined to the title, so the subtitle and chip are
        // drawn at normal size.
        g.method_51448().method_22903()
        g.method_51448().method_46416((ox + 8).toFloat(), (oy + 5).toFloat(), 0f)
        g.method_51448().method_22905(1.1f, 1.1f, 1f)
        g.method_51433(field_22793, TITLE_TEXT, 0, 0, argb(255, 0xFFC94A), true)
        g.method_51448().method_22909()
        val subtitle = s?.let { pageSubtitle(it) } ?: ""
        if (subtitle.isNotEmpty()) {
            // The title width is multiplied by 1.1 to match its scaled drawing, and the subtitle
            // then sits 6px after it.
            val subX = ox + 8 + (field_22793.method_1727(TITLE_TEXT) * 1.1f).toInt() + 6
            g.method_51433(field_22793, "· " + smallCaps(subtitle), subX, oy + 6, 0xFF9AA3B2.toInt(), false)
        }

        // With no snapshot yet, only the title is drawn, with no balance chip and no back button.
        val s2 = s ?: return

        // Balance chip at the header's right, left of the back button.
        if (s2.page in BALANCE_PAGES) {
            // A balance of 12345 prints as "12,345" plus the currency name, with grouping from the
            // default locale.
            val balance = "%,d %s".format(s2.balance, s2.currencyName)
            val bw = sw(balance, 0.75f)
            // The chip's right edge sits 6px left of the back button, and its width is the scaled
            // text width plus 10px of padding.
            val chipRight = backRect()[0] - 6
            val chipLeft = chipRight - bw - 10
            fillRounded(g, chipLeft, oy + 3, chipRight, oy + 18 - 3, argb(102, 0x000000))
            g.method_25294(chipLeft + 2, oy + 3, chipRight - 2, oy + 4, argb(144, 0xFFC94A))
            drawScaled(g, balance, chipLeft + 5, oy + 7, argb(255, 0xFFC94A), 0.75f)
        }

        // Back button.
        if (s2.page != 0) {
            val r = backRect()
            // Uses inclusive bounds on both axes, matching the rect returned by backRect.
            val hover = mouseX in r[0]..r[2] && mouseY in r[1]..r[3]
            // The 12x14 texture holds two 7px-tall frames, and hovering moves the source down to
            // the second frame.
            blitk(
                matrixStack = g.method_51448(),
                texture = BACK_ICON,
                x = r[0], y = r[1],
                height = 7, width = 12,
                vOffset = if (hover) 7 else 0,
                textureWidth = 12, textureHeight = 14
            )
        }
    }

    // ---- HUB --------------------------------------------------------------------

    private fun hubCardRect(index: Int): IntArray {
        // Two columns and two rows with 8px gutters, with 14px kept at the bottom for the hover
        // description line; a 344px-wide content area gives cards 168px wide.
        val cardW = (contentRight() - contentLeft() - 8) / 2
        val cardH = (contentBottom() - contentTop() - 14 - 8) / 2
        val col = index % 2
        val row = index / 2
        val x = contentLeft() + col * (cardW + 8)
        val y = contentTop() + row * (cardH + 8)
        return intArrayOf(x, y, x + cardW, y + cardH)
    }

    private fun renderHub(g: class_332, mouseX: Int, mouseY: Int, dt: Float) {
        var hoverDescription: String? = null
        HUB_ENTRIES.forEachIndexed { i, entry ->
            val r = hubCardRect(i)
            val hovered = hit(r, mouseX, mouseY)
            // Moves the smoothed factor in hubHover[i] using hovered and dt, which keeps it
            // persistent across frames.
            advanceHover(hubHover, i, hovered, dt)
            val h = hubHover[i]
            if (hovered) hoverDescription = entry.description
            drawPlate(g, r, entry.accent, h)
            // Accent icon; it grows smoothly with the hover factor.
            val icx = (r[0] + r[2]) / 2
            // The scale runs from 2.0 to 2.3, and the x offset of 8*scale keeps the 16px icon
            // centred; at full hover the icon is shifted 18.4px left and raised 2.4px.
            val scale = 2.0f + 0.3f * h
            iconStack(entry.icon)?.let { icon ->
                renderScaledGuiItemIcon(icon, icx - 8.0 * scale, r[1] + 14 - 8.0 * (scale - 2.0f), scale.toDouble(), matrixStack = g.method_51448())
            }
            val label = smallCaps(entry.label)
            val labelColor = if (hovered) argb(255, entry.accent) else 0xFFE8ECF2.toInt()
            drawCenteredScaled(g, label, icx, r[3] - 20, labelColor, 1.2f)
        }
        hoverDescription?.let {
            g.method_25300(field_22793, it, originX() + 180, contentBottom() - 8, 0xFF9AA3B2.toInt())
        }
    }

    /**
     * Returns true on the first card hit so the caller stops dispatching, using the same rects the
     * hub renderer draws.
     */
    private fun clickHub(mx: Int, my: Int): Boolean {
        HUB_ENTRIES.forEachIndexed { i, entry ->
            if (hit(hubCardRect(i), mx, my)) {
                navigate(entry.page)
                return true
            }
        }
        return false
    }

    // ---- SHOP -------------------------------------------------------------------

    private fun shopButtonRect(index: Int): IntArray {
        val x = contentLeft()
        // The content height is split evenly between the shop entries, each button leaving a 4px
        // gap below it, so all entries stay inside the content area.
        val pitch = (contentBottom() - contentTop()) / SHOP_ENTRIES.size
        // For a 200px-tall content area, the pitch is 40 and each button is 36px tall, and any
        // remainder from integer division is left unused at the bottom.
        val y = contentTop() + index * pitch
        return intArrayOf(x, y, contentRight(), y + pitch - 4)
    }

    private fun renderShop(g: class_332, mouseX: Int, mouseY: Int, dt: Float) {
        SHOP_ENTRIES.forEachIndexed { i, entry ->
            val r = shopButtonRect(i)
            val hovered = hit(r, mouseX, mouseY)
            advanceHover(shopHover, i, hovered, dt)
            drawPlate(g, r, entry.accent, shopHover[i])
            iconStack(entry.icon)?.let { icon ->
                renderScaledGuiItemIcon(icon, (r[0] + 10).toDouble(), (r[1] + 14).toDouble(), 1.5, matrixStack = g.method_51448())
            }
            // Text starts 42px in so it clears the icon, which is drawn 10px in at 1.5 scale.
            val textX = r[0] + 42
            val labelColor = if (hovered) argb(255, entry.accent) else 0xFFE8ECF2.toInt()
            drawScaled(g, smallCaps(entry.label), textX, r[1] + 12, labelColor, 1.1f)
            drawScaled(g, entry.description, textX, r[1] + 26, 0xFF9AA3B2.toInt(), 0.75f)
        }
    }

    private fun clickShop(mx: Int, my: Int): Boolean {
        SHOP_ENTRIES.forEachIndexed { i, entry ->
            if (hit(shopButtonRect(i), mx, my)) {
                navigate(entry.page)
                return true
            }
        }
        return false
    }

    // ---- RUN UPGRADES ----------------------------------------------------------

    private fun runUpgradeRect(index: Int): IntArray {
        val y = contentTop() + index * 48
        return intArrayOf(contentLeft(), y, contentRight(), y + 40)
    }

    private fun renderRunUpgrades(g: class_332, s: AdventureMenuStatePacket, mouseX: Int, mouseY: Int) {
        // Caps the list at four rows on a 48px pitch (40px row plus 8px gap); clickRunUpgrades
        // uses the same cap, so extra upgrades are neither drawn nor clickable.
        s.runUpgrades.take(4).forEachIndexed { i, up ->
            val r = runUpgradeRect(i)
            val maxed = up.level >= up.maxLevel
            // Maxed upgrades never highlight, matching the click handler, which sends nothing for
            // them.
            val hovered = !maxed && hit(r, mouseX, mouseY)
            drawPlate(g, r, 0xFFC94A, if (hovered) 1.0f else 0f)
            val textX = r[0] + 8
            drawScaled(g, smallCaps(up.name), textX, r[1] + 6, 0xFFE8ECF2.toInt(), 1f)
            drawScaled(g, ellipsizeScaled(up.description, 224, 0.7f), textX, r[1] + 17, 0xFF9AA3B2.toInt(), 0.7f)
            drawSegmentedBar(g, textX, r[3] - 12, 220, 6, up.maxLevel, up.level, 0xFFC94A)
            // Both the price and the level label are right-aligned 8px from the row's right edge.
            val priceText = if (maxed) "ᴍᴀxᴇᴅ" else "%,d".format(up.nextPrice)
            val priceW = field_22793.method_1727(priceText)
            g.method_51433(field_22793, priceText, r[2] - 8 - priceW, r[1] + 8, if (maxed) argb(255, 0x58E8E0) else argb(255, 0xFFC94A), true)
            val lvl = "ʟᴠ ${up.level}/${up.maxLevel}"
            drawScaled(g, lvl, r[2] - 8 - sw(lvl, 0.75f), r[1] + 22, 0xFF9AA3B2.toInt(), 0.75f)
        }
    }

    /**
     * Any hit row consumes the click and returns true, even when the upgrade is maxed or actions
     * are blocked, in which case nothing is sent.
     */
    private fun clickRunUpgrades(s: AdventureMenuStatePacket, mx: Int, my: Int): Boolean {
        s.runUpgrades.take(4).forEachIndexed { i, up ->
            if (hit(runUpgradeRect(i), mx, my)) {
                if (up.level < up.maxLevel && !actionsBlocked()) {
                    playClick()
                    sendAction(2, key = up.key)
                }
                return true
            }
        }
        return false
    }

    // ---- STARTERS ----------------------------------------------------------------

    private fun starterMaxScroll(count: Int): Int {
        // Ceiling division over five columns, so 11 starters need 3 rows, or 186px; with a
        // 180px-tall content area the maximum scroll is 6.
        val rows = (count + 5 - 1) / 5
        val needed = rows * 62
        val available = contentBottom() - contentTop()
        return max(0, needed - available)
    }

    private fun starterCellRect(index: Int): IntArray {
        val col = index % 5
        val row = index / 5
        val x = contentLeft() + col * 68
        // The scroll is subtracted so that rows move up as it grows, and the 64x58 cells on a
        // 68x62 pitch leave 4px gaps.
        val y = contentTop() + row * 62 - starterScroll
        return intArrayOf(x, y, x + 64, y + 58)
    }

}

package com.dorsalio.deltaclient.gui.competitive

import com.cobblemon.mod.common.api.gui.blitk
import com.dorsalio.deltaclient.DeltaClient
import com.dorsalio.deltaclient.util.assetResource
import net.minecraft.class_1109
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_3417
import net.minecraft.class_437

/**
 * The Competitive hub screen. Gives players quick-access shortcuts to wiki
 * pages and server commands for ranked play.
 *
 * ## Layout
 * - Frame: `textures/gui/wiki/viability_rankings.png` displayed at
 *   1:1 pixel scale (345×207 px), centered on screen.
 * - Title: the screen title at the top-left.
 * - Back arrow: top-right of the spreadsheet, 12 px wide.
 * - Five shortcut buttons stacked vertically in the center spread area.
 *   Clicking a button either sends a server command or opens a wiki page.
 *
 * ## Button actions
 * | Button | Action |
 * |--------|--------|
 * | Ranked Viability Rankings | wiki page `viability` |
 * | Ranked Usage Stats        | `/usagestats` |
 * | Gyms & Elite 4            | wiki page `gyms` |
 * | Ranked                    | wiki page `ranked` |
 * | Ban List                  | `/gyms banlist` |
 *
 * ## Public API
 * `CompetitiveScreen()` or `CompetitiveScreen(parent)`.
 */
class CompetitiveScreen(
    private val parent: class_437? = null,
) : class_437(class_2561.method_43470("Competitive")) {

    companion object {
        private const val PANEL_W = 345
        private const val PANEL_H = 207
        private val frame = assetResource("textures/gui/wiki/viability_rankings.png")
        private val backIcon = assetResource("textures/gui/currency/back_icon.png")
        private const val SPREAD_X1 = 22
        private const val SPREAD_Y1 = 30
        private const val SPREAD_X2 = 323
        private const val SPREAD_Y2 = 190

        private const val GREEN = -0xA161CC
        private const val INK = -0xD5D5D6
        private const val WHITE = -0x1
        private const val ROW_BG = -0x161617
        private const val CELL_BORDER = -0x44495C

        private const val TITLE_X = 24
        private const val TITLE_Y = 17

        private const val BTN_W = 200
        private const val BTN_H = 20
        private const val BTN_GAP = 6

        private const val BACK_X = 311
        private const val BACK_Y = 17
        private const val BACK_W = 12
        private const val BACK_H = 7
        private const val BACK_TEX_H = 14
    }

    // ---------- shortcut entries ----------

    private data class Entry(val label: String, val action: () -> Unit)

    private val entries: List<Entry> = listOf(
        Entry("Ranked Viability Rankings") {
            DeltaClient.openWikiPage("viability")
        },
        Entry("Ranked Usage Stats") {
            val handler = class_310.method_1551().method_1562()
            // With no connection the handler is null, and the click only plays the sound. The
            // command is passed without a leading slash.
            handler?.method_45730("usagestats")
        },
        Entry("Gyms & Elite 4") {
            DeltaClient.openWikiPage("gyms")
        },
        Entry("Ranked") {
            DeltaClient.openWikiPage("ranked")
        },
        Entry("Ban List") {
            val handler = class_310.method_1551().method_1562()
            handler?.method_45730("gyms banlist")
        },
    )

    // ---------- geometry ----------

    private fun originX(): Int = (field_22789 - PANEL_W) / 2
    /**
     * Integer division floors, so an odd leftover pixel goes below or right of the panel.
     */
    private fun originY(): Int = (field_22790 - PANEL_H) / 2

    /** Back arrow hit rect (absolute screen coords). */
    private fun backRect(): IntArray {
        val ax = originX() + BACK_X
        val ay = originY() + BACK_Y
        return intArrayOf(ax, ay, ax + BACK_W, ay + BACK_H)
    }

    /** Returns the hit rect for button at index [i]. */
    private fun buttonRect(i: Int): IntArray {
        // Buttons start 50 px into the spread, so 200 px wide they end at spread x 272, inside
        // SPREAD_X2.
        val centerX = originX() + SPREAD_X1 + 50
        // With 5 entries this is 5·20 + 4·6 = 124 px. The stack is centered in the 160 px spread,
        // so the first button sits 18 px below SPREAD_Y1.
        val contentH = entries.size * BTN_H + (entries.size - 1) * BTN_GAP
        val centerY = originY() + SPREAD_Y1 + (SPREAD_Y2 - SPREAD_Y1 - contentH) / 2
        val y = centerY + i * (BTN_H + BTN_GAP)
        val x = centerX
        return intArrayOf(x, y, x + BTN_W, y + BTN_H)
    }

    /**
     * The rect is {left, top, right, bottom}. Right and bottom are exclusive, so adjacent rects
     * never both claim a pixel.
     */
    private fun pointIn(rect: IntArray, x: Int, y: Int): Boolean =
        x >= rect[0] && x < rect[2] && y >= rect[1] && y < rect[3]

    // No blurred or menu background behind the frame.
    override fun method_57734(partialTick: Float) {}
    override fun method_57735(graphics: class_332) {}
    override fun method_25421(): Boolean = false

    // ---------- render ----------

    override fun method_25394(g: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        val x = originX()
        val y = originY()

        // 1. Background frame (1:1 scale, no stretching)
        blitk(g.method_51448(), frame, x, y, PANEL_H, PANEL_W)

        // 2. Title
        g.method_51439(field_22793, field_22785, x + TITLE_X, y + TITLE_Y, WHITE, false)

        // 3. Back arrow (hovered state is the lower half of the texture)
        val br = backRect()
        val bx = br[0]
        val by = br[1]
        val bw = BACK_W
        val bh = BACK_H
        val hovered = pointIn(br, mouseX, mouseY)
        // The back texture is 12×14. Hovering samples the lower 7 rows by shifting v by BACK_H, so
        // BACK_TEX_H must stay twice BACK_H.
        val yOffset = if (hovered) BACK_H else 0
        blitk(g.method_51448(), backIcon, bx, by, bh, bw, vOffset = yOffset, textureWidth = bw, textureHeight = BACK_TEX_H)

        // 4. Shortcut buttons
        for ((i, e) in entries.withIndex()) {
            val r = buttonRect(i)
            val rx = r[0]
            val ry = r[1]
            val rw = r[2] - r[0]
            val rh = r[3] - r[1]
            val isHovered = pointIn(r, mouseX, mouseY)
            val bg = if (isHovered) GREEN else ROW_BG
            g.method_25294(rx, ry, rx + rw, ry + rh, bg)
            val border = if (isHovered) GREEN else CELL_BORDER
            drawBorder(g, rx, ry, rw, rh, border)

            val textW: Int = field_22793.method_1727(e.label)
            // A label wider than 200 px gives a negative offset and spills past both button edges.
            val tx = rx + (rw - textW) / 2
            // 6 px down roughly centers a line of text in the 20 px button.
            val ty = ry + 6
            val fg = if (isHovered) WHITE else INK
            g.method_51433(field_22793, e.label, tx, ty, fg, false)
        }

        super.method_25394(g, mouseX, mouseY, partialTick)
    }

    // ---------- input ----------

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0) {
            val mx = mouseX.toInt()
            val my = mouseY.toInt()
            // Back arrow
            if (pointIn(backRect(), mx, my)) { playClick(); method_25419(); return true }
            // Shortcut buttons
            for ((i, e) in entries.withIndex()) {
                if (pointIn(buttonRect(i), mx, my)) {
                    playClick()
                    e.action()
                    return true
                }
            }
        }
        // Other mouse buttons and clicks outside every rect fall through to the base screen.
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25419() {
        // Returns to whatever screen opened this one, which may be null.
        field_22787?.method_1507(parent)
    }

    // ---------- helpers ----------

    private fun drawBorder(g: class_332, x: Int, y: Int, w: Int, h: Int, color: Int) {
        g.method_25294(x, y, x + w, y + 1, color)
        g.method_25294(x, y + h - 1, x + w, y + h, color)
        g.method_25294(x, y, x + 1, y + h, color)
        g.method_25294(x + w - 1, y, x + w, y + h, color)
    }

    private fun playClick() {
        field_22787?.method_1483()?.method_4873(
            class_1109.method_4758(
                class_3417.field_15015.comp_349(), 1.0F
            )
        )
    }
}

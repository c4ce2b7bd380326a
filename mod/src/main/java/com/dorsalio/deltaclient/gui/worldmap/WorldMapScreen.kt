/*
 * Draws a centred world-map menu with a grid of realm and warp cells, and a left click on a cell
 * either travels or opens a further map screen. The draw override paints each cell's picture
 * first, then the frame texture over them, then the back icon, title and tabs, and last a tooltip
 * for the cell under the cursor. Every position is an offset from originX/originY. Drawing and
 * hit-testing share cellX/cellY, tabLayout and the back-icon constants, so drawn areas and
 * clickable areas always move together. Clicks are checked in a fixed order: back icon, then tabs,
 * then cells.
 */
package com.dorsalio.deltaclient.gui.worldmap

import com.cobblemon.mod.common.api.gui.blitk
import com.cobblemon.mod.common.util.isInventoryKeyPressed
import com.dorsalio.deltaclient.gui.competitive.CompetitiveScreen
import com.dorsalio.deltaclient.util.assetResource

import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_327
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_490

/**
 * parent is opened again by returnToInventory when there is no player.
 */
class WorldMapScreen(private val parent: class_437? = null) : class_437(class_2561.method_43471("deltaclient.ui.worldmap.title")) {

    companion object {
        const val MENU_WIDTH = 345
        const val MENU_HEIGHT = 207
        private val background = assetResource("textures/gui/worldmap/background.png")
        private val backIcon = assetResource("textures/gui/currency/back_icon.png")

        // Realm/warp grid: 3 columns of fixed-size cells.
        private const val COLUMNS = 3
        private const val CELL_WIDTH = 103
        /**
         * 224 / 4 = 56, a quarter of the source picture's height, which matches the 0.25 scale
         * used to draw each cell's picture.
         */
        private const val CELL_HEIGHT = 224 / 4
        private const val GRID_LEFT = 18
        private const val GRID_TOP = 26
        private const val COL_STEP = CELL_WIDTH
        private const val ROW_STEP = CELL_HEIGHT

        // Back icon near the top border; its texture is a 12x14 strip holding the
        // normal frame and the hover frame.
        private const val BG_TEXTURE_WIDTH = 412
        /**
         * Cell pictures are drawn from a 412x224 source. At a quarter scale that becomes 103x56,
         * exactly CELL_WIDTH by CELL_HEIGHT.
         */
        private const val BG_TEXTURE_HEIGHT = 224
        private const val BACK_ICON_X = 311
        private const val BACK_ICON_Y = 17
        private const val BACK_ICON_WIDTH = 12
        private const val BACK_ICON_HEIGHT = 7
        private const val BACK_ICON_TEXTURE_HEIGHT = 14

        private const val TOP_BAR_Y = 16
        private const val TITLE_LEFT = 38
        private const val TAB_RIGHT = 305
        private const val TAB_GAP = 8
        private const val ACTIVE_COLOR = 0xFFFFFF
        private const val INACTIVE_COLOR = 0xA0A0A0
        private const val HOVER_COLOR = 0xFFFF55
        /**
         * Only colours this label white. Clicking it does nothing except consume the click.
         */
        private const val ACTIVE_TAB = "Realms"
        private val tabs = listOf("Realms", "Warps")

        private val placeholderBackground = realmTexture("placeholder_background")

        private fun realmTexture(name: String) = assetResource("textures/gui/worldmap/realm/$name.png")

        private fun placeholder(name: String, command: String) = WarpEntry(name, placeholderBackground, command)

        // Displayed (and clickable) in the order listed.
        private val warps = listOf(
            WarpEntry("Spawn", realmTexture("spawn_background"), "warp spawn"),
            WarpEntry("Survival", realmTexture("survival_background"), "rtp", survival = true),
            WarpEntry("Safari Zone", realmTexture("safarizone_background"), "", { class_310.method_1551().method_1507(AreaMapScreen(it, AreaMapScreen.SAFARI_ZONE)) }),
            WarpEntry("Entralink", realmTexture("entralink_background"), "", { class_310.method_1551().method_1507(AreaMapScreen(it, AreaMapScreen.ENTRALINK)) }),
            WarpEntry("Area Zero", realmTexture("areazero_background"), "", { class_310.method_1551().method_1507(AreaMapScreen(it, AreaMapScreen.AREA_ZERO)) }),
            WarpEntry("Ultra Space", realmTexture("ultraspace_background"), "rtp ultraspace"),
            WarpEntry("Underground", realmTexture("underground_background"), "warp underground"),
            WarpEntry("Adventure", realmTexture("adventure_background"), "", { class_310.method_1551().method_1507(AreaMapScreen(it, AreaMapScreen.ADVENTURE)) }),
            WarpEntry("Competitive", realmTexture("events_background"), "", { class_310.method_1551().method_1507(CompetitiveScreen(it)) }, hint = "Click to view competitive info!")
        )
    }

    /**
     * One grid cell. Its index in warps fixes both where it is drawn and which click selects it.
     */
    private data class WarpEntry(
        val name: String,
        val backgroundTexture: class_2960,
        val command: String,
        // When set, clicking runs this instead of the command.
        val onClick: ((class_437) -> Unit)? = null,
        // Marks a random-teleport survival warp; only changes the tooltip hint.
        val survival: Boolean = false,
        // Overrides the tooltip's click line; null derives it from onClick/survival/command.
        val hint: String? = null,
    ) {
        /**
         * An explicit hint wins. Otherwise onClick beats survival, which beats a non-empty
         * command. An entry with none of these gets null, so its tooltip shows only the name. The
         * string may hold "\n", which the tooltip splits into separate lines.
         */
        fun clickHint(): String? = hint ?: when {
            onClick != null -> "Click to view realm map!"
            survival -> "Click to randomly teleport\nto a survival realm!"
            command.isNotEmpty() -> "Click to teleport!"
            else -> null
        }
    }

    /**
     * Centres the menu with integer division. For example, a 445-wide screen gives (445 - 345) / 2
     * = 50.
     */
    private fun originX(): Int = (this.field_22789 - MENU_WIDTH) / 2
    private fun originY(): Int = (this.field_22790 - MENU_HEIGHT) / 2

    /**
     * Fills rows left to right. Index 4 lands in column 1, row 1, so x = originX + 18 + 103 and y
     * = originY + 26 + 56. The nine entries make three rows, and the last row ends at 26 + 3 * 56
     * = 194, inside the 207-high menu.
     */
    private fun cellX(index: Int) = originX() + GRID_LEFT + (index % COLUMNS) * COL_STEP
    private fun cellY(index: Int) = originY() + GRID_TOP + (index / COLUMNS) * ROW_STEP

    // Skip the default menu background and blur.
    override fun method_57735(graphics: class_332) {}
    override fun method_57734(partialTick: Float) {}

    override fun method_25421(): Boolean = false

    override fun method_25394(guiGraphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        val originX = originX()
        val originY = originY()

        // blitk multiplies positions by scale, so they are divided by it first. A cell at x 68 is
        // passed as 272 and drawn back at 68, 103 pixels wide.
        val bgScale = 0.25f

        warps.forEachIndexed { index, warp ->
            val pose = guiGraphics.method_51448()
            blitk(
                pose,
                texture = warp.backgroundTexture,
                x = cellX(index) / bgScale,
                y = cellY(index) / bgScale,
                height = BG_TEXTURE_HEIGHT, width = BG_TEXTURE_WIDTH,
                scale = bgScale
            )
        }

        // Drawn after the cell pictures so the frame lies over them.
        val pose = guiGraphics.method_51448()
        blitk(pose, background, originX, originY, MENU_HEIGHT, MENU_WIDTH)

        // Back icon on the top border; switches to the hover frame on hover.
        val pose2 = guiGraphics.method_51448()
        blitk(
            pose2,
            texture = backIcon,
            x = originX + BACK_ICON_X,
            y = originY + BACK_ICON_Y,
            height = BACK_ICON_HEIGHT,
            width = BACK_ICON_WIDTH,
            vOffset = if (isBackIconHovered(mouseX, mouseY)) BACK_ICON_HEIGHT else 0,
            textureWidth = BACK_ICON_WIDTH,
            textureHeight = BACK_ICON_TEXTURE_HEIGHT
        )

        // Title + right-aligned tabs in the top bar. The active category is white; others grey.
        val font = class_310.method_1551().field_1772
        val topY = originY + TOP_BAR_Y
        guiGraphics.method_27535(font, class_2561.method_43471("deltaclient.ui.worldmap.title"), originX + TITLE_LEFT, topY, 0xFFFFFF)
        for ((tab, tabX) in tabLayout(font)) {
            // Uses the same half-open bounds as tabLabelAt, so the hover colour appears exactly
            // where a click selects the tab.
            val tabHovered = mouseX >= tabX && mouseX < tabX + font.method_1727(tab) &&
                mouseY >= topY && mouseY < topY + font.field_2000
            val color = when {
                tabHovered -> HOVER_COLOR
                tab == ACTIVE_TAB -> ACTIVE_COLOR
                else -> INACTIVE_COLOR
            }
            guiGraphics.method_25303(font, tab, tabX, topY, color)
        }

        // The tooltip comes after this call so it is drawn over everything else.
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick)

        // Tooltip for the hovered realm/warp: its name plus its click hint.
        warpIndexAt(mouseX, mouseY)?.let { index ->
            val warp = warps[index]
            // The first line is the plain name. Hint lines follow, and only the first of them
            // carries a white prefix before the coloured text.
            val lines = mutableListOf<class_2561>(class_2561.method_43470(warp.name))
            warp.clickHint()?.split("\n")?.forEachIndexed { i, hintLine ->
                lines += if (i == 0) {
                    class_2561.method_43470("ภ ").method_54663(ACTIVE_COLOR)
                        .method_10852(class_2561.method_43470(hintLine).method_54663(0x41D247))
                } else {
                    class_2561.method_43470(hintLine).method_54663(0x41D247)
                }
            }
            guiGraphics.method_51434(font, lines, mouseX, mouseY)
        }
    }

    // Lays tabs out right-to-left from the top bar's right edge: last tab's right edge at TAB_RIGHT.
    private fun tabLayout(font: class_327): List<Pair<String, Int>> {
        val layout = ArrayList<Pair<String, Int>>()
        // Walks the tabs backwards so each label ends TAB_GAP pixels left of the next one. If
        // "Warps" measures 25 pixels, it starts at originX + 280 and "Realms" ends at originX +
        // 272. The returned list is in right-to-left order.
        var rightEdge = originX() + TAB_RIGHT
        for (tab in tabs.asReversed()) {
            val x = rightEdge - font.method_1727(tab)
            layout += tab to x
            rightEdge = x - TAB_GAP
        }
        return layout
    }

    private fun tabLabelAt(mouseX: Int, mouseY: Int): String? {
        val font = class_310.method_1551().field_1772
        val topY = originY() + TOP_BAR_Y
        for ((tab, tabX) in tabLayout(font)) {
            if (mouseX in tabX until (tabX + font.method_1727(tab)) &&
                mouseY in topY until (topY + font.field_2000)
            ) return tab
        }
        return null
    }

    private fun isBackIconHovered(mouseX: Int, mouseY: Int): Boolean {
        // The hit area is the 12x7 visible frame, not the 14-tall strip that holds both frames.
        val ax = originX() + BACK_ICON_X
        val ay = originY() + BACK_ICON_Y
        return mouseX in ax until (ax + BACK_ICON_WIDTH) &&
            mouseY in ay until (ay + BACK_ICON_HEIGHT)
    }

    /**
     * Returns the first matching index, or null outside the grid. Cells do not overlap, so at most
     * one index can match.
     */
    private fun warpIndexAt(mouseX: Int, mouseY: Int): Int? = warps.indices.firstOrNull { i ->
        mouseX in cellX(i) until (cellX(i) + CELL_WIDTH) &&
            mouseY in cellY(i) until (cellY(i) + CELL_HEIGHT)
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Only button 0 is handled here. Other buttons, and left clicks that miss the icon, tabs
        // and cells, go to the superclass.
        if (button == 0) {
            if (isBackIconHovered(mouseX.toInt(), mouseY.toInt())) {
                returnToInventory()
                return true
            }
            // Any tab hit consumes the click. "Warps" calls method_3137 on the player, then passes
            // "warps" to method_45730 of the object from method_1562, the same path that warp
            // entries' commands take.
            tabLabelAt(mouseX.toInt(), mouseY.toInt())?.let { tab ->
                if (tab == "Warps") {
                    field_22787?.field_1724?.method_3137()
                    field_22787?.method_1562()?.method_45730("warps")
                }
                return true
            }
            warpIndexAt(mouseX.toInt(), mouseY.toInt())?.let { index ->
                val warp = warps[index]
                val openTarget = warp.onClick
                // onClick receives this screen, which is handed on to the screen it opens. An
                // entry with neither onClick nor a command still consumes the click but does
                // nothing.
                if (openTarget != null) {
                    openTarget(this)
                } else if (warp.command.isNotEmpty()) {
                    val mc = class_310.method_1551()
                    // Takes the same two steps as the "Warps" tab, using the entry's command
                    // string, e.g. "rtp ultraspace".
                    mc.field_1724?.method_3137()
                    mc.method_1562()?.method_45730(warp.command)
                }
                return true
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // The inventory key leaves this menu the same way the back icon does, and the key is not
        // passed on.
        if (isInventoryKeyPressed(this, field_22787, keyCode, scanCode)) {
            returnToInventory()
            return true
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    // Returns to the player's inventory, or to the parent screen when there is no player.
    private fun returnToInventory() {
        val player = field_22787?.field_1724
        if (player != null) {
            // Opens a new class_490 for the current player instead of reopening parent.
            field_22787?.method_1507(class_490(player))
        } else {
            field_22787?.method_1507(parent)
        }
    }
}

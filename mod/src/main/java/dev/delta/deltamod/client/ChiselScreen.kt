package dev.delta.deltamod.client

import dev.delta.deltamod.blocks.ChiselGroups
import dev.delta.deltamod.menu.ChiselMenu
import net.minecraft.class_1661
import net.minecraft.class_1747
import net.minecraft.class_1799
import net.minecraft.class_2248
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_465

/** The chiselling-table GUI: a grid of variant buttons next to the input slot. */
class ChiselScreen(menu: ChiselMenu, inventory: class_1661, title: class_2561) :
    class_465<ChiselMenu>(menu, inventory, title) {

    init {
        // Width 176 matches the generic_54 texture, so its band regions line up when copied.
        field_2792 = 176
        // Shorter than the 6-row generic_54, so we draw our own three-band background:
        // title band, a middle band, and the player-inventory strip.
        field_2779 = 171
        // The inventory label sits 94 px above the bottom, the same offset the vanilla container
        // screens use.
        field_25270 = field_2779 - 94
    }

    /** The candidate variants for whatever block is in the input slot (empty when the item isn't one). */
    private fun variants(): List<class_2248> {
        // Only block items have variants; any other item or an empty slot gives an empty list.
        val block = (field_2797.field_7761[0].method_7677().method_7909() as? class_1747)?.method_7711() ?: return emptyList()
        return ChiselGroups.variantsFor(block) ?: emptyList()
    }

    /**
     * Four cells per row, 18 px apart: index 5 lands at column 1, row 1, so x = left + 80 and y =
     * top + 37.
     */
    private fun cellX(i: Int) = field_2776 + 62 + (i % 4) * 18
    private fun cellY(i: Int) = field_2800 + 19 + (i / 4) * 18

    /**
     * Each cell is hit-tested over its 16x16 item area only, not the 18-px frame; -1 means no
     * cell.
     */
    private fun hoveredCell(mx: Double, my: Double): Int =
        variants().indices.firstOrNull { mx >= cellX(it) && mx < cellX(it) + 16 && my >= cellY(it) && my < cellY(it) + 16 } ?: -1

    override fun method_2389(g: class_332, partialTick: Float, mouseX: Int, mouseY: Int) {
        val x = field_2776
        val y = field_2800

        // Three-band stitch of generic_54: title band (17 px), a stretched middle band with
        // 18-px side edges, then the 96-px inventory band.
        g.method_25302(GENERIC, x, y, 0, 0, field_2792, 17)
        // A single texel of plain fill is stretched across the whole middle band before the edges
        // are drawn over it.
        g.method_25293(GENERIC, x, y + 17, field_2792, 58, 12f, 22f, 1, 1, 256, 256)
        var by = y + 17
        while (by < y + 17 + MIDDLE_H) {
            // The last edge tile is clipped so the band ends at exactly MIDDLE_H; with 58 that
            // gives 18, 18, 18, 4.
            val h = minOf(18, y + 17 + MIDDLE_H - by)
            g.method_25302(GENERIC, x, by, 0, 17, 7, h)
            g.method_25302(GENERIC, x + field_2792 - 7, by, field_2792 - 7, 17, 7, h)
            by += 18
        }
        // Inventory band source row 126 is where the player-inventory strip starts in generic_54.
        g.method_25302(GENERIC, x, y + 17 + MIDDLE_H, 0, 126, field_2792, 96)

        // Slot frames: behind the input slot, and behind each variant button.
        fun slotFrame(px: Int, py: Int) = g.method_25302(GENERIC, px, py, 7, 17, 18, 18)
        slotFrame(x + 24 - 1, y + 35 - 1)

        val current = (field_2797.field_7761[0].method_7677().method_7909() as? class_1747)?.method_7711()
        val variants = variants()
        variants.indices.forEach { i ->
            val gx = cellX(i)
            val gy = cellY(i)
            slotFrame(gx - 1, gy - 1)
            g.method_51427(class_1799(variants[i]), gx, gy)
            // The variant matching the input block is tinted green to mark it as the current one.
            if (variants[i] == current) g.method_25294(gx, gy, gx + 16, gy + 16, 0x6655FF55)
        }
        hoveredCell(mouseX.toDouble(), mouseY.toDouble()).takeIf { it >= 0 }?.let { i ->
            g.method_25294(cellX(i), cellY(i), cellX(i) + 16, cellY(i) + 16, 0x80FFFFFF.toInt())
        }
    }

    override fun method_25394(g: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        super.method_25394(g, mouseX, mouseY, partialTick)
        method_2380(g, mouseX, mouseY)
        hoveredCell(mouseX.toDouble(), mouseY.toDouble()).takeIf { it >= 0 }?.let { i ->
            g.method_51446(field_22793, class_1799(variants()[i]), mouseX, mouseY)
        }
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        val cell = hoveredCell(mouseX, mouseY)
        if (cell >= 0) {
            // The cell index is sent as the button id, so the server side is expected to read it
            // as a variant index.
            field_22787?.field_1761?.method_2900(field_2797.field_7763, cell)
            return true
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    companion object {
        private val GENERIC = class_2960.method_60656("textures/gui/container/generic_54.png")
        /**
         * Must agree with the title height: 17 + 58 + 96 = 171 = field_2779.
         */
        private const val MIDDLE_H = 58
    }
}

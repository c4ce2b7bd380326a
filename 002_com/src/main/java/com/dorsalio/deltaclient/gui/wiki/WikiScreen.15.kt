/*
 * Defines the row kinds the wiki screen stacks vertically; each row reports its pixel height,
 * draws itself at a given top-left and width, and may claim a click. The spawn-type, spawn-mon and
 * spoiler-header rows toggle a key in one of three sets owned by the enclosing screen. Each row's
 * `open` flag is fixed when it is built, so a click changes the set and does not change the flag.
 * Drawing goes through the screen's drawScaled, ellipsize, sw and icon helpers, which truncate
 * labels to the width left in the row.
 */
package com.dorsalio.deltaclient.gui.wiki

import net.minecraft.class_1799
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_5481

// Nested row types that draw and handle clicks in the wiki's list: spawn, spoiler, reward, stat bar
// and sub-header rows, plus the rotating reward icon choice.
class WikiScreen : class_437 {
    /**
     * Keys of spoiler headers currently toggled open; a header click adds its key if absent and
     * removes it if present.
     */
    private val openSpoilers = HashSet<String>()
    /**
     * Same toggle scheme as openSpoilers, keyed by SpawnTypeRow.key.
     */
    private val openSpawnTypes = HashSet<String>()
    /**
     * Same toggle scheme, keyed by SpawnMonRow.key.
     */
    private val openSpawnMons = HashSet<String>()

    /**
     * Base contract: `click` returns true only when the row handled the press, and the default
     * declines. Rows that keep the default navigationKeys offer no keys.
     */
    private abstract inner class Row {
        abstract val height: Int
        open val navigationKeys: List<String> = emptyList()
        abstract fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int)
        open fun click(mouseX: Int, mouseY: Int, x: Int, y: Int, width: Int): Boolean = false
    }

    private inner class SpawnTypeRow(val key: String, val label: String, val open: Boolean) : Row() {
        override val height: Int = 11
        override val navigationKeys: List<String> = listOf(key, label)
        override fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int) {
            // The hover band and background are 10 pixels tall inside an 11-pixel row, leaving a
            // 1-pixel gap under each header.
            val hover = mouseX in x..(x + width) && mouseY in y..(y + 10)
            g.method_25294(x, y, x + width, y + 10, if (hover) 0xFFDBE7C6.toInt() else 0xFFE9E9E9.toInt())
            drawScaled(g, ellipsize((if (open) "-" else "+") + " " + label, width - 6), x + 4, y + 2, 0xFF2A2A2A.toInt())
        }

        override fun click(mouseX: Int, mouseY: Int, x: Int, y: Int, width: Int): Boolean {
            // Only the bottom edge is tested: a press in the 1-pixel gap below y+10 is declined.
            // Horizontal position and the top edge are not checked here.
            if (mouseY > y + 10) return false
            // `remove` returns false when the key was absent, so the key is added instead. A
            // second click on the same row therefore closes it again.
            if (!openSpawnTypes.remove(key)) openSpawnTypes.add(key)
            return true
        }
    }

    private inner class SpawnMonRow(val key: String, val label: String, val open: Boolean) : Row() {
        override val height: Int = 10
        override val navigationKeys: List<String> = listOf(key, label)
        override fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int) {
            // Shifted 8 pixels right of SpawnTypeRow, with a 9-pixel band in a 10-pixel row, so
            // spawn-mon rows read as children.
            val ox = x + 8; val hover = mouseX in ox..(x + width) && mouseY in y..(y + 9)
            g.method_25294(ox, y, x + width, y + 9, if (hover) 0xFFDBE7C6.toInt() else 0xFFE9E9E9.toInt())
            drawScaled(g, ellipsize((if (open) "-" else "+") + " " + label, width - 14), ox + 4, y + 1, 0xFF555555.toInt())
        }

        override fun click(mouseX: Int, mouseY: Int, x: Int, y: Int, width: Int): Boolean {
            if (mouseY > y + 9) return false
            if (!openSpawnMons.remove(key)) openSpawnMons.add(key)
            return true
        }
    }

    private inner class SpoilerHeaderRow(
        val key: String,
        val title: String,
        val open: Boolean,
        val indent: Int = 0
    ) : Row() {
        override val height: Int = 11
        override val navigationKeys: List<String> = listOf(key, title)
        override fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int) {
            // `indent` moves both the band's left edge and the hover test. It is also subtracted
            // from the label's truncation width, so the text never runs past the right edge.
            val ox = x + indent; val hover = mouseX in ox..(x + width) && mouseY in y..(y + 10)
            g.method_25294(ox, y, x + width, y + 10, if (hover) 0xFFDBE7C6.toInt() else 0xFFE9E9E9.toInt())
            drawScaled(g, ellipsize((if (open) "-" else "+") + " " + title, width - 6 - indent), ox + 4, y + 2, 0xFF2A2A2A.toInt())
        }

        override fun click(mouseX: Int, mouseY: Int, x: Int, y: Int, width: Int): Boolean {
            if (mouseY > y + 10) return false
            if (!openSpoilers.remove(key)) openSpoilers.add(key)
            return true
        }
    }

    private inner class SpoilerIconRow(
        val iconItem: String,
        val iconData: Int,
        val text: String,
        val indent: Int
    ) : Row() {
        override val height: Int = 9
        override val navigationKeys: List<String> = listOf(text, iconItem)
        override fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int) {
            val ox = x + 5 + indent
            // Data values of 0 or below are passed as null.
            val icon = iconStack(iconItem, iconData.takeIf { it > 0 })
            // With no icon, or an empty stack, the text starts at ox. Otherwise an 8-pixel icon
            // plus a 2-pixel gap pushes the text to ox+10.
            val textX = if (icon == null || icon.method_7960()) ox else {
                renderIconScaled(g, icon, ox, y, 8)
                ox + 10
            }
            drawScaled(g, ellipsize(text, width - (textX - x)), textX, y + 1, 0xFF555555.toInt())
        }
    }

    private inner class SpoilerLineRow(
        val line: class_5481,
        val color: Int = 0xFF555555.toInt(),
        val indent: Int = 0
    ) : Row() {
        override val height: Int = 7
        override fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int) {
            drawScaled(g, line, x + 5 + indent, y, color)
        }
    }

    private inner class SpoilerRewardRow(
        val reward: WikiRewardRow,
        val indent: Int
    ) : Row() {
        override val height: Int = 9
        /**
         * Collects the reward's name, value and item id, plus each rotating item's name and id.
         * Blank entries are filtered out.
         */
        override val navigationKeys: List<String> = buildList {
            add(reward.name)
            add(reward.value)
            reward.item?.let(::add)
            reward.rotatingItems.forEach { add(it.name); add(it.item) }
        }.filter { it.isNotBlank() }

        override fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int) {
            // A rotating item, when present, supplies both the icon id and the data, replacing the
            // reward's own.
            val shown = rotatingItem()
            val itemId = shown?.item ?: reward.item
            val data = shown?.data ?: reward.data
            val ox = x + 5 + indent
            val icon = iconStack(itemId, data.takeIf { it > 0 })
            val textX = if (icon == null || icon.method_7960()) ox else {
                renderIconScaled(g, icon, ox, y, 8)
                ox + 10
            }
            // Reserves the value's width plus a 4-pixel gap so the truncated name never overlaps
            // the right-aligned value.
            val valueWidth = if (reward.value.isNotBlank()) sw(reward.value) + 4 else 0
            drawScaled(g, ellipsize(reward.name, width - (textX - x) - valueWidth), textX, y + 1, 0xFF555555.toInt())
            if (reward.value.isNotBlank()) {
                drawScaled(g, reward.value, x + width - sw(reward.value), y + 1, 0xFF8A8A8A.toInt())
            }
        }

        /**
         * Picks a stride and a start offset from a hash of name and value, then steps by the
         * stride once per second. For example, with size 4, stride 3 and start 1, seconds 0 to 3
         * give indices 1, 0, 3, 2. A stride sharing a factor with the size, such as 2 with size 4,
         * keeps returning only 1 and 3.
         */
        private fun rotatingItem(): WikiItem? {
            if (reward.rotatingItems.isEmpty()) return null
            val second = System.currentTimeMillis() / 1000L
            val seed = 31L * reward.name.hashCode() + reward.value.hashCode()
            val stride = REWARD_ICON_STRIDES[Math.floorMod(seed.toInt(), REWARD_ICON_STRIDES.size)]
            val start = Math.floorMod((seed xor (seed ushr 32)).toInt(), reward.rotatingItems.size)
            val position = Math.floorMod(second, reward.rotatingItems.size.toLong()).toInt()
            val index = Math.floorMod(start + position * stride, reward.rotatingItems.size)
            return reward.rotatingItems[index]
        }
    }

    private inner class StatBarRow(val label: String, val value: Int) : Row() {
        override val height: Int = 9
        override fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int) {
            val labelW = 20; val valW = 16
            drawScaled(g, label, x, y + 1, 0xFF555555.toInt(), 0.62f)
            // The label takes 20 pixels and the value 16; the bar gets the remainder, but never
            // less than 1 pixel.
            val bx = x + labelW; val bw = (width - labelW - valW).coerceAtLeast(1); val by = y + 2
            g.method_25294(bx, by, bx + bw, by + 4, 0xFFC7B994.toInt())
            // The fill is proportional to the value clamped to 0..255. The multiplication happens
            // before the integer division, so with bw=100 and value 128, 12800/255 gives 50
            // pixels, and 300 fills the whole bar.
            g.method_25294(
                bx,
                by,
                bx + bw * value.coerceIn(0, 255) / 255,
                by + 4,
                statColor(value)
            )
            val v = value.toString()
            // Measured at the same 0.62 scale it is drawn at, so the number sits flush with the
            // right edge.
            drawScaled(g, v, x + width - sw(v, 0.62f), y + 1, 0xFF2A2A2A.toInt(), 0.62f)
        }
    }

    private inner class SubHeaderRow(val title: String, val icon: class_1799?) : Row() {
        override val navigationKeys: List<String> = listOf(title)
        /**
         * An empty stack counts as no icon, giving a 12-pixel row instead of 16.
         */
        private val hasIcon = icon != null && !icon.method_7960()
        override val height: Int = if (hasIcon) 16 else 12
        override fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int) {
            var textX = x
            if (hasIcon) {
                // Centering math: with an icon, (16-16)/2 puts it at y and the heading at y+4.
                // Without an icon, the heading sits at y+2. The heading then starts 18 pixels
                // right, which is a 16-pixel icon plus a 2-pixel gap.
                g.method_51427(icon, x, y + (height - 16) / 2)
                textX = x + 18
            }
            drawSubHeading(g, textX, y + (height - 8) / 2, width - (textX - x), title)
        }
    }

    /**
     * The strides are 1 followed by the primes up to 23. A list cycles through every icon exactly
     * when its size is not a multiple of the chosen stride.
     */
    companion object {
        /** Step sizes used to cycle through a reward's rotating icons. */
        private val REWARD_ICON_STRIDES = intArrayOf(1, 2, 3, 5, 7, 11, 13, 17, 19, 23)
    }
}

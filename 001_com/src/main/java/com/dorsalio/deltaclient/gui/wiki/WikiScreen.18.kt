/*
 * Defines the row model for a wiki screen: each entry is a Row with a fixed height, a draw method
 * and an optional click handler, and the screen stacks them into a list. The inner row classes
 * share the screen's mutable state: clicking a header toggles its key in openSpoilers,
 * openSpawnTypes or openSpawnMons, and the search row edits searchQuery and searchFocused. A row
 * takes its open flag at construction, so its plus or minus marker only changes when the rows are
 * built again from those sets. Reward rows can cycle through several icons based on the wall-clock
 * second.
 */
package com.dorsalio.deltaclient.gui.wiki

import com.dorsalio.deltaclient.gui.shop.WanderingTraderTray
import java.lang.Math.floorMod
import kotlin.math.max
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_5481

open class WikiScreen : class_437(class_2561.method_43470("Derivation Wiki")) {
    companion object {
        /**
         * Stride choices for cycling reward icons; apart from 1, each is prime, so any stride that
         * does not divide the item count visits every item before repeating.
         */
        private val REWARD_ICON_STRIDES = intArrayOf(1, 3, 7, 11, 17)
    }

    private var searchQuery: String = ""
    /**
     * Keys of expanded spoilers; both SpoilerHeaderRow and expandable SpoilerRewardRow add or
     * remove keys here.
     */
    private val openSpoilers = HashSet<String>()
    private val openSpawnTypes = HashSet<String>()
    private val openSpawnMons = HashSet<String>()

    // One entry of the wiki list: a fixed height, drawing and click handling.
    protected abstract class Row {
        // Empty by default; overriding rows list their key and visible strings here.
        open val navigationKeys: List<String> = emptyList()

        abstract val height: Int

        abstract fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int)

        // Returning false means the click was not handled; the overrides return true only after
        // they change shared state.
        open fun click(mouseX: Int, mouseY: Int, x: Int, y: Int, width: Int): Boolean = false
    }

    private inner class SpoilerLineRow(
        val line: class_5481,
        val color: Int = 0xFF555555.toInt(),
        val indent: Int = 0,
    ) : Row() {
        override val height = lineH

        override fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int) {
            drawScaled(g, line, x + 5 + indent, y, color)
        }
    }

    private inner class StatBarRow(val label: String, val value: Int) : Row() {
        override val height = 9

        override fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int) {
            // The label column is at least 20 wide and the value column at least 16;
            // coerceAtLeast(1) keeps a bar on very narrow rows.
            val s = factScale
            val labelW = max(20, sw("SpA", s) + 3)
            val valW = max(16, sw("255", s) + 2)
            drawScaled(g, label, x, y + 1, 0xFF555555.toInt(), s)
            val barX = x + labelW
            val barMaxW = (width - labelW - valW).coerceAtLeast(1)
            val trackY = y + 2
            g.method_25294(barX, trackY, barX + barMaxW, trackY + 4, 0xFFC7B994.toInt())
            // The value is clamped to 0..255 only for the fill, so the text still shows the raw
            // number. Example: width 100, label 20, value 16 gives barMaxW 64; value 128 fills
            // 64*128/255 = 32.1, truncated to 32.
            val fillW = (barMaxW * value.coerceIn(0, 255) / 255f).toInt()
            g.method_25294(barX, trackY, barX + fillW, trackY + 4, statColor(value))
            val v = value.toString()
            drawScaled(g, v, x + width - sw(v, s), y + 1, 0xFF2A2A2A.toInt(), s)
        }
    }

    private inner class SpoilerHeaderRow(
        val key: String,
        val title: String,
        val open: Boolean,
        val indent: Int = 0,
    ) : Row() {
        override val navigationKeys = listOf(key, title)

        override val height = 11

        override fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int) {
            val ix = x + indent
            val hovered = mouseX in ix..(x + width) && mouseY in y..(y + height - 1)
            g.method_25294(
                ix,
                y,
                x + width,
                y + height - 1,
                if (hovered) 0xFFDBE7C6.toInt() else 0xFFE9E9E9.toInt(),
            )
            val marker = if (open) "-" else "+"
            drawScaled(
                g,
                ellipsize("$marker $title", width - 6 - indent),
                ix + 4,
                y + 2,
                0xFF2A2A2A.toInt(),
            )
        }

        override fun click(mouseX: Int, mouseY: Int, x: Int, y: Int, width: Int): Boolean {
            // Only the top 11 pixels (y to y+10) respond, matching the drawn background, which
            // ends at y+height-1.
            if (mouseY > y + 10) return false
            // remove returns false when the key was absent, so one line toggles: open keys close,
            // closed keys open.
            if (!openSpoilers.remove(key)) openSpoilers.add(key)
            return true
        }
    }

    private inner class SpoilerIconRow(
        val iconItem: String,
        val iconData: Int,
        val text: String,
        val indent: Int,
    ) : Row() {
        override val navigationKeys = listOf(text, iconItem)

        override val height = 9

        override fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int) {
            val ix = x + 5 + indent
            // A data value of zero or below is passed as null. If no usable stack comes back, the
            // text starts at the icon position instead of 10 pixels to the right.
            val stack = iconStack(iconItem, iconData.takeIf { it > 0 })
            val textX =
                if (stack != null && stack.method_7960().not()) {
                    renderIconScaled(g, stack, ix, y, 8)
                    ix + 10
                } else {
                    ix
                }
            drawScaled(
                g,
                ellipsize(text, width - (textX - x)),
                textX,
                y + 1,
                0xFF555555.toInt(),
            )
        }
    }

    private inner class SpoilerRewardRow(
        val reward: WikiRewardRow,
        val indent: Int,
        val expansionKey: String? = null,
        val open: Boolean = false,
    ) : Row() {
        /**
         * Built once at construction from the expansion key, name, value, item and every rotating
         * item's name and item; blank strings are dropped.
         */
        override val navigationKeys =
            buildList {
                expansionKey?.let(::add)
                add(reward.name)
                add(reward.value)
                reward.item?.let(::add)
                reward.rotatingItems.forEach {
                    add(it.name)
                    add(it.item)
                }
            }.filter(String::isNotBlank)

        override val height = 9

        override fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int) {
            // A rotating item, when present, overrides both the fixed item and its data for this
            // frame.
            val rotating = rotatingItem()
            val item = rotating?.item ?: reward.item
            val data = rotating?.data ?: reward.data
            val left = x + indent
            // Only expandable rows get the hover highlight and the marker, so their icon starts 13
            // pixels in instead of 5, leaving room for the marker at left+2.
            if (expansionKey != null) {
                if (mouseX in left until (x + width) && mouseY in y until (y + height)) {
                    g.method_25294(left, y, x + width, y + height, 0xFFDBE7C6.toInt())
                }
                drawScaled(g, if (open) "-" else "+", left + 2, y + 1, 0xFF8A8A8A.toInt())
            }
            val ix = left + if (expansionKey != null) 13 else 5
            val textX =
                if (item == "cobblemon:gold_coin") {
                    g.method_25293(
                        WanderingTraderTray.GOLD_COIN_TEXTURE,
                        ix,
                        y,
                        8,
                        8,
                        0f,
                        0f,
                        16,
                        16,
                        16,
                        16,
                    )
                    ix + 10
                } else {
                    val stack = iconStack(item, data.takeIf { it > 0 })
                    if (stack != null && stack.method_7960().not()) {
                        renderIconScaled(g, stack, ix, y, 8)
                        ix + 10
                    } else {
                        ix
                    }
                }
            // Space for the right-aligned value plus a 4-pixel gap is held back, so the ellipsized
            // name stops before it.
            val valueWidth = if (reward.value.isNotBlank()) sw(reward.value) + 4 else 0
            drawScaled(
                g,
                ellipsize(reward.name, width - (textX - x) - valueWidth),
                textX,
                y + 1,
                0xFF555555.toInt(),
            )
            if (reward.value.isNotBlank()) {
                drawScaled(
                    g,
                    reward.value,
                    x + width - sw(reward.value),
                    y + 1,
                    0xFF8A8A8A.toInt(),
                )
            }
        }

        override fun click(mouseX: Int, mouseY: Int, x: Int, y: Int, width: Int): Boolean {
            // Rows without an expansion key never consume clicks. Only the horizontal span is
            // checked here.
            val key = expansionKey ?: return false
            val i = x + indent
            if (mouseX !in i until (x + width)) return false
            if (!openSpoilers.remove(key)) openSpoilers.add(key)
            return true
        }

        // Steps through the rotating items once per second, with an offset and stride derived from the reward.
        private fun rotatingItem(): WikiItem? {
            val count = reward.rotatingItems.size
            if (count == 0) return null
            val bucket = System.currentTimeMillis() / 1000L
            // The seed depends only on name and value, so the same reward always gets the same
            // stride and offset. floorMod keeps negative hashes in range.
            val seed = reward.name.hashCode() * 31L + reward.value.hashCode()
            val preferredStride = REWARD_ICON_STRIDES[floorMod(seed.toInt(), REWARD_ICON_STRIDES.size)]
            val stride =
                if (count % preferredStride == 0) {
                    1
                } else {
                    preferredStride
                }
            // Folds the seed's high 32 bits into the low ones before reducing, so both halves
            // affect the starting offset.
            val offset = floorMod((seed xor (seed ushr 32)).toInt(), count)
            val position = floorMod(bucket, count.toLong()).toInt()
            // Example: count 4, stride 3, offset 1, bucket 10 gives position 2 and index (1+6) mod
            // 4 = 3. In the next second it gives (1+9) mod 4 = 2.
            val index = floorMod(offset + position * stride, count)
            return reward.rotatingItems[index]
        }
    }

    private inner class SpawnTypeRow(val key: String, val label: String, val open: Boolean) : Row() {
        override val navigationKeys = listOf(key, label)

        override val height = 11

        override fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int) {
            val hovered = mouseX in x..(x + width) && mouseY in y..(y + height - 1)
            g.method_25294(
                x,
                y,
                x + width,
                y + height - 1,
                if (hovered) 0xFFDBE7C6.toInt() else 0xFFE9E9E9.toInt(),
            )
            val marker = if (open) "-" else "+"
            drawScaled(
                g,
                ellipsize("$marker $label", width - 6),
                x + 4,
                y + 2,
                0xFF2A2A2A.toInt(),
            )
        }

        override fun click(mouseX: Int, mouseY: Int, x: Int, y: Int, width: Int): Boolean {
            // Same 11-pixel hit area and remove-or-add toggle as SpoilerHeaderRow, but on
            // openSpawnTypes.
            if (mouseY > y + 10) return false
            if (!openSpawnTypes.remove(key)) openSpawnTypes.add(key)
            return true
        }
    }

    private inner class SpawnMonRow(
        val key: String,
        val label: String,
        val open: Boolean,
    ) : Row() {
        override val navigationKeys = listOf(key, label)

        override val height = 10

        override fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int) {
            // Indented 8 under its spawn type row; the ellipsis width subtracts that indent plus
            // the 6-pixel text margin.
            val ix = x + 8
            val hovered = mouseX in ix..(x + width) && mouseY in y..(y + height - 1)
            g.method_25294(
                ix,
                y,
                x + width,
                y + height - 1,
                if (hovered) 0xFFDBE7C6.toInt() else 0xFFE9E9E9.toInt(),
            )
            drawScaled(
                g,
                ellipsize("${if (open) "-" else "+"} $label", width - 14),
                ix + 4,
                y + 1,
                0xFF555555.toInt(),
            )
        }

        override fun click(mouseX: Int, mouseY: Int, x: Int, y: Int, width: Int): Boolean {
            // The row is 10 high, so clicks below y+9 are ignored.
            if (mouseY > y + 9) return false
            if (!openSpawnMons.remove(key)) openSpawnMons.add(key)
            return true
        }
    }

    private inner class SpawnBiomeRow(val line: class_5481) : Row() {
        override val height = lineH

        override fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int) {
            // Indented 14, past the SpawnMonRow background at 8, and drawn in the lighter grey.
            drawScaled(g, line, x + 14, y, 0xFF8A8A8A.toInt())
        }
    }

    private inner class ShoulderSearchRow : Row() {
        override val height = 15

        override fun draw(g: class_332, x: Int, y: Int, width: Int, mouseX: Int, mouseY: Int) {
            renderSearchBox(g, x, y, width, shoulderEffects = true)
        }

        override fun click(mouseX: Int, mouseY: Int, x: Int, y: Int, width: Int): Boolean {
            // Only clicks inside the box itself count, not the rest of the 15-pixel row.
            if (mouseX !in x until (x + width) || mouseY !in y until (y + searchBoxHeight)) return false
            // The rightmost square of the box, as wide as the box is tall, clears the query. For
            // example, with width 100 and box height 12, x+88 to x+99 clears it. Any hit inside
            // the box also sets focus.
            if (mouseX >= x + width - searchBoxHeight) searchQuery = ""
            searchFocused = true
            return true
        }
    }
}

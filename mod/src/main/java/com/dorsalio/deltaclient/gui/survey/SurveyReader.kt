/*
 * Read-only scrolling text block for a survey answer. The text is wrapped once at construction,
 * and each line takes 10 units. Content height and scroll step both derive from that spacing.
 */
package com.dorsalio.deltaclient.gui.survey

import com.dorsalio.deltaclient.gui.ultraspace.UltraSpaceTheme
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_5250
import net.minecraft.class_5481
import net.minecraft.class_6382
import net.minecraft.class_7528

class SurveyReader(
    private val screen: SurveyScreen,
    value: String,
    rect: UltraSpaceTheme.Rect,
    x: Int,
    y: Int,
    width: Int,
    height: Int,
    label: class_5250,
) : class_7528(x, y, width, height, label) {
    /**
     * Wrap width is rect.w minus 18, floored at 1; rect.w 200 gives 182 and rect.w 10 gives 1.
     * Changing value later would not rewrap.
     */
    private val lines: List<class_5481> =
        screen.field_22793.method_1728(class_2561.method_43470(value), (rect.w - 18).coerceAtLeast(1))

    override fun method_44386(g: class_332) {
        UltraSpaceTheme.card(g, UltraSpaceTheme.Rect(method_46426(), method_46427(), field_22758, field_22759))
    }

    /**
     * Content height is 10 per wrapped line, so five lines give 50.
     */
    override fun method_44391(): Int = lines.size * 10

    /**
     * One scroll step moves exactly one line.
     */
    override fun method_44393(): Double = 10.0

    override fun method_44389(g: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        // Lines are inset 4 from the widget's corner and drawn 10 apart in opaque colour
        // 0xFFE8ECF2.
        lines.forEachIndexed { index, line ->
            g.method_51430(screen.field_22793, line, method_46426() + 4, method_46427() + 4 + index * 10, 0xFFE8ECF2.toInt(), false)
        }
    }

    /**
     * Narration is handed to method_37021 with the same output.
     */
    override fun method_47399(output: class_6382) = method_37021(output)
}

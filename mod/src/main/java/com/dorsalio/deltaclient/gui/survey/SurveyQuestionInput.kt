/*
 * Survey question text input that swaps the base widget's frame for an UltraSpaceTheme card
 * matching its own position and size.
 */
package com.dorsalio.deltaclient.gui.survey

import com.dorsalio.deltaclient.gui.ultraspace.UltraSpaceTheme
import net.minecraft.class_327
import net.minecraft.class_332
import net.minecraft.class_5250
import net.minecraft.class_7529

class SurveyQuestionInput(
    font: class_327,
    x: Int,
    y: Int,
    width: Int,
    height: Int,
    labelText: class_5250,
    narrationText: class_5250,
) : class_7529(font, x, y, width, height, labelText, narrationText) {

    /**
     * The card uses the widget's current x, y, width and height, so it follows any move or resize.
     */
    override fun method_44386(g: class_332) {
        UltraSpaceTheme.card(g, UltraSpaceTheme.Rect(method_46426(), method_46427(), field_22758, field_22759))
    }

    override fun method_44384(g: class_332) {
        // Intentionally draws nothing; the card above is the only frame.
    }
}

package com.dorsalio.deltaclient.gui.pokeradar

import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_342

/**
 * The search box of the radar and stereo panels: a one-line text field in the client font that
 * runs onChanged each time its text changes (the panels reset their scroll there).
 */
class PokeRadarSearchWidget(x: Int, y: Int, width: Int, height: Int, onChanged: () -> Unit) :
    class_342(class_310.method_1551().field_1772, x, y, width, height, class_2561.method_43470("Search")) {

    init {
        method_1863 { onChanged() }
    }
}

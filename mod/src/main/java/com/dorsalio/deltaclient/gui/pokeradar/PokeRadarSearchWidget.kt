/*
 * The search box of the radar (and the stereo) screen: a text field that calls [onChange] each time
 * its text changes. Missing from every part; written from its callers, which build it with a
 * position, a size and the change callback, then read, set and focus its text.
 */
package com.dorsalio.deltaclient.gui.pokeradar

import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_342

class PokeRadarSearchWidget(
    x: Int,
    y: Int,
    width: Int,
    height: Int,
    onChange: () -> Unit,
) : class_342(class_310.method_1551().field_1772, x, y, width, height, class_2561.method_43470("Search")) {
    init {
        method_1863 { onChange() }
    }
}

/*
 * Draws the bag menu from the generic_54 texture, cut into two parts so the same image fits any
 * row count.
 */
package com.dorsalio.deltaclient.academy.pokebag

import net.minecraft.class_1661
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_465

public class AcademyPokeBagScreen(
    menu: AcademyPokeBagMenu,
    inventory: class_1661,
    title: class_2561,
) : class_465<AcademyPokeBagMenu>(menu, inventory, title) {

    init {
        // The height is 114 + rows * 18, for example 168 for 3 rows and 222 for 6; field_25270
        // sits 94 pixels above the bottom.
        field_2779 = 114 + menu.rows * 18
        field_25270 = field_2779 - 94
    }

    override fun method_25394(
        graphics: class_332,
        mouseX: Int,
        mouseY: Int,
        partialTick: Float,
    ) {
        super.method_25394(graphics, mouseX, mouseY, partialTick)
        method_2380(graphics, mouseX, mouseY)
    }

    override fun method_2389(
        graphics: class_332,
        partialTick: Float,
        mouseX: Int,
        mouseY: Int,
    ) {
        val x = (field_22789 - field_2792) / 2
        val y = (field_22790 - field_2779) / 2
        val texture = class_2960.method_60656("textures/gui/container/generic_54.png")

        // The top part covers the title and the bag rows (rows * 18 + 17 pixels), and the lower
        // 96-pixel strip, taken from v 126, is drawn directly beneath it.
        graphics.method_25302(texture, x, y, 0, 0, field_2792, field_2797.rows * 18 + 17)
        graphics.method_25302(texture, x, y + field_2797.rows * 18 + 17, 0, 126, field_2792, 96)
    }
}

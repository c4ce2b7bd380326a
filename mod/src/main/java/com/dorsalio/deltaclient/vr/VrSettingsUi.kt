/*
 * Hooks the options screen so that it shows a VR settings button beside its Done button, which
 * opens VrSettingsScreen. Done is made 150 wide and moved left of centre, and the VR button goes
 * right of centre on the same row. This layout is applied after init and again before each render.
 */
package com.dorsalio.deltaclient.vr

import com.dorsalio.deltaclient.DeltaClientConfig
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents
import net.fabricmc.fabric.api.client.screen.v1.Screens
import net.minecraft.class_2561
import net.minecraft.class_2588
import net.minecraft.class_310
import net.minecraft.class_429
import net.minecraft.class_437
import net.minecraft.class_4185

object VrSettingsUi {
    private const val DELTA_TITLE = "delta.vr.settings.title"
    private const val ACADEMY_TITLE = "academy.vr.settings.title"

    fun title(): class_2561 = class_2561.method_43471(if (DeltaClientConfig.data.isAcademy) ACADEMY_TITLE else DELTA_TITLE)

    fun initialize() {
        ScreenEvents.AFTER_INIT.register { client: class_310, screen: class_437, _: Int, _: Int ->
            if (screen !is class_429) return@register
            // With a width of 320, Done spans 6 to 156 and the VR button starts at 164, leaving a
            // gap of 8.
            fun place(vrButton: class_4185, done: class_4185) {
                vrButton.method_25355(title())
                done.method_25358(150)
                done.method_46421(screen.field_22789 / 2 - 154)
                vrButton.method_48229(screen.field_22789 / 2 + 4, done.method_46427())
            }
            val buttons = Screens.getButtons(screen)
            // Without a Done button there is no row to place against, so nothing is added.
            val done = buttons.filterIsInstance<class_4185>().firstOrNull { (it.method_25369().method_10851() as? class_2588)?.method_11022() == "gui.done" } ?: return@register
            // Matching either title key reuses a VR button that is already present instead of
            // adding a second one. A new button saves the game options before it opens the VR
            // screen.
            val button = buttons.filterIsInstance<class_4185>().firstOrNull { (it.method_25369().method_10851() as? class_2588)?.method_11022() in setOf(DELTA_TITLE, ACADEMY_TITLE) }
                ?: class_4185.method_46430(title()) { client.field_1690.method_1640(); client.method_1507(VrSettingsScreen(screen)) }
                    .method_46434(0, done.method_46427(), 150, 20).method_46431().also(buttons::add)
            place(button, done)
            ScreenEvents.beforeRender(screen).register { _, _, _, _, _ -> place(button, done) }
        }
    }
}

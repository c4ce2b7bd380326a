/*
 * Builds the VR settings screen, with three on/off toggles that write straight into
 * VrClientSettings, a row of text on top, and a close button that returns to the screen that
 * opened it. Each toggle stores its new value as soon as it is clicked, so the screen has no
 * separate save step.
 */
package com.dorsalio.deltaclient.vr

import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_4185
import net.minecraft.class_437
import net.minecraft.class_5244
import net.minecraft.class_5676
import net.minecraft.class_7919

class VrSettingsScreen(private val parent: class_437) : class_437(VrSettingsUi.title()) {
    override fun method_25426() {
        val spacing = 26
        // Stacks the toggles 26 pixels apart starting 37 above the vertical centre; a height of
        // 240 puts the 20-pixel rows at 83, 109 and 135, leaving 6 pixels between them, all 310
        // wide and centred.
        val firstY = field_22790 / 2 - 37
        method_37063(class_5676.method_32613(VrClientSettings.showBattleHealthBars).method_32617(field_22789 / 2 - 155, firstY, 310, 20, class_2561.method_43471("delta.vr.settings.health_bars")) { _, enabled ->
            VrClientSettings.showBattleHealthBars = enabled
        }).method_47400(class_7919.method_47407(class_2561.method_43471("delta.vr.settings.health_bars.tooltip")))
        method_37063(class_5676.method_32613(VrClientSettings.motionFishing).method_32617(field_22789 / 2 - 155, firstY + spacing, 310, 20, class_2561.method_43471("delta.vr.settings.motion_fishing")) { _, enabled ->
            VrClientSettings.motionFishing = enabled
        }).method_47400(class_7919.method_47407(class_2561.method_43471("delta.vr.settings.motion_fishing.tooltip")))
        method_37063(class_5676.method_32613(VrClientSettings.showShoulderPokemon).method_32617(field_22789 / 2 - 155, firstY + spacing * 2, 310, 20, class_2561.method_43471("delta.vr.settings.shoulder_pokemon")) { _, enabled ->
            VrClientSettings.showShoulderPokemon = enabled
        }).method_47400(class_7919.method_47407(class_2561.method_43471("delta.vr.settings.shoulder_pokemon.tooltip")))
        // The done button calls method_25419, so it leaves the same way as any other close.
        method_37063(class_4185.method_46430(class_5244.field_24334) { method_25419() }.method_46434(field_22789 / 2 - 100, field_22790 - 28, 200, 20).method_46431())
    }

    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // The background and widgets are drawn by super, then the title and wrapped description on
        // top.
        super.method_25394(context, mouseX, mouseY, delta)
        context.method_27534(field_22793, field_22785, field_22789 / 2, 20, 0xFFFFFF)
        // Wraps the description to the screen width minus 32, capped at 310, and spaces the lines
        // one font line height plus 2 apart, starting at 46.
        field_22793.method_1728(class_2561.method_43471("delta.vr.settings.description"), (field_22789 - 32).coerceAtMost(310)).forEachIndexed { index, line ->
            context.method_35719(field_22793, line, field_22789 / 2, 46 + index * (field_22793.field_2000 + 2), 0xB8C3D0)
        }
    }

    override fun method_25419() {
        // Reopens the screen this one was built with, and does nothing when no client is set.
        field_22787?.method_1507(parent)
    }
}

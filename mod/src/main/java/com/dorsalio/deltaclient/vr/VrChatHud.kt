/*
 * In VR, computes the chat's bottom margin so chat sits above the party HUD; it gives back the
 * vanilla margin whenever that HUD shouldn't be accounted for.
 */
package com.dorsalio.deltaclient.vr

import com.cobblemon.mod.common.client.CobblemonClient
import com.cobblemon.mod.common.client.keybind.keybinds.HidePartyBinding
import kotlin.jvm.JvmStatic
import net.minecraft.class_310
import net.minecraft.class_408

internal object VrChatHud {

    @JvmStatic
    fun bottomMargin(vanillaMargin: Int, chatScale: Double): Int {
        val minecraft = class_310.method_1551()
        val player = minecraft.field_1724 ?: return vanillaMargin
        // Dead or method_7325 players, hidden or suppressed HUD, an active battle, or any open
        // screen other than class_408 all keep the vanilla margin.
        if (!VivecraftBridge.isActive || minecraft.field_1687 == null || !player.method_5805() ||
            player.method_7325() || minecraft.field_1690.field_1842 ||
            minecraft.method_53526().method_53536() || HidePartyBinding.shouldHide || CobblemonClient.battle != null ||
            (minecraft.field_1755 != null && minecraft.field_1755 !is class_408)
        ) return vanillaMargin

        return VrChatLayout.bottomMargin(vanillaMargin, minecraft.method_22683().method_4502(), VrPartyHud.layout().top, chatScale)
    }
}

/*
 * Decides when the VR realtime battle HUD shows, and narrows the chat while it does. chatWidth
 * caps the width at a limit from the layout, placed 190 past the party HUD's left edge.
 * refreshChatLayout tracks the last seen width and calls method_1817 when it changes.
 */
package com.dorsalio.deltaclient.vr

import com.dorsalio.deltaclient.battle.realtime.RealtimeBattleClientState
import com.dorsalio.deltaclient.battle.realtime.RealtimePreBattleClientState
import net.minecraft.class_310

object VrRealtimeBattleHud {
    /**
     * -1 means no width has been recorded yet.
     */
    private var previousChatWidth = -1

    fun visible(): Boolean {
        val mc = class_310.method_1551()
        return VivecraftBridge.isActive &&
            mc.field_1724 != null &&
            mc.field_1755 == null &&
            !mc.field_1690.field_1842 &&
            ((RealtimeBattleClientState.isRealtimeBattle() && RealtimeBattleClientState.snapshotActive) ||
                RealtimePreBattleClientState.isVisible)
    }

    fun layout(): VrRealtimeBattleLayout {
        val party = VrPartyHud.layout()
        return VrRealtimeBattleLayout(party.screenWidth, party.screenHeight, party.left + 190)
    }

    @JvmStatic
    fun chatWidth(vanillaWidth: Int, chatScale: Double): Int =
        if (visible() && chatScale.isFinite() && chatScale > 0.0)
            /**
             * The cap applies only when the scale is finite and positive. Otherwise the vanilla
             * width passes through unchanged.
             */
            minOf(vanillaWidth, layout().chatWidthLimit)
        else vanillaWidth

    fun refreshChatLayout() {
        val mc = class_310.method_1551()
        val width = mc.field_1705.method_1743().method_1811()
        if (previousChatWidth != width) {
            // The first call only records the width, and later changes trigger method_1817.
            val hadWidth = previousChatWidth >= 0
            previousChatWidth = width
            if (hadWidth) mc.field_1705.method_1743().method_1817()
        }
    }
}

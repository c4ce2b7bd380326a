/*
 * Holds at most one pending gym queue banner built from a GymQueueJoinedPacket. show replaces any
 * current banner, tick ages it by one per call until TOTAL_TICKS, and clear drops it at once. The
 * renderer reads banner, the timing constants and canPresent, so both ageing and drawing stall
 * while another HUD banner is up.
 */
package com.dorsalio.deltaclient.gui.gyms

import com.dorsalio.deltaclient.gui.adventure.AdventureHudState
import com.dorsalio.deltaclient.gui.battle.update.battle.BattleGUI
import com.dorsalio.deltaclient.gui.dungeonhud.DungeonHudState
import com.dorsalio.deltaclient.gui.raidhud.RaidHudState
import com.dorsalio.deltaclient.gui.relichud.RelicHudState
import com.dorsalio.deltaclient.network.gyms.GymQueueJoinedPacket
import net.minecraft.class_310
import net.minecraft.class_408

/**
 * Transient client-side banner used by gym queue flows.
 */
object GymQueueBannerState {
    class Banner(
        val title: String,
        val subtitle: String,
    ) {
        var ageTicks: Int = 0
    }

    var banner: Banner? = null
        private set

    const val TOTAL_TICKS = 70
    const val IN_TICKS = 8f
    const val FADE_TICKS = 12f

    fun show(packet: GymQueueJoinedPacket) {
        banner = Banner(packet.title, packet.subtitle)
    }

    fun tick() {
        val current = banner ?: return
        val open = class_310.method_1551().field_1755
        // Ageing pauses while field_1755 holds any screen other than a class_408 or BattleGUI, so
        // the banner's time is not used up behind such a screen.
        if (open != null && open !is class_408 && open !is BattleGUI) return
        if (!canPresent()) return
        current.ageTicks++
        if (current.ageTicks >= TOTAL_TICKS) banner = null
    }

    fun clear() {
        banner = null
    }

    fun canPresent(): Boolean {
        return DungeonHudState.banner == null &&
            RaidHudState.banner == null &&
            RelicHudState.banner == null &&
            AdventureHudState.banner == null
    }
}

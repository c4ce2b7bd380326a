/*
 * Holds the single gym-queue banner and ages it one step per tick until it expires. show replaces
 * any current banner. While another HUD banner is set, or a screen other than the few allowed ones
 * is open, the banner keeps its age.
 */
package com.dorsalio.deltaclient.gui.gyms

import com.dorsalio.deltaclient.gui.adventure.AdventureHudState
import com.dorsalio.deltaclient.gui.battle.update.battle.BattleGUI
import com.dorsalio.deltaclient.gui.dialoguehud.DialogueChoiceScreen
import com.dorsalio.deltaclient.gui.dungeonhud.DungeonHudState
import com.dorsalio.deltaclient.gui.raidhud.RaidHudState
import com.dorsalio.deltaclient.gui.relichud.RelicHudState
import com.dorsalio.deltaclient.network.gyms.GymQueueJoinedPacket
import net.minecraft.class_310
import net.minecraft.class_408

internal object GymQueueBannerState {
    /**
     * A banner lasts 70 ticks that count toward its age.
     */
    const val TOTAL_TICKS = 70
    const val IN_TICKS = 8f
    const val FADE_TICKS = 12f

    var banner: Banner? = null
        private set

    class Banner(val title: String, val subtitle: String) {
        var ageTicks = 0
    }

    /**
     * A banner still on display is replaced, and its age starts again at zero.
     */
    fun show(packet: GymQueueJoinedPacket) {
        banner = Banner(packet.title, packet.subtitle)
    }

    fun tick() {
        val current = banner ?: return
        val screen = class_310.method_1551().field_1755
        // The banner only ages while no other screen hides it.
        if (screen != null && screen !is class_408 && screen !is BattleGUI && screen !is DialogueChoiceScreen) return
        // Aging also pauses while a dungeon, raid, relic or adventure banner is set.
        if (!canPresent()) return
        current.ageTicks++
        if (current.ageTicks >= TOTAL_TICKS) banner = null
    }

    fun clear() {
        banner = null
    }

    fun canPresent(): Boolean =
        DungeonHudState.banner == null &&
            RaidHudState.banner == null &&
            RelicHudState.banner == null &&
            AdventureHudState.banner == null
}

/*
 * The "choose by" countdown of the turn timer. The server's timer packet stores the deadline in
 * DeltaBattleInformationRepository; while it lies ahead and a choice is pending, the whole seconds
 * left are drawn at the top centre of the screen, turning red for the last ten.
 */
package com.dorsalio.deltaclient.gui.battle

import com.cobblemon.mod.common.client.CobblemonClient
import com.dorsalio.deltaclient.battle.DeltaBattleInformationRepository
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332

object BattleTurnTimerHud {
    private const val TOP = 16
    private const val COLOR = 0xFFFFFFFF.toInt()
    private const val URGENT_COLOR = 0xFFFF5555.toInt()
    private const val URGENT_SECONDS = 10L

    /** Whole seconds left to choose, rounded up; null when no timer runs or it has expired. */
    fun secondsLeft(nowEpochMillis: Long = System.currentTimeMillis()): Long? {
        val deadline = DeltaBattleInformationRepository.mustChooseByEpochMillis ?: return null
        val left = deadline - nowEpochMillis
        if (left <= 0) return null
        return (left + 999) / 1000
    }

    fun render(context: class_332) {
        if (CobblemonClient.battle?.mustChoose != true) return
        val seconds = secondsLeft() ?: return
        val mc = class_310.method_1551()
        val text = class_2561.method_43470("Choose in ${seconds}s")
        context.method_27534(mc.field_1772, text, mc.method_22683().method_4486() / 2, TOP, if (seconds <= URGENT_SECONDS) URGENT_COLOR else COLOR)
    }
}

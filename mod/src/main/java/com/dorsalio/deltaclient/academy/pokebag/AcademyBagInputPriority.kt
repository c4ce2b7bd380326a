/*
 * Lets the bag key take precedence over other uses of the same physical key while the player is in
 * the world. press marks the binding held and records a pending click on the first press, and
 * click opens the bag if a click is pending. release clears both. So click must arrive between
 * press and release for the bag to open.
 */
package com.dorsalio.deltaclient.academy.pokebag

import com.cobblemon.mod.common.client.CobblemonClient
import com.cobblemon.mod.common.client.keybind.boundKey
import com.dorsalio.deltaclient.battle.realtime.RealtimePreBattleClientState

import kotlin.jvm.JvmStatic

import net.minecraft.class_304
import net.minecraft.class_310
import net.minecraft.class_3675

object AcademyBagInputPriority {
    private val pendingClicks = mutableSetOf<class_3675.class_306>()

    @JvmStatic
    fun press(key: class_3675.class_306): Boolean {
        val mapping = priorityMapping(key) ?: return false

        // Only the change from not held to held records a click, so repeats while the key stays
        // down open nothing more.
        if (!mapping.method_1434()) {
            pendingClicks.add(key)
        }
        mapping.method_23481(true)
        return true
    }

    @JvmStatic
    fun release(key: class_3675.class_306) {
        pendingClicks.remove(key)
        val openBagKey = AcademyBagClient.getOpenBagKey() ?: return
        if (openBagKey.boundKey() == key) {
            openBagKey.method_23481(false)
        }
    }

    @JvmStatic
    fun click(key: class_3675.class_306): Boolean {
        priorityMapping(key) ?: return false

        if (pendingClicks.remove(key)) {
            AcademyBagClient.openEquippedBag()
        }
        return true
    }

    // The bag binding only takes priority in-world, with no screen open and no battle running.
    private fun priorityMapping(key: class_3675.class_306): class_304? {
        val mapping = AcademyBagClient.getOpenBagKey() ?: return null
        val client = class_310.method_1551()
        if (client.field_1724 == null || client.field_1755 != null || CobblemonClient.battle != null || RealtimePreBattleClientState.active) {
            return null
        }
        return if (mapping.boundKey() == key) mapping else null
    }
}

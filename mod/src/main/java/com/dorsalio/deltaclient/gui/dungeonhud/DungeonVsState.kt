/*
 * Holds the one active VS intro. show starts it from a packet, tick advances ageTicks once per
 * call and plays the stamp sounds once, and clear resets all fields when TOTAL_TICKS (62) is
 * reached. Setters are private, so only these methods change what the renderer reads.
 */
package com.dorsalio.deltaclient.gui.dungeonhud

import com.dorsalio.deltaclient.network.dungeonhud.DungeonVsPacket
import net.minecraft.class_1109
import net.minecraft.class_310
import net.minecraft.class_3414
import net.minecraft.class_3417

object DungeonVsState {
    const val SLIDE_IN_TICKS = 8
    const val HOLD_TICKS = 42
    const val SLIDE_OUT_TICKS = 12
    const val TOTAL_TICKS = SLIDE_IN_TICKS + HOLD_TICKS + SLIDE_OUT_TICKS

    private const val STAMP_SOUND_TICK = 6

    var active: Boolean = false
        private set
    var npcEntityId: Int = -1
        private set
    var npcName: String = ""
        private set
    var category: String = ""
        private set
    var ageTicks: Int = 0
        private set

    /**
     * Keeps the stamp sounds to a single play per show.
     */
    private var stampSoundPlayed = false

    /**
     * Calling show while an intro is active restarts it from age 0 and re-arms the stamp sounds.
     */
    fun show(packet: DungeonVsPacket) {
        active = true
        npcEntityId = packet.npcEntityId
        npcName = packet.npcName
        category = packet.category
        ageTicks = 0
        stampSoundPlayed = false
        play(class_3417.field_14561, 1f, 0.8f)
    }

    fun tick() {
        if (!active) return
        ageTicks++
        if (!stampSoundPlayed && ageTicks >= STAMP_SOUND_TICK) {
            stampSoundPlayed = true
            play(class_3417.field_14833, 1.6f, 0.4f)
            play(class_3417.field_14709, 1.8f, 0.5f)
        }
        // Clearing at 62 means ageTicks never reaches the total while active.
        if (ageTicks >= TOTAL_TICKS) clear()
    }

    fun clear() {
        active = false
        npcEntityId = -1
        npcName = ""
        category = ""
        ageTicks = 0
        stampSoundPlayed = false
    }

    /**
     * Arguments go to the sound factory as pitch, then volume; any failure is swallowed.
     */
    private fun play(sound: class_3414, pitch: Float, volume: Float) {
        runCatching {
            class_310.method_1551().method_1483().method_4873(class_1109.method_4757(sound, pitch, volume))
        }
    }
}

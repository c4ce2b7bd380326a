// Stand-in for Cobblemon's PCGUI (the PC screen): only the members this mod calls. It keeps the PC,
// the party, its configuration, the box it opened on and the sounds it played.
package com.cobblemon.mod.common.client.gui.pc

import com.cobblemon.mod.common.client.storage.ClientPC
import com.cobblemon.mod.common.client.storage.ClientParty
import net.minecraft.class_1109
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_3414
import net.minecraft.class_437

class PCGUI(
    val pc: ClientPC,
    val party: ClientParty,
    val configuration: PCGUIConfiguration,
    val openOnBox: Int = 0,
) : class_437(class_2561.method_43471("cobblemon.ui.pc.title")) {
    /** The box grid. */
    val storage = StorageWidget(this)

    /** Whether the display options are shown. */
    var displayOptions = true
        private set

    /** Shows or hides the display options. */
    fun setDisplayOptions(show: Boolean) {
        displayOptions = show
    }

    /** Plays a UI sound. */
    fun playSound(sound: class_3414) {
        class_310.method_1551().method_1483().method_4873(class_1109.method_4758(sound, 1.0f))
    }
}

/** The PC's box grid. */
class StorageWidget(val pcGui: PCGUI) {
    /** How many times the slots were set up (the host reads it). */
    var setups = 0
        private set

    /** Lays the slots out again for the current box and party display. */
    fun setupStorageSlots() {
        setups++
    }
}

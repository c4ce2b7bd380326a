// Stand-in for Cobblemon's DialogueScreen: only the members this mod calls (it names the type).
package com.cobblemon.mod.common.client.gui.dialogue

import net.minecraft.class_2561
import net.minecraft.class_437

open class DialogueScreen : class_437(class_2561.method_43473()) {
    /** The dialogue shown: the server's last update. */
    lateinit var dialogueDTO: com.cobblemon.mod.common.net.messages.client.dialogue.dto.DialogueDTO

    /** The text field of a text-input dialogue. */
    val dialogueTextInputWidget = com.cobblemon.mod.common.client.gui.dialogue.widgets.DialogueTextInputWidget()

    /** Whether the screen waits for the server's answer. */
    var waitingForServerUpdate = false

    /** Shows a dialogue update from the server. */
    open fun update(dialogueDTO: com.cobblemon.mod.common.net.messages.client.dialogue.dto.DialogueDTO) {
        this.dialogueDTO = dialogueDTO
        waitingForServerUpdate = false
    }

    /** Sends an answer; the screen then waits for the server. */
    fun sendToServer(packet: com.cobblemon.mod.common.api.net.NetworkPacket<*>) {
        waitingForServerUpdate = true
    }

    /** Whether the input is shown: not while waiting for the server. */
    fun renderInput(): Boolean = !waitingForServerUpdate
}

// Stand-in for Cobblemon's DialogueInputDTO (what a dialogue asks the player for): only the members
// this mod calls.
package com.cobblemon.mod.common.net.messages.client.dialogue.dto

class DialogueInputDTO(val inputType: InputType) {
    /** The kind of answer. */
    enum class InputType {
        NONE,
        TEXT,
        OPTION,
    }
}

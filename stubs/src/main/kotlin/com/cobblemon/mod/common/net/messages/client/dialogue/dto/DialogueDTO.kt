// Stand-in for Cobblemon's DialogueDTO (a dialogue update sent by the server): only the members this
// mod calls.
package com.cobblemon.mod.common.net.messages.client.dialogue.dto

class DialogueDTO(val dialogueInput: DialogueInputDTO)

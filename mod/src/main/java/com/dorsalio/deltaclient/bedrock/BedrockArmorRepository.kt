/*
 * The Bedrock armor sets by the id worn items name in their "BedrockArmor" custom data.
 */
package com.dorsalio.deltaclient.bedrock

object BedrockArmorRepository {
    private val armors = HashMap<String, BedrockArmor>()

    /** The armor set of this id, or null when none is known. */
    fun get(id: String): BedrockArmor? = armors[id]

    /** Makes the armor set known under this id. */
    fun register(id: String, armor: BedrockArmor) {
        armors[id] = armor
    }
}

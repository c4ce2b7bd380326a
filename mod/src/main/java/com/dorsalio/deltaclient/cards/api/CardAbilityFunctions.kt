package com.dorsalio.deltaclient.cards.api

import net.minecraft.class_2487

/**
 * Holds no state, so these functions can be called from anywhere without setup.
 */
object CardAbilityFunctions {

    /**
     * Serializes a [CardAbility] into its [class_2487] representation
     */
    fun serialize(ability: CardAbility): class_2487 {
        TODO()
    }

    /**
     * Deserializes a [class_2487] into its [CardAbility] representation
     */
    fun deserialize(tag: class_2487): CardAbility {
        TODO()
    }
}

/*
 * Lists cosmetic slots; their ordinals are sent over the wire, so reordering entries changes the
 * packet format.
 */
package com.dorsalio.deltaclient.cosmetic

enum class CosmeticType {
    HAT,
    BACKPACK,
    BODY,
    LEFT_ARM,
    RIGHT_ARM,
    LEFT_LEG,
    RIGHT_LEG,
    HEAD;

    /**
     * Limb types carry a separate alex model number in Cosmetic.
     */
    val isLimb: Boolean
        get() = this == LEFT_ARM || this == RIGHT_ARM ||
                this == LEFT_LEG || this == RIGHT_LEG
}

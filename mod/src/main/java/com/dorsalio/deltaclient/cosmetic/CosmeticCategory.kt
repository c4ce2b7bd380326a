/*
 * Lists the seven cosmetic categories in ordinal order.
 */
package com.dorsalio.deltaclient.cosmetic

/**
 * The category of cosmetic.
 */
enum class CosmeticCategory {
    HAT,
    BACKPACK,
    ACCESSORY,
    TAIL,
    FACE,
    SHIRT,
    FEET,
}

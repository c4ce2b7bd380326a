/*
 * Lists the fixed set of categories a Cosmetic is filed under.
 */
package com.dorsalio.deltaclient.cosmetic

enum class CosmeticCategory {
    HAT,
    BACKPACK,
    ACCESSORY,
    TAIL,
    FACE,
    SHIRT,
    FEET
}

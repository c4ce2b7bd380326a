/*
 * Enumerates five equipment slots, with ELYTRA listed after the four armor pieces.
 */
package com.dorsalio.deltaclient.cosmetic

enum class ArmorSlot {
    HELMET,
    CHESTPLATE,
    LEGGINGS,
    BOOTS,
    ELYTRA
}

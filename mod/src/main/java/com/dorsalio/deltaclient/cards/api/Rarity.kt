/*
 * Four fixed rarity tiers, declared in ascending order from COMMON to LEGENDARY.
 */
package com.dorsalio.deltaclient.cards.api

enum class Rarity {
    COMMON,
    UNCOMMON,
    RARE,
    LEGENDARY,
}

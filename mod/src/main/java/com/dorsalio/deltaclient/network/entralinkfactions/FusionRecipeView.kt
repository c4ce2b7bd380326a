/*
 * Holds one fusion recipe's display data, with its fields declared in the same order the packet
 * codec writes them.
 */
package com.dorsalio.deltaclient.network.entralinkfactions

data class FusionRecipeView(
    val id: String,
    val displayName: String,
    val speciesId: String,
    val aspects: List<String>,
    val difficulty: Int,
    val dreamMistCost: Int,
    val ingredients: List<FusionIngredientView>,
    val affordable: Boolean,
    val locked: Boolean,
    val lockReason: String
)

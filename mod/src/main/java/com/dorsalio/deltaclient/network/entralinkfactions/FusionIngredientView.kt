/*
 * Carries one ingredient's item id, display name, owned and required counts, and icon.
 */
package com.dorsalio.deltaclient.network.entralinkfactions

data class FusionIngredientView(
    val itemId: String,
    val displayName: String,
    val owned: Int,
    val required: Int,
    val iconStack: net.minecraft.class_1799 = net.minecraft.class_1799.field_8037,
)

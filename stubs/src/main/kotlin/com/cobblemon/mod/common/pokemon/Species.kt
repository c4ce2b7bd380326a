// Stand-in for Cobblemon's Species: only the members this mod calls.
package com.cobblemon.mod.common.pokemon

import com.cobblemon.mod.common.util.cobblemonResource
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_5250

class Species(
    val name: String = "",
    val resourceIdentifier: class_2960 = cobblemonResource(name.lowercase()),
    val standardForm: FormData = FormData(),
    val forms: List<FormData> = emptyList(),
    val nationalPokedexNumber: Int = 0,
) {
    /** The standard form's learnset. */
    val moves: Learnset get() = standardForm.moves

    /** The species' display name. */
    val translatedName: class_5250 get() = class_2561.method_43471("cobblemon.species.${name.lowercase()}.name")

    /** The form with this Showdown form id, else the standard form. */
    fun getFormByShowdownId(id: String): FormData = forms.firstOrNull { it.formOnlyShowdownId() == id } ?: standardForm

    /** The first form whose aspects are all among these, else the standard form. */
    fun getForm(aspects: Set<String>): FormData =
        forms.firstOrNull { it.aspects.isNotEmpty() && aspects.containsAll(it.aspects) } ?: standardForm
}

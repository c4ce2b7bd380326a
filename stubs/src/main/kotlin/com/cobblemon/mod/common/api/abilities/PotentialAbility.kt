// Stand-in for Cobblemon's PotentialAbility (an ability a form can have): only the members this mod
// calls.
package com.cobblemon.mod.common.api.abilities

interface PotentialAbility {
    val template: AbilityTemplate
}

/** An ordinary ability of a form. */
class CommonAbility(override val template: AbilityTemplate) : PotentialAbility

// Stand-in for Cobblemon's HiddenAbility (a form's hidden ability): only the members this mod calls.
package com.cobblemon.mod.common.pokemon.abilities

import com.cobblemon.mod.common.api.abilities.AbilityTemplate
import com.cobblemon.mod.common.api.abilities.PotentialAbility

class HiddenAbility(override val template: AbilityTemplate) : PotentialAbility

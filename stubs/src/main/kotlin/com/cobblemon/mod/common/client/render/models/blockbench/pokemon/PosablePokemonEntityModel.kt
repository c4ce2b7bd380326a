// Stand-in for Cobblemon's PosablePokemonEntityModel (the posable model of a Pokémon entity): only the members this mod calls.
package com.cobblemon.mod.common.client.render.models.blockbench.pokemon

import com.cobblemon.mod.common.client.render.models.blockbench.Bone
import com.cobblemon.mod.common.client.render.models.blockbench.PosableModel

open class PosablePokemonEntityModel(rootPart: Bone) : PosableModel(rootPart)

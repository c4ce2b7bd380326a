// Stand-in for Cobblemon's PokeBallItem (a ball's item): only the members this mod calls.
package com.cobblemon.mod.common.item

import com.cobblemon.mod.common.pokeball.PokeBall
import net.minecraft.class_1792

class PokeBallItem(val pokeBall: PokeBall, settings: class_1792.class_1793) : class_1792(settings)

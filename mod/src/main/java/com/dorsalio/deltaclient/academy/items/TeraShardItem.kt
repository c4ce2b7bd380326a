/*
 * A Tera shard of one Tera type.
 */
package com.dorsalio.deltaclient.academy.items

import com.cobblemon.mod.common.api.types.tera.TeraType
import net.minecraft.class_1792

class TeraShardItem(val type: TeraType) : class_1792(class_1792.class_1793())

// Stand-in for Cobblemon's PosableEntityModel (the entity model a posable renderer draws with): only
// the members this mod calls.
package com.cobblemon.mod.common.client.render.models.blockbench

import net.minecraft.class_1297
import net.minecraft.class_583

open class PosableEntityModel<T : class_1297> : class_583<T>()

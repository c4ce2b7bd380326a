// Stand-in for Cobblemon's entity and player helpers: only the members this mod calls.
package com.cobblemon.mod.common.util

import com.cobblemon.mod.common.client.CobblemonClient
import net.minecraft.class_1297
import net.minecraft.class_1309
import net.minecraft.class_1657
import net.minecraft.class_2960
import net.minecraft.class_3959

/** The first entity of the class the look ray from the eyes meets within the distance. The stand-in world has no blocks, so the block mode stops nothing. */
fun <T : class_1297> class_1309.traceFirstEntityCollision(
    entityClass: Class<T>,
    ignoreEntity: class_1297? = null,
    maxDistance: Float = 10F,
    collideBlock: class_3959.class_242? = null,
): T? {
    val eye = method_33571()
    val end = eye.method_1019(method_5828(1F).method_1021(maxDistance.toDouble()))
    val box = method_5829().method_18804(end.method_1020(eye)).method_1014(1.0)
    return method_37908().method_8390(entityClass, box) { it !== ignoreEntity && it !== this }
        .mapNotNull { entity ->
            val bounds = entity.method_5829()
            val hit = if (bounds.method_1006(eye)) eye else bounds.method_992(eye, end).orElse(null)
            hit?.let { entity to eye.method_1025(it) }
        }
        .minByOrNull { it.second }
        ?.first
}

/** The player's party is busy while the client is in a battle. */
fun class_1657.isPartyBusy(): Boolean = CobblemonClient.battle != null

/** The asset path for an id: same namespace, path between the prefix and the suffix. */
fun class_2960.toAssetPath(prefix: String, suffix: String): class_2960 =
    class_2960.method_60655(method_12836(), prefix + method_12832() + suffix)

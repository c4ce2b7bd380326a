/*
 * Holds per-player cloak names and equipped-cosmetic records in concurrent maps, filled by the
 * packet receivers in DeltaClient and read through getCosmetic.
 */
package com.dorsalio.deltaclient.cosmetic

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

import net.minecraft.class_2960

object CosmeticCache {
    @JvmField
    val cloakCache: ConcurrentHashMap<UUID, class_2960> = ConcurrentHashMap<UUID, class_2960>()
    @JvmField
    val cosmeticCache: ConcurrentHashMap<UUID, CosmeticData> = ConcurrentHashMap<UUID, CosmeticData>()

    @JvmStatic
    fun getCosmetic(uuid: UUID, type: CosmeticType): Cosmetic? {
        // Null when the player has no record, has nothing in that slot, or the equipped id is
        // absent from CosmeticManifest, for example after a manifest packet that left it out.
        return cosmeticCache[uuid]?.let { data ->
            val cosmeticId = data.getEquipped(type) ?: return null
            return CosmeticManifest.get(cosmeticId)
        }
    }
}

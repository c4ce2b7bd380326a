// Stand-in for Cobblemon's SpawnExtraDataEntityPacket (an entity spawn with extra data): only the
// members this mod calls. The stand-in client spawns nothing from it.
package com.cobblemon.mod.common.net.messages.client.spawn

import com.cobblemon.mod.common.api.net.NetworkPacket
import net.minecraft.class_1297
import net.minecraft.class_2604
import net.minecraft.class_310

abstract class SpawnExtraDataEntityPacket<T : NetworkPacket<T>, E : class_1297>(val vanillaSpawnPacket: class_2604) : NetworkPacket<T> {
    fun spawnAndApply(client: class_310) {
    }
}

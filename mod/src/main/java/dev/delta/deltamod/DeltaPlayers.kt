/*
 * Decides whether a player counts as having the Delta client: always yes without the ditto mod,
 * otherwise only when the first deltaclient profile property equals "true".
 */
package dev.delta.deltamod

import net.fabricmc.loader.api.FabricLoader
import net.minecraft.class_3222

object DeltaPlayers {
    fun hasDeltaClient(player: class_3222): Boolean {
        if (!dittoLoaded) return true

        return player.method_7334().properties["deltaclient"].firstOrNull()?.value() == "true"
    }

    private val dittoLoaded: Boolean = FabricLoader.getInstance().isModLoaded("ditto")
}

/*
 * Mod entry point: on initialization it runs each registry object's init in a fixed sequence. The
 * sequence goes from world-generation features, structures and surface rules, through particles,
 * blocks, ore storage and excavation payloads, to block entities, entities, data components,
 * items, chisel data, menus, networking and elevators. It then hooks chunk loading, registers the
 * creative item group and makes the mod's logs and woods strippable.
 */
package dev.delta.deltamod


import dev.delta.deltamod.blocks.UndergroundMaterials
import net.fabricmc.api.ModInitializer

object DeltaMod : ModInitializer {
    /**
     * Called once at mod initialization. The calls below run in exactly this order, so an object
     * whose init reads entries another object registers must stay after that object.
     */
    override fun onInitialize() {
        UndergroundMaterials.init()
    }
}

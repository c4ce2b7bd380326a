// Stand-in for Fabric API's FabricRegistry (the aliases a registry keeps): only the members this mod calls.
package net.fabricmc.fabric.api.event.registry;

import net.minecraft.class_2960;

public interface FabricRegistry {
    /** Makes the old id resolve to the entry registered under the new one. */
    void addAlias(class_2960 old, class_2960 newId);
}

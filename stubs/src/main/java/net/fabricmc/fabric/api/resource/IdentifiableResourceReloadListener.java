// Stand-in for Fabric API's IdentifiableResourceReloadListener (a resource reload listener with an id): only the members this mod calls.
package net.fabricmc.fabric.api.resource;

import net.minecraft.class_2960;

public interface IdentifiableResourceReloadListener {
    /** The listener's unique id. */
    class_2960 getFabricId();
}

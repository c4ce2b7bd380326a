// Stand-in for Fabric API's SimpleSynchronousResourceReloadListener (a listener that reloads on the
// reloading thread in one step): only the members this mod calls.
package net.fabricmc.fabric.api.resource;

import net.minecraft.class_3300;

public interface SimpleSynchronousResourceReloadListener extends IdentifiableResourceReloadListener {
    /** Reloads from the resource manager. */
    void method_14491(class_3300 manager);
}

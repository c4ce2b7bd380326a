// Stand-in for Fabric API's FabricSpriteProvider (the sprites a particle type loaded): only the members this mod calls.
package net.fabricmc.fabric.api.client.particle.v1;

import net.minecraft.class_4002;

public interface FabricSpriteProvider extends class_4002 {
}

// Stand-in for Minecraft's class_324 (the block colours): only the members this mod calls. It asks
// the provider registered for the block through Fabric's ColorProviderRegistry.
package net.minecraft;

import net.fabricmc.fabric.api.client.rendering.v1.ColorProviderRegistry;

public class class_324 {
    /** The block's tint at the position, or -1 when no provider is registered. */
    public int method_1697(class_2680 state, class_1920 world, class_2338 pos, int tintIndex) {
        class_322 provider = ColorProviderRegistry.BLOCK.get(state.method_26204());
        return provider == null ? -1 : provider.method_1697(state, world, pos, tintIndex);
    }
}

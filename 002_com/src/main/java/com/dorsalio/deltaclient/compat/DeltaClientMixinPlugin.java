/*
 * Decides for each mixin class whether it is applied, based on which mods Fabric Loader reports as
 * loaded or on the Vivecraft support check. The other config-plugin hooks are left empty, so the
 * mixin config's own list and refmap are used unchanged.
 */
package com.dorsalio.deltaclient.compat;

import com.dorsalio.deltaclient.compat.vivecraft.VivecraftSupport;

import java.util.List;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/**
 * Applies optional integration mixins only when the mod they target is present.
 */
public final class DeltaClientMixinPlugin implements IMixinConfigPlugin {
    public void onLoad(final String mixinPackage) {}

    /**
     * Returning null keeps the refmap named in the mixin config rather than overriding it.
     */
    public String getRefMapperConfig() { return null; }

    public boolean shouldApplyMixin(final String targetClassName, final String mixinClassName) {
        // Every mixin in the vivecraft package is gated by one shared check, so new classes there
        // need no case below.
        if (mixinClassName.startsWith("com.dorsalio.deltaclient.mixin.vivecraft.")) {
            return VivecraftSupport.isSupported();
        }
        return switch (mixinClassName) {
            case "com.dorsalio.deltaclient.mixin.journeymap.UIManagerMixin",
                 "com.dorsalio.deltaclient.mixin.journeymap.ScreenEventHandlerMixin" ->
                    FabricLoader.getInstance().isModLoaded("journeymap");
            // These Xaero mixins apply if either the xaerominimap or the xaerobetterpvp mod id is
            // loaded.
            case "com.dorsalio.deltaclient.mixin.XaeroMinimapSessionMixin",
                 "com.dorsalio.deltaclient.mixin.xaero.MinimapElementMapRendererHandlerMixin",
                 "com.dorsalio.deltaclient.mixin.xaero.RadarRendererMixin",
                 "com.dorsalio.deltaclient.mixin.xaero.RadarRenderProviderMixin" ->
                    FabricLoader.getInstance().isModLoaded("xaerominimap")
                            || FabricLoader.getInstance().isModLoaded("xaerobetterpvp");
            case "com.dorsalio.deltaclient.mixin.xaero.GuiMapMixin" ->
                    FabricLoader.getInstance().isModLoaded("xaeroworldmap");
            // Mixins not named here always apply, so a new integration mixin must get a case here
            // or it will load even when its target mod is absent.
            default -> true;
        };
    }

    public void acceptTargets(final Set<String> myTargets, final Set<String> otherTargets) {}

    /**
     * Returning null adds no mixins beyond those listed in the config.
     */
    public List<String> getMixins() { return null; }

    public void preApply(final String targetClassName, final ClassNode targetClass,
                         final String mixinClassName, final IMixinInfo mixinInfo) {}

    public void postApply(final String targetClassName, final ClassNode targetClass,
                          final String mixinClassName, final IMixinInfo mixinInfo) {}
}

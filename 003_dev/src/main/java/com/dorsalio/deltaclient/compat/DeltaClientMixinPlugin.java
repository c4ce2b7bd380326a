/*
 * Decides at launch, one mixin class at a time, whether the Mixin framework applies it, so
 * integrations with optional mods only patch classes that exist in the running game.
 * shouldApplyMixin matches exact class names and package prefixes against the Fabric loader's mod
 * list or against the support checks in PortalIrisBridge and VivecraftSupport. Every other mixin
 * is applied. The remaining hooks keep the framework's defaults.
 */
package com.dorsalio.deltaclient.compat;

import com.dorsalio.deltaclient.compat.vivecraft.VivecraftSupport;
import com.dorsalio.deltaclient.ultraportal.PortalIrisBridge;

import java.util.List;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/**
 * Conditionally applies mixins based on what mods are loaded at launch.
 * Returning false skips a mixin without error — safe to use for optional integrations.
 */
public final class DeltaClientMixinPlugin implements IMixinConfigPlugin {

    /**
     * No setup is needed here because every decision is made per mixin in shouldApplyMixin.
     */
    @Override
    public void onLoad(String mixinPackage) {}

    @Override
    public String getRefMapperConfig() {
        // Null keeps the refmap named in the mixin config.
        return null;
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        // The grandunderground package has no prefix rule, so each of its mixins that depends on a
        // mod is listed by exact name here, and its other mixins fall through to the default.
        if (mixinClassName.equals("com.dorsalio.deltaclient.mixin.grandunderground.IrisCaveProgramSourceMixin")
                || mixinClassName.equals("com.dorsalio.deltaclient.mixin.grandunderground.IrisCaveUniformsMixin")) {
            return FabricLoader.getInstance().isModLoaded("iris");
        }

        if (mixinClassName.equals("com.dorsalio.deltaclient.mixin.grandunderground.SodiumCaveLightingViewMixin")) {
            return FabricLoader.getInstance().isModLoaded("sodium");
        }

        // Iris mixins apply only when the portal bridge supports the loaded Iris.
        if (mixinClassName.startsWith("com.dorsalio.deltaclient.mixin.iris.")) {
            return PortalIrisBridge.isSupported();
        }

        // Bobby mixins target one exact Bobby release.
        if (mixinClassName.startsWith("com.dorsalio.deltaclient.mixin.bobby.")) {
            // The full version string must match exactly, so any other Bobby release yields false,
            // and so does a missing Bobby, whose empty Optional falls to orElse(false).
            return FabricLoader.getInstance().getModContainer("bobby")
                    .map(mod -> mod.getMetadata().getVersion().getFriendlyString().equals("5.2.4+mc1.21"))
                    .orElse(false);
        }

        // Vivecraft mixins apply only to a supported Vivecraft install.
        if (mixinClassName.startsWith("com.dorsalio.deltaclient.mixin.vivecraft.")) {
            return VivecraftSupport.isSupported();
        }

        // Remaining optional integrations apply only when their mod is loaded.
        return switch (mixinClassName) {
            // Either the Xaero minimap or Xaero's BetterPvP enables these.
            case "com.dorsalio.deltaclient.mixin.XaeroMinimapSessionMixin",
                 "com.dorsalio.deltaclient.mixin.xaero.MinimapElementMapRendererHandlerMixin",
                 "com.dorsalio.deltaclient.mixin.xaero.RadarRendererMixin",
                 "com.dorsalio.deltaclient.mixin.xaero.RadarRenderProviderMixin" ->
                FabricLoader.getInstance().isModLoaded("xaerominimap")
                        || FabricLoader.getInstance().isModLoaded("xaerobetterpvp");

            case "com.dorsalio.deltaclient.mixin.xaero.GuiMapMixin" ->
                FabricLoader.getInstance().isModLoaded("xaeroworldmap");

            case "com.dorsalio.deltaclient.mixin.journeymap.UIManagerMixin",
                 "com.dorsalio.deltaclient.mixin.journeymap.ScreenEventHandlerMixin" ->
                FabricLoader.getInstance().isModLoaded("journeymap");

            // Any mixin not matched above is applied unconditionally, so a mixin for an optional
            // mod needs its own rule to be skipped when that mod is absent.
            default -> true;
        };
    }

    /**
     * Null adds no mixins beyond those listed in the config.
     */
    @Override public List<String> getMixins() { return null; }
    @Override public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {}
    @Override public void preApply(String targetClassName, ClassNode targetClass,
                                   String mixinClassName, IMixinInfo mixinInfo) {}
    @Override public void postApply(String targetClassName, ClassNode targetClass,
                                    String mixinClassName, IMixinInfo mixinInfo) {}
}

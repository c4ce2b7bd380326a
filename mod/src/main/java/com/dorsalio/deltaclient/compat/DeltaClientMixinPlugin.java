/*
 * Decides at load time whether each Delta mixin is applied. Mixins for other mods apply only when
 * that mod is loaded, and some only on a matching version; the Iris and Vivecraft mixins defer to
 * their own support checks. Only shouldApplyMixin does any work: the other callbacks are empty and
 * the two lookups return null. Checks run from specific names, to package prefixes, to a switch
 * over single classes, and the first match decides.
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

public final class DeltaClientMixinPlugin implements IMixinConfigPlugin {

    @Override
    public void onLoad(String mixinPackage) {}

    @Override
    public String getRefMapperConfig() {
        // Null keeps the refmap named in the mixin config.
        return null;
    }

    /**
     * Anything not matched here falls through to the switch's default and is applied. A new mixin
     * aimed at an optional mod must therefore be listed here to be skipped when that mod is
     * absent.
     */
    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        // Iris cave mixins need Iris.
        if (mixinClassName.equals("com.dorsalio.deltaclient.mixin.grandunderground.IrisCaveProgramSourceMixin")
                || mixinClassName.equals("com.dorsalio.deltaclient.mixin.grandunderground.IrisCaveUniformsMixin")) {
            return FabricLoader.getInstance().isModLoaded("iris");
        }
        if (mixinClassName.equals("com.dorsalio.deltaclient.mixin.grandunderground.SodiumCaveLightingViewMixin")) {
            return FabricLoader.getInstance().isModLoaded("sodium");
        }
        // The Sodium mixins are only applied on Sodium 0.6.x.
        if (mixinClassName.startsWith("com.dorsalio.deltaclient.mixin.sodium.")) {
            // The prefix includes the dot, so 0.6.0 passes while 0.5.11 or 0.60.0 fails. With
            // Sodium not installed, the Optional is empty and the result is false.
            return FabricLoader.getInstance().getModContainer("sodium")
                .map(m -> m.getMetadata().getVersion().getFriendlyString().startsWith("0.6."))
                .orElse(false);
        }
        // The Iris mixins are gated by PortalIrisBridge.
        if (mixinClassName.startsWith("com.dorsalio.deltaclient.mixin.iris.")) {
            return com.dorsalio.deltaclient.ultraportal.PortalIrisBridge.isSupported();
        }
        // The Bobby mixins are only applied on this exact Bobby build.
        if (mixinClassName.startsWith("com.dorsalio.deltaclient.mixin.bobby.")) {
            // This is an exact string match, so any other Bobby release or build suffix skips
            // these mixins.
            return FabricLoader.getInstance().getModContainer("bobby")
                .map(m -> m.getMetadata().getVersion().getFriendlyString().equals("5.2.4+mc1.21"))
                .orElse(false);
        }
        // The Vivecraft mixins are gated by VivecraftSupport.
        if (mixinClassName.startsWith("com.dorsalio.deltaclient.mixin.vivecraft.")) {
            return VivecraftSupport.isSupported();
        }

        return switch (mixinClassName) {
            case "com.dorsalio.deltaclient.mixin.journeymap.UIManagerMixin",
                "com.dorsalio.deltaclient.mixin.journeymap.ScreenEventHandlerMixin",
                "com.dorsalio.deltaclient.mixin.journeymap.ClientAPIMixin",
                "com.dorsalio.deltaclient.mixin.journeymap.MiniMapMixin" ->
                FabricLoader.getInstance().isModLoaded("journeymap");
            // Either of two mod ids enables the Xaero minimap mixins, while the world map mixin
            // below needs its own id.
            case "com.dorsalio.deltaclient.mixin.XaeroMinimapSessionMixin",
                 "com.dorsalio.deltaclient.mixin.xaero.MinimapElementMapRendererHandlerMixin",
                 "com.dorsalio.deltaclient.mixin.xaero.RadarRendererMixin",
                 "com.dorsalio.deltaclient.mixin.xaero.RadarRenderProviderMixin",
                 "com.dorsalio.deltaclient.mixin.xaero.MinimapElementOverMapRendererHandlerMixin",
                 "com.dorsalio.deltaclient.mixin.xaero.RadarIconCreatorMixin" ->
                FabricLoader.getInstance().isModLoaded("xaerominimap") || FabricLoader.getInstance().isModLoaded("xaerobetterpvp");
            case "com.dorsalio.deltaclient.mixin.xaero.GuiMapMixin" ->
                FabricLoader.getInstance().isModLoaded("xaeroworldmap");
            case "com.dorsalio.deltaclient.mixin.jade.JadeExcavationOverlayMixin" ->
                FabricLoader.getInstance().isModLoaded("jade");
            default -> true; // all other mixins are unconditional
        };
    }

    /**
     * No target bookkeeping or bytecode work is needed around application, since all gating
     * happens in shouldApplyMixin.
     */
    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {}

    @Override
    public List<String> getMixins() {
        // Null adds no mixins beyond those the config lists.
        return null;
    }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {}

    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {}
}

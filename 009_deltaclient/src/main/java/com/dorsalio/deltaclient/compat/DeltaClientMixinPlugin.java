/*
 * Decides at load time whether each mixin is applied, gating integrations on whether the mod they
 * target is present. Fixed class names are matched first; whole packages are then matched by
 * prefix, for Iris, Bobby and Vivecraft, whose checks live in their own support classes or a
 * version test. All other hooks are left empty, so the plugin only filters and never adds mixins
 * or changes classes.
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
	public void onLoad(final String mixinPackage) {
	}

	@Override
	public String getRefMapperConfig() {
		// Returning null leaves the refmap named in the mixin config in use.
		return null;
	}

	@Override
	public boolean shouldApplyMixin(final String targetClassName, final String mixinClassName) {
		// Decisions are made once per mixin while targets load; a mod checked here must already be
		// known to the loader.
		return switch (mixinClassName) {
			// The cave lighting mixins for the shader pipeline only apply when Iris is loaded.
			case "com.dorsalio.deltaclient.mixin.grandunderground.IrisCaveProgramSourceMixin",
					 "com.dorsalio.deltaclient.mixin.grandunderground.IrisCaveUniformsMixin" ->
				FabricLoader.getInstance().isModLoaded("iris");
			case "com.dorsalio.deltaclient.mixin.grandunderground.SodiumCaveLightingViewMixin" ->
				FabricLoader.getInstance().isModLoaded("sodium");
			// These four apply if either Xaero minimap variant is loaded.
			case "com.dorsalio.deltaclient.mixin.XaeroMinimapSessionMixin",
					 "com.dorsalio.deltaclient.mixin.xaero.MinimapElementMapRendererHandlerMixin",
					 "com.dorsalio.deltaclient.mixin.xaero.RadarRendererMixin",
					 "com.dorsalio.deltaclient.mixin.xaero.RadarRenderProviderMixin" ->
				FabricLoader.getInstance().isModLoaded("xaerominimap")
					|| FabricLoader.getInstance().isModLoaded("xaerobetterpvp");
			case "com.dorsalio.deltaclient.mixin.xaero.GuiMapMixin" ->
				FabricLoader.getInstance().isModLoaded("xaeroworldmap");
			case "com.dorsalio.deltaclient.mixin.journeymap.UIManagerMixin",
					 "com.dorsalio.deltaclient.mixin.journeymap.ScreenEventHandlerMixin",
					 "com.dorsalio.deltaclient.mixin.journeymap.ClientAPIMixin",
					 "com.dorsalio.deltaclient.mixin.journeymap.MiniMapMixin" ->
				FabricLoader.getInstance().isModLoaded("journeymap");
			// Package prefixes are checked in order and the first match yields; a class matching
			// none falls through to true.
			default -> {
				if (mixinClassName.startsWith("com.dorsalio.deltaclient.mixin.iris.")) {
					yield PortalIrisBridge.isSupported();
				}
				if (mixinClassName.startsWith("com.dorsalio.deltaclient.mixin.bobby.")) {
					// Bobby mixins apply only for exactly this friendly version string; any other
					// version, or Bobby being absent, yields false.
					yield FabricLoader.getInstance()
						.getModContainer("bobby")
						.map(mod -> mod.getMetadata().getVersion().getFriendlyString()
							.equals("5.2.4+mc1.21"))
						.orElse(false);
				}
				if (mixinClassName.startsWith("com.dorsalio.deltaclient.mixin.vivecraft.")) {
					yield VivecraftSupport.isSupported();
				}
				// Every mixin not named or prefixed above is applied unconditionally.
				yield true;
			}
		};
	}

	@Override
	public void acceptTargets(final Set<String> myTargets, final Set<String> otherTargets) {
	}

	@Override
	public List<String> getMixins() {
		// Null adds no mixins beyond those listed in the config.
		return null;
	}

	@Override
	public void preApply(
		final String targetClassName,
		final ClassNode targetClass,
		final String mixinClassName,
		final IMixinInfo mixinInfo
	) {
	}

	@Override
	public void postApply(
		final String targetClassName,
		final ClassNode targetClass,
		final String mixinClassName,
		final IMixinInfo mixinInfo
	) {
	}
}

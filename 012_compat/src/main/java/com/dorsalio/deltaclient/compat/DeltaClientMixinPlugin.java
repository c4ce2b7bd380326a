/*
 * Decides, for each mixin class, whether Mixin should apply it, so that integration mixins for
 * optional client mods are skipped unless the matching mod is present. Each name is checked in
 * turn against exact names, then package prefixes, then a fixed switch, and the first match gives
 * the answer. Two prefixes defer to PortalIrisBridge and VivecraftSupport, and the other checks
 * ask FabricLoader about mod ids. The other plugin hooks do nothing.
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
	public void onLoad(String mixinPackage) {
	}

	@Override
	public String getRefMapperConfig() {
		// Returning null keeps whatever refmap the mixin config itself declares.
		return null;
	}

	@Override
	public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
		// These exact mixin names are gated only on whether the named mod id is loaded.
		if (mixinClassName.equals("com.dorsalio.deltaclient.mixin.grandunderground.IrisCaveProgramSourceMixin")
				|| mixinClassName.equals("com.dorsalio.deltaclient.mixin.grandunderground.IrisCaveUniformsMixin")) {
			return FabricLoader.getInstance().isModLoaded("iris");
		}
		if (mixinClassName.equals("com.dorsalio.deltaclient.mixin.grandunderground.SodiumCaveLightingViewMixin")) {
			return FabricLoader.getInstance().isModLoaded("sodium");
		}
		if (mixinClassName.startsWith("com.dorsalio.deltaclient.mixin.iris.")) {
			return PortalIrisBridge.isSupported();
		}
		// Bobby mixins are only applied against one exact Bobby version
		if (mixinClassName.startsWith("com.dorsalio.deltaclient.mixin.bobby.")) {
			// If no bobby mod is loaded, the Optional is empty and orElse yields false. A loaded
			// version such as 5.2.5+mc1.21 also gives false, because the friendly string must
			// match exactly.
			return FabricLoader.getInstance()
					.getModContainer("bobby")
					.map(mod -> mod.getMetadata().getVersion().getFriendlyString().equals("5.2.4+mc1.21"))
					.orElse(false);
		}
		if (mixinClassName.startsWith("com.dorsalio.deltaclient.mixin.vivecraft.")) {
			return VivecraftSupport.isSupported();
		}

		// The first group applies if either mod id is loaded. For example, with only
		// xaerobetterpvp present, RadarRendererMixin still applies.
		return switch (mixinClassName) {
			case "com.dorsalio.deltaclient.mixin.XaeroMinimapSessionMixin",
					"com.dorsalio.deltaclient.mixin.xaero.MinimapElementMapRendererHandlerMixin",
					"com.dorsalio.deltaclient.mixin.xaero.RadarRendererMixin",
					"com.dorsalio.deltaclient.mixin.xaero.RadarRenderProviderMixin",
					"com.dorsalio.deltaclient.mixin.xaero.MinimapElementOverMapRendererHandlerMixin",
					"com.dorsalio.deltaclient.mixin.xaero.RadarIconCreatorMixin" -> FabricLoader.getInstance().isModLoaded("xaerominimap")
							|| FabricLoader.getInstance().isModLoaded("xaerobetterpvp");
			case "com.dorsalio.deltaclient.mixin.xaero.GuiMapMixin" -> FabricLoader.getInstance().isModLoaded("xaeroworldmap");
			case "com.dorsalio.deltaclient.mixin.journeymap.UIManagerMixin",
					"com.dorsalio.deltaclient.mixin.journeymap.ScreenEventHandlerMixin",
					"com.dorsalio.deltaclient.mixin.journeymap.ClientAPIMixin",
					"com.dorsalio.deltaclient.mixin.journeymap.MiniMapMixin" -> FabricLoader.getInstance().isModLoaded("journeymap");
			// Any mixin matched by none of the checks above is always applied.
			default -> true;
		};
	}

	@Override
	public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
	}

	@Override
	public List<String> getMixins() {
		// Null means the plugin adds no mixins beyond those listed in the config.
		return null;
	}

	@Override
	public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
	}

	@Override
	public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
	}
}

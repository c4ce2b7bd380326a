/*
 * Replaces vanilla lighting in the grandunderground dimension on the client. apply raises a
 * position's packed sky value to a per-biome profile level, blended across biomes by sending it
 * through a registered colour resolver as a gray colour, plus a bonus for open neighbours. Profile
 * levels are built lazily for each biome registry and published through a volatile field.
 * applyLightmap separately rebuilds the whole lightmap texture through CaveLightPalette; init must
 * register the resolver before apply is used.
 */
package com.dorsalio.deltaclient.grandunderground;

import dev.delta.deltamod.world.expansion.ExpansionCavePalette;

import java.util.IdentityHashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.ColorResolverRegistry;
import net.minecraft.class_1011;
import net.minecraft.class_1920;
import net.minecraft.class_1959;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_4538;
import net.minecraft.class_638;
import net.minecraft.class_6539;
import net.minecraft.class_765;
import net.minecraft.class_7924;

public final class GrandUndergroundLighting {
	private static final class_2960 DIMENSION =
		class_2960.method_60655("grandunderground", "grandunderground");
	/** Profile level used for biomes without a specific entry. */
	private static final int DEFAULT_PROFILE = 8;
	/**
	 * Starts with a null registry so the first call to apply always builds the table; volatile
	 * makes each new table visible to every render thread.
	 */
	private static volatile Profiles profiles = new Profiles(null, Map.of());
	/**
	 * Each thread reuses its own mutable position, so neighbour probes allocate nothing and never
	 * share state between threads.
	 */
	private static final ThreadLocal<class_2338.class_2339> PROBE = ThreadLocal.withInitial(class_2338.class_2339::new);
	private static final class_2350[] OPEN_DIRECTIONS = {
		class_2350.field_11036, class_2350.field_11043, class_2350.field_11035,
		class_2350.field_11034, class_2350.field_11039
	};

	// Encodes a biome's profile level as a gray colour so it can be biome-blended.
	private static final class_6539 PROFILE_RESOLVER = (biome, x, z) -> {
		// Multiplying by 17 spreads levels 0..15 over 0..255 in equal steps, for example 8 becomes
		// 136 in every channel.
		final int gray = profiles.levels.getOrDefault(biome, DEFAULT_PROFILE) * 17;
		return gray << 16 | gray << 8 | gray;
	};

	private GrandUndergroundLighting() {}

	public static void init() { ColorResolverRegistry.register(PROFILE_RESOLVER); }

	/**
	 * Only client levels qualify; a server-side level is never treated as the cave dimension.
	 */
	public static boolean isEnabled(final class_4538 level) {
		return level instanceof class_638 client
			&& DIMENSION.equals(client.method_27983().method_29177());
	}

	public static class_638 owner(final class_1920 view) {
		if (view instanceof class_638 level) {
			return level;
		}
		// Wrapped views are accepted only through CaveLightingView; any other view gives null and
		// leaves the light unchanged.
		return view instanceof CaveLightingView adapter ? adapter.delta$caveLightingLevel() : null;
	}

	public static int apply(
		final class_1920 view,
		final class_2338 pos,
		final int originalPackedLight
	) {
		final var level = owner(view);
		if (level == null || !isEnabled(level)) {
			return originalPackedLight;
		}

		// Cheap when the registry instance is unchanged; a new registry instance triggers a
		// rebuild.
		prepareProfiles(level.method_30349().method_30530(class_7924.field_41236));
		// Biome-blended profile level, read back from the gray colour's low byte.
		final int blended = view.method_23752(
			pos,
			PROFILE_RESOLVER
		) & 0xFF;

		// Count air neighbours above and to the sides; each adds a fifth of a sky level.
		int open = 0;
		final var probe = PROBE.get();
		for (final var direction : OPEN_DIRECTIONS) {
			probe.method_25505(pos, direction);
			if (view.method_8320(probe).method_26215()) {
				open += 1;
			}
		}
		// Blending can give non-multiples of 17: a blended 119 with three open neighbours gives
		// round(7 + 0.6) = 8, capped at 15.
		final int sky = Math.min(
			15,
			Math.round(blended / 17.0F + open / 5.0F)
		);

		// Keeps the low 16 bits intact and writes the new value from bit 20, never below what
		// method_24187 reads from the original.
		return originalPackedLight & 0xFFFF | Math.max(sky, class_765.method_24187(originalPackedLight)) << 20;
	}

	private static void prepareProfiles(final class_2378<class_1959> registry) {
		var prepared = profiles;
		// Lock-free fast path; the check is repeated under the lock so only one thread builds a
		// table for a new registry.
		if (prepared.registry == registry) {
			return;
		}
		synchronized (GrandUndergroundLighting.class) {
			prepared = profiles;
			if (prepared.registry == registry) {
				return;
			}
			// Biomes are keyed by object identity, matching the registry's own instances.
			final Map<class_1959, Integer> levels = new IdentityHashMap<>();
			for (final var entry : registry.method_29722()) {
				final int level = switch (entry.getKey().method_29177().toString()) {
					case "grandunderground:bioshroom_caves" -> 5;
					case "grandunderground:dazzling_cave",
						"grandunderground:small_dazzling_cave" -> 4;
					case "grandunderground:ice_caves" -> 11;
					case "grandunderground:lush_caves",
						"minecraft:lush_caves",
						"grandunderground:redwood_cave",
						"grandunderground:sparse_redwood_caves" -> 13;
					case "grandunderground:seared_cave",
						"grandunderground:small_seared_cave" -> 9;
					case "grandunderground:swamp_caves" -> 9;
					case "grandunderground:spring_cave",
						"grandunderground:small_spring_cave",
						 "grandunderground:amber_dunes_cave",
						"grandunderground:small_amber_dunes_cave",
						"grandunderground:rocky_desert_caves",
						"grandunderground:small_rocky_desert_caves" -> 12;
					case "grandunderground:sulfur_caves" -> 9;
					case "grandunderground:nether_caves",
						"grandunderground:small_nether_caves",
						"grandunderground:volcanic_cave",
						"grandunderground:small_volcanic_cave" -> 8;
					case "minecraft:dripstone_caves" -> 7;
					case "minecraft:deep_dark" -> 3;
					// Ids not listed here fall back to ExpansionCavePalette with the default
					// level.
					default -> ExpansionCavePalette.lightProfile(entry.getKey().method_29177().toString(), DEFAULT_PROFILE);
				};
				levels.put(entry.getValue(), level);
			}
			// The immutable copy is completed before the volatile write, so readers never see a
			// partly filled map.
			profiles = new Profiles(registry, Map.copyOf(levels));
		}
	}

	/**
	 * Rewrites every lightmap texel from the cave palette, using row zero's vanilla colours as the
	 * block-light reference.
	 */
	public static void applyLightmap(
		final class_1011 pixels,
		final double gamma,
		final float darkness,
		final float worldDarkening,
		final float nightVision
	) {
		// Row zero is copied first because the loop overwrites it; reading it in place would feed
		// already rewritten colours into later texels.
		final int[] blockColors = new int[16];
		for (int block = 0; block < 16; block++) {
			blockColors[block] = pixels.method_4315(block, 0);
		}
		for (int sky = 0; sky < 16; sky++) {
			for (int block = 0; block < 16; block++) {
				// Texels are addressed as (block level, sky level), so each row is one sky level
				// across the 16 block levels.
				pixels.method_4305(
					block,
					sky,
					CaveLightPalette.compose(
						sky,
						blockColors[0],
						blockColors[block],
						gamma,
						darkness,
						worldDarkening,
						nightVision
					)
				);
			}
		}
	}

	/**
	 * Pairs the table with the registry it was built from, so one identity check shows whether the
	 * table is still current.
	 */
	private record Profiles(class_2378<class_1959> registry, Map<class_1959, Integer> levels) {}
}

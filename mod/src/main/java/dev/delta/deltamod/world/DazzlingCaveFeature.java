/*
 * Decorates tall air gaps in one chunk with crystal shards, hanging crystals, floor clusters and a
 * patch of nylium with plants, but only in one dimension and only where the two cave biome keys
 * apply. method_13151 first scans every column top-down to collect at most one floor and one
 * ceiling per column, then runs its decorating passes in a fixed order over those lists, sharing
 * one random source and one Palette. Blocks and configured features from another namespace are
 * looked up by id and used only when present and of the expected type, otherwise built-in
 * fallbacks are used. Every write goes through writable, which requires a loaded position inside a
 * height margin and inside one of the two biomes.
 */
package dev.delta.deltamod.world;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1923;
import net.minecraft.class_1959;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2320;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2378;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2769;
import net.minecraft.class_2960;
import net.minecraft.class_2975;
import net.minecraft.class_3031;
import net.minecraft.class_3037;
import net.minecraft.class_3111;
import net.minecraft.class_3175;
import net.minecraft.class_4638;
import net.minecraft.class_5281;
import net.minecraft.class_5321;
import net.minecraft.class_5819;
import net.minecraft.class_5821;
import net.minecraft.class_6796;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

public final class DazzlingCaveFeature extends class_3031<DazzlingCaveFeature.Configuration> {
	/**
	 * Compared with the id of the world's dimension key; any other dimension makes method_13151
	 * return false before anything is read.
	 */
	private static final class_2960 DIMENSION = id("grandunderground", "grandunderground");
	/**
	 * LARGE and SMALL are biome keys: the column scan anchors to just one of them, chosen by the
	 * config, while writable accepts either.
	 */
	private static final class_5321<class_1959> LARGE = class_5321.method_29179(class_7924.field_41236, id("grandunderground", "dazzling_cave"));
	private static final class_5321<class_1959> SMALL = class_5321.method_29179(class_7924.field_41236, id("grandunderground", "small_dazzling_cave"));
	/**
	 * Blocks that natural() accepts as support, in addition to palette.blue and palette.nylium;
	 * natural() also rejects any state that holds a fluid.
	 */
	private static final Set<class_2248> NATURAL = Set.of(
		class_2246.field_10340, class_2246.field_28888, class_2246.field_10474, class_2246.field_10508,
		class_2246.field_10115, class_2246.field_27165, class_2246.field_10566, class_2246.field_10253,
		class_2246.field_28685, class_2246.field_10460, class_2246.field_27114, class_2246.field_10540,
		class_2246.field_10409, class_2246.field_10570, class_2246.field_10235, class_2246.field_10415,
		class_2246.field_27159, class_2246.field_27160, class_2246.field_10384, class_2246.field_22120,
		class_2246.field_22113
	);

	/**
	 * The codec passed up lets the configuration be read with its optional "small" flag.
	 */
	public DazzlingCaveFeature() {
		super(Configuration.CODEC);
	}

	/**
	 * Returns true only when at least one pass reports a write; false when the dimension differs
	 * or the scan finds no floor.
	 */
	@Override
	public boolean method_13151(class_5821<Configuration> context) {
		class_5281 world = context.method_33652();
		if (!world.method_8410().method_27983().method_29177().equals(DIMENSION)) return false;
		boolean small = context.method_33656().small;
		class_5321<class_1959> anchorBiome = small ? SMALL : LARGE;
		class_5819 random = context.method_33654();
		// Built fresh on every call, so each placement resolves the optional blocks again from the
		// registry.
		Palette palette = new Palette();
		class_1923 chunk = new class_1923(context.method_33655());
		List<class_2338> floors = new ArrayList<>();
		List<class_2338> ceilings = new ArrayList<>();
		class_2338.class_2339 cursor = new class_2338.class_2339();

		// Scan each column top-down for the first floor below a tall enough air gap
		for (int x = chunk.method_8326(); x <= chunk.method_8327(); x++) {
			for (int z = chunk.method_8328(); z <= chunk.method_8329(); z++) {
				int air = 0;
				class_2338 ceiling = null;
				// Stops 6 blocks inside the world's top and bottom, so the cursor stays inside
				// readable's 5-block margin.
				for (int y = world.method_31600() - 6; y >= world.method_31607() + 6; y--) {
					cursor.method_10103(x, y, z);
					class_2680 state = world.method_8320(cursor);
					if (state.method_26215()) {
						// Records the solid block just above the first air of a run, which caps
						// the gap; it is only overwritten when a new run starts.
						if (air == 0) ceiling = cursor.method_10084().method_10062();
						air++;
						continue;
					}
					// Example: in large mode the floor needs at least 12 air blocks above it, must
					// be natural and writable itself, and the block above must be in the anchor
					// biome; the break keeps only the highest such floor per column.
					if (air >= (small ? 8 : 12) && natural(state, palette) && writable(world, cursor)
						&& world.method_23753(cursor.method_10084()).method_40225(anchorBiome)) {
						floors.add(cursor.method_10062());
						// A ceiling is kept only together with its floor, so every ceiling lies in
						// a column that also has a floor.
						if (ceiling != null && readable(world, ceiling) && natural(world.method_8320(ceiling), palette)
							&& world.method_23753(ceiling.method_10074()).method_40225(anchorBiome)) {
							ceilings.add(ceiling);
						}
						break;
					}
					// Any solid block that fails as a floor resets the count, so a gap is measured
					// only as unbroken air directly above the candidate floor.
					air = 0;
				}
			}
		}
		// With no floors the ceiling list is empty too, so no pass could run.
		if (floors.isEmpty()) return false;

		boolean changed = false;
		// Copied because nextCandidate reorders its list in place; floors keeps scan order for the
		// later passes.
		List<class_2338> candidates = new ArrayList<>(floors);
		int formations = 0;
		// Capping attempts at the list size keeps nextCandidate from drawing from an empty
		// remainder; e.g. large mode with 7 floors gives 7 attempts, stopping early after 2
		// successes.
		int formationAttempts = Math.min(small ? 12 : 20, candidates.size());
		for (int attempt = 0; attempt < formationAttempts && formations < (small ? 1 : 2); attempt++) {
			class_2338 floor = nextCandidate(candidates, attempt, random);
			if (crystalFormation(world, floor, random, palette, small)) {
				formations++;
				changed = true;
			}
		}

		class_2378<class_2975<?, ?>> registry = world.method_30349().method_30530(class_7924.field_41239);
		class_2975<?, ?> nativeHanging = registry.method_10223(id("regions_unexplored", "special/hanging_prismarite_cluster"));
		// Short-circuit order matters: the random roll (1 in 12 small, 1 in 5 large) is only
		// consumed when ceilings exist, and the feature is used only if its config is a class_3111
		// and its feature type carries the expected registry id.
		boolean configuredNative = !ceilings.isEmpty() && random.method_43048(small ? 12 : 5) == 0
			&& nativeHanging != null && nativeHanging.comp_333() instanceof class_3111
			&& id("regions_unexplored", "hanging_prismarite").equals(class_7923.field_41144.method_10221(nativeHanging.comp_332()));
		if (configuredNative) {
			for (int attempt = 0; attempt < 4; attempt++) {
				// Drawn with replacement, so the same ceiling can be tried more than once in the 4
				// attempts.
				class_2338 origin = ceilings.get(random.method_43048(ceilings.size())).method_10074();
				if (nativeHangingSpace(world, origin, palette)) {
					// The loop ends at the first origin that passes the space check, even if the
					// placement itself reports false.
					changed |= nativeHanging.method_12862(world, context.method_33653(), random, origin);
					break;
				}
			}
		}

		// The ceiling list was only indexed by the previous pass, so it still holds scan order
		// before being shuffled here.
		candidates = new ArrayList<>(ceilings);
		int hanging = 0;
		for (int attempt = 0; attempt < Math.min(12, candidates.size()) && hanging < (small ? 1 : 2); attempt++) {
			class_2338 ceiling = nextCandidate(candidates, attempt, random);
			if (hangingCrystal(world, ceiling, random, palette, small)) {
				hanging++;
				changed = true;
			}
		}

		// May be null; floorCluster then always falls back to direct placement because placeSimple
		// rejects a null feature.
		class_2975<?, ?> cluster = nativeCluster(registry);
		for (class_2338 floor : floors) {
			// Each floor gets an independent 6.5% (small) or 9% (large) chance of a cluster on the
			// block above it.
			if (random.method_43057() < (small ? 0.065F : 0.09F)) {
				changed |= floorCluster(context, floor.method_10084(), cluster, random, palette);
			}
		}

		// Runs with chance 1 in 3 (small) or 1 in 2 (large) around one random floor; fern may be
		// null, in which case only direct planting happens.
		if (random.method_43048(small ? 3 : 2) == 0) {
			class_2975<?, ?> fern = registry.method_10223(id("regions_unexplored", "nether/patch/glistering_fern"));
			class_2338 center = floors.get(random.method_43048(floors.size()));
			for (class_2338 floor : floors) {
				// Selects floors within 2 blocks of the center on every axis, the center included,
				// then skips about one in four of them at random.
				if (Math.abs(floor.method_10263() - center.method_10263()) <= 2
					&& Math.abs(floor.method_10260() - center.method_10260()) <= 2
					&& Math.abs(floor.method_10264() - center.method_10264()) <= 2
					&& random.method_43048(4) != 0 && writable(world, floor)
					&& natural(world.method_8320(floor), palette) && world.method_8320(floor.method_10084()).method_26215()) {
					world.method_8652(floor, palette.nylium.method_9564(), 2);
					changed = true;
					// Half of the converted floors get a plant: one third of those a sprout, the
					// rest the registry fern limited to palette.fern, with direct fern placement
					// if that left the spot empty.
					if (random.method_43056()) {
						if (random.method_43048(3) == 0) {
							placePlant(world, floor.method_10084(), palette.sprout.method_9564());
						} else {
							placeSimple(context, floor.method_10084(), fern, random, Set.of(palette.fern));
							if (world.method_8320(floor.method_10084()).method_26215()) {
								placePlant(world, floor.method_10084(), palette.fern.method_9564());
							}
						}
					}
				}
			}
		}
		return changed;
	}

	/**
	 * Plans every block in an insertion-ordered map before writing, so a main shard that does not
	 * fit leaves the world untouched; satellites are planned in their own maps and merged only if
	 * they fit, with putIfAbsent letting earlier states win on overlap.
	 */
	private static boolean crystalFormation(class_5281 world, class_2338 floor, class_5819 random, Palette palette, boolean small) {
		Map<class_2338, class_2680> plan = new LinkedHashMap<>();
		List<class_2338> tips = new ArrayList<>();
		class_2350 lean = class_2350.class_2353.field_11062.method_10183(random);
		// Small formations are 3 to 5 blocks tall, large ones 6 to 9.
		int height = small ? 3 + random.method_43048(3) : 6 + random.method_43048(4);
		if (!shard(world, floor, height, 1, lean, random.method_43048(3) == 0 ? palette.blue : class_2246.field_27159, plan, tips, palette)) return false;
		// Large formations always try both satellites, small ones only half the time; satellites
		// stand 2 blocks to each side of the lean direction.
		if (!small || random.method_43056()) {
			for (class_2350 side : List.of(lean.method_10170(), lean.method_10160())) {
				Map<class_2338, class_2680> satellite = new LinkedHashMap<>();
				List<class_2338> satelliteTips = new ArrayList<>();
				int sideHeight = small ? 2 : 3 + random.method_43048(3);
				if (shard(world, floor.method_10079(side, 2), sideHeight, 0, side, random.method_43056() ? palette.blue : class_2246.field_27159, satellite, satelliteTips, palette)) {
					satellite.forEach(plan::putIfAbsent);
					tips.addAll(satelliteTips);
				}
			}
		}
		// All planned states are written only after every shard has been planned.
		for (Map.Entry<class_2338, class_2680> block : plan.entrySet()) world.method_8652(block.getKey(), block.getValue(), 2);
		// Tips go through placePlant, so a tip whose spot is taken or unsupported is simply
		// skipped.
		for (class_2338 tip : tips) {
			placePlant(world, tip, palette.cluster.method_9564().method_47968(class_2741.field_12525, class_2350.field_11036));
		}
		// Each planned block has a 1 in 18 chance of a facet on a random side; placePlant rejects
		// sides that are not air, including other planned blocks.
		for (class_2338 pos : plan.keySet()) {
			if (random.method_43048(18) != 0) continue;
			class_2350 side = class_2350.class_2353.field_11062.method_10183(random);
			class_2338 facet = pos.method_10093(side);
			placePlant(world, facet, class_2246.field_27161.method_9564().method_11657(class_2741.field_12525, side));
		}
		return true;
	}

	// Plans a single shard into the given map; returns false without side effects on the world if it does not fit
	private static boolean shard(class_5281 world, class_2338 floor, int height, int baseRadius, class_2350 lean, class_2248 material, Map<class_2338, class_2680> plan, List<class_2338> tips, Palette palette) {
		// Every position within Manhattan distance baseRadius of the floor (5 positions for radius
		// 1, 1 for radius 0) must be readable, natural and pass the upward face test.
		for (int dx = -baseRadius; dx <= baseRadius; dx++) {
			for (int dz = -baseRadius; dz <= baseRadius; dz++) {
				if (Math.abs(dx) + Math.abs(dz) > baseRadius) continue;
				class_2338 support = floor.method_10069(dx, 0, dz);
				if (!readable(world, support) || !natural(world.method_8320(support), palette)
					|| !world.method_8320(support).method_26206(world, support, class_2350.field_11036)) return false;
			}
		}
		for (int y = 0; y < height; y++) {
			// Example: with radius 1 and height 6, layers 2 to 5 shift one block toward lean.
			int shift = baseRadius > 0 && height > 4 && y >= height / 3 ? 1 : 0;
			class_2338 center = floor.method_10086(y + 1).method_10079(lean, shift);
			// Layers below max(2, height/2) use the full radius; at height 6 layers 0 to 2 are
			// five-block plus shapes and layers 3 to 5 single blocks.
			int radius = y < Math.max(2, height / 2) ? baseRadius : 0;
			for (int dx = -radius; dx <= radius; dx++) {
				for (int dz = -radius; dz <= radius; dz++) {
					if (Math.abs(dx) + Math.abs(dz) > radius) continue;
					class_2338 pos = center.method_10069(dx, 0, dz);
					// Failing here can leave partial entries in the map, so callers must discard
					// it whenever false is returned.
					if (!writable(world, pos) || !world.method_8320(pos).method_26215()) return false;
					// The center of the first layer always gets field_27160; every other planned
					// block gets the material.
					plan.put(pos, (y == 0 && dx == 0 && dz == 0 ? class_2246.field_27160 : material).method_9564());
				}
			}
		}
		// The tip sits one above the top layer with the same shift as the upper layers, e.g.
		// floor+7 for height 6.
		class_2338 tip = floor.method_10086(height + 1).method_10079(lean, baseRadius > 0 && height > 4 ? 1 : 0);
		// The tip and the two blocks above it must all be writable air, keeping clearance over the
		// formation.
		for (int gap = 0; gap < 3; gap++) {
			if (!writable(world, tip.method_10086(gap)) || !world.method_8320(tip.method_10086(gap)).method_26215()) return false;
		}
		tips.add(tip);
		return true;
	}

	private static boolean hangingCrystal(class_5281 world, class_2338 ceiling, class_5819 random, Palette palette, boolean small) {
		// The ceiling must be readable and pass the downward face test before any space is
		// checked.
		if (!readable(world, ceiling) || !world.method_8320(ceiling).method_26206(world, ceiling, class_2350.field_11033)) return false;
		// Small crystals are 2 to 3 blocks long, large ones 3 to 5; the check below requires
		// length+2 air blocks, e.g. 6 for length 4.
		int length = small ? 2 + random.method_43048(2) : 3 + random.method_43048(3);
		for (int step = 1; step <= length + 2; step++) {
			class_2338 pos = ceiling.method_10087(step);
			if (!writable(world, pos) || !world.method_8320(pos).method_26215()) return false;
		}
		// Uses the registry block three times in four when it exists; the roll is skipped entirely
		// when palette.hanging is null.
		boolean nativeCrystal = palette.hanging != null && random.method_43048(4) != 0;
		for (int step = 1; step <= length; step++) {
			class_2680 state;
			if (nativeCrystal) {
				// Sets shape by name from top down as column, then frustum, then tip; with length
				// 2 this gives frustum then tip, and unknown names or values leave the state
				// unchanged.
				state = namedValue(palette.hanging.method_9564(), "hanging_prismarite_shape",
					step == length ? "tip" : step == length - 1 ? "frustum" : "column");
			} else {
				state = step == length ? class_2246.field_27161.method_9564().method_11657(class_2741.field_12525, class_2350.field_11033)
					: class_2246.field_27159.method_9564();
			}
			world.method_8652(ceiling.method_10087(step), state, 2);
		}
		return true;
	}

	// Checks that the whole area the native hanging feature may touch is loaded, dry and inside the cave biomes
	private static boolean nativeHangingSpace(class_5281 world, class_2338 origin, Palette palette) {
		// Requires the registry block to exist, the origin to be writable air, and the block above
		// it to pass the downward face test.
		if (palette.hanging == null || !writable(world, origin) || !world.method_8320(origin).method_26215()
			|| !world.method_8320(origin.method_10084()).method_26206(world, origin.method_10084(), class_2350.field_11033)) return false;
		class_2338.class_2339 pos = new class_2338.class_2339();
		// Scans 13 by 13 by 21 blocks around the origin and returns false at the first position
		// that fails.
		for (int dx = -7; dx <= 5; dx++) {
			for (int dz = -7; dz <= 5; dz++) {
				for (int dy = -13; dy <= 7; dy++) {
					pos.method_10103(origin.method_10263() + dx, origin.method_10264() + dy, origin.method_10260() + dz);
					if (!readable(world, pos)) return false;
					class_2680 state = world.method_8320(pos);
					if (!state.method_26227().method_15769() || state.method_27852(palette.hanging)) return false;
					// Air in a narrower vertical band must also be writable, not merely readable.
					if (state.method_26215() && dy >= -11 && dy <= 5 && !writable(world, pos)) return false;
					// Where air sits under a downward-facing solid face, the 7 blocks from it
					// downward must all be writable air.
					if (state.method_26215() && dy >= -7 && dy <= 5
						&& world.method_8320(pos.method_10084()).method_26206(world, pos.method_10084(), class_2350.field_11033)) {
						for (int down = 0; down < 7; down++) {
							class_2338 below = pos.method_10087(down);
							if (!writable(world, below) || !world.method_8320(below).method_26215()) return false;
						}
					}
				}
			}
		}
		return true;
	}

	private static class_2975<?, ?> nativeCluster(class_2378<class_2975<?, ?>> registry) {
		class_2975<?, ?> patch = registry.method_10223(id("regions_unexplored", "patch/prismarite_cluster"));
		// Only a patch feature of type field_21220 with a class_4638 config is unwrapped; anything
		// else yields null.
		if (patch == null || patch.comp_332() != class_3031.field_21220 || !(patch.comp_333() instanceof class_4638 config)) return null;
		return ((class_6796) config.comp_155().comp_349()).comp_334().comp_349();
	}

	private static boolean floorCluster(class_5821<Configuration> context, class_2338 pos, class_2975<?, ?> nativeFeature, class_5819 random, Palette palette) {
		// Three times in four the registry feature is tried, limited to the two palette cluster
		// blocks; otherwise, or on failure, a cluster block is placed directly.
		if (random.method_43048(4) != 0
			&& placeSimple(context, pos, nativeFeature, random, Set.of(palette.cluster, palette.largeCluster))) {
			return true;
		}
		return placePlant(context.method_33652(), pos, (random.method_43056() ? palette.cluster : class_2246.field_27161).method_9564()
			.method_47968(class_2741.field_12525, class_2350.field_11036));
	}

	// Pre-rolls the simple block feature's state with a copied seed so only allowed, placeable states are generated
	private static boolean placeSimple(class_5821<Configuration> context, class_2338 pos, class_2975<?, ?> feature, class_5819 random, Set<class_2248> allowed) {
		// One long is drawn from the shared random only after the type checks pass, and the same
		// seed drives both the sampled state and the real placement.
		if (feature == null || feature.comp_332() != class_3031.field_13518 || !(feature.comp_333() instanceof class_3175 config)) return false;
		long seed = random.method_43055();
		class_2680 state = config.comp_156().method_23455(class_5819.method_43049(seed), pos);
		return allowed.contains(state.method_26204()) && canPlacePlant(context.method_33652(), pos, state)
			&& feature.method_12862(context.method_33652(), context.method_33653(), class_5819.method_43049(seed), pos);
	}

	private static boolean canPlacePlant(class_5281 world, class_2338 pos, class_2680 state) {
		// The target must be writable air and the state must pass its own method_26184 check at
		// that position.
		if (!writable(world, pos) || !world.method_8320(pos).method_26215() || !state.method_26184(world, pos)) return false;
		// class_2320 blocks also need writable air above, since they occupy two positions.
		return !(state.method_26204() instanceof class_2320)
			|| writable(world, pos.method_10084()) && world.method_8320(pos.method_10084()).method_26215();
	}

	private static boolean placePlant(class_5281 world, class_2338 pos, class_2680 state) {
		if (!canPlacePlant(world, pos, state)) return false;
		if (state.method_26204() instanceof class_2320) {
			// The class_2320 placer writes both halves itself, so success is reported without
			// checking its result.
			class_2320.method_10021(world, state, pos, 2);
			return true;
		}
		return world.method_8652(pos, state, 2);
	}

	private static class_2680 namedValue(class_2680 state, String name, String value) {
		// Looks the property up by name on the state's block, so the same call works whether or
		// not the block defines it.
		class_2769<?> property = state.method_26204().method_9595().method_11663(name);
		return property == null ? state : namedValue(state, property, value);
	}

	private static <T extends Comparable<T>> class_2680 namedValue(class_2680 state, class_2769<T> property, String value) {
		// An unparseable value leaves the state unchanged rather than failing.
		return property.method_11900(value).map(parsed -> state.method_11657(property, parsed)).orElse(state);
	}

	private static boolean natural(class_2680 state, Palette palette) {
		return state.method_26227().method_15769() && (NATURAL.contains(state.method_26204())
			|| state.method_27852(palette.blue) || state.method_27852(palette.nylium));
	}

	private static boolean readable(class_5281 world, class_2338 pos) {
		// Keeps a 5-block margin from both the bottom and the top, and requires the position to
		// pass method_22340.
		return pos.method_10264() >= world.method_31607() + 5 && pos.method_10264() < world.method_31600() - 5 && world.method_22340(pos);
	}

	private static boolean writable(class_5281 world, class_2338 pos) {
		// Adds the method_37368 check and restricts writes to the two cave biomes, regardless of
		// which biome anchored the scan.
		return readable(world, pos) && world.method_37368(pos)
			&& (world.method_23753(pos).method_40225(LARGE) || world.method_23753(pos).method_40225(SMALL));
	}

	// Picks a random unused candidate and swaps it into the current slot, so no position is tried twice
	private static class_2338 nextCandidate(List<class_2338> candidates, int attempt, class_5819 random) {
		// Picks an index in the range from attempt to the end, e.g. size 5 and attempt 2 gives 2
		// to 4; callers keep attempt below the size.
		int selected = attempt + random.method_43048(candidates.size() - attempt);
		class_2338 result = candidates.get(selected);
		candidates.set(selected, candidates.get(attempt));
		candidates.set(attempt, result);
		return result;
	}

	/**
	 * Each block is looked up by id with a built-in fallback, except hanging, which is null when
	 * absent and then disables both native hanging paths.
	 */
	private static final class Palette {
		final class_2248 blue = optionalBlock("cobalt_obsidian", class_2246.field_10384);
		final class_2248 cluster = optionalBlock("prismarite_cluster", class_2246.field_27161);
		final class_2248 largeCluster = optionalBlock("large_prismarite_cluster", class_2246.field_27162);
		final class_2248 hanging = class_7923.field_41175.method_17966(id("regions_unexplored", "hanging_prismarite")).orElse(null);
		final class_2248 nylium = optionalBlock("glistering_nylium", class_2246.field_22113);
		final class_2248 fern = optionalBlock("glistering_fern", class_2246.field_22116);
		final class_2248 sprout = optionalBlock("glistering_sprout", class_2246.field_22117);
	}

	private static class_2248 optionalBlock(String name, class_2248 fallback) {
		return class_7923.field_41175.method_17966(id("regions_unexplored", name)).orElse(fallback);
	}

	private static class_2960 id(String namespace, String path) {
		return class_2960.method_60655(namespace, path);
	}

	public record Configuration(boolean small) implements class_3037 {
		/**
		 * A missing "small" field decodes as false, selecting the large variant.
		 */
		public static final Codec<Configuration> CODEC = RecordCodecBuilder.create(instance -> instance.group(
			Codec.BOOL.optionalFieldOf("small", false).forGetter(Configuration::small)
		).apply(instance, Configuration::new));
	}
}

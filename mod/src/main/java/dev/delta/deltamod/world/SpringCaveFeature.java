/*
 * Reworks cave floors in one chunk of the DIMENSION world. It scans each column downward for the
 * first natural block under a tall enough air gap and gives it a noise-chosen surface block. Those
 * floor positions then serve as the shared candidate pool for water pools, rock formations and
 * scattered plants. Every write goes through writable(), which pins it to the biome key picked by
 * the configuration. Every host block must pass natural() against NATURAL and the per-call
 * Palette, and the small configuration shrinks sizes, counts and thresholds.
 */
package dev.delta.deltamod.world;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.class_1923;
import net.minecraft.class_1959;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2346;
import net.minecraft.class_2350;
import net.minecraft.class_2378;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_2975;
import net.minecraft.class_3031;
import net.minecraft.class_3037;
import net.minecraft.class_3532;
import net.minecraft.class_3612;
import net.minecraft.class_4638;
import net.minecraft.class_5281;
import net.minecraft.class_5321;
import net.minecraft.class_5819;
import net.minecraft.class_5821;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

/**
 * All helpers are static and share no mutable state beyond the world, random and palette passed in
 * from method_13151.
 */
public final class SpringCaveFeature extends class_3031<SpringCaveFeature.Configuration> {
	private static final class_2960 DIMENSION = id("grandunderground", "grandunderground");
	/**
	 * writable() requires the biome at every touched position to be exactly one of these keys,
	 * chosen per call by Configuration.small.
	 */
	private static final class_5321<class_1959> LARGE = class_5321.method_29179(class_7924.field_41236, id("grandunderground", "spring_cave"));
	private static final class_5321<class_1959> SMALL = class_5321.method_29179(class_7924.field_41236, id("grandunderground", "small_spring_cave"));
	/**
	 * Host blocks that natural() accepts; natural() also rejects any state carrying a fluid and
	 * may admit palette.chalk.
	 */
	private static final Set<class_2248> NATURAL = Set.of(
		class_2246.field_10340,
		class_2246.field_28888,
		class_2246.field_10474,
		class_2246.field_10508,
		class_2246.field_10115,
		class_2246.field_27165,
		class_2246.field_10566,
		class_2246.field_28685,
		class_2246.field_10253,
		class_2246.field_10219,
		class_2246.field_10520,
		class_2246.field_28681,
		class_2246.field_10255,
		class_2246.field_10460,
		class_2246.field_37576,
		class_2246.field_37556,
		class_2246.field_9979,
		class_2246.field_10467,
		class_2246.field_10361,
		class_2246.field_10415,
		class_2246.field_10143,
		class_2246.field_10184
	);

	public SpringCaveFeature() {
		super(Configuration.CODEC);
	}

	@Override
	public boolean method_13151(class_5821<Configuration> context) {
		class_5281 world = context.method_33652();
		// Returns false at once outside DIMENSION, so nothing is ever written in other worlds.
		if (!world.method_8410().method_27983().method_29177().equals(DIMENSION)) return false;
		boolean small = context.method_33656().small;
		class_5321<class_1959> biome = small ? SMALL : LARGE;
		class_5819 random = context.method_33654();
		// One Palette per call; every helper receives the same instance, so chalk means the same
		// block in all checks.
		Palette palette = new Palette();
		class_1923 chunk = new class_1923(context.method_33655());
		List<class_2338> floors = new ArrayList<>();
		class_2338.class_2339 cursor = new class_2338.class_2339();
		boolean changed = false;
		for (int x = chunk.method_8326(); x <= chunk.method_8327(); ++x)
			for (int z = chunk.method_8328(); z <= chunk.method_8329(); ++z) {
				int air = 0;
				// Counts consecutive air from six below the top down to nine above the bottom; the
				// count resets at each solid block, so it always measures the gap directly above
				// the current block.
				for (int y = world.method_31600() - 6; y >= world.method_31607() + 9; --y) {
					cursor.method_10103(x, y, z);
					class_2680 state = world.method_8320(cursor);
					if (state.method_26215()) ++air;
					else {
						// Takes a block under at least five (small) or seven air blocks, natural,
						// with it and the block above in the biome; the break below means each
						// column yields at most one floor, the highest that qualifies.
						if (air >= (small ? 5 : 7) && natural(state, palette)
							&& writable(world, cursor, biome) && writable(world, cursor.method_10084(), biome)) {
							class_2338 floor = cursor.method_10062();
							floors.add(floor);
							// Noise picks the surface: below 0.18 the first block, above 0.83 the
							// second, above 0.64 the third, otherwise the fourth; e.g. 0.7 fails
							// the first two tests and picks the third.
							double patch = patchValue(floor);
							class_2248 surface = patch < 0.18 ? class_2246.field_28681
								: patch > 0.83 ? class_2246.field_10361
								: patch > 0.64 ? class_2246.field_9979
								: class_2246.field_10467;
							// changed collects any successful write, so a chunk where only floors
							// were resurfaced still reports success.
							changed |= world.method_8652(floor, surface.method_9564(), 2);
							break;
						}
						air = 0;
					}
				}
			}
		// Resurfacing only happens together with recording a floor, so an empty list means nothing
		// was written.
		if (floors.isEmpty()) return false;
		int poolLimit = small ? 1 : 2;
		int pools = 0;
		// Each stage works on a fresh copy so nextCandidate may reorder it while floors keeps scan
		// order for the plant pass.
		List<class_2338> candidates = new ArrayList<>(floors);
		// Up to 24 distinct floors (16 small), stopping at two pools (one small); each floor first
		// tries a pool at floor level, then one recessed a block lower.
		for (int attempt = 0; attempt < Math.min(small ? 16 : 24, candidates.size()) && pools < poolLimit; ++attempt) {
			class_2338 floor = nextCandidate(candidates, attempt, random);
			// Large pools get radiusX 3 to 4 and radiusZ 2 to 4; small pools get 1 to 2 on both
			// axes.
			int radiusX = small ? 1 + random.method_43048(2) : 3 + random.method_43048(2);
			int radiusZ = small ? 1 + random.method_43048(2) : 2 + random.method_43048(3);
			if (spring(world, floor, radiusX, radiusZ, small, false, biome, palette)
				|| spring(world, floor, radiusX, radiusZ, small, true, biome, palette)) {
				++pools;
				changed = true;
			}
		}
		if (small && pools == 0) {
			// Fall back to a single-block spring when no larger pool fits
			candidates = new ArrayList<>(floors);
			// Zero radii make spring() use only the floor position itself, one block deep because
			// small is true.
			for (int attempt = 0; attempt < Math.min(64, candidates.size()); ++attempt) {
				class_2338 floor = nextCandidate(candidates, attempt, random);
				if (spring(world, floor, 0, 0, true, false, biome, palette)
					|| spring(world, floor, 0, 0, true, true, biome, palette)) {
					changed = true;
					break;
				}
			}
		}
		int formations = 0;
		candidates = new ArrayList<>(floors);
		// Up to twelve distinct floors, keeping at most two formations (one small).
		for (int attempt = 0; attempt < Math.min(12, candidates.size()) && formations < (small ? 1 : 2); ++attempt)
			if (formation(world, nextCandidate(candidates, attempt, random), random, small, biome, palette)) {
				++formations;
				changed = true;
			}
		// Reuses an externally registered clover patch only when nativeClover confirms its shape;
		// otherwise clover comes from palette.clover.
		class_2378<class_2975<?, ?>> registry = world.method_30349().method_30530(class_7924.field_41239);
		class_2975<?, ?> clover = nativeClover(registry);
		for (class_2338 floor : floors) {
			// Each floor gets a plant with probability 0.055 (0.04 small).
			if (random.method_43057() >= (small ? 0.04F : 0.055F)) continue;
			class_2338 pos = floor.method_10084();
			if (!writable(world, floor, biome) || !writable(world, pos, biome)
				|| !natural(world.method_8320(floor), palette) || !world.method_8320(pos).method_26215()) continue;
			class_2680 original = world.method_8320(floor);
			// The floor is replaced before planting so the placement test below judges the new
			// block; original is kept to undo it.
			world.method_8652(floor, class_2246.field_28681.method_9564(), 2);
			// 0 is clover, 1 sprouts, 2 grass, 3 the default block, 4 a bush and 5 wildflowers
			// from CavePlantPatch.
			int choice = random.method_43048(6);
			boolean planted;
			if (choice == 0 && clover != null) planted = clover.method_12862(world, context.method_33653(), random, pos);
			else {
				class_2248 plant = choice == 0 ? palette.clover
					: choice == 1 ? palette.sprouts
					: choice == 2 ? palette.grass
					: class_2246.field_10112;
				class_2680 state = choice == 4 ? CavePlantPatch.bush()
					: choice == 5 ? CavePlantPatch.wildflowers(random)
					: plant.method_9564();
				planted = state.method_26184(world, pos) && world.method_8652(pos, state, 2);
			}
			// Restore the original floor block if nothing could be planted
			if (planted) changed = true;
			else world.method_8652(floor, original, 2);
		}
		return changed;
	}

	/**
	 * Plans an elliptical pool around floor and validates every block before writing any,
	 * returning false with the world untouched on the first failure. Recessed pools sit one block
	 * lower and clear two blocks above the water instead of one.
	 */
	private static boolean spring(class_5281 world, class_2338 floor, int radiusX, int radiusZ, boolean small,
		boolean recessed, class_5321<class_1959> biome, Palette palette) {
		int waterY = floor.method_10264() - (recessed ? 1 : 0);
		Set<class_2338> water = new HashSet<>();
		List<class_2338> bottoms = new ArrayList<>();
		List<class_2338> surface = new ArrayList<>();
		for (int dx = -radiusX; dx <= radiusX; ++dx)
			for (int dz = -radiusZ; dz <= radiusZ; ++dz) {
				// edge is the normalized ellipse distance: radii 3 and 2 with offset (2,1) give
				// 4/9+1/4, about 0.69, kept; (3,1) gives 1.25, skipped. Zero radii are
				// special-cased to avoid division by zero.
				double edge = radiusX == 0 && radiusZ == 0 ? 0.0
					: (double)(dx * dx) / (radiusX * radiusX) + (double)(dz * dz) / (radiusZ * radiusZ);
				if (edge > 1.0) continue;
				class_2338 pos = new class_2338(floor.method_10263() + dx, waterY, floor.method_10260() + dz);
				surface.add(pos);
				water.add(pos);
				// Large pools are two deep where edge is below 0.35 and one deep elsewhere; the
				// bottom lies just under the deepest water.
				int depth = !small && edge < 0.35 ? 2 : 1;
				if (depth == 2) water.add(pos.method_10074());
				bottoms.add(pos.method_10087(depth));
			}
		// Every water block must be natural and in the biome, and each neighbour in this direction
		// set must be this pool's own water or stationary rock, so the water is walled in.
		for (class_2338 pos : water) {
			if (!writable(world, pos, biome) || !natural(world.method_8320(pos), palette)) return false;
			for (class_2350 direction : class_2350.class_2353.field_11062) {
				class_2338 bank = pos.method_10093(direction);
				if (water.contains(bank) || (readable(world, bank) && stationary(world, bank, palette))) continue;
				return false;
			}
		}
		// Bottoms must be stationary: natural, not a class_2346 block, and passing method_26234.
		for (class_2338 bottom : bottoms)
			if (!writable(world, bottom, biome) || !stationary(world, bottom, palette)) return false;
		int clearHeight = recessed ? 2 : 1;
		for (class_2338 pos : surface) {
			for (int dy = 1; dy <= clearHeight; ++dy) {
				class_2338 above = pos.method_10086(dy);
				if (!writable(world, above, biome)) return false;
				class_2680 state = world.method_8320(above);
				// Level pools need air above; recessed pools may cut natural rock, but a removed
				// block must have no fluid on any of its six sides.
				if (!state.method_26215() && (!recessed || !natural(state, palette))) return false;
				if (!state.method_26215()) for (class_2350 direction : class_2350.values()) {
					class_2338 neighbor = above.method_10093(direction);
					if (!readable(world, neighbor) || !world.method_8320(neighbor).method_26227().method_15769()) return false;
				}
			}
			// One more air block above the cleared space is required, so the pool never ends up
			// sealed directly under rock.
			class_2338 headroom = pos.method_10086(clearHeight + 1);
			if (!readable(world, headroom) || !world.method_8320(headroom).method_26215()) return false;
		}
		// Writes bottoms first, then clears the space above, then places water, so the basin
		// exists before any water does.
		for (class_2338 bottom : bottoms) world.method_8652(bottom, palette.chalk.method_9564(), 2);
		for (class_2338 pos : surface) {
			for (int dy = 1; dy <= clearHeight; ++dy) world.method_8652(pos.method_10086(dy), class_2246.field_10124.method_9564(), 2);
		}
		for (class_2338 pos : water) world.method_8652(pos, class_2246.field_10382.method_9564(), 2);
		// Water is registered with its sealing block and biome before any fluid tick is scheduled.
		CavePoolSafety.register(world, water, class_3612.field_15910, palette.chalk.method_9564(), Set.of(biome));
		for (class_2338 pos : water) world.method_39281(pos, class_3612.field_15910,
			class_3612.field_15910.method_15789(world));
		return true;
	}

	/**
	 * Builds a dome of columns over an ellipse: one time in three a spire of palette.chalk capped
	 * with field_27114, otherwise a lower mound of one of two blocks. Like spring(), it writes
	 * only after every column passes.
	 */
	private static boolean formation(class_5281 world, class_2338 floor, class_5819 random, boolean small,
		class_5321<class_1959> biome, Palette palette) {
		boolean spire = random.method_43048(3) == 0;
		int radiusX = spire ? small ? 1 : 2 : small ? 1 + random.method_43048(2) : 2 + random.method_43048(2);
		int radiusZ = spire ? radiusX : small ? 1 + random.method_43048(2) : 2 + random.method_43048(2);
		int height = spire ? small ? 3 + random.method_43048(3) : 5 + random.method_43048(4)
			: small ? 2 + random.method_43048(2) : 3 + random.method_43048(2);
		class_2680 body = (spire ? palette.chalk : random.method_43048(3) == 0 ? class_2246.field_10143 : class_2246.field_9979).method_9564();
		List<Placement> plan = new ArrayList<>();
		for (int dx = -radiusX; dx <= radiusX; ++dx)
			for (int dz = -radiusZ; dz <= radiusZ; ++dz) {
				double edge = (double)(dx * dx) / (radiusX * radiusX) + (double)(dz * dz) / (radiusZ * radiusZ);
				if (edge > 1.0) continue;
				class_2338 support = floor.method_10069(dx, 0, dz);
				// Follow air down at most three blocks to find a solid support
				for (int depth = 0; readable(world, support) && world.method_8320(support).method_26215() && depth < 3; ++depth)
					support = support.method_10074();
				// A column fails the whole formation if no stationary support lies within three
				// blocks below.
				if (!readable(world, support) || !stationary(world, support, palette)) return false;
				// Spires taper linearly from height at the centre towards 2 at the rim: height 7
				// at edge 0.5 gives 7 - 2 = 5. Mounds follow ceil(height * sqrt(1 - edge)), at
				// least 1: height 4 at edge 0.75 gives 2.
				int columnHeight = spire ? height - (int)(edge * (height - 2))
					: Math.max(1, (int)Math.ceil(height * Math.sqrt(1.0 - edge)));
				// top is measured from the floor's y, not the support's, so columns resting on
				// lower supports grow longer to reach the same top.
				int top = floor.method_10264() + columnHeight;
				// Everything from above the support up to two blocks over top must be air in the
				// biome, which keeps headroom above the formation.
				for (int y = support.method_10264() + 1; y <= top + 2; ++y) {
					class_2338 pos = new class_2338(support.method_10263(), y, support.method_10260());
					if (!writable(world, pos, biome) || !world.method_8320(pos).method_26215()) return false;
					if (y <= top) plan.add(new Placement(pos, spire && y == top ? class_2246.field_27114.method_9564() : body));
				}
			}
		for (Placement placement : plan) world.method_8652(placement.pos, placement.state, 2);
		return !plan.isEmpty();
	}

	// Returns the single clover feature from Regions Unexplored's clover patch, if it has the expected shape
	private static class_2975<?, ?> nativeClover(class_2378<class_2975<?, ?>> registry) {
		class_2975<?, ?> patch = registry.method_10223(id("regions_unexplored", "patch/clover"));
		// Walks the patch configuration down to its single placed feature and returns null as soon
		// as a type does not match.
		if (patch == null || !(patch.comp_333() instanceof class_4638 config)) return null;
		class_2975<?, ?> single = config.comp_155().comp_349().comp_334().comp_349();
		if (single.comp_332() != class_3031.field_13518) return null;
		// Encodes the feature to JSON so the provider's type and block names can be compared as
		// strings; any mismatch falls back to palette.clover.
		JsonObject encoded = class_2975.field_25833.encodeStart(JsonOps.INSTANCE, single).result()
			.filter(json -> json.isJsonObject() && json.getAsJsonObject().has("config"))
			.map(json -> json.getAsJsonObject().getAsJsonObject("config")).orElse(null);
		if (encoded == null || !encoded.has("to_place")) return null;
		JsonObject provider = encoded.getAsJsonObject("to_place");
		return provider.has("type") && provider.get("type").getAsString().equals("regions_unexplored:randomized_ground_cover")
			&& provider.has("block") && provider.get("block").getAsString().equals("regions_unexplored:clover") ? single : null;
	}

	// Smoothed value noise over an 8x8 block grid
	private static double patchValue(class_2338 pos) {
		// floorDiv and floorMod handle negative coordinates: x = -3 lies in cell -1 at fraction
		// 5/8.
		int gx = Math.floorDiv(pos.method_10263(), 8);
		int gz = Math.floorDiv(pos.method_10260(), 8);
		double x = Math.floorMod(pos.method_10263(), 8) / 8.0;
		double z = Math.floorMod(pos.method_10260(), 8) / 8.0;
		// Eases the fraction as 3x² - 2x³ so values change gently at cell borders: 0.5 stays 0.5,
		// 0.25 becomes 0.15625.
		x = x * x * (3.0 - 2.0 * x);
		z = z * z * (3.0 - 2.0 * z);
		// Blends the four corner values of the cell along x, then along z.
		return class_3532.method_16436(z,
			class_3532.method_16436(x, cellValue(gx, gz), cellValue(gx + 1, gz)),
			class_3532.method_16436(x, cellValue(gx, gz + 1), cellValue(gx + 1, gz + 1)));
	}

	// Hashes a grid cell to a value in [0, 1)
	private static double cellValue(int x, int z) {
		// Deterministic per cell, so patch values match across chunk borders and between calls.
		long value = x * 341873128712L + z * 132897987541L + 4354685564936845354L;
		value = (value ^ value >>> 30) * -4658895280553007687L;
		value = (value ^ value >>> 27) * -7723592293110705685L;
		return ((value ^ value >>> 31) >>> 11) * 1.1102230246251565E-16;
	}

	// Partial shuffle: picks a random remaining candidate and swaps it into slot attempt
	private static class_2338 nextCandidate(List<class_2338> candidates, int attempt, class_5819 random) {
		// Needs attempt below candidates.size(), which every caller's loop bound ensures; slots
		// before attempt hold earlier picks, so no floor is picked twice in one stage.
		int selected = attempt + random.method_43048(candidates.size() - attempt);
		class_2338 result = candidates.get(selected);
		candidates.set(selected, candidates.get(attempt));
		candidates.set(attempt, result);
		return result;
	}

	private static boolean natural(class_2680 state, Palette palette) {
		// Chalk counts as natural only when optionalBlock found a block different from the
		// field_27114 fallback.
		return state.method_26227().method_15769()
			&& (NATURAL.contains(state.method_26204()) || palette.chalk != class_2246.field_27114 && state.method_27852(palette.chalk));
	}

	private static boolean stationary(class_5281 world, class_2338 pos, Palette palette) {
		class_2680 state = world.method_8320(pos);
		return natural(state, palette) && !(state.method_26204() instanceof class_2346)
			&& state.method_26234(world, pos);
	}

	private static boolean readable(class_5281 world, class_2338 pos) {
		// Limits access to five blocks inside the world's vertical bounds and to positions
		// world.method_22340 accepts.
		return pos.method_10264() >= world.method_31607() + 5 && pos.method_10264() < world.method_31600() - 5
			&& world.method_22340(pos);
	}

	private static boolean writable(class_5281 world, class_2338 pos, class_5321<class_1959> biome) {
		// Adds world.method_37368 and an exact match of the biome at pos with this call's key.
		return readable(world, pos) && world.method_37368(pos) && world.method_23753(pos).method_40225(biome);
	}

	private static class_2248 optionalBlock(String name, class_2248 fallback) {
		// Absent names yield fallback, so the feature still runs when the namespace registers no
		// such block.
		return class_7923.field_41175.method_17966(id("regions_unexplored", name)).orElse(fallback);
	}

	private static class_2960 id(String namespace, String path) {
		return class_2960.method_60655(namespace, path);
	}

	public record Configuration(boolean small) implements class_3037 {
		/**
		 * small defaults to false when the field is missing from the configuration.
		 */
		public static final Codec<Configuration> CODEC = Codec.BOOL.optionalFieldOf("small", false)
			.xmap(Configuration::new, Configuration::small)
			.codec();
	}

	private static final class Palette {
		/**
		 * clover and grass share the same fallback block.
		 */
		final class_2248 chalk = optionalBlock("chalk", class_2246.field_27114);
		final class_2248 clover = optionalBlock("clover", class_2246.field_10112);
		final class_2248 sprouts = optionalBlock("grass_sprouts", class_2246.field_10479);
		final class_2248 grass = optionalBlock("bladed_grass", class_2246.field_10112);
	}

	/**
	 * Lets formation() plan every block first and write only after all columns pass.
	 */
	private record Placement(class_2338 pos, class_2680 state) {
	}
}

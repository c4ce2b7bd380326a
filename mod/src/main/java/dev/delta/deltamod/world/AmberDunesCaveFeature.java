/*
 * Decorates one chunk per call, and only in the grandunderground dimension. Each column is scanned
 * downward for the first natural block with at least nine empty blocks above it inside the two
 * Amber Dunes biomes, and that floor is repainted and recorded. The recorded floors then feed, in
 * this order, an optional dune attempt, an optional boulder attempt, a dry-grass patch through
 * CavePlantPatch, and a sparse plant pass that re-climbs floors raised by the earlier passes.
 * Every write is gated by writable, and each step's success is OR-ed into the returned flag.
 */
package dev.delta.deltamod.world;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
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
import net.minecraft.class_2746;
import net.minecraft.class_2960;
import net.minecraft.class_2975;
import net.minecraft.class_3031;
import net.minecraft.class_3111;
import net.minecraft.class_3175;
import net.minecraft.class_3532;
import net.minecraft.class_4656;
import net.minecraft.class_5281;
import net.minecraft.class_5321;
import net.minecraft.class_5819;
import net.minecraft.class_5821;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

/**
 * Decorates the Amber Dunes cave biomes of the `grandunderground` dimension: sand-capped cave
 * floors, dunes and boulders built on solid ground, dry grass patches and scattered desert plants.
 * Barrel cacti use the native barrel cactus feature when it places the expected block.
 */
public final class AmberDunesCaveFeature extends class_3031<class_3111> {
	/**
	 * Compared with the identifier of the world behind the region; any other dimension returns
	 * false before the column scan.
	 */
	private static final class_2960 DIMENSION = id("grandunderground", "grandunderground");
	/**
	 * Only positions whose biome is one of these two keys are writable; SMALL also shrinks dune
	 * and boulder sizes.
	 */
	private static final class_5321<class_1959> LARGE = class_5321.method_29179(class_7924.field_41236, id("grandunderground", "amber_dunes_cave"));
	private static final class_5321<class_1959> SMALL = class_5321.method_29179(class_7924.field_41236, id("grandunderground", "small_amber_dunes_cave"));

	/**
	 * Blocks that count as natural ground. Floors, dune and boulder ground, and raised sediment
	 * must be one of these or the palette's argillite, and must hold no fluid.
	 */
	private static final Set<class_2248> NATURAL = Set.of(
			class_2246.field_10340,
			class_2246.field_28888,
			class_2246.field_10474,
			class_2246.field_10508,
			class_2246.field_10115,
			class_2246.field_27165,
			class_2246.field_10566,
			class_2246.field_10253,
			class_2246.field_28685,
			class_2246.field_10219,
			class_2246.field_10520,
			class_2246.field_10255,
			class_2246.field_10460,
			class_2246.field_37556,
			class_2246.field_10102,
			class_2246.field_10534,
			class_2246.field_9979,
			class_2246.field_10467,
			class_2246.field_10344,
			class_2246.field_10483,
			class_2246.field_10415,
			class_2246.field_10143,
			class_2246.field_10184,
			class_2246.field_10123
	);

	public AmberDunesCaveFeature() {
		super(class_3111.field_24893);
	}

	/**
	 * Returns true if any pass set at least one block; a false return means the chunk was left
	 * unchanged.
	 */
	@Override
	public boolean method_13151(class_5821<class_3111> context) {
		class_5281 level = context.method_33652();
		if (!level.method_8410().method_27983().method_29177().equals(DIMENSION)) return false;
		class_5819 random = context.method_33654();
		// The Palette is resolved again on every call, so its optional blocks and fallbacks are
		// looked up per chunk.
		Palette palette = new Palette();
		class_1923 chunk = new class_1923(context.method_33655());
		// Holds at most one floor per column, in scan order; every later pass samples only these
		// positions.
		List<class_2338> surfaces = new ArrayList<>();
		class_2338.class_2339 cursor = new class_2338.class_2339();
		boolean placed = false;

		for (int x = chunk.method_8326(); x <= chunk.method_8327(); x++) {
			for (int z = chunk.method_8328(); z <= chunk.method_8329(); z++) {
				// Counts consecutive empty blocks above the current y. A non-empty block that does
				// not qualify resets it to zero.
				int cavity = 0;
				// The scan runs from six below the top down to eight above the bottom, so the
				// scanned y always lies inside the band that readable accepts.
				for (int y = level.method_31600() - 6; y >= level.method_31607() + 8; y--) {
					cursor.method_10103(x, y, z);
					class_2680 state = level.method_8320(cursor);
					if (state.method_26215()) {
						cavity++;
						continue;
					}
					// A floor needs a run of nine or more empty blocks above it. For example,
					// empty blocks from y=70 down to y=62 let a natural block at y=61 qualify.
					// Both it and the block above must be writable. The first qualifying floor
					// ends the column.
					if (cavity >= 9 && natural(state, palette) && writable(level, cursor) && writable(level, cursor.method_10084())) {
						class_2338 surface = cursor.method_10062();
						surfaces.add(surface);
						placed |= paintFloor(level, surface, palette);
						break;
					}
					// A solid block that is not a floor breaks the run, so the nine empty blocks
					// must be contiguous.
					cavity = 0;
				}
			}
		}
		if (surfaces.isEmpty()) return false;

		// A dune is attempted in 3 of 5 chunks. Up to 24 distinct floors are tried in random
		// order, and the first dune that builds ends the loop.
		if (random.method_43048(5) < 3) {
			// This is a copy because nextCandidate reorders the list in place; surfaces keeps its
			// scan order for the later passes.
			List<class_2338> samples = new ArrayList<>(surfaces);
			for (int sample = 0; sample < Math.min(24, samples.size()); sample++) {
				if (dune(level, nextCandidate(samples, sample, random), random, palette)) {
					placed = true;
					break;
				}
			}
		}
		// A boulder is attempted in 1 of 3 chunks, trying up to 12 distinct floors.
		if (random.method_43048(3) == 0) {
			List<class_2338> samples = new ArrayList<>(surfaces);
			for (int sample = 0; sample < Math.min(12, samples.size()); sample++) {
				if (boulder(level, nextCandidate(samples, sample, random), random, palette)) {
					placed = true;
					break;
				}
			}
		}

		class_2378<class_2975<?, ?>> registry = level.method_30349().method_30530(class_7924.field_41239);
		// The planter refuses any spot above a floor that is not writable.
		CavePlantPatch.Planter into = CavePlantPatch.into(level, pos -> writable(level, pos));
		// Dry-grass patch: a 1-in-3 chance per chunk, with 64 tries spread up to 7 blocks from a
		// random floor.
		placed |= CavePlantPatch.patch(
				surfaces, random, 3, 64, 7, () -> CavePlantPatch.dryGrass(random),
				(floor, state) -> {
					// climb onto sediment raised above the recorded floor
					for (int rise = 0; rise < 2 && natural(level.method_8320(floor.method_10084()), palette); rise++) {
						floor = floor.method_10084();
					}
					return !touchesFluid(level, floor) && into.plant(floor, state);
				});

		// This is null when the feature is absent or would place something other than
		// palette.barrel. Barrel picks then set palette.barrel directly.
		class_2975<?, ?> barrel = nativeBarrel(registry, palette);
		for (class_2338 sample : surfaces) {
			// About 5% of the recorded floors get a plant attempt.
			if (random.method_43057() >= 0.05F) continue;
			// The dune and boulder passes may have raised the ground above the recorded floor.
			class_2338 floor = sample;
			for (int rise = 0; rise < 2 && natural(level.method_8320(floor.method_10084()), palette); rise++) {
				floor = floor.method_10084();
			}
			class_2338 plant = floor.method_10084();
			if (!writable(level, floor) || !writable(level, plant) || !level.method_8320(plant).method_26215()
					|| !natural(level.method_8320(floor), palette)
					|| touchesFluid(level, floor)) continue;
			// kind 0–2 (3 of 8) picks the barrel, 3–4 the shrub, and 5–7 the grass.
			int kind = random.method_43048(8);
			class_2248 shrub = kind < 3 ? palette.barrel : kind < 5 ? palette.shrub : palette.grass;
			class_2680 shrubState = shrub.method_9564();
			// Plants with an `is_red` property take it from the block they grow on.
			if (shrubState.method_26204().method_9595().method_11663("is_red") instanceof class_2746 red) {
				shrubState = shrubState.method_11657(red, level.method_8320(floor).method_27852(class_2246.field_10344));
			}
			// The survival check also gates the native barrel feature, which is placed at the same
			// spot.
			if (!shrubState.method_26184(level, plant)) continue;
			if (kind < 3 && barrel != null) {
				placed |= barrel.method_12862(level, context.method_33653(), random, plant);
			} else {
				placed |= level.method_8652(plant, shrubState, 2);
			}
		}

		return placed;
	}

	/**
	 * Caps a floor only when it is writable, natural, has an empty block above, rests on
	 * fixedSupport and touches no fluid or unreadable space. A natural, writable block below the
	 * cap is turned into field_9979 first.
	 */
	private static boolean paintFloor(class_5281 level, class_2338 floor, Palette palette) {
		if (!writable(level, floor) || !natural(level.method_8320(floor), palette)
				|| !level.method_8320(floor.method_10084()).method_26215()) return false;
		class_2338 base = floor.method_10074();
		if (!fixedSupport(level, base) || touchesFluid(level, floor)) return false;
		if (writable(level, base) && natural(level.method_8320(base), palette)) {
			level.method_8652(base, class_2246.field_9979.method_9564(), 2);
		}
		// Noise below 0.18 picks field_10467 and anything else picks field_10102. Because
		// patchValue lies in [0,1), most floors get field_10102.
		class_2680 surface = (patchValue(floor) < 0.18 ? class_2246.field_10467 : class_2246.field_10102).method_9564();
		return level.method_8652(floor, surface, 2);
	}

	/**
	 * Builds an elliptical mound centred on the foot. Every column is validated before any write,
	 * so a rejected dune leaves the world unchanged. Each column's ground up to crest-1 becomes
	 * field_9979, and the crest becomes field_10102.
	 */
	private static boolean dune(class_5281 level, class_2338 foot, class_5819 random, Palette palette) {
		boolean small = level.method_23753(foot).method_40225(SMALL);
		class_1923 chunk = new class_1923(foot);
		// Radii are 2–3 in the small biome and 3–4 otherwise.
		int radiusX = (small ? 2 : 3) + random.method_43048(2);
		int radiusZ = (small ? 2 : 3) + random.method_43048(2);
		Map<Long, Column> columns = new LinkedHashMap<>();
		for (int x = -radiusX; x <= radiusX; x++) {
			for (int z = -radiusZ; z <= radiusZ; z++) {
				// Normalised ellipse distance. For example, radii 3 and 4 at x=2, z=2 give
				// 4/9+4/16 ≈ 0.69: inside the ellipse but outside the 0.28 core, so that column
				// rises by one.
				double cross = (double) (x * x) / (radiusX * radiusX) + (double) (z * z) / (radiusZ * radiusZ);
				if (cross > 1.0D) continue;
				// The whole dune has to stay inside the chunk of its foot.
				if (foot.method_10263() + x < chunk.method_8326() || foot.method_10263() + x > chunk.method_8327()
						|| foot.method_10260() + z < chunk.method_8328() || foot.method_10260() + z > chunk.method_8329()) return false;
				class_2338 ground = localGround(level, foot.method_10069(x, 0, z), palette);
				// A column with no valid ground within one block of the foot's height vetoes the
				// whole dune.
				if (ground == null) return false;
				// Large dunes rise two blocks where cross is below 0.28 and one block elsewhere;
				// small dunes rise one block everywhere.
				int rise = small || cross >= 0.28D ? 1 : 2;
				int crest = ground.method_10264() + rise;
				// Six empty blocks must stand above the crest, and every block up to the crest
				// must be writable.
				if (!emptyColumn(level, ground, crest, 6)) return false;
				// The key uses y=0, so each x,z column appears once, in insertion order.
				columns.put(class_2338.method_10064(ground.method_10263(), 0, ground.method_10260()), new Column(ground, crest));
			}
		}
		// Neighbouring columns whose ground or crest heights differ by more than one reject the
		// dune, which keeps every surface step at one block at most.
		for (Column column : columns.values()) {
			for (class_2350 direction : class_2350.class_2353.field_11062) {
				class_2338 next = column.ground.method_10093(direction);
				Column neighbour = columns.get(class_2338.method_10064(next.method_10263(), 0, next.method_10260()));
				if (neighbour != null && (Math.abs(column.ground.method_10264() - neighbour.ground.method_10264()) > 1
						|| Math.abs(column.crest - neighbour.crest) > 1)) {
					return false;
				}
			}
		}
		for (Column column : columns.values()) {
			for (int y = column.ground.method_10264(); y < column.crest; y++) {
				level.method_8652(new class_2338(column.ground.method_10263(), y, column.ground.method_10260()), class_2246.field_9979.method_9564(), 2);
			}
			level.method_8652(new class_2338(column.ground.method_10263(), column.crest, column.ground.method_10260()), class_2246.field_10102.method_9564(), 2);
		}
		return !columns.isEmpty();
	}

	/**
	 * Plans a dome of body blocks on top of each column's ground inside the ellipse. The plan is
	 * written only after every column has passed, and the layer at foot height +2 uses the banding
	 * block.
	 */
	private static boolean boulder(class_5281 level, class_2338 foot, class_5819 random, Palette palette) {
		boolean small = level.method_23753(foot).method_40225(SMALL);
		int radiusX = (small ? 1 : 2) + random.method_43048(2);
		int radiusZ = (small ? 1 : 2) + random.method_43048(2);
		// Height is 1–2 in the small biome and 2–3 otherwise.
		int height = small ? 1 + random.method_43048(2) : 2 + random.method_43048(2);
		class_2680 body = (random.method_43048(3) == 0 ? class_2246.field_10415 : class_2246.field_10344).method_9564();
		// Banding is argillite 1 time in 4; otherwise it is field_9979 or field_10467 with equal
		// odds.
		class_2680 banding = (random.method_43048(4) == 0 ? palette.argillite : random.method_43056() ? class_2246.field_9979 : class_2246.field_10467).method_9564();
		List<Placement> plan = new ArrayList<>();
		for (int x = -radiusX; x <= radiusX; x++) {
			for (int z = -radiusZ; z <= radiusZ; z++) {
				double dome = (double) (x * x) / (radiusX * radiusX) + (double) (z * z) / (radiusZ * radiusZ);
				if (dome > 1.0D) continue;
				class_2338 ground = localGround(level, foot.method_10069(x, 0, z), palette);
				if (ground == null) return false;
				// Columns thin toward the rim. With height 3 and dome 0.5, ceil(3·√0.5) =
				// ceil(2.12) = 3; at the rim the column is still one block tall.
				int top = ground.method_10264() + Math.max(1, (int) Math.ceil(height * Math.sqrt(1.0D - dome)));
				if (!emptyColumn(level, ground, top, 4)) return false;
				for (int y = ground.method_10264() + 1; y <= top; y++) {
					class_2338 pos = new class_2338(ground.method_10263(), y, ground.method_10260());
					// The band sits at an absolute height, so it appears only in columns whose
					// dome reaches foot+2.
					plan.add(new Placement(pos, y == foot.method_10264() + 2 ? banding : body));
				}
			}
		}
		for (Placement placement : plan) {
			level.method_8652(placement.pos, placement.state, 2);
		}
		return !plan.isEmpty();
	}

	/**
	 * Probes top+1, top and top-1 in that order and takes the first non-empty block. That block
	 * must be writable, natural, pass method_26234, sit on fixedSupport and touch no fluid.
	 * Otherwise the result is null, as it is when a probe is unreadable or all three blocks are
	 * empty.
	 */
	private static class_2338 localGround(class_5281 level, class_2338 top, Palette palette) {
		for (int y = 1; y >= -1; y--) {
			class_2338 candidate = top.method_10086(y);
			if (!readable(level, candidate)) return null;
			class_2680 state = level.method_8320(candidate);
			if (!state.method_26215()) {
				return writable(level, candidate) && natural(state, palette)
						&& state.method_26234(level, candidate)
						&& fixedSupport(level, candidate.method_10074())
						&& !touchesFluid(level, candidate) ? candidate : null;
			}
		}
		return null;
	}

	/**
	 * True when every block from ground+1 to top+clearance is readable and empty, and the blocks
	 * up to top are also writable. For example, ground 40, top 42 and clearance 6 check y 41–48.
	 */
	private static boolean emptyColumn(class_5281 level, class_2338 ground, int top, int clearance) {
		for (int y = ground.method_10264() + 1; y <= top + clearance; y++) {
			class_2338 pos = new class_2338(ground.method_10263(), y, ground.method_10260());
			if (!readable(level, pos) || !level.method_8320(pos).method_26215()
					|| (y <= top && !writable(level, pos))) return false;
		}
		return true;
	}

	/**
	 * Accepts the registered feature only if its type is field_13518 and its config is a
	 * class_3175 with a class_4656 provider. The provider's state, sampled once with a seed-0
	 * random at field_10980, must also equal palette.barrel's default state.
	 */
	private static class_2975<?, ?> nativeBarrel(class_2378<class_2975<?, ?>> registry, Palette palette) {
		class_2975<?, ?> feature = registry.method_10223(id("regions_unexplored", "single/barrel_cactus"));
		if (feature == null) return null;
		if (feature.comp_332() != class_3031.field_13518
				|| !(feature.comp_333() instanceof class_3175 block)
				|| !(block.comp_156() instanceof class_4656)
				|| !block.comp_156().method_23455(class_5819.method_43049(0L), class_2338.field_10980).equals(palette.barrel.method_9564())) {
			return null;
		}
		return feature;
	}

	/**
	 * Rejects unreadable positions, any fluid, class_2346 blocks, states failing method_26234, and
	 * states whose has_gravity property is true.
	 */
	private static boolean fixedSupport(class_5281 level, class_2338 position) {
		if (!readable(level, position)) return false;
		class_2680 state = level.method_8320(position);
		return state.method_26227().method_15769()
				&& !(state.method_26204() instanceof class_2346)
				&& state.method_26234(level, position)
				&& (!(state.method_26204().method_9595().method_11663("has_gravity") instanceof class_2746 gravity)
				|| !state.method_11654(gravity));
	}

	/**
	 * Checks all six neighbours. An unreadable neighbour counts as fluid, so positions on the edge
	 * of the readable band are refused.
	 */
	private static boolean touchesFluid(class_5281 level, class_2338 position) {
		for (class_2350 direction : class_2350.values()) {
			class_2338 adjacent = position.method_10093(direction);
			if (!readable(level, adjacent) || !level.method_8316(adjacent).method_15769()) return true;
		}
		return false;
	}

	private static boolean natural(class_2680 state, Palette palette) {
		return state.method_26227().method_15769()
				&& (NATURAL.contains(state.method_26204()) || state.method_27852(palette.argillite));
	}

	/**
	 * Keeps five blocks away from both vertical limits and also requires method_22340.
	 */
	private static boolean readable(class_5281 level, class_2338 position) {
		return position.method_10264() >= level.method_31607() + 5
				&& position.method_10264() < level.method_31600() - 5
				&& level.method_22340(position);
	}

	/**
	 * Adds method_37368 and the two Amber Dunes biomes to readable, so no pass writes outside
	 * those biomes.
	 */
	private static boolean writable(class_5281 level, class_2338 position) {
		return readable(level, position) && level.method_37368(position)
				&& (level.method_23753(position).method_40225(LARGE) || level.method_23753(position).method_40225(SMALL));
	}

	/** Smooth deterministic value noise choosing the block that caps a painted floor. */
	private static double patchValue(class_2338 position) {
		// Cells are 10 blocks wide. For example, x=-3 gives cellX -1 and a fraction of 0.7.
		int cellX = Math.floorDiv(position.method_10263(), 10);
		int cellZ = Math.floorDiv(position.method_10260(), 10);
		double x = Math.floorMod(position.method_10263(), 10) / 10.0;
		double z = Math.floorMod(position.method_10260(), 10) / 10.0;
		// The smoothstep 3t²−2t³ flattens the blend near cell edges: 0.7 becomes 0.784.
		x = x * x * (3.0 - 2.0 * x);
		z = z * z * (3.0 - 2.0 * z);
		// Combines the four corner values of the cell, pairing them along x first and then
		// blending the two results along z, using the smoothed fractions as weights.
		return class_3532.method_16436(z,
				class_3532.method_16436(x, cellValue(cellX, cellZ), cellValue(cellX + 1, cellZ)),
				class_3532.method_16436(x, cellValue(cellX, cellZ + 1), cellValue(cellX + 1, cellZ + 1)));
	}

	/**
	 * Hashes a cell's coordinates into a fixed value in [0,1) through xor-shifts and
	 * multiplications, then keeps the top 53 bits and scales them by 2^-53.
	 */
	private static double cellValue(int x, int z) {
		long value = x * 341873128712L + z * 132897987541L + 5840696475078001361L;
		value = (value ^ value >>> 30) * -4658895280553007687L;
		value = (value ^ value >>> 27) * -7723592293110705685L;
		return ((value ^ value >>> 31) >>> 11) * 0x1.0p-53;
	}

	/**
	 * One step of a partial Fisher–Yates shuffle: picks an index from selected onward and swaps it
	 * into selected. Calls with selected 0, 1, 2… therefore return distinct floors, and the list
	 * must hold more than selected elements.
	 */
	private static class_2338 nextCandidate(List<class_2338> samples, int selected, class_5819 random) {
		int index = selected + random.method_43048(samples.size() - selected);
		class_2338 sample = samples.get(index);
		samples.set(index, samples.get(selected));
		samples.set(selected, sample);
		return sample;
	}

	private record Placement(class_2338 pos, class_2680 state) {
	}

	/**
	 * Each field is looked up in the regions_unexplored namespace and falls back to a class_2246
	 * block when nothing is registered under that path.
	 */
	private static final class Palette {
		private final class_2248 argillite = optionalBlock("argillite", class_2246.field_10415);
		private final class_2248 barrel = optionalBlock("barrel_cactus", class_2246.field_10428);
		private final class_2248 shrub = optionalBlock("small_desert_shrub", class_2246.field_10428);
		private final class_2248 grass = optionalBlock("sandy_grass", class_2246.field_10428);
	}

	/**
	 * A dune column: its ground position and the y of its top block.
	 */
	private record Column(class_2338 ground, int crest) {
	}

	private static class_2248 optionalBlock(String path, class_2248 fallback) {
		return class_7923.field_41175.method_17966(id("regions_unexplored", path)).orElse(fallback);
	}

	private static class_2960 id(String namespace, String path) {
		return class_2960.method_60655(namespace, path);
	}
}

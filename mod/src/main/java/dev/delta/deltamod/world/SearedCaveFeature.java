/*
 * Decorates cave floors in the grandunderground dimension, limited to its two seared cave biomes.
 * It scans every column of the chunk from the top down for the first natural floor under at least
 * eight air cells. With those floors it may sink one pool (one chunk in three), repaints each
 * floor with a noise-chosen cap, raises one or two outcrops and scatters plants, and each phase
 * sees the blocks the earlier ones wrote. Every edit is gated by writable, natural and stationary,
 * and each pool or outcrop is fully checked before any block is written. The shared floor list is
 * shuffled in place by nextCandidate between phases.
 */
package dev.delta.deltamod.world;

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
import net.minecraft.class_2746;
import net.minecraft.class_2769;
import net.minecraft.class_2960;
import net.minecraft.class_2975;
import net.minecraft.class_3031;
import net.minecraft.class_3111;
import net.minecraft.class_3175;
import net.minecraft.class_3532;
import net.minecraft.class_3612;
import net.minecraft.class_4638;
import net.minecraft.class_4656;
import net.minecraft.class_5281;
import net.minecraft.class_5321;
import net.minecraft.class_5819;
import net.minecraft.class_5821;
import net.minecraft.class_6796;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

public final class SearedCaveFeature extends class_3031<class_3111> {
	private static final class_2960 DIMENSION = id("grandunderground", "grandunderground");
	private static final class_5321<class_1959> LARGE =
			class_5321.method_29179(class_7924.field_41236, id("grandunderground", "seared_cave"));
	private static final class_5321<class_1959> SMALL =
			class_5321.method_29179(class_7924.field_41236, id("grandunderground", "small_seared_cave"));
	/**
	 * Handed to CavePoolSafety.register so it knows which biomes the pools belong to.
	 */
	private static final Set<class_5321<class_1959>> BIOMES = Set.of(LARGE, SMALL);

	/**
	 * Blocks counted as replaceable ground; natural() also accepts the three palette ground blocks
	 * and rejects any state that carries fluid.
	 */
	private static final Set<class_2248> NATURAL = Set.of(
			class_2246.field_10340, class_2246.field_28888, class_2246.field_10474, class_2246.field_10508,
			class_2246.field_10115, class_2246.field_27165, class_2246.field_10566, class_2246.field_10253,
			class_2246.field_28685, class_2246.field_10219, class_2246.field_10520, class_2246.field_10255,
			class_2246.field_10460, class_2246.field_37556, class_2246.field_10102, class_2246.field_10534,
			class_2246.field_9979, class_2246.field_10344, class_2246.field_10483, class_2246.field_10415,
			class_2246.field_10123, class_2246.field_10328, class_2246.field_10349, class_2246.field_23869,
			class_2246.field_10515, class_2246.field_22091, class_2246.field_29032, class_2246.field_10092);

	public SearedCaveFeature() {
		super(class_3111.field_24893);
	}

	@Override
	public boolean method_13151(class_5821<class_3111> context) {
		class_5281 world = context.method_33652();
		// Outside that dimension nothing is read or written.
		if (!world.method_8410().method_27983().method_29177().equals(DIMENSION)) return false;
		class_5819 random = context.method_33654();
		// Built per call; each block falls back to a vanilla one when the regions_unexplored block
		// is not registered.
		Palette palette = new Palette();
		class_1923 chunk = new class_1923(context.method_33655());
		List<class_2338> floors = new ArrayList<>();
		class_2338.class_2339 cursor = new class_2338.class_2339();

		for (int x = chunk.method_8326(); x <= chunk.method_8327(); x++) {
			for (int z = chunk.method_8328(); z <= chunk.method_8329(); z++) {
				int air = 0;
				// The scan stays inside the five-cell margin that readable() demands at both ends.
				for (int y = world.method_31600() - 6; y >= world.method_31607() + 8; y--) {
					cursor.method_10103(x, y, z);
					class_2680 state = world.method_8320(cursor);
					// Counts the air run above the current cell; any other cell that is not
					// accepted resets it to zero.
					if (state.method_26215()) { air++; continue; }
					// Needs eight air cells, so a stone cell under eight air is taken but one
					// under seven is not. The break keeps only the highest such floor per column,
					// at most 256 floors.
					if (air >= 8 && natural(state, palette) && writable(world, cursor)
							&& writable(world, cursor.method_10084())) { floors.add(cursor.method_10062()); break; }
					air = 0;
				}
			}
		}
		if (floors.isEmpty()) return false;

		boolean changed = false;
		// Pools are tried in one chunk out of three.
		if (random.method_43048(3) == 0) {
			List<class_2338> candidates = new ArrayList<>(floors);
			boolean placed = false;
			// Up to 24 distinct floors; nextCandidate never returns the same floor twice within
			// this loop.
			for (int attempt = 0; attempt < Math.min(24, candidates.size()); attempt++) {
				class_2338 floor = nextCandidate(candidates, attempt, random);
				boolean small = world.method_23753(floor).method_40225(SMALL);
				// Radii per axis are 1–2 in the small biome and 2–3 in the large one.
				int rx = (small ? 1 : 2) + random.method_43048(2), rz = (small ? 1 : 2) + random.method_43048(2);
				// A flush pool is tried first, then the same shape sunk one block lower.
				if (pool(world, floor, rx, rz, false, palette) || pool(world, floor, rx, rz, true, palette)) {
					placed = true;
					changed = true;
					break;
				}
			}
			// Fallback: only small-biome floors, radius 1, up to 64 tries.
			if (!placed) {
				candidates = new ArrayList<>();
				for (class_2338 floor : floors) if (world.method_23753(floor).method_40225(SMALL)) candidates.add(floor);
				for (int attempt = 0; attempt < Math.min(64, candidates.size()); attempt++) {
					class_2338 floor = nextCandidate(candidates, attempt, random);
					if (pool(world, floor, 1, 1, false, palette) || pool(world, floor, 1, 1, true, palette)) {
						changed = true;
						break;
					}
				}
			}
		}

		// Floors already turned into a pool fail natural() and are skipped.
		for (class_2338 floor : floors) changed |= paintFloor(world, floor, palette);

		List<class_2338> candidates = new ArrayList<>(floors);
		int outcrops = 0;
		// Two outcrops with chance one in three, otherwise one, within at most 14 tries.
		int limit = random.method_43048(3) == 0 ? 2 : 1;
		for (int attempt = 0; attempt < Math.min(14, candidates.size()) && outcrops < limit; attempt++) {
			if (outcrop(world, nextCandidate(candidates, attempt, random), random, palette)) {
				changed = true;
				outcrops++;
			}
		}

		class_2378<class_2975<?, ?>> registry = world.method_30349().method_30530(class_7924.field_41239);
		// The planter only writes where writable() holds.
		CavePlantPatch.Planter planter = CavePlantPatch.into(world,
				pos -> writable(world, pos));
		changed |= CavePlantPatch.patch(floors, random, 6, 64, 7,
				() -> CavePlantPatch.dryGrass(random),
				(floor, plant) -> !touchesFluid(world, floor) && planter.plant(floor, plant));
		class_2975<?, ?> nativeGrass = nativeGrass(registry, palette);
		for (class_2338 floor : floors) {
			// About 3.5% of floors get a single plant.
			if (random.method_43057() >= 0.035f) continue;
			class_2338 pos = floor.method_10084();
			if (!writable(world, pos) || !world.method_8320(pos).method_26215()
					|| !natural(world.method_8320(floor), palette) || touchesFluid(world, floor)) continue;
			// Two in three pick palette grass, of which one in six is set smouldering when that
			// property exists.
			boolean grass = random.method_43048(3) != 0;
			class_2680 plant = grass
					? booleanState(palette.grass.method_9564(), "smouldering", random.method_43048(6) == 0)
					: class_2246.field_10428.method_9564();
			// If the chosen plant cannot survive here, the other kind is tried; if neither can,
			// the floor is skipped.
			if (!plant.method_26184(world, pos)) {
				plant = grass ? class_2246.field_10428.method_9564() : palette.grass.method_9564();
				if (!plant.method_26184(world, pos)) continue;
			}
			// Only the plain default grass state goes through the native feature; a smouldering
			// grass state differs from the default and is set directly.
			if (nativeGrass != null && plant.equals(palette.grass.method_9564())) {
				changed |= nativeGrass.method_12862(world, context.method_33653(), random, pos);
			} else {
				changed |= world.method_8652(pos, plant, 2);
			}
		}
		return changed;
	}

	/**
	 * Requires a writable natural floor with air above, no fluid beside it and a stationary block
	 * beneath; the block beneath is replaced with field_10123 when it is natural too.
	 */
	private static boolean paintFloor(class_5281 world, class_2338 floor, Palette palette) {
		if (!writable(world, floor) || !natural(world.method_8320(floor), palette)
				|| !world.method_8320(floor.method_10084()).method_26215() || touchesFluid(world, floor)) return false;
		class_2338 support = floor.method_10074();
		if (!stationary(world, support)) return false;
		if (writable(world, support) && natural(world.method_8320(support), palette)
				&& !touchesFluid(world, support))
			world.method_8652(support, class_2246.field_10123.method_9564(), 2);
		// Cap by noise band: below .28 ash, below .46 ashen dirt, below .78 dry soil, below .86
		// field_10344, else field_10534; e.g. 0.5 gives dry soil.
		double patch = patchValue(floor);
		// has_gravity and smouldering are forced false when present, so the cap stays put.
		class_2680 cap = patch < .28 ? booleanState(palette.ash.method_9564(), "has_gravity", false)
				: patch < .46 ? booleanState(palette.ashenDirt.method_9564(), "smouldering", false)
				: patch < .78 ? palette.drySoil.method_9564()
				: patch < .86 ? class_2246.field_10344.method_9564() : class_2246.field_10534.method_9564();
		return world.method_8652(floor, cap, 2);
	}

	/**
	 * Fills an axis-aligned ellipse; with rx=2 and rz=1 the cells are the five with dz=0 plus
	 * (0,±1), seven in all. Any failed check returns false before anything is written.
	 */
	private static boolean pool(class_5281 world, class_2338 floor, int rx, int rz, boolean recessed, Palette palette) {
		Set<class_2338> lava = new HashSet<>();
		// A recessed pool sits one block below the floor, so its first cleared cell is the old
		// floor itself.
		int y = floor.method_10264() - (recessed ? 1 : 0);
		for (int dx = -rx; dx <= rx; dx++) for (int dz = -rz; dz <= rz; dz++)
			if ((double) (dx * dx) / (rx * rx) + (double) (dz * dz) / (rz * rz) <= 1)
				lava.add(new class_2338(floor.method_10263() + dx, y, floor.method_10260() + dz));
		int clearHeight = recessed ? 2 : 1;
		for (class_2338 pos : lava) {
			// Each cell and the block below it must be writable natural ground, and the block
			// below must be stationary.
			if (!writable(world, pos) || !natural(world.method_8320(pos), palette)
					|| !writable(world, pos.method_10074()) || !natural(world.method_8320(pos.method_10074()), palette)
					|| !stationary(world, pos.method_10074())) return false;
			for (int dy = 1; dy <= clearHeight; dy++) {
				class_2338 above = pos.method_10086(dy);
				if (!writable(world, above)) return false;
				class_2680 state = world.method_8320(above);
				// A non-air cell above is allowed only in a recessed pool, only if natural, and
				// only if it touches no fluid.
				if ((!state.method_26215() && (!recessed || !natural(state, palette))) || (!state.method_26215() && touchesFluid(world, above))) return false;
			}
			class_2338 headroom = pos.method_10086(clearHeight + 1);
			// The cell above the cleared space must be air, leaving open headroom over the pool.
			if (!readable(world, headroom) || !world.method_8320(headroom).method_26215()) return false;
			// Every neighbour in field_11062 must be another pool cell or a stationary block, so
			// the pool has a solid bank.
			for (class_2350 direction : class_2350.class_2353.field_11062) {
				class_2338 bank = pos.method_10093(direction);
				if (!lava.contains(bank) && !stationary(world, bank)) return false;
			}
		}
		for (class_2338 pos : lava) {
			// Writes field_23869 under each cell, clears the space above, then places the pool
			// block.
			world.method_8652(pos.method_10074(), class_2246.field_23869.method_9564(), 2);
			for (int dy = 1; dy <= clearHeight; dy++) world.method_8652(pos.method_10086(dy), class_2246.field_10124.method_9564(), 2);
			world.method_8652(pos, class_2246.field_10164.method_9564(), 2);
		}
		// Registration happens before the fluid ticks are scheduled below.
		CavePoolSafety.register(world, lava, class_3612.field_15908, class_2246.field_23869.method_9564(), BIOMES);
		for (class_2338 pos : lava) world.method_39281(pos, class_3612.field_15908, class_3612.field_15908.method_15789(world));
		return true;
	}

	/**
	 * Builds an elliptical mound whose height falls off toward the rim: top = floor y + max(1,
	 * ceil(height·√(1−edge))). With height 4, the centre (edge 0) reaches y+4 and edge 0.75
	 * reaches y+2.
	 */
	private static boolean outcrop(class_5281 world, class_2338 floor, class_5819 random, Palette palette) {
		boolean small = world.method_23753(floor).method_40225(SMALL);
		int rx = (small ? 1 : 2) + random.method_43048(2), rz = (small ? 1 : 2) + random.method_43048(2);
		int height = small ? 2 + random.method_43048(2) : 3 + random.method_43048(3);
		// Body block follows the same noise as floor painting: field_10328 above 0.6, else
		// field_10123.
		class_2680 body = (patchValue(floor) > .6 ? class_2246.field_10328 : class_2246.field_10123).method_9564();
		// In one outcrop in three, a single layer at a random height within the mound uses
		// field_23869; otherwise no y matches.
		int band = random.method_43048(3) == 0 ? floor.method_10264() + 1 + random.method_43048(height) : Integer.MIN_VALUE;
		List<Placement> plan = new ArrayList<>();
		for (int dx = -rx; dx <= rx; dx++) for (int dz = -rz; dz <= rz; dz++) {
			double edge = (double) (dx * dx) / (rx * rx) + (double) (dz * dz) / (rz * rz);
			if (edge > 1) continue;
			class_2338 support = floor.method_10069(dx, 0, dz);
			// Descends through up to two air cells to find what the column rests on.
			for (int depth = 0; readable(world, support) && world.method_8320(support).method_26215() && depth < 2; depth++) support = support.method_10074();
			if (!readable(world, support) || !natural(world.method_8320(support), palette)) return false;
			// A falling block (class_2346) is accepted as support only if it holds no fluid,
			// passes method_26234 and rests on a stationary block.
			if (!stationary(world, support)) {
				class_2680 state = world.method_8320(support);
				if (!(state.method_26204() instanceof class_2346) || !state.method_26227().method_15769()
						|| !state.method_26234(world, support) || !stationary(world, support.method_10074())) return false;
			}
			int top = floor.method_10264() + Math.max(1, (int) Math.ceil(height * Math.sqrt(1 - edge)));
			// Checks air up to two cells above the top, but only plans blocks up to the top
			// itself.
			for (int y = support.method_10264() + 1; y <= top + 2; y++) {
				class_2338 pos = new class_2338(support.method_10263(), y, support.method_10260());
				if (!writable(world, pos) || !world.method_8320(pos).method_26215()) return false;
				if (y <= top) plan.add(new Placement(pos, y == band ? class_2246.field_23869.method_9564() : body));
			}
		}
		// Writes only after every column has passed.
		for (Placement placement : plan) world.method_8652(placement.pos, placement.state, 2);
		return !plan.isEmpty();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static class_2975<?, ?> nativeGrass(class_2378<class_2975<?, ?>> registry, Palette palette) {
		class_2975<?, ?> patch = registry.method_10223(id("regions_unexplored", "patch/ashen_grass"));
		if (!(patch != null && patch.comp_333() instanceof class_4638 config)) return null;
		class_2975<?, ?> single = ((class_6796) config.comp_155().comp_349()).comp_334().comp_349();
		return single.comp_332() == class_3031.field_13518 && single.comp_333() instanceof class_3175 block
				&& block.comp_156() instanceof class_4656
				&& block.comp_156().method_23455(class_5819.method_43049(0L), class_2338.field_10980).equals(palette.grass.method_9564())
				? single : null;
	}

	private static boolean touchesFluid(class_5281 world, class_2338 pos) {
		for (class_2350 direction : class_2350.values()) {
			class_2338 neighbor = pos.method_10093(direction);
			// An unreadable neighbour counts as fluid, so cells at the edge of the loaded range
			// are refused.
			if (!readable(world, neighbor) || !world.method_8316(neighbor).method_15769()) return true;
		}
		return false;
	}

	/**
	 * False for unreadable cells, states carrying fluid, class_2346 blocks, method_50011 states,
	 * states failing method_26234, and states whose has_gravity flag is true; a block with no
	 * has_gravity property passes that last check.
	 */
	private static boolean stationary(class_5281 world, class_2338 pos) {
		if (!readable(world, pos)) return false;
		class_2680 state = world.method_8320(pos);
		if (!state.method_26227().method_15769() || state.method_26204() instanceof class_2346 || state.method_50011()
				|| !state.method_26234(world, pos)) return false;
		class_2769<?> gravity = state.method_26204().method_9595().method_11663("has_gravity");
		return !(gravity instanceof class_2746 property) || !state.method_11654(property);
	}

	private static boolean natural(class_2680 state, Palette palette) {
		return state.method_26227().method_15769()
				&& (NATURAL.contains(state.method_26204())
				|| state.method_27852(palette.ash) || state.method_27852(palette.ashenDirt)
				|| state.method_27852(palette.drySoil));
	}

	private static boolean readable(class_5281 world, class_2338 pos) {
		// Keeps a five-cell margin from both the bottom and the top of the world and requires
		// method_22340.
		return pos.method_10264() >= world.method_31607() + 5
				&& pos.method_10264() < world.method_31600() - 5 && world.method_22340(pos);
	}

	private static boolean writable(class_5281 world, class_2338 pos) {
		// Limits writes to positions passing method_37368 inside either seared cave biome.
		return readable(world, pos) && world.method_37368(pos)
				&& (world.method_23753(pos).method_40225(LARGE) || world.method_23753(pos).method_40225(SMALL));
	}

	private static class_2680 booleanState(class_2680 state, String name, boolean value) {
		class_2769<?> property = state.method_26204().method_9595().method_11663(name);
		// A state without a boolean property of that name, such as a vanilla fallback block, is
		// returned unchanged.
		return property instanceof class_2746 flag ? state.method_11657(flag, value) : state;
	}

	/**
	 * Value noise on a 12-block grid: corner values are blended with smoothstep weights, giving
	 * results in [0,1). For x = −1, floorDiv gives cell −1 and floorMod gives 11, so the weight is
	 * 11/12 before smoothing.
	 */
	private static double patchValue(class_2338 pos) {
		int gx = Math.floorDiv(pos.method_10263(), 12), gz = Math.floorDiv(pos.method_10260(), 12);
		double x = Math.floorMod(pos.method_10263(), 12) / 12d, z = Math.floorMod(pos.method_10260(), 12) / 12d;
		x = x * x * (3 - 2 * x);
		z = z * z * (3 - 2 * z);
		return class_3532.method_16436(z,
				class_3532.method_16436(x, cellValue(gx, gz), cellValue(gx + 1, gz)),
				class_3532.method_16436(x, cellValue(gx, gz + 1), cellValue(gx + 1, gz + 1)));
	}

	/**
	 * Mixes the cell coordinates into a 64-bit value and keeps the top 53 bits scaled by 2^-53,
	 * giving a value in [0,1) that depends only on the cell.
	 */
	private static double cellValue(int x, int z) {
		long value = (long) x * 341_873_128_712L + (long) z * 132_897_987_541L + 7_640_891_576_956_012_809L;
		value = (value ^ value >>> 30) * -4_658_895_280_553_007_687L;
		value = (value ^ value >>> 27) * -7_723_592_293_110_705_685L;
		return ((value ^ value >>> 31) >>> 11) * 0x1p-53;
	}

	/**
	 * Partial Fisher–Yates step: picks from the slots not yet used and swaps the pick into slot
	 * attempt. Callers must keep attempt below the list size, which their loop bounds do.
	 */
	private static class_2338 nextCandidate(List<class_2338> candidates, int attempt, class_5819 random) {
		int selected = attempt + random.method_43048(candidates.size() - attempt);
		class_2338 result = candidates.get(selected);
		candidates.set(selected, candidates.get(attempt));
		candidates.set(attempt, result);
		return result;
	}

	/**
	 * ashenDirt and drySoil share the same fallback, so without regions_unexplored they are the
	 * same block.
	 */
	private static final class Palette {
		final class_2248 ash = optionalBlock("volcanic_ash", class_2246.field_10349);
		final class_2248 ashenDirt = optionalBlock("ashen_dirt", class_2246.field_10253);
		final class_2248 drySoil = optionalBlock("peat_coarse_dirt", class_2246.field_10253);
		final class_2248 grass = optionalBlock("ashen_grass", class_2246.field_10428);
	}

	/**
	 * One planned outcrop write, held until the whole plan has passed its checks.
	 */
	private record Placement(class_2338 pos, class_2680 state) {}

	private static class_2248 optionalBlock(String name, class_2248 fallback) {
		// Looks the block up by id and uses the fallback when no such block is registered.
		return class_7923.field_41175.method_17966(id("regions_unexplored", name)).orElse(fallback);
	}

	private static class_2960 id(String namespace, String path) {
		return class_2960.method_60655(namespace, path);
	}
}

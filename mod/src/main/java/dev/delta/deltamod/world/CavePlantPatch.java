/*
 * Holds vegetation helpers shared by cave features. Callers pass candidate floors and a Planter:
 * the helpers choose which floors to use, and the Planter decides whether a state is set above a
 * floor. into builds the usual Planter. patch scatters a cluster within one chunk using a
 * triangular spread folded back into that chunk. The remaining helpers supply block states, some
 * with a random amount and facing.
 */
package dev.delta.deltamod.world;

import dev.delta.deltamod.blocks.DeltaBlocks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2758;
import net.minecraft.class_3486;
import net.minecraft.class_5281;
import net.minecraft.class_5819;

/** Vegetation placement helpers shared by cave features. */
public final class CavePlantPatch {
	/**
	 * The same order serves the horizontal water check and the random facing in turned.
	 */
	private static final class_2350[] CARDINAL = {class_2350.field_11043, class_2350.field_11034, class_2350.field_11035, class_2350.field_11039};

	/** Largest height difference between a patch's origin floor and a floor the patch plants on. */
	private static final int HEIGHT_REACH = 3;

	/**
	 * Returns whether a block was set; callers OR the results together.
	 */
	public interface Planter {
		boolean plant(class_2338 floor, class_2680 state);
	}

	private CavePlantPatch() {
	}

	/**
	 * Places the state on the block above the floor, if that block is writable, empty and the
	 * state can survive there.
	 */
	public static Planter into(class_5281 level, Predicate<class_2338> writable) {
		// A refused spot returns false without writing, which lets callers simply try another
		// floor.
		return (floor, state) -> {
			class_2338 plant = floor.method_10084();
			if (!writable.test(plant) || !level.method_8320(plant).method_26215() || !state.method_26184(level, plant)) {
				return false;
			}
			return level.method_8652(plant, state, 2);
		};
	}

	/**
	 * Plants a cluster around a random floor. Only columns listed in {@code floors} are used, and
	 * only floors within {@link #HEIGHT_REACH} of the origin's height.
	 */
	public static boolean patch(
			List<class_2338> floors,
			class_5819 random,
			int rarity,
			int tries,
			int spread,
			Supplier<class_2680> plant,
			Planter planter
	) {
		// Gives a 1-in-rarity chance per call, so rarity must be positive.
		if (floors.isEmpty() || random.method_43048(rarity) != 0) return false;
		// Floors are indexed by x,z. When a column holds several floors, the first one within
		// HEIGHT_REACH of the origin is used.
		Map<Long, List<class_2338>> columns = new HashMap<>();
		for (class_2338 floor : floors) {
			columns.computeIfAbsent(column(floor.method_10263(), floor.method_10260()), key -> new ArrayList<>()).add(floor);
		}
		class_2338 origin = floors.get(random.method_43048(floors.size()));
		// Clearing the low four bits gives the chunk's minimum coordinate, negative values
		// included: −5 & ~15 = −16.
		int minX = origin.method_10263() & ~15;
		int minZ = origin.method_10260() & ~15;
		boolean placed = false;
		for (int index = 0; index < tries; index++) {
			int x = fold(origin.method_10263() + triangle(random, spread), minX);
			int z = fold(origin.method_10260() + triangle(random, spread), minZ);
			List<class_2338> column = columns.get(column(x, z));
			if (column == null) continue;
			for (class_2338 floor : column) {
				if (Math.abs(floor.method_10264() - origin.method_10264()) <= HEIGHT_REACH) {
					// The break limits each try to one plant, even when a column lists several
					// floors.
					placed |= planter.plant(floor, plant.get());
					break;
				}
			}
		}
		return placed;
	}

	/** Plants firefly bushes on randomly picked floors that border water horizontally. */
	public static boolean fireflyBushesByWater(
			class_5281 level,
			List<class_2338> floors,
			class_5819 random,
			int tries,
			Planter planter
	) {
		boolean placed = false;
		// Picks are independent, so a floor may be chosen more than once.
		for (int attempt = 0; attempt < tries && !floors.isEmpty(); attempt++) {
			class_2338 floor = floors.get(random.method_43048(floors.size()));
			for (class_2350 direction : CARDINAL) {
				if (level.method_8316(floor.method_10093(direction)).method_15767(class_3486.field_15517)) {
					placed |= planter.plant(floor, fireflyBush());
					break;
				}
			}
		}
		return placed;
	}

	public static boolean cacti(
			class_5281 level,
			List<class_2338> floors,
			class_5819 random,
			Predicate<class_2338> writable
	) {
		return patch(floors, random, 6, 10, 7, class_2246.field_10029::method_9564, (floor, cactus) -> {
			// Height is 1 + nextInt(nextInt(3)+1), which gives 1 to 3 blocks with 1 most likely.
			int total = 1 + random.method_43048(random.method_43048(3) + 1);
			class_2338 shoot = floor;
			// Stacking stops at the first block that is unwritable, occupied or unable to hold the
			// cactus.
			for (int index = 1; index <= total; index++) {
				class_2338 candidate = floor.method_10086(index);
				if (!writable.test(candidate) || !level.method_8320(candidate).method_26215()
						|| !cactus.method_26184(level, candidate)) break;
				level.method_8652(candidate, cactus, 2);
				shoot = candidate;
			}
			// If shoot is still floor, no cactus block was placed.
			if (shoot == floor) return false;
			class_2338 flower = shoot.method_10084();
			class_2680 blossom = DeltaBlocks.INSTANCE.getCACTUS_FLOWER().method_9564();
			// One stack in four gets a flower on top, if the flower can survive there.
			if (random.method_43048(4) == 0 && writable.test(flower) && level.method_8320(flower).method_26215()
					&& blossom.method_26184(level, flower)) {
				level.method_8652(flower, blossom, 2);
			}
			return true;
		});
	}

	public static class_2680 bush() {
		return DeltaBlocks.INSTANCE.getBUSH().method_9564();
	}

	public static class_2680 fireflyBush() {
		return DeltaBlocks.INSTANCE.getFIREFLY_BUSH().method_9564();
	}

	public static class_2680 dryGrass(class_5819 random) {
		return (random.method_43056() ? DeltaBlocks.INSTANCE.getSHORT_DRY_GRASS() : DeltaBlocks.INSTANCE.getTALL_DRY_GRASS()).method_9564();
	}

	public static class_2680 wildflowers(class_5819 random) {
		return turned(DeltaBlocks.INSTANCE.getWILDFLOWERS().method_9564(), "flower_amount", 1 + random.method_43048(4), random);
	}

	public static class_2680 leafLitter(class_5819 random) {
		return turned(DeltaBlocks.INSTANCE.getLEAF_LITTER().method_9564(), "segment_amount", 1 + random.method_43048(3), random);
	}

	/** Sets the amount property when the value is allowed and turns the state to a random horizontal facing. */
	@SuppressWarnings("unchecked")
	private static class_2680 turned(class_2680 state, String amount, int value, class_5819 random) {
		// The amount is applied only if the property exists and lists the value; otherwise the
		// default stays.
		if (state.method_26204().method_9595().method_11663(amount) instanceof class_2758 ints
				&& ints.method_11898().contains(value)) {
			state = state.method_11657(ints, value);
		}
		if (state.method_28498(class_2741.field_12481)) {
			state = state.method_11657(class_2741.field_12481, CARDINAL[random.method_43048(4)]);
		}
		return state;
	}

	private static int triangle(class_5819 random, int spread) {
		// The sum of two uniform draws minus spread falls in −spread..spread and peaks at 0. For
		// example, spread 7 gives −7..7.
		return random.method_43048(spread + 1) + random.method_43048(spread + 1) - spread;
	}

	/** Mirrors out-of-range offsets back into the 16-block span starting at {@code chunkMin}. */
	private static int fold(int value, int chunkMin) {
		// Example with chunkMin 0: value −3 maps to 2, value 20 maps to 11, and value 40 gives −9,
		// which is clamped to 0.
		int offset = value - chunkMin;
		if (offset < 0) offset = -offset - 1;
		if (offset > 15) offset = 31 - offset;
		return chunkMin + Math.max(0, Math.min(15, offset));
	}

	private static long column(int x, int z) {
		// Puts x in the high 32 bits and z's low 32 bits, unsigned, in the low half, so a negative
		// z cannot overwrite x.
		return (long) x << 32 | z & 0xffff_ffffL;
	}
}

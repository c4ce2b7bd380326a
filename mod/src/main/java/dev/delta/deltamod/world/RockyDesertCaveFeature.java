/*
 * Scans every column of one chunk for the first natural floor with at least six air blocks above
 * it, repaints that floor from a position-based noise value, and collects it. The collected floors
 * then serve as candidate sites, shuffled in place, for one or two rock formations, an occasional
 * saguaro or fallback cactus, plant patches and scattered single plants. Every write is gated by
 * writable, which confines changes to the two rocky desert cave biomes and to loaded positions
 * away from the vertical limits. Blocks and configured features from the regions_unexplored
 * namespace are looked up on each call and replaced by fallbacks, or skipped, when missing or
 * shaped differently.
 */
package dev.delta.deltamod.world;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;

import java.util.ArrayList;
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
import net.minecraft.class_2960;
import net.minecraft.class_2975;
import net.minecraft.class_3031;
import net.minecraft.class_3111;
import net.minecraft.class_3532;
import net.minecraft.class_5281;
import net.minecraft.class_5321;
import net.minecraft.class_5819;
import net.minecraft.class_5821;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

/**
 * Builds the lower Rocky Desert spaces as one coherent cave biome.
 *
 * <p>Natural cave floors carry most of the form. Deterministic value noise groups those floors
 * into chamber-sized patches of rock.
 */
public final class RockyDesertCaveFeature extends class_3031<class_3111> {
    /**
     * Blocks resolved once per call; each falls back to the given built-in block when its
     * regions_unexplored id is not registered.
     */
    private record Palette(class_2248 argillite, class_2248 barrel, class_2248 shrub, class_2248 grass) {}
    /**
     * A validated saguaro feature with its minimum_size and size_variation, kept so the grown
     * height can be predicted before any space is checked.
     */
    private record Saguaro(class_2975<?, ?> feature, int minimumHeight, int variation) {}
    /**
     * A pending write collected by formation, so nothing is placed until every footprint cell has
     * passed.
     */
    private record Placement(class_2338 pos, class_2680 state) {}

    private static final class_2960 DIMENSION = id("grandunderground", "grandunderground");
    /**
     * writable accepts a position only when its biome is this key or SMALL_BIOME; formation also
     * uses SMALL_BIOME to shrink its sizes.
     */
    private static final class_5321<class_1959> BIOME =
            class_5321.method_29179(class_7924.field_41236, id("grandunderground", "rocky_desert_caves"));
    private static final class_5321<class_1959> SMALL_BIOME =
            class_5321.method_29179(class_7924.field_41236, id("grandunderground", "small_rocky_desert_caves"));

    /**
     * Blocks counted as natural floor by the column scan, formation supports and repainting;
     * naturalFloor also accepts the palette's argillite.
     */
    private static final Set<class_2248> NATURAL_FLOOR = Set.of(
            class_2246.field_10340, class_2246.field_28888, class_2246.field_10474, class_2246.field_10508,
            class_2246.field_10115, class_2246.field_27165, class_2246.field_10566, class_2246.field_28685,
            class_2246.field_10253, class_2246.field_10219, class_2246.field_10520, class_2246.field_28681,
            class_2246.field_10255, class_2246.field_10460, class_2246.field_37576, class_2246.field_37556,
            class_2246.field_10102, class_2246.field_10534, class_2246.field_9979, class_2246.field_10344,
            class_2246.field_10467, class_2246.field_10483, class_2246.field_10415, class_2246.field_10143,
            class_2246.field_10184, class_2246.field_10123);

    public RockyDesertCaveFeature() {
        super(class_3111.field_24893);
    }

    /**
     * Returns true if anything was written; each stage ORs its result into placed, so a failing
     * stage never hides an earlier success.
     */
    @Override
    public boolean method_13151(class_5821<class_3111> context) {
        class_5281 world = context.method_33652();
        // In any other dimension the feature does nothing.
        if (!world.method_8410().method_27983().method_29177().equals(DIMENSION)) return false;

        class_5819 random = context.method_33654();
        Palette palette = new Palette(
                optionalBlock("argillite", class_2246.field_10415),
                optionalBlock("barrel_cactus", class_2246.field_10428),
                optionalBlock("small_desert_shrub", class_2246.field_10428),
                optionalBlock("sandy_grass", class_2246.field_10428));
        class_1923 chunk = new class_1923(context.method_33655());
        boolean placed = false;
        List<class_2338> floors = new ArrayList<>();
        class_2338.class_2339 pos = new class_2338.class_2339();

        for (int x = chunk.method_8326(); x <= chunk.method_8327(); x++) {
            for (int z = chunk.method_8328(); z <= chunk.method_8329(); z++) {
                int air = 0;
                // Scans top-down between six blocks below the top and eight above the bottom; the
                // floor and the block over it must still pass writable, which excludes the last
                // five layers at each end.
                for (int y = world.method_31600() - 6; y >= world.method_31607() + 8; y--) {
                    pos.method_10103(x, y, z);
                    class_2680 state = world.method_8320(pos);
                    if (state.method_26215()) {
                        air++;
                        continue;
                    }
                    /* A floor counts only with at least six air blocks above it; the first
                     * such floor in the column is used. */
                    if (air >= 6 && naturalFloor(state, palette) && writable(world, pos)
                            && writable(world, pos.method_10084())) {
                        // pos is reused for every y and column via method_10103, so the list
                        // stores the value from method_10062 rather than pos itself.
                        class_2338 floor = pos.method_10062();
                        floors.add(floor);
                        placed |= paintFloor(world, floor, palette);
                        break;
                    }
                    // Any solid block that is not an accepted floor restarts the count, so the six
                    // air blocks must lie directly above the floor.
                    air = 0;
                }
            }
        }

        // With no floors, paintFloor never ran, so this returns false.
        if (floors.isEmpty()) return placed;

        // nextCandidate reorders its list, so it works on a copy and floors keeps column-scan
        // order for the later passes.
        List<class_2338> formationSites = new ArrayList<>(floors);
        // One call in three aims for two formations.
        int formations = random.method_43048(3) == 0 ? 2 : 1;
        int successfulFormations = 0;
        // At most ten attempts; because nextCandidate swaps each pick into slot attempt, no floor
        // is tried twice.
        for (int attempt = 0; attempt < Math.min(10, formationSites.size())
                && successfulFormations < formations; attempt++) {
            if (formation(world, nextCandidate(formationSites, attempt, random), random, palette)) {
                successfulFormations++;
                placed = true;
            }
        }

        /* Occasionally grows one saguaro, or a plain cactus when the optional feature is
         * unavailable. */
        class_2378<class_2975<?, ?>> configuredFeatures = world.method_30349()
                .method_30530(class_7924.field_41239);
        // Resolved on every call; null whenever the saguaro feature is absent or fails validation.
        Saguaro saguaro = saguaro(configuredFeatures);
        if (random.method_43057() < 0.35F) {
            List<class_2338> treeSites = new ArrayList<>(floors);
            for (int attempt = 0; attempt < Math.min(10, treeSites.size()); attempt++) {
                // The cactus stands on the block above the chosen floor.
                class_2338 base = nextCandidate(treeSites, attempt, random).method_10084();
                // One seed per attempt lets the height check and the feature draw from random
                // streams built from the same seed.
                long treeSeed = random.method_43055();
                // With minimum 6 and variation 4, nextInt yields 0 to 3, so the predicted height
                // is 7 to 10 and the space check covers heights from 8 to 11; Math.max raises any
                // smaller prediction to 7.
                if ((saguaro == null ? fallbackCactus(world, base, random) :
                        cactusSpace(world, base, Math.max(saguaro.minimumHeight
                                + class_5819.method_43049(treeSeed).method_43048(saguaro.variation) + 1, 7))
                                && saguaro.feature.method_12862(world, context.method_33653(),
                                        class_5819.method_43049(treeSeed), base))) {
                    placed = true;
                    break;
                }
            }
        }

        // Both plant helpers receive writable as their predicate, the same bounds and biome test
        // used everywhere else here.
        placed |= CavePlantPatch.patch(floors, random, 3, 64, 7,
                () -> CavePlantPatch.dryGrass(random), CavePlantPatch.into(world,
                        floor -> writable(world, floor)));
        placed |= CavePlantPatch.cacti(world, floors, random, floor -> writable(world, floor));

        // Null when the barrel feature is missing or does not place the expected block, in which
        // case barrel species fall back to a plain block state.
        class_2975<?, ?> barrel = barrel(configuredFeatures);
        for (class_2338 floor : floors) {
            // Each floor has a 6.5% chance of a single plant.
            if (random.method_43057() >= 0.065F) continue;
            class_2338 above = floor.method_10084();
            // The plant needs an air block above the floor that is itself writable.
            if (!writable(world, above) || !world.method_8320(above).method_26215()) continue;

            // Values 0 to 2 give barrel, 3 to 5 grass and 6 to 7 shrub, so three eighths, three
            // eighths and one quarter.
            int species = random.method_43048(8);
            class_2680 state = (species < 3 ? palette.barrel : species < 6 ? palette.grass
                    : palette.shrub).method_9564();
            // The placement check uses the palette block even when the barrel feature will place
            // the plant.
            if (!state.method_26184(world, above)) continue;
            if (species < 3 && barrel != null) {
                placed |= barrel.method_12862(world, context.method_33653(), random, above);
                continue;
            }
            /* Plants with an is_red property use their red variant on the matching floor blocks. */
            if (state.method_26204().method_9595().method_11663("is_red") instanceof class_2746 red) {
                class_2680 ground = world.method_8320(floor);
                // field_10534 and field_10344 are the blocks paintFloor writes where accent
                // exceeds 0.72, so the red variant follows the high-accent patches.
                state = state.method_11657(red,
                        ground.method_27852(class_2246.field_10534) || ground.method_27852(class_2246.field_10344));
            }
            placed |= world.method_8652(above, state, 2);
        }

        return placed;
    }

    /**
     * Repaints the block below the floor and the floor itself from patchValue; for accent 0.8 the
     * support becomes field_10344 and the floor field_10534, for 0.5 they become field_9979 and
     * field_10102, and for 0.1 both become field_9979.
     */
    private static boolean paintFloor(class_5281 world, class_2338 floor, Palette palette) {
        double accent = patchValue(floor);
        class_2248 coarse = accent > 0.72 ? class_2246.field_10344 : class_2246.field_9979;
        class_2338 support = floor.method_10074();
        class_2680 supportState = world.method_8320(support);
        // The support must pass the same two checks that formation applies to supports, otherwise
        // nothing is painted.
        if (!supportState.method_26227().method_15769() || !supportState.method_26234(world, support)) {
            return false;
        }
        // Supports that are not natural floor or are not writable, and are not falling blocks,
        // keep their state while the floor is still painted.
        if (naturalFloor(supportState, palette) && writable(world, support)) {
            world.method_8652(support, coarse.method_9564(), 2);
        } else if (supportState.method_26204() instanceof class_2346) {
            /* A falling block below is covered with rock instead of a cap. */
            return world.method_8652(floor, coarse.method_9564(), 2);
        }

        // The 0.18 and 0.72 thresholds split patches into coarse, middle and accent floors; only
        // the middle and accent floors satisfy cactusSpace later.
        class_2680 modifier = accent < 0.18 ? coarse.method_9564()
                : accent > 0.72 ? class_2246.field_10534.method_9564() : class_2246.field_10102.method_9564();
        return world.method_8652(floor, modifier, 2);
    }

    /** Builds a rounded rock mound or pillar, sometimes banded with argillite. */
    private static boolean formation(class_5281 world, class_2338 floor, class_5819 random,
            Palette palette) {
        // Small-biome formations get radii 1 to 2 and heights 2 to 5; otherwise radii are 2 to 3
        // and heights 2 to 9.
        boolean small = world.method_23753(floor).method_40225(SMALL_BIOME);
        // One formation in five is a shard, which is taller and uses fixed radii outside the small
        // biome.
        boolean shard = random.method_43048(5) == 0;
        int radiusX = small ? 1 + random.method_43048(2) : shard ? 2 : 2 + random.method_43048(2);
        int radiusZ = small ? 1 + random.method_43048(2) : shard ? 2 : 2 + random.method_43048(2);
        int height = small ? (shard ? 4 + random.method_43048(2) : 2 + random.method_43048(2)) :
                (shard ? 6 + random.method_43048(4) : 2 + random.method_43048(3));
        double accent = patchValue(floor);
        class_2680 body = (accent > 0.72 ? class_2246.field_10344 : class_2246.field_9979).method_9564();
        // One formation in three gets a single argillite band at a y between the floor plus one
        // and the floor plus height; Integer.MIN_VALUE never matches a real y.
        int tiltY = random.method_43048(3) == 0 ? floor.method_10264() + 1 + random.method_43048(height)
                : Integer.MIN_VALUE;
        List<Placement> positions = new ArrayList<>();

        for (int dx = -radiusX; dx <= radiusX; dx++) {
            for (int dz = -radiusZ; dz <= radiusZ; dz++) {
                double profile = (dx * dx) / (double) (radiusX * radiusX)
                        + (dz * dz) / (double) (radiusZ * radiusZ);
                // This keeps an elliptical footprint: with both radii 2, (2,0) scores 1.0 and is
                // kept, while (2,1) scores 1.25 and is skipped.
                if (profile > 1.05) continue;
                class_2338 supportPos = floor.method_10069(dx, 0, dz);
                int descended = 0;
                // Each cell may sink through up to three air blocks to find support, so formations
                // follow slightly lower ground.
                while (readable(world, supportPos) && world.method_8320(supportPos).method_26215() && descended < 3) {
                    supportPos = supportPos.method_10074();
                    descended++;
                }
                if (!readable(world, supportPos)) return false;
                class_2680 floorState = world.method_8320(supportPos);
                // Any unsupported cell aborts the whole formation before anything is written.
                if (!naturalFloor(floorState, palette) || !floorState.method_26234(world, supportPos)) return false;
                if (floorState.method_26204() instanceof class_2346) {
                    /* A falling block needs a solid, non-falling block below it. */
                    class_2680 below = world.method_8320(supportPos.method_10074());
                    if (!below.method_26227().method_15769() || below.method_26204() instanceof class_2346
                            || !below.method_26234(world, supportPos.method_10074())) {
                        return false;
                    }
                }
                // Height falls off toward the rim: with height 4, the centre tops out at the floor
                // plus 4 and a cell with profile 1.0 at the floor plus 1; shards lose at most 2.
                int top = floor.method_10264() + height - (int) (profile * (shard ? 2 : height - 1));
                // Two extra air blocks above the top are required, but only blocks up to top are
                // placed.
                for (int y = supportPos.method_10264() + 1; y <= top + 2; y++) {
                    class_2338 pos = new class_2338(supportPos.method_10263(), y, supportPos.method_10260());
                    if (!writable(world, pos) || !world.method_8320(pos).method_26215()) return false;
                    if (y > top) continue;
                    class_2680 state = y == tiltY ? palette.argillite.method_9564() : body;
                    /* Waiting until the whole footprint is known keeps the formation atomic. */
                    positions.add(new Placement(pos, state));
                }
            }
        }
        // Runs only after every cell has passed, so a formation is written whole or not at all.
        for (Placement placement : positions) {
            world.method_8652(placement.pos, placement.state, 2);
        }
        return !positions.isEmpty();
    }

    /** Checks for a suitable floor block and a clear space above it before growing a saguaro. */
    private static boolean cactusSpace(class_5281 world, class_2338 base, int height) {
        // Only floors that paintFloor turned into field_10102 or field_10534 qualify, which rules
        // out coarse patches and floors over falling blocks.
        class_2680 ground = world.method_8320(base.method_10074());
        if (!ground.method_27852(class_2246.field_10102) && !ground.method_27852(class_2246.field_10534)
                || !writable(world, base.method_10074())) return false;
        // Demands a clear, writable 7 by 7 column from the base to one block above the predicted
        // height.
        for (int y = 0; y <= height + 1; y++) {
            for (int x = -3; x <= 3; x++) {
                for (int z = -3; z <= 3; z++) {
                    class_2338 pos = base.method_10069(x, y, z);
                    if (!writable(world, pos) || !world.method_8320(pos).method_26215()) return false;
                }
            }
        }
        return true;
    }

    /**
     * Places a plain cactus when the optional saguaro feature is absent or incompatible.
     *
     * <p>The stem, one block above it and all horizontal neighbours must be clear before
     * anything is placed.
     */
    private static boolean fallbackCactus(class_5281 world, class_2338 base, class_5819 random) {
        // Places 2 or 3 blocks, but checks one extra level above them.
        int height = 2 + random.method_43048(2);
        class_2680 cactus = class_2246.field_10029.method_9564();
        if (!writable(world, base) || !cactus.method_26184(world, base)) return false;
        for (int y = 0; y <= height; y++) {
            class_2338 body = base.method_10086(y);
            if (!writable(world, body) || !world.method_8320(body).method_26215()) return false;
            // Horizontal neighbours only need to be readable and air, not inside the cave biomes.
            for (class_2350 side : class_2350.class_2353.field_11062) {
                class_2338 neighbour = body.method_10093(side);
                if (!readable(world, neighbour) || !world.method_8320(neighbour).method_26215()) return false;
            }
        }
        for (int y = 0; y < height; y++) {
            world.method_8652(base.method_10086(y), cactus, 2);
        }
        return true;
    }

    private static Saguaro saguaro(class_2378<class_2975<?, ?>> configuredFeatures) {
        class_2975<?, ?> feature = configuredFeatures.method_10223(
                id("regions_unexplored", "tree/saguaro_cactus"));
        /* Only use the configured feature when it is backed by the Regions Unexplored saguaro
         * feature type. */
        if (feature == null || !id("regions_unexplored", "saguaro_cactus").equals(
                class_7923.field_41144.method_10221(feature.comp_332())))
            return null;
        // The saguaro is accepted only when its encoded config exposes both size fields.
        JsonObject config = encodedConfig(feature);
        if (config == null || !config.has("minimum_size") || !config.has("size_variation")) return null;
        int minimum = config.get("minimum_size").getAsInt();
        int variation = config.get("size_variation").getAsInt();
        /* Reject sizes that are too small, too tall, or that would make nextInt(variation) fail. */
        if (minimum < 5 || variation < 1 || minimum > 16 || variation > 17 - minimum)
            return null;
        return new Saguaro(feature, minimum, variation);
    }

    private static class_2975<?, ?> barrel(class_2378<class_2975<?, ?>> configuredFeatures) {
        class_2975<?, ?> feature = configuredFeatures.method_10223(
                id("regions_unexplored", "single/barrel_cactus"));
        // Accepts only a feature of type class_3031.field_13518 whose config places a
        // simple_state_provider state named regions_unexplored:barrel_cactus; any other shape
        // returns null.
        if (feature == null || feature.comp_332() != class_3031.field_13518) return null;
        JsonObject config = encodedConfig(feature);
        if (config == null || !config.has("to_place")) return null;
        JsonObject provider = config.getAsJsonObject("to_place");
        if (!provider.has("type") || !provider.get("type").getAsString().equals("minecraft:simple_state_provider")
                || !provider.has("state")) return null;
        JsonObject state = provider.getAsJsonObject("state");
        return state.has("Name") && state.get("Name").getAsString()
                .equals("regions_unexplored:barrel_cactus") ? feature : null;
    }

    private static JsonObject encodedConfig(class_2975<?, ?> feature) {
        // Encodes the configured feature to JSON with its codec and returns the config object, or
        // null if encoding fails or no config object is present.
        return class_2975.field_25833.encodeStart(JsonOps.INSTANCE, feature)
                .result().filter(JsonElement::isJsonObject)
                .map(root -> root.getAsJsonObject())
                .filter(root -> root.has("config"))
                .map(root -> root.getAsJsonObject("config"))
                .orElse(null);
    }

    /** Smoothed value noise over 9-block cells, independent of chunk generation order. */
    private static double patchValue(class_2338 pos) {
        // For x 13, cellX is 1 and fractionX 4/9, which the smoothstep turns into about 0.417; for
        // x -1, floorDiv and floorMod give cell -1 and fraction 8/9, so values stay continuous
        // across zero.
        final int cellSize = 9;
        int cellX = Math.floorDiv(pos.method_10263(), cellSize);
        int cellZ = Math.floorDiv(pos.method_10260(), cellSize);
        double fractionX = Math.floorMod(pos.method_10263(), cellSize) / (double) cellSize;
        double fractionZ = Math.floorMod(pos.method_10260(), cellSize) / (double) cellSize;
        fractionX = fractionX * fractionX * (3 - 2 * fractionX);
        fractionZ = fractionZ * fractionZ * (3 - 2 * fractionZ);
        // Blends the four corner values of the cell bilinearly with the smoothed fractions, so the
        // result stays within the corner values' range of 0 to 1.
        return class_3532.method_16436(fractionZ,
                class_3532.method_16436(fractionX, cellValue(cellX, cellZ), cellValue(cellX + 1, cellZ)),
                class_3532.method_16436(fractionX, cellValue(cellX, cellZ + 1), cellValue(cellX + 1, cellZ + 1)));
    }

    private static double cellValue(int x, int z) {
        // Mixes the cell coordinates with xor-shift-multiply steps; the final shift keeps 53 bits,
        // and scaling by 2^-53 yields a value in [0, 1) that depends only on x and z.
        long seed = (long) x * 341873128712L + (long) z * 132897987541L + 25214903917L;
        seed = (seed ^ seed >>> 30) * -4658895280553007687L;
        seed = (seed ^ seed >>> 27) * -7723592293110705685L;
        return ((seed ^ seed >>> 31) >>> 11) * 0x1.0p-53;
    }

    private static class_2338 nextCandidate(List<class_2338> candidates, int start, class_5819 random) {
        // Swaps a random element from index start onward into slot start, a partial Fisher-Yates
        // shuffle: with five candidates, attempt 0 picks from all five and attempt 1 from the
        // remaining four.
        int selected = start + random.method_43048(candidates.size() - start);
        class_2338 value = candidates.get(selected);
        candidates.set(selected, candidates.get(start));
        candidates.set(start, value);
        return value;
    }

    /**
     * The block must also pass the method_26227().method_15769() test, the same one paintFloor and
     * formation apply to supports.
     */
    private static boolean naturalFloor(class_2680 state, Palette palette) {
        return state.method_26227().method_15769()
                && (NATURAL_FLOOR.contains(state.method_26204()) || state.method_27852(palette.argillite()));
    }

    private static boolean readable(class_5281 world, class_2338 pos) {
        // Keeps five layers of margin at both vertical ends and requires method_22340 to accept
        // the position.
        return pos.method_10264() >= world.method_31607() + 5 && pos.method_10264() < world.method_31600() - 5
                && world.method_22340(pos);
    }

    private static boolean writable(class_5281 world, class_2338 pos) {
        // Adds the method_37368 check and requires one of the two cave biomes, so every write in
        // this feature stays inside them.
        return readable(world, pos) && world.method_37368(pos)
                && (world.method_23753(pos).method_40225(BIOME)
                        || world.method_23753(pos).method_40225(SMALL_BIOME));
    }

    private static class_2248 optionalBlock(String path, class_2248 fallback) {
        // Returns the regions_unexplored block when registered, otherwise the given fallback.
        return class_7923.field_41175.method_17966(id("regions_unexplored", path)).orElse(fallback);
    }

    private static class_2960 id(String namespace, String path) {
        return class_2960.method_60655(namespace, path);
    }
}

/*
 * Carves a shallow, wobbly elliptical crater into the floor of one biome in one dimension, raises
 * a mound of meteor blocks at its middle, then adds loose rocks, up to three loot chests and a
 * little lava. The entry method scans one column per chunk for a floor and hands it to build.
 * build records every change in an ordered map and writes it to the world only after all of its
 * checks pass, so a rejected crater leaves the world untouched. The helpers read that map through
 * after, while owned and natural decide which blocks may be replaced.
 */
package dev.delta.deltamod.world.expansion;

import dev.delta.deltamod.blocks.CaveBlocks;
import dev.delta.deltamod.blocks.DeltaBlocks;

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
import net.minecraft.class_2350;
import net.minecraft.class_2621;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2960;
import net.minecraft.class_3031;
import net.minecraft.class_3111;
import net.minecraft.class_52;
import net.minecraft.class_5281;
import net.minecraft.class_5321;
import net.minecraft.class_5819;
import net.minecraft.class_5821;
import net.minecraft.class_7924;

public final class MeteorCavernFeature extends class_3031<class_3111> {
    private static final class_2960 DIMENSION = class_2960.method_60654("grandunderground:grandunderground");
    private static final class_5321<class_1959> BIOME = class_5321.method_29179(class_7924.field_41236, class_2960.method_60654("grandunderground:meteor_cavern"));
    private static final class_5321<class_52> SUPPLIES = class_5321.method_29179(class_7924.field_50079, class_2960.method_60654("grandunderground:chests/meteor_supplies"));
    /**
     * Block set that natural accepts as replaceable ground, together with the two glimmering
     * blocks.
     */
    private static final Set<class_2248> TERRAIN = Set.of(
            class_2246.field_10340, class_2246.field_28888, class_2246.field_27165,
            class_2246.field_10474, class_2246.field_10508, class_2246.field_10115,
            class_2246.field_23869, class_2246.field_22091, class_2246.field_29032,
            class_2246.field_10515, class_2246.field_9979, class_2246.field_10361,
            class_2246.field_10471);

    /**
     * One dug floor cell and its ellipse value; later passes use this value to tell centre cells
     * (small values) from rim cells (close to 1).
     */
    private record Floor(class_2338 pos, double radius) {}

    public MeteorCavernFeature() { super(class_3111.field_24893); }

    @Override
    public boolean method_13151(class_5821<class_3111> context) {
        class_5281 world = context.method_33652();
        class_5819 random = context.method_33654();
        // Every dimension but DIMENSION is skipped, and so is one chunk in four at random.
        if (!world.method_8410().method_27983().method_29177().equals(DIMENSION) || random.method_43048(4) == 0) return false;
        class_1923 chunk = new class_1923(context.method_33655());
        // The column sits at chunk offset 7 or 8 on each axis, so the crater's -6..6 square covers
        // offsets 1 to 14 and stays inside the chunk's 0..15 range.
        int x = chunk.method_8326() + 7 + random.method_43048(2);
        int z = chunk.method_8328() + 7 + random.method_43048(2);
        // below counts the run of air directly above the current y; attempts caps how many
        // candidate floors may fail build before the chunk gives up.
        int below = 0;
        int attempts = 0;
        // Scan downwards for solid ground with at least 7 blocks of air above it
        for (int y = world.method_31600() - 5; y >= world.method_31607() + 10; y--) {
            class_2338 anchor = new class_2338(x, y, z);
            class_2680 state = world.method_8320(anchor);
            if (state.method_26215()) { below++; continue; }
            // Example: eight air blocks above a natural, owned block make that block a candidate;
            // after six failed builds the chunk gets no crater.
            if (below >= 7 && natural(state) && owned(world, anchor)) {
                if (build(world, random, anchor)) return true;
                if (++attempts >= 6) return false;
            }
            // Any non-air block breaks the air run, whether or not it was tried.
            below = 0;
        }
        return false;
    }

    private static boolean build(class_5281 world, class_5819 random, class_2338 center) {
        // Half-axes lie in [4.4, 6.4); the wobble can stretch the shape past 6, but the ±6 loop
        // clips it.
        double width = 4.4D + random.method_43058() * 2.0D;
        double length = 4.4D + random.method_43058() * 2.0D;
        double tilt = random.method_43058() * Math.PI * 2.0D;
        int depth = 3 + random.method_43048(2);
        // Planned states keyed by position. LinkedHashMap keeps first-insert order for the final
        // write, and a later put for the same position replaces the state.
        Map<class_2338, class_2680> writes = new LinkedHashMap<>();
        List<Floor> floors = new ArrayList<>();
        class_2680 center_block = DeltaBlocks.INSTANCE.getULTRA_CRATER().method_9564();
        // apex is the planned centre floor; the checks after the first two phases require it first
        // to be dug and then to be capped with rock.
        class_2338 apex = center.method_10087(depth);
        int footprint = 0;
        for (int dx = -6; dx <= 6; dx++) {
            for (int dz = -6; dz <= 6; dz++) {
                double shape = Math.atan2(dz, dx);
                // Wobbly ellipse: 1.0 at the crater edge, 0.0 at its centre
                double ellipse = Math.hypot((double) dx / width, (double) dz / length) / (1.0D + 0.1D * Math.sin(shape * 3.0D + tilt));
                // Example: width 5, length 5, tilt 0, dx 4, dz 0 give hypot 0.8 and a wobble
                // factor of 1, so the cell is inside with ellipse 0.8; the factor ranges from 0.9
                // to 1.1.
                if (ellipse > 1.0D) continue;
                // footprint counts every cell inside the shape, including ones rejected later, and
                // is the base for the 75% coverage test.
                footprint++;
                class_2338 start = center.method_10069(dx, 0, dz);
                class_2338 source = findFloor(world, start);
                if (source == null) continue;
                // The floor drops by round(depth*(1-e²)): with depth 4, e 0 gives 4 blocks below
                // the anchor and e 0.8 gives round(1.44)=1. min never raises the floor above the
                // ground that was found.
                int preferred = center.method_10264() - (int) Math.round(depth * (1.0D - ellipse * ellipse));
                class_2338 floor = source.method_33096(Math.min(source.method_10264(), preferred));
                if (!canDig(world, source, floor)) continue;
                for (int y = floor.method_10264() + 1; y <= source.method_10264(); y++) writes.put(source.method_33096(y), class_2246.field_10124.method_9564());
                class_2680 block;
                // Cells with ellipse up to 0.72, plus a third of the rest, take one of four states
                // weighted 2, 1, 1 and 3 out of 7; the remaining outer cells take the ULTRA_CRATER
                // state.
                if (ellipse <= 0.72D || random.method_43048(3) == 0) {
                    block = switch (random.method_43048(7)) {
                        case 0, 1 -> class_2246.field_10515.method_9564();
                        case 2 -> class_2246.field_10092.method_9564();
                        case 3 -> class_2246.field_10540.method_9564();
                        default -> class_2246.field_9979.method_9564();
                    };
                } else {
                    block = center_block;
                }
                writes.put(floor, block);
                floors.add(new Floor(floor, ellipse));
            }
        }
        // Rejects unless at least 75% of the footprint was dug (e.g. 60 of 80 cells) and the
        // centre column reached apex, which is written only when its ground lay at or above that
        // height.
        if (floors.size() * 4 < footprint * 3 || !writes.containsKey(apex)) return false;

        class_2680 rock = CaveBlocks.INSTANCE.getMETEOR_BLOCK().method_9564();
        // The mound radius is 2 to 2.75, with z scaled by 1.15 so the mound is narrower along z;
        // height adds 2 or 3 blocks.
        double mass_size = 2.0D + random.method_43058() * 0.75D;
        int height = 2 + random.method_43048(2);
        int mass = 0;
        for (Floor floor : floors) {
            class_2338 pos = floor.pos();
            int x = pos.method_10263() - center.method_10263();
            int z = pos.method_10260() - center.method_10260();
            double radius = Math.hypot((double) x, (double) z * 1.15D) / mass_size;
            if (radius >= 1.0D) continue;
            // The top follows a dome: with radius 0 and height 3 the top is apex+4, and with
            // radius 0.8 it is apex+1+round(1.8)=apex+3.
            int reach = apex.method_10264() + 1 + (int) Math.round(height * Math.sqrt(1.0D - radius * radius));
            // Cells where x+z equals 1, such as (1,0) and (0,1), and the cell (-1,1) are lowered
            // by two.
            if (x + z == 1 || x == -1 && z == 1) reach -= 2;
            // open checks from above the floor through reach+1, so each column needs one free
            // block above its top; a top at or below the floor is skipped.
            if (reach <= pos.method_10264() || !open(world, writes, pos.method_10084(), reach - pos.method_10264() + 1)) continue;
            writes.put(pos, rock);
            for (int y = pos.method_10264() + 1; y <= reach; y++) writes.put(pos.method_33096(y), rock);
            mass++;
        }
        // At least six columns must be raised and the centre must be one of them, or the whole
        // crater is dropped.
        if (mass < 6 || writes.get(apex) != rock) return false;

        // Two to five single rocks go on outer floors (ellipse at least 0.59) that are not mound
        // columns, each with a 1 in 7 chance, in the fixed row order of floors until the budget
        // runs out.
        int debris = 2 + random.method_43048(4);
        for (Floor floor : floors) {
            class_2338 pos = floor.pos();
            if (debris == 0) break;
            if (floor.radius() < 0.59D || writes.get(pos) == rock || random.method_43048(7) != 0 || !open(world, writes, pos.method_10084(), 2)) continue;
            writes.put(pos.method_10084(), rock);
            debris--;
        }

        List<class_2338> chests = new ArrayList<>();
        // rim holds the outermost floors; each pick is removed so it is tried once, and an empty
        // rim ends the loop with fewer chests than planned.
        List<Floor> rim = new ArrayList<>(floors.stream().filter(floor -> floor.radius() >= 0.73D).toList());
        int planned = 1 + random.method_43048(3);
        while (chests.size() < planned && !rim.isEmpty()) {
            class_2338 candidate = rim.remove(random.method_43048(rim.size())).pos().method_10084();
            // A chest needs two free blocks and must not stand on the field_10092 state; the floor
            // below is always in writes, because every floor cell was recorded.
            if (!open(world, writes, candidate, 2) || writes.get(candidate.method_10074()).method_27852(class_2246.field_10092)) continue;
            chests.add(candidate);
            // Recording the chest in writes makes later open checks treat its cell as occupied.
            writes.put(candidate, class_2246.field_16328.method_9564().method_11657(class_2741.field_12525, class_2350.field_11036));
        }

        int lava = 0;
        for (Floor floor : floors) {
            class_2338 pos = floor.pos();
            // Lava and top blocks go only on inner floors (ellipse below 0.74) that have two free
            // blocks above and no chest within squared distance 16, i.e. 4 blocks.
            if (floor.radius() >= 0.74D || !open(world, writes, pos.method_10084(), 2) || chests.stream().anyMatch(chest -> chest.method_10262(pos) < 16.0D)) continue;
            // At most two floors become field_10164, each needing a 1 in 7 roll and solid planned
            // neighbours on every side except field_11036.
            if (lava < 2 && random.method_43048(7) == 0 && hasSolidWalls(world, writes, pos)) {
                writes.put(pos, class_2246.field_10164.method_9564());
                lava++;
            } else if (writes.get(pos).method_27852(class_2246.field_10515) && random.method_43048(3) != 0) {
                writes.put(pos.method_10084(), class_2246.field_10036.method_9564());
            }
        }

        // Only now is the world changed, in the map's insertion order with flag 2.
        writes.forEach((pos, state) -> world.method_8652(pos, state, 2));
        // The chest block entities exist only after the writes, so the SUPPLIES key and a seed
        // drawn from random are set afterwards.
        for (class_2338 pos : chests) if (world.method_8321(pos) instanceof class_2621 chest) {
            chest.method_11285(SUPPLIES);
            chest.method_54866(random.method_43055());
            chest.method_5431();
        }
        return true;
    }

    // Finds natural ground with two blocks of air above it near the given column position
    private static class_2338 findFloor(class_5281 world, class_2338 start) {
        // Tries eight heights, from three above the anchor to four below it, top first, reading
        // the world rather than the planned writes.
        for (int y = start.method_10264() + 3; y >= start.method_10264() - 4; y--) {
            class_2338 pos = start.method_33096(y);
            if (natural(world.method_8320(pos)) && world.method_8320(pos.method_10084()).method_26215() && world.method_8320(pos.method_10086(2)).method_26215()) return pos;
        }
        return null;
    }

    private static boolean canDig(class_5281 world, class_2338 source, class_2338 floor) {
        // The block under the new floor must be natural. Every block from the floor up to the old
        // ground must be owned and natural, and each block that will become air needs all six
        // neighbours to pass the fluid-state test that natural also uses.
        if (!natural(world.method_8320(floor.method_10074()))) return false;
        for (int y = floor.method_10264(); y <= source.method_10264(); y++) {
            class_2338 pos = source.method_33096(y);
            if (!owned(world, pos) || !natural(world.method_8320(pos))) return false;
            if (y <= floor.method_10264()) continue;
            for (class_2350 direction : class_2350.values()) if (!world.method_8316(pos.method_10093(direction)).method_15769()) return false;
        }
        return true;
    }

    private static boolean open(class_5281 world, Map<class_2338, class_2680> writes, class_2338 floor, int height) {
        for (int y = 0; y < height; y++) {
            class_2338 pos = floor.method_10086(y);
            // States come from after, so rock or chests planned by earlier phases block later
            // placements.
            if (!owned(world, pos) || !after(world, writes, pos).method_26215()) return false;
        }
        return true;
    }

    private static boolean hasSolidWalls(class_5281 world, Map<class_2338, class_2680> writes, class_2338 position) {
        for (class_2350 direction : class_2350.values()) {
            if (direction == class_2350.field_11036) continue;
            class_2338 target = position.method_10093(direction);
            // Neighbour states come from after, so planned rock or air next to the floor decides
            // the result.
            if (!after(world, writes, target).method_26234(world, target)) return false;
        }
        return true;
    }

    // State the position will have once the planned writes are applied
    private static class_2680 after(class_5281 world, Map<class_2338, class_2680> writes, class_2338 position) {
        class_2680 state = writes.get(position);
        return state == null ? world.method_8320(position) : state;
    }

    private static boolean owned(class_5281 world, class_2338 position) {
        // A position qualifies only if it passes the two world checks and CaveBiomeBounds.canRead
        // and lies in BIOME; every cell that canDig and open examine must pass this.
        return !world.method_31606(position) && world.method_37368(position)
                && CaveBiomeBounds.canRead(world, position) && world.method_23753(position).method_40225(BIOME);
    }

    private static boolean natural(class_2680 state) {
        return state.method_26227().method_15769() && (TERRAIN.contains(state.method_26204())
                || state.method_27852(DeltaBlocks.INSTANCE.getGLIMMERING_COBBLESTONE())
                || state.method_27852(DeltaBlocks.INSTANCE.getGLIMMERING_BRICK()));
    }
}

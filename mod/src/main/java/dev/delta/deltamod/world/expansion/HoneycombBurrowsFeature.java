/*
 * Builds honeycomb burrows: a single hexagonal chamber in the small biome, or two joined chambers
 * with a stair up to an upper room in the large one. build lays out a footprint of hex cells,
 * walls the edge cells, roofs every cell at height plus one, and reserves walkways as passages so
 * commit refuses layouts that block them. Floors need 13 blocks of clear air in the large biome
 * and 8 in the small one.
 */
package dev.delta.deltamod.world.expansion;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.class_2246;
import net.minecraft.class_2350;
import net.minecraft.class_2741;
import net.minecraft.class_5819;

public final class HoneycombBurrowsFeature extends ExpansionRockSupport {
    public HoneycombBurrowsFeature() { super("honeycomb_burrows", 13, 8); }

    @Override
    protected void build(Plan plan, class_5819 random, boolean small) {
        int radius = 3, height = small ? 3 : 4;
        int[] centers = small ? new int[] { 0 } : new int[] { -3, 3 };
        Set<Cell> footprint = new HashSet<>();
        // A cell joins a hex when |x| is at most radius minus half of |z|, which gives rows of 3,
        // 5, 5, 7, 5, 5 and 3 cells for z from -3 to 3.
        for (int center : centers) for (int z = -radius; z <= radius; z++) for (int x = -radius; x <= radius; x++)
            if (Math.abs(x) <= radius - Math.abs(z) * 0.5) footprint.add(new Cell(center + x, z));
        // The hexes centred at -3 and 3 touch only at x 0 on row 0; this 3 by 3 patch closes the
        // gap in rows -1 and 1.
        if (!small) for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++) footprint.add(new Cell(x, z));
        for (Cell cell : footprint) {
            // Every footprint cell needs fixed ground at y 0 after placement.
            plan.solid(cell.x, 0, cell.z);
            boolean edge = false;
            // A cell is an edge when any horizontal neighbour lies outside the footprint.
            for (class_2350 direction : class_2350.class_2353.field_11062)
                if (!footprint.contains(new Cell(cell.x + direction.method_10148(), cell.z + direction.method_10165()))) edge = true;
            boolean entrance = false;
            // Row z -3 within one block of a centre stays unwalled as the doorway; with radius 3
            // that is the whole three-cell row.
            for (int center : centers) if (cell.z == -radius && Math.abs(cell.x - center) <= 1) entrance = true;
            if (edge && !entrance) {
                // Walls start on fixed ground through foot and rise to the chamber height; at y 3,
                // cells whose x plus z is a multiple of 5 use the alternate block.
                plan.foot(cell.x, cell.z, 1, class_2246.field_21212.method_9564());
                for (int y = 2; y <= height; y++)
                    plan.air(cell.x, y, cell.z, y == 3 && Math.floorMod(cell.x + cell.z, 5) == 0
                        ? class_2246.field_21211.method_9564() : class_2246.field_21212.method_9564());
            }
            // Every cell, wall or floor, gets a roof block at height plus one.
            plan.air(cell.x, height + 1, cell.z, class_2246.field_21212.method_9564());
        }
        // Keeps a walkway open from the doorway row to each centre, from y 1 to 3.
        for (int center : centers) for (int z = -radius; z <= 0; z++) for (int y = 1; y <= 3; y++) plan.keepAir(center, y, z);
        // In the large layout a corridor along z 0 from x -3 to 3 links the two centres.
        if (!small) for (int x = -3; x <= 3; x++) for (int y = 1; y <= 3; y++) plan.keepAir(x, y, 0);
        if (!small) {
            for (int x = -5; x <= -1; x++) for (int z = -2; z <= 2; z++) {
                if (Math.abs(x + 3) + Math.abs(z) > 3) continue;
                boolean edge = Math.abs(x + 3) == 2 || Math.abs(z) == 2 || Math.abs(x + 3) + Math.abs(z) == 3;
                boolean door = z == -2 && Math.abs(x + 3) <= 1;
                // The upper room's floor at y 5 is a support that the lower roof satisfies,
                // because large layouts have height 4 and every room cell lies inside the left
                // hex.
                plan.solid(x, 5, z);
                if (edge && !door) for (int y = 6; y <= 8; y++) plan.air(x, y, z, class_2246.field_21212.method_9564());
                plan.air(x, 9, z, class_2246.field_21212.method_9564());
            }
            // Five steps climb from y 1 to y 5, each placed on a column built up to y i; the last
            // step turns toward the upper room's doorway.
            int[][] stairs = { { 0, -5 }, { -1, -5 }, { -2, -5 }, { -3, -5 }, { -3, -4 } };
            for (int i = 0; i < stairs.length; i++) {
                int x = stairs[i][0], z = stairs[i][1];
                plan.foot(x, z, i, class_2246.field_21212.method_9564());
                plan.air(x, i + 1, z, class_2246.field_10142.method_9564().method_11657(class_2741.field_12481, i < 4 ? class_2350.field_11039 : class_2350.field_11035));
            }
            // Keeps the route from the top step through the doorway into the room open from y 6 to
            // 8.
            for (int z = -3; z <= 0; z++) for (int y = 6; y <= 8; y++) plan.keepAir(-3, y, z);
        }
    }

    private record Cell(int x, int z) { }
}

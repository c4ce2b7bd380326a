/*
 * Builds two parallel curved ribs of log blocks joined across their tops by a three-wide deck,
 * with slanted braces at the rib ends and a stepped run of wood to one side. All work goes through
 * the Plan that ExpansionRockSupport passes in, using coordinates relative to the feature origin.
 */
package dev.delta.deltamod.world.expansion;

import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_5819;

public final class RootWarrenFeature extends ExpansionRockSupport {
    public RootWarrenFeature() {
        super("root_warren", 11, 9);
    }

    @Override
    protected void build(ExpansionRockSupport.Plan plan, class_5819 random, boolean small) {
        class_2248 bark = ru("baobab_log", class_2246.field_10010);
        class_2248 bridge = ru("willow_log", class_2246.field_37545);
        class_2680 wood = axis(bark, class_2350.class_2351.field_11052);
        int radius = small ? 3 : 4;
        int height = small ? 4 : 6;
        int separation = small ? 2 : 3;

        for (int x : new int[]{-separation, separation}) {
            plan.foot(x, -radius, 1, class_2246.field_37547.method_9564());
            plan.foot(x, radius, 1, class_2246.field_37547.method_9564());
            int lastY = 1;
            // Each rib follows y = 1 + round(height*sqrt(1 - z²/r²)). With radius 4 and height 6,
            // z=0 gives 7, z=±2 gives 6 and z=4 gives 1. Drawing a line from the previous point to
            // the next leaves no gaps on steep steps.
            for (int z = -radius + 1; z <= radius; z++) {
                double ratio = (double) (z * z) / (radius * radius);
                int y = 1 + (int) Math.round(height * Math.sqrt(1.0D - ratio));
                plan.line(x, lastY, z - 1, x, y, z, wood);
                lastY = y;
            }
            for (int side : new int[]{-1, 1}) {
                plan.foot(x + 1, side * (radius + 1), 1, class_2246.field_37546.method_9564());
                // Each brace runs from y=3 at the rib end down to y=1, one block outward and one
                // block over in x.
                plan.line(x, 3, side * radius, x + 1, 1, side * (radius + 1), wood);
            }
        }
        for (int z = -1; z <= 1; z++) {
            // The deck sits at height+1, which is the top of each rib at z=0, so the two ribs
            // carry it.
            plan.line(-separation, height + 1, z, separation, height + 1, z, axis(bridge, class_2350.class_2351.field_11048));
        }
        int[][] stairs = small
            ? new int[][]{{3, 0}, {4, 0}, {4, 1}, {4, 2}, {4, 3}}
            : new int[][]{{4, 0}, {5, 0}, {5, 1}, {5, 2}, {5, 3}, {5, 4}, {4, 4}};
        for (int i = 0; i < stairs.length; i++) {
            // Step heights fall by one from height+1 and stop at 1; for a small site with height 4
            // the steps are 5,4,3,2,1.
            plan.foot(stairs[i][0], stairs[i][1], Math.max(1, height + 1 - i), wood);
        }
        // The kept-air passage covers x from -separation-1 to separation, z from -1 to 1 and y
        // from 1 to 3.
        for (int x = -separation - 1; x <= separation; x++) {
            for (int z = -1; z <= 1; z++) {
                for (int y = 1; y <= 3; y++) plan.keepAir(x, y, z);
            }
        }
    }
}

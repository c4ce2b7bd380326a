/*
 * The guard the Grand Underground features put before every biome lookup: a biome is read only at a
 * position inside the world's height whose chunk the world can reach.
 */
package dev.delta.deltamod.world.expansion;

import net.minecraft.class_2338;
import net.minecraft.class_5281;

final class CaveBiomeBounds {
    private CaveBiomeBounds() {
    }

    static boolean canRead(class_5281 world, class_2338 pos) {
        return !world.method_31606(pos) && world.method_22340(pos);
    }
}

/*
 * Keeps the two-block plants cave features place whole after the chunk's terrain is repainted.
 * register remembers each plant's lower position and halves per chunk; finish, run by
 * CaveTerrainPalette on that chunk, clears a plant whose lower half can no longer stay on the
 * repainted ground or whose halves were changed, so no half plant is left, and forgets the chunk's
 * plants. It returns how many cells it cleared.
 */
package dev.delta.deltamod.world;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.class_1923;
import net.minecraft.class_1959;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2791;
import net.minecraft.class_3233;
import net.minecraft.class_5281;
import net.minecraft.class_5321;

public final class CavePlantSafety {
    private static final Map<Long, List<Plant>> PLANTS = new ConcurrentHashMap<>();

    private CavePlantSafety() {
    }

    public static void register(class_5281 world, class_2338 lowerPos, class_2680 lower, class_2680 upper,
                                Set<class_5321<class_1959>> biomes) {
        PLANTS.computeIfAbsent(new class_1923(lowerPos).method_8324(), ignored -> new CopyOnWriteArrayList<>())
                .add(new Plant(lowerPos.method_10062(), lower, upper));
    }

    public static int finish(class_3233 view, class_2791 chunk) {
        List<Plant> plants = PLANTS.remove(chunk.method_12004().method_8324());
        if (plants == null) return 0;
        int cleared = 0;
        for (Plant plant : plants) {
            class_2338 upperPos = plant.lowerPos.method_10084();
            boolean whole = view.method_8320(plant.lowerPos) == plant.lower && view.method_8320(upperPos) == plant.upper;
            if (whole && plant.lower.method_26184(view, plant.lowerPos)) continue;
            for (class_2338 pos : new class_2338[]{plant.lowerPos, upperPos}) {
                class_2680 state = view.method_8320(pos);
                if (state == plant.lower || state == plant.upper) {
                    view.method_8652(pos, class_2246.field_10124.method_9564(), 2);
                    cleared++;
                }
            }
        }
        return cleared;
    }

    private record Plant(class_2338 lowerPos, class_2680 lower, class_2680 upper) {
    }
}

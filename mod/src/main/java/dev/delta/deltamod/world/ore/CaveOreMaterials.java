/*
 * Supplies the block lookups used when cave ores are shown against a different host block. The set
 * of ore ids is read once from a bundled JSON manifest and is resolved to registered blocks only
 * on the first isOre call. nativeHost guesses an ore's default host from its id path, and
 * hostBlockIds lists every block allowed to host an ore. resolveFallback picks the most common
 * allowed neighbor of an ore, starting from the host the palette suggests for the biome.
 */
package dev.delta.deltamod.world.ore;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.delta.deltamod.blocks.CaveBlocks;
import dev.delta.deltamod.world.CaveTerrainPalette;
import dev.delta.deltamod.world.expansion.ExpansionCavePalette;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1920;
import net.minecraft.class_1959;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_6880;
import net.minecraft.class_7923;

import org.slf4j.LoggerFactory;

/// Ore and host block lookups for the visual replacement of cave ores; ore ids come from the bundled manifest.
public final class CaveOreMaterials {
    public static final class_2960 DIMENSION = class_2960.method_60655("grandunderground", "grandunderground");
    /**
     * Loaded during class initialization; any failure yields an empty set, so isOre is false for
     * every state rather than the class failing to load.
     */
    private static final Set<class_2960> ORE_IDS = readOreIds();
    /**
     * A nested holder defers registry lookups until isOre first runs. Ids with no registered block
     * are skipped, and blocks are compared by identity.
     */
    private static final class RegisteredOres {
        private static final Set<class_2248> BLOCKS = resolveBlocks();
        private static Set<class_2248> resolveBlocks() {
            Set<class_2248> blocks = Collections.newSetFromMap(new IdentityHashMap<>());
            for (class_2960 id : ORE_IDS) {
                class_7923.field_41175.method_17966(id).ifPresent(blocks::add);
            }
            return Collections.unmodifiableSet(blocks);
        }
    }

    private static final Map<class_2960, Set<class_2248>> BIOME_HOSTS = new ConcurrentHashMap<>();

    private CaveOreMaterials() {}

    private static Set<class_2960> readOreIds() {
        try (InputStream stream = CaveOreMaterials.class.getResourceAsStream("/assets/delta/ore_layers/ores.json")) {
            if (stream == null) throw new IllegalStateException("Bundled ore manifest missing");
            JsonObject ores = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonObject("ores");
            Set<class_2960> ids = new HashSet<>();
            // Only the keys of the "ores" object are used; their values are ignored.
            for (String key : ores.keySet()) ids.add(class_2960.method_60654(key));
            return Set.copyOf(ids);
        } catch (Exception exception) {
            LoggerFactory.getLogger(CaveOreMaterials.class)
                .error("Could not load cave ore inventory; visual replacement disabled", exception);
            return Set.of();
        }
    }

    public static Set<class_2960> supportedOreIDs() { return ORE_IDS; }

    public static boolean isOre(class_2680 state) {
        return RegisteredOres.BLOCKS.contains(state.method_26204());
    }

    public static class_2680 nativeHost(class_2680 ore) {
        String path = class_7923.field_41175.method_10221(ore.method_26204()).method_12832();
        // Matches on the id path prefix in this order, so "deepslate_iron_ore" gives field_28888.
        // Ids matching no rule, including those outside the listed prefixes, get field_10340.
        if (path.startsWith("deepslate_")) return class_2246.field_28888.method_9564();
        if (path.startsWith("nether_") || path.equals("ancient_debris")) return class_2246.field_10515.method_9564();
        if (path.startsWith("terracotta_")) return class_2246.field_10415.method_9564();
        if (path.startsWith("dripstone_")) return class_2246.field_28049.method_9564();
        return class_2246.field_10340.method_9564();
    }

    /// Sorted ids of every block that may host a replaced ore.
    public static Set<class_2960> hostBlockIds() {
        // Merging into a HashSet collapses blocks that appear both in the palette and in the fixed
        // list.
        Set<class_2248> blocks = new HashSet<>(ExpansionCavePalette.hostBlocks());
        Collections.addAll(blocks, class_2246.field_10340, class_2246.field_28888,
            class_2246.field_10474, class_2246.field_10508, class_2246.field_10115, class_2246.field_27165,
            class_2246.field_29032, class_2246.field_22091, class_2246.field_10445, class_2246.field_9989,
            class_2246.field_10566, class_2246.field_10253, class_2246.field_28685, class_2246.field_10255,
            class_2246.field_10102, class_2246.field_10534, class_2246.field_10460, class_2246.field_27114,
            class_2246.field_10515, class_2246.field_23869, class_2246.field_10415, class_2246.field_10328,
            class_2246.field_10409, class_2246.field_10570, class_2246.field_10123, class_2246.field_9979,
            class_2246.field_10344, class_2246.field_10467, class_2246.field_10361, class_2246.field_27159,
            class_2246.field_10225, class_2246.field_10384, class_2246.field_28049,
            CaveBlocks.INSTANCE.getCINNABAR(), CaveBlocks.INSTANCE.getBRITTLE_ICE(),
            CaveBlocks.INSTANCE.getPRISMARITE_BLOCK());
        // A TreeSet orders the result by id, whatever order the blocks were added in.
        Set<class_2960> ids = new TreeSet<>();
        for (class_2248 block : blocks) ids.add(class_7923.field_41175.method_10221(block));
        return Collections.unmodifiableSet(ids);
    }

    public static class_2680 resolveFallback(class_1920 view, class_2338 pos, class_2680 ore, class_6880<class_1959> biome) {
        class_2680 fallback = CaveTerrainPalette.previewOreHost(ore, biome, 0.0D, 0.0D);
        // Allowed hosts are cached per biome key; a biome holder without a key recomputes the set
        // on every call.
        Set<class_2248> allowed = biome.method_40230()
            .map(key -> BIOME_HOSTS.computeIfAbsent(key.method_29177(),
                ignored -> CaveTerrainPalette.visualHosts(biome)))
            .orElseGet(() -> CaveTerrainPalette.visualHosts(biome));
        Map<class_2680, Integer> scores = new HashMap<>();
        class_2338.class_2339 sample = new class_2338.class_2339();
        for (int dx = -2; dx <= 2; dx++) for (int dy = -2; dy <= 2; dy++) for (int dz = -2; dz <= 2; dz++) {
            int distance = Math.abs(dx) + Math.abs(dy) + Math.abs(dz);
            // Keeps offsets at Manhattan distance 1 or 2, which gives 6 face neighbors and 18
            // further cells.
            if (distance == 0 || distance > 2) continue;
            sample.method_25504(pos, dx, dy, dz);
            // Samples outside the view's vertical bounds are skipped rather than read.
            if (sample.method_10264() < view.method_31607() || sample.method_10264() >= view.method_31600()) continue;
            class_2680 state = view.method_8320(sample);
            if (allowed.contains(state.method_26204()) && state.method_26227().method_15769() && !isOre(state))
                scores.merge(state, distance == 1 ? 4 : 1, Integer::sum);
        }
        // bestScore starts at 0 while every sampled state scores at least 2, so the fallback is
        // returned only when no neighbor qualified.
        class_2680 best = fallback; int bestScore = 0; String bestKey = key(best);
        for (Map.Entry<class_2680, Integer> entry : scores.entrySet()) {
            class_2680 state = entry.getKey();
            // Doubling the weight and adding 1 for the fallback's block makes that block win ties
            // in weight: two face hits (8) score 16, and one face plus one further hit (5) on the
            // fallback's block scores 11.
            int score = entry.getValue() * 2 + (state.method_27852(fallback.method_26204()) ? 1 : 0);
            String key = key(state);
            // Equal scores are settled by the smaller string form, so the result does not depend
            // on HashMap iteration order.
            if (score > bestScore || (score == bestScore && key.compareTo(bestKey) < 0)) {
                best = state; bestScore = score; bestKey = key;
            }
        }
        return best;
    }

    private static String key(class_2680 state) { return state.toString(); }

}

/*
 * Supplies a density function that swaps in a different child density per biome, so cave shapes
 * can vary by biome. Decoding builds an unbound instance with a null resolver and sampler, which
 * always evaluates the default density. bind walks a noise router and replaces each instance with
 * one that carries a biome resolver and sampler; after that, method_40464 looks up the biome at
 * each point and uses that biome's density. Profiles are indexed into byBiome once, at
 * construction, and method_40469 keeps the resolver and sampler, so a binding survives later
 * visitor passes.
 */
package dev.delta.deltamod.world.expansion;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_1959;
import net.minecraft.class_5321;
import net.minecraft.class_5742;
import net.minecraft.class_6544;
import net.minecraft.class_6780;
import net.minecraft.class_6910;
import net.minecraft.class_6953;
import net.minecraft.class_7243;
import net.minecraft.class_7924;

public record BiomeCaveDensity(List<Profile> profiles, class_6910 defaultDensity,
                               Map<class_5321<class_1959>, class_6910> byBiome,
                               class_6780 resolver, class_6544.class_6552 sampler) implements class_6910 {

    /**
     * The codec accepts either a profiles list or a single biome plus density as shorthand; both
     * of those getters return empty, so encoding writes only profiles, with any shorthand already
     * folded in.
     */
    public static final MapCodec<BiomeCaveDensity> CODEC = RecordCodecBuilder.<BiomeCaveDensity>mapCodec(
            instance -> instance.group(
                    Profile.CODEC.listOf().optionalFieldOf("profiles", List.of()).forGetter(BiomeCaveDensity::profiles),
                    class_5321.method_39154(class_7924.field_41236).optionalFieldOf("biome")
                            .forGetter(profile -> Optional.empty()),
                    class_6910.field_37059.optionalFieldOf("density")
                            .forGetter(profile -> Optional.empty()),
                    class_6910.field_37059.fieldOf("default").forGetter(BiomeCaveDensity::defaultDensity)
            ).apply(instance, (profiles, biome, density, fallback) -> {
                List<Profile> all = new ArrayList<>(profiles);
                // A biome without a density, or a density without a biome, is dropped; if no
                // profiles remain, the validate step below rejects the input.
                if (biome.isPresent() && density.isPresent()) {
                    all.add(new Profile(List.of(biome.get()), density.get()));
                }
                // The resolver and sampler stay null until bind runs, so a decoded instance
                // evaluates only the default.
                return new BiomeCaveDensity(all, fallback, null, null);
            })).validate(density -> density.profiles.isEmpty()
            ? DataResult.error(() -> "biome_cave_density needs \"profiles\", or \"biome\" with \"density\"")
            : DataResult.success(density));

    private static final class_7243<BiomeCaveDensity> DISPATCH_CODEC =
            class_7243.method_42116(CODEC);

    private BiomeCaveDensity(List<Profile> profiles, class_6910 defaultDensity,
                             class_6780 resolver, class_6544.class_6552 sampler) {
        // The list is copied and indexed before the canonical constructor runs, so byBiome always
        // matches profiles.
        this(List.copyOf(profiles), defaultDensity, index(profiles), resolver, sampler);
    }

    private static Map<class_5321<class_1959>, class_6910> index(List<Profile> profiles) {
        Map<class_5321<class_1959>, class_6910> map = new HashMap<>();
        for (Profile profile : profiles) {
            for (class_5321<class_1959> biome : profile.biomes) {
                // putIfAbsent lets the first profile that lists a biome win; for example, profiles
                // [{[a], d1}, {[a, b], d2}] map a to d1 and b to d2.
                map.putIfAbsent(biome, profile.density);
            }
        }
        return Map.copyOf(map);
    }

    /** Binds a router's biome-density markers to the given biome resolver and sampler. */
    public static class_6953 bind(class_6953 router, class_6780 resolver,
                                          class_6544.class_6552 sampler) {
        // Only BiomeCaveDensity nodes are rebuilt with the resolver and sampler; every other
        // function passes through unchanged.
        return router.method_41544(function -> function instanceof BiomeCaveDensity density
                ? new BiomeCaveDensity(density.profiles, density.defaultDensity, resolver, sampler)
                : function);
    }

    @Override
    public double method_40464(class_6910.class_6912 context) {
        if (resolver != null) {
            // The block coordinates from the context are converted with class_5742.method_33100
            // before the resolver is queried.
            var biome = resolver.method_38109(class_5742.method_33100(context.comp_371()),
                    class_5742.method_33100(context.comp_372()),
                    class_5742.method_33100(context.comp_373()), sampler);
            // A biome holder without a registry key, or a biome with no profile, falls through to
            // the default density.
            class_6910 density = biome.method_40230().map(byBiome::get).orElse(null);
            if (density != null) {
                return density.method_40464(context);
            }
        }
        return defaultDensity.method_40464(context);
    }

    @Override
    public void method_40470(double[] values, class_6910.class_6911 context) {
        // Filling is handed back to the context, which evaluates this function point by point,
        // because each point may need a different child.
        context.method_40478(values, this);
    }

    @Override
    public class_6910 method_40469(class_6910.class_6915 visitor) {
        List<Profile> mapped = new ArrayList<>(profiles.size());
        for (Profile profile : profiles) {
            // Children are mapped, but the biome lists are reused; the new node keeps the resolver
            // and sampler, and the visitor runs on it last, so a binding visitor still sees this
            // node.
            mapped.add(new Profile(profile.biomes, profile.density.method_40469(visitor)));
        }
        return visitor.apply(new BiomeCaveDensity(mapped, defaultDensity.method_40469(visitor),
                resolver, sampler));
    }

    @Override
    public double comp_377() {
        // Any branch may be taken, so the lower bound is the minimum over the default and every
        // profile density.
        double bound = defaultDensity.comp_377();
        for (Profile profile : profiles) {
            bound = Math.min(bound, profile.density.comp_377());
        }
        return bound;
    }

    @Override
    public double comp_378() {
        // In the same way, the upper bound is the maximum over all branches.
        double bound = defaultDensity.comp_378();
        for (Profile profile : profiles) {
            bound = Math.max(bound, profile.density.comp_378());
        }
        return bound;
    }

    @Override
    public class_7243<? extends class_6910> method_41062() {
        return DISPATCH_CODEC;
    }

    public record Profile(List<class_5321<class_1959>> biomes, class_6910 density) {
        public static final Codec<Profile> CODEC = RecordCodecBuilder.create(
                instance -> instance.group(
                        class_5321.method_39154(class_7924.field_41236).listOf().fieldOf("biomes")
                                .forGetter(Profile::biomes),
                        class_6910.field_37059.fieldOf("density").forGetter(Profile::density)
                ).apply(instance, Profile::new));
    }
}

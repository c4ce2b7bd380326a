// Stand-in for Minecraft's class_1959 (a biome): only the members this mod calls.
package net.minecraft;

public class class_1959 {

    /** Biome entries by their id: each id reads as one entry, made the first time it is read. */
    private static final java.util.Map<class_2960, class_6880<class_1959>> ENTRIES = new java.util.concurrent.ConcurrentHashMap<>();

    public static final com.mojang.serialization.Codec<class_6880<class_1959>> field_24677 = com.mojang.serialization.Codec.of(
            entry -> entry.method_40230().orElseThrow().method_29177().toString(),
            data -> ENTRIES.computeIfAbsent(class_2960.method_60654((String) data),
                    id -> class_6880.keyed(class_5321.method_29179(class_7924.field_41236, id), new class_1959())));
    /** The biome's weather: its temperature and downfall. */
    public final class_5482 field_26393;

    public class_1959(float temperature, float downfall) {
        this.field_26393 = new class_5482(temperature, downfall);
    }

    public class_1959() {
        this(0.8f, 0.4f);
    }

    /** A biome's weather. */
    public record class_5482(float comp_844, float comp_846) {
    }
}

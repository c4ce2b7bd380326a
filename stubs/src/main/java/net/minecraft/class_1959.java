// Stand-in for Minecraft's class_1959 (a biome): only the members this mod calls.
package net.minecraft;

public class class_1959 {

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

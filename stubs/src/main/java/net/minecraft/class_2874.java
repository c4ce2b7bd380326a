// Stand-in for Minecraft's class_2874 (a dimension type): only the members this mod calls.
package net.minecraft;

public record class_2874(boolean comp_644, boolean comp_645) {
    /** The overworld: no fixed time, has sky light. */
    public static final class_2874 OVERWORLD = new class_2874(false, true);

    /** Whether the dimension has sky light. */
    public boolean comp_642() {
        return comp_645;
    }

    /** Whether the dimension's time of day is fixed. */
    public boolean method_29960() {
        return comp_644;
    }

    /** The codec of dimension types: the fixed-time and sky-light flags. */
    public static final com.mojang.serialization.Codec<class_2874> field_24757 = com.mojang.serialization.Codec.of(
            type -> java.util.Map.of("fixed_time", type.comp_644(), "has_skylight", type.comp_645()),
            data -> new class_2874((Boolean) ((java.util.Map<?, ?>) data).get("fixed_time"), (Boolean) ((java.util.Map<?, ?>) data).get("has_skylight")));
}

// Stand-in for Minecraft's class_2470 (a rotation of a block): only the members this mod calls.
package net.minecraft;

public enum class_2470 {
    field_11467,
    field_11463,
    field_11464,
    field_11465;

    /** The direction turned by this rotation (horizontal directions only). */
    public class_2350 method_10503(class_2350 direction) {
        if (direction.method_10166() == class_2350.class_2351.field_11052) return direction;
        class_2350 out = direction;
        for (int i = 0; i < ordinal(); i++) out = out.method_10170();
        return out;
    }

    /** A rotation drawn at random. */
    public static class_2470 method_16548(class_5819 random) {
        return values()[random.method_43048(values().length)];
    }

    /** The rotations in a random order. */
    public static java.util.List<class_2470> method_16547(class_5819 random) {
        java.util.List<class_2470> rotations = new java.util.ArrayList<>(java.util.List.of(values()));
        for (int i = rotations.size() - 1; i > 0; i--) java.util.Collections.swap(rotations, i, random.method_43048(i + 1));
        return rotations;
    }
}

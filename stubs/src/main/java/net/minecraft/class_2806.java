// Stand-in for Minecraft's class_2806 (a step of chunk generation): only the members this mod calls.
package net.minecraft;

public final class class_2806 {
    /** The step that fills the chunk's terrain noise. */
    public static final class_2806 field_12795 = new class_2806();
    /** The step that places surface blocks. */
    public static final class_2806 field_12796 = new class_2806();
    /** The step that carves caves. */
    public static final class_2806 field_44633 = new class_2806();
    /** A chunk done generating. */
    public static final class_2806 field_12803 = new class_2806();

    private class_2806() {
    }

    /** An empty chunk, before any step. */
    public static final class_2806 field_12798 = new class_2806();
    /** The step that places structure starts. */
    public static final class_2806 field_12805 = new class_2806();

    /** The steps in the order a chunk goes through them. */
    private static final java.util.List<class_2806> ORDER = java.util.List.of(field_12798, field_12805, field_12795, field_12796, field_44633, field_12803);

    /** Whether this step is the other one or comes after it. */
    public boolean method_60549(class_2806 other) {
        return ORDER.indexOf(this) >= ORDER.indexOf(other);
    }
}

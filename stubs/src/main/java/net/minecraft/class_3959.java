// Stand-in for Minecraft's class_3959 (what a ray cast through the world tests): only the members
// this mod calls.
package net.minecraft;

public class class_3959 {
    final class_243 start;
    final class_243 end;

    public class_3959(class_243 start, class_243 end, class_3960 shape, class_242 fluids, class_1297 entity) {
        this.start = start;
        this.end = end;
    }

    /** Which block shape the ray tests: every non-air block counts as a full cube here. */
    public enum class_3960 {
        /** The collision shape. */
        field_23142,
        /** The outline shape. */
        field_17558
    }

    /** Whether fluids stop the ray. */
    public enum class_242 {
        /** They don't. */
        field_1348,
        /** Any fluid does. */
        field_1347
    }
}

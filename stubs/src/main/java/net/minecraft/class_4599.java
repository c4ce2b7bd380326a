// Stand-in for Minecraft's class_4599 (the render buffers): only the members this mod calls.
package net.minecraft;

public class class_4599 {

    private final class_4597.class_4598 entityVertexConsumers = new class_4597.class_4598();

    public class_4597.class_4598 method_23000() {
        return entityVertexConsumers;
    }

    private final class_4597.class_4598 field_46901 = entityVertexConsumers;
    private final class_4597.class_4598 field_20959 = new class_4597.class_4598();
    private final class_4618 field_20961 = new class_4618();
    private final class_750 blockBuffers = new class_750();
    private final class_8901 sectionBuffers = new class_8901();

    /** The block buffer allocations. */
    public class_750 method_22997() {
        return blockBuffers;
    }

    /** The pool of section build allocations. */
    public class_8901 method_54640() {
        return sectionBuffers;
    }

    // Added for the Ultra portal preview: render buffers of its own, sized for the given number of
    // block-building slots (the size is not used here).
    public class_4599() {
    }

    public class_4599(int buildSlots) {
    }
}

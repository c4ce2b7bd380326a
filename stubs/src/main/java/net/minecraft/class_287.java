// Stand-in for Minecraft's class_287 (a buffer builder): only the members this mod calls. It counts
// the vertices begun in it; the built buffer carries the count and the mode.
package net.minecraft;

public class class_287 implements class_4588 {
    private final class_293.class_5596 mode;
    private final class_293 format;
    private int vertices;

    public class_287(class_293.class_5596 mode, class_293 format) {
        this.mode = mode;
        this.format = format;
    }

    @Override
    public class_4588 method_22918(org.joml.Matrix4f matrix, float x, float y, float z) {
        vertices++;
        return this;
    }

    @Override
    public class_4588 method_22912(float x, float y, float z) {
        vertices++;
        return this;
    }

    /** The built buffer, or null when nothing was added. */
    public class_9801 method_60800() {
        return vertices == 0 ? null : new class_9801(mode, format, vertices);
    }

    // Added for the blood moon sky pass: a builder over an allocation.
    public class_287(class_9799 allocation, class_293.class_5596 mode, class_293 format) {
        this(mode, format);
    }
}

// Stand-in for Minecraft's class_291 (a GPU vertex buffer): only the members this mod calls. It keeps
// the built buffer uploaded; binding and drawing do nothing.
package net.minecraft;

public class class_291 implements AutoCloseable {
    /** How the buffer is used. */
    public enum class_8555 {
        field_44793,
        field_44794;
    }

    private final class_8555 usage;
    private class_9801 uploaded;

    public class_291(class_8555 usage) {
        this.usage = usage;
    }

    /** Binds the buffer: GL, does nothing here. */
    public void method_1353() {
    }

    /** Unbinds any buffer: GL, does nothing here. */
    public static void method_1354() {
    }

    /** Uploads the built buffer (kept). */
    public void method_1352(class_9801 buffer) {
        uploaded = buffer;
    }

    /** Draws the buffer with the current shader: GL, does nothing here. */
    public void method_35665() {
    }

    @Override
    public void close() {
        uploaded = null;
    }
}

// Stand-in for Minecraft's class_5944 (a shader program): only the members this mod calls (it
// names the type).
package net.minecraft;

public class class_5944 {

    // Added for the Pokemon batcher (render.pokemon): uniforms are kept by name; GL does nothing.
    private static int nextProgram = 1;
    private final int program = nextProgram++;
    private final class_293 format = new class_293("shader");
    private final java.util.Map<String, class_284> uniforms = new java.util.HashMap<>();

    /** Binds the program and its samplers: GL, does nothing here. */
    public void method_34586() {
    }

    /** Unbinds the program: GL, does nothing here. */
    public void method_34585() {
    }

    /** The vertex format the program reads. */
    public class_293 method_35786() {
        return format;
    }

    /** Sets the standard uniforms from the draw mode, matrices and window: kept nowhere here. */
    public void method_60897(class_293.class_5596 mode, org.joml.Matrix4f modelView, org.joml.Matrix4f projection, class_1041 window) {
    }

    /** The named uniform, or null when the program has none of that name. */
    public class_284 method_34582(String name) {
        return uniforms.get(name);
    }

    /** The GL program id. */
    public int method_1270() {
        return program;
    }

    // Added for ShaderInstanceSamplersMixin: the sampler values by name and the sampler names.
    private final java.util.Map<String, Object> field_29487 = new java.util.HashMap<>();
    private final java.util.List<String> field_29488 = new java.util.ArrayList<>();

    /** Marks the program's samplers for upload: GL, does nothing here. */
    public void method_1279() {
    }

    /** Sets a sampler by name. */
    public void method_34583(String name, Object texture) {
        field_29487.put(name, texture);
    }
}

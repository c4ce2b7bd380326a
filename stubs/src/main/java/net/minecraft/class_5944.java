// Stand-in for Minecraft's class_5944 (a shader program): only the members this mod calls (it
// names the type).
package net.minecraft;

public class class_5944 {

    // Added for the blood moon sky pass: samplers and uniforms by name.
    private final java.util.Map<String, Object> samplers = new java.util.HashMap<>();
    private final java.util.Map<String, class_284> uniforms = new java.util.HashMap<>();

    public void method_34583(String name, Object texture) {
        samplers.put(name, texture);
    }

    /** The uniform of that name, or null when the shader has none. */
    public class_284 method_34582(String name) {
        return uniforms.get(name);
    }
}

// Stand-in for Minecraft's class_1044 (a texture): only the members this mod calls.
package net.minecraft;

public abstract class class_1044 {

    protected int field_5204 = -1;

    /** Loads the texture's data. */
    public void method_4625(class_3300 manager) {
    }

    /** The GL texture id. */
    public int method_4624() {
        return field_5204;
    }

    /** Forgets the GL texture id. */
    public void method_4528() {
        field_5204 = -1;
    }

    public void close() {
    }

    // Added for the map portrait cache.
    /** Binds the texture: GL does nothing here. */
    public void method_23207() {
    }
}

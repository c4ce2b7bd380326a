// Stand-in for Minecraft's class_2484 (a standing mob head): only the members this mod calls.
package net.minecraft;

public abstract class class_2484 extends class_2190 {
    protected class_2484(class_2485 type, class_4970.class_2251 settings) {
        super(type, settings);
    }

    /** Whose head a head block is. */
    public interface class_2485 {
    }

    /** The game's heads. */
    public enum class_2486 implements class_2485 {
        field_11512,
        field_11511;
    }
}

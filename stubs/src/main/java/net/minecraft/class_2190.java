// Stand-in for Minecraft's class_2190 (a mob head block): only the members this mod calls.
package net.minecraft;

public abstract class class_2190 extends class_2248 {
    private final class_2484.class_2485 type;

    protected class_2190(class_2484.class_2485 type, class_4970.class_2251 settings) {
        super(settings);
        this.type = type;
    }

    /** Whose head it is. */
    public class_2484.class_2485 method_9327() {
        return type;
    }
}

// Stand-in for Minecraft's class_3726 (who a shape is asked for): only the members this mod calls.
package net.minecraft;

public interface class_3726 {
    static class_3726 method_16194() {
        return new class_3726() {
        };
    }
}

// Stand-in for Minecraft's class_7172 (a game option holding one value): only the members this mod
// calls.
package net.minecraft;

public class class_7172<T> {
    private T value;

    public class_7172(T value) {
        this.value = value;
    }

    /** The value. */
    public T method_41753() {
        return value;
    }

    /** Sets the value. */
    public void method_41748(T value) {
        this.value = value;
    }
}

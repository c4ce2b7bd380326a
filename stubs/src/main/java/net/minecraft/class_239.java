// Stand-in for Minecraft's class_239 (what a ray or the crosshair hit): only the members this mod
// calls.
package net.minecraft;

public abstract class class_239 {
    protected final class_243 pos;

    protected class_239(class_243 pos) {
        this.pos = pos;
    }

    /** Where the hit is. */
    public class_243 method_17784() {
        return pos;
    }

    /** What kind of hit it is. */
    public abstract class_240 method_17783();

    /** The kind of a hit. */
    public enum class_240 {
        /** Nothing was hit. */
        field_1333,
        /** A block was hit. */
        field_1332,
        /** An entity was hit. */
        field_1331
    }
}

// Stand-in for Minecraft's class_630 (a model part): only the members this mod calls.
package net.minecraft;

public class class_630 {
    /** The layer this part was baked from. */
    public final class_5601 layer;
    /** The roll angle, in radians. */
    public float field_3674;

    public class_630(class_5601 layer) {
        this.layer = layer;
    }

    /** Takes the other part's transform. */
    public void method_17138(class_630 other) {
        field_3674 = other.field_3674;
    }
}

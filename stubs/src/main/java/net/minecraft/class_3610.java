// Stand-in for Minecraft's class_3610 (the state of a fluid in a block): only the members this mod calls.
package net.minecraft;

public final class class_3610 {
    private final class_3611 fluid;

    class_3610(class_3611 fluid) {
        this.fluid = fluid;
    }

    public class_3611 method_15772() {
        return fluid;
    }

    public boolean method_15769() {
        return fluid == class_3612.field_15906;
    }

    public boolean method_15767(class_6862<class_3611> tag) {
        return class_3486.field_15517.equals(tag) ? fluid == class_3612.field_15910 : false;
    }

    /** Whether the fluid is the given one. */
    public boolean method_39360(class_3611 other) {
        return fluid == other;
    }

    /** Whether the fluid is the given one (still or flowing). */
    public boolean method_33659(class_3611 other) {
        return fluid == other;
    }

    /** Whether this is a still fluid: the stand-in keeps no flowing states. */
    public boolean method_15771() {
        return !method_15769();
    }
}

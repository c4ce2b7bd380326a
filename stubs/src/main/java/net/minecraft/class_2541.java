// Stand-in for Minecraft's class_2541 (a vine, with a flag per side it hangs on): only the members
// this mod calls.
package net.minecraft;

public class class_2541 extends class_2248 {
    public static final class_2746 field_11703 = class_2746.method_11825("up");
    public static final class_2746 field_11706 = class_2746.method_11825("north");
    public static final class_2746 field_11702 = class_2746.method_11825("east");
    public static final class_2746 field_11699 = class_2746.method_11825("south");
    public static final class_2746 field_11696 = class_2746.method_11825("west");

    public class_2541(class_4970.class_2251 settings) {
        super(settings);
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_11703, field_11706, field_11702, field_11699, field_11696);
    }

    /** The side property of the direction. */
    public static class_2746 method_10828(class_2350 direction) {
        return switch (direction) {
            case field_11036 -> field_11703;
            case field_11043 -> field_11706;
            case field_11034 -> field_11702;
            case field_11035 -> field_11699;
            case field_11039 -> field_11696;
            case field_11033 -> throw new IllegalArgumentException("No vine side below");
        };
    }
}

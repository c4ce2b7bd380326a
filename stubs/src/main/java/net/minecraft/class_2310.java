// Stand-in for Minecraft's class_2310 (a block that connects north, east, south and west): only the members this mod calls.
package net.minecraft;

public abstract class class_2310 extends class_2248 {
    public static final class_2746 field_10905 = class_2746.method_11825("north");
    public static final class_2746 field_10907 = class_2746.method_11825("east");
    public static final class_2746 field_10904 = class_2746.method_11825("south");
    public static final class_2746 field_10903 = class_2746.method_11825("west");
    public static final class_2746 field_10900 = class_2741.field_12508;

    protected class_2310(class_4970.class_2251 settings) {
        super(settings);
    }

    /** The side property for a horizontal direction, null for up and down. */
    protected static class_2746 sideProperty(class_2350 direction) {
        return switch (direction) {
            case field_11043 -> field_10905;
            case field_11034 -> field_10907;
            case field_11035 -> field_10904;
            case field_11039 -> field_10903;
            default -> null;
        };
    }
}

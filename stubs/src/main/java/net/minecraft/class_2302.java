// Stand-in for Minecraft's class_2302 (a crop): only the members this mod calls.
package net.minecraft;

public class class_2302 extends class_2261 {
    public static final class_2758 field_10835 = class_2741.field_12550;

    public class_2302(class_4970.class_2251 settings) {
        super(settings);
    }

    /** Whether there is light enough for a crop at the position: any position in the stand-in. */
    public static boolean method_52572(class_4538 level, class_2338 pos) {
        return true;
    }
}

// Stand-in for Minecraft's class_3777 (the empty element of a template pool): only the members this mod calls.
package net.minecraft;

import java.util.List;

public final class class_3777 extends class_3784 {
    public static final class_3777 field_16663 = new class_3777();

    private class_3777() {
    }

    @Override
    public List<class_3499.class_3501> method_16627(class_3485 templates, class_2338 pos, class_2470 rotation, class_5819 random) {
        return List.of();
    }

    @Override
    public class_3341 method_16628(class_3485 templates, class_2338 pos, class_2470 rotation) {
        return new class_3341(pos.method_10263(), pos.method_10264(), pos.method_10260(), pos.method_10263(), pos.method_10264(), pos.method_10260());
    }
}

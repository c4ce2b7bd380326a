// Stand-in for Minecraft's class_3781 (a template pool element that places one structure template): only the
// members this mod calls.
package net.minecraft;

import java.util.List;

public class class_3781 extends class_3784 {
    private final class_2960 template;

    public class_3781(class_2960 template) {
        this.template = template;
    }

    /** The template from the manager. */
    protected class_3499 method_27233(class_3485 templates) {
        return templates.method_15091(template);
    }

    @Override
    public List<class_3499.class_3501> method_16627(class_3485 templates, class_2338 pos, class_2470 rotation, class_5819 random) {
        return method_27233(templates).blocksWithData(pos, new class_3492().method_15123(rotation));
    }

    @Override
    public class_3341 method_16628(class_3485 templates, class_2338 pos, class_2470 rotation) {
        return method_27233(templates).method_16187(new class_3492().method_15123(rotation), pos);
    }
}

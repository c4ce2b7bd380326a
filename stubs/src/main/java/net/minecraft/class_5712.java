// Stand-in for Minecraft's class_5712 (a game event): only the members this mod calls. The events are
// registry entries holding the event.
package net.minecraft;

public final class class_5712 {
    private final String name;

    private class_5712(String name) {
        this.name = name;
    }

    public static final class_6880<class_5712> field_28168 = class_6880.method_40223(new class_5712("field_28168"));
    public static final class_6880<class_5712> field_28169 = class_6880.method_40223(new class_5712("field_28169"));
    public static final class_6880<class_5712> field_28174 = class_6880.method_40223(new class_5712("field_28174"));
    public static final class_6880<class_5712> field_28733 = class_6880.method_40223(new class_5712("field_28733"));
    public static final class_6880<class_5712> field_28738 = class_6880.method_40223(new class_5712("field_28738"));

    @Override
    public String toString() {
        return name;
    }

    /** Who or what set the event off. */
    public record class_7397(class_1297 comp_713, class_2680 comp_714) {
        public static class_7397 method_43287(class_2680 state) {
            return new class_7397(null, state);
        }

        public static class_7397 method_43285(class_1297 entity) {
            return new class_7397(entity, null);
        }
    }
}

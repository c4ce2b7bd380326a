// Stand-in for Minecraft's class_1767 (a dye colour): only the members this mod calls.
package net.minecraft;

public enum class_1767 {
    field_7952,
    field_7946,
    field_7958,
    field_7951,
    field_7947,
    field_7961,
    field_7954,
    field_7944,
    field_7967,
    field_7955,
    field_7945,
    field_7966,
    field_7957,
    field_7942,
    field_7964,
    field_7963;

    /** The colour with the id; an unknown id gives the first colour. */
    public static class_1767 method_7791(int id) {
        return id >= 0 && id < values().length ? values()[id] : values()[0];
    }

    /** The colour with the name, or the fallback. */
    public static class_1767 method_7793(String name, class_1767 fallback) {
        for (class_1767 color : values()) {
            if (color.method_7792().equals(name)) return color;
        }
        return fallback;
    }

    public int method_7789() {
        return ordinal();
    }

    public String method_7792() {
        return name();
    }
}

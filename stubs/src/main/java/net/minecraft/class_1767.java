// Stand-in for Minecraft's class_1767 (a dye colour): only the members this mod calls.
package net.minecraft;

public enum class_1767 {
    field_7952("white"),
    field_7946("orange"),
    field_7958("magenta"),
    field_7951("light_blue"),
    field_7947("yellow"),
    field_7961("lime"),
    field_7954("pink"),
    field_7944("gray"),
    field_7967("light_gray"),
    field_7955("cyan"),
    field_7945("purple"),
    field_7966("blue"),
    field_7957("brown"),
    field_7942("green"),
    field_7964("red"),
    field_7963("black");

    private final String name;

    class_1767(String name) {
        this.name = name;
    }

    /** The colour's id name, as a string id. */
    public String method_15434() {
        return name;
    }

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

    /** The colour's id name. */
    public String method_7792() {
        return name;
    }
}

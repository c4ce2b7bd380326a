// Stand-in for Minecraft's class_1297 (an entity): only the members this mod calls.
package net.minecraft;

public class class_1297 {
    private static int nextId = 1;

    private final int id = nextId++;
    private final String name;
    private boolean removed;

    public class_1297() {
        this("");
    }

    public class_1297(String name) {
        this.name = name;
    }

    private final java.util.UUID uuid = java.util.UUID.randomUUID();
    private class_1937 level;
    private class_243 position = new class_243(0, 0, 0);

    /** The entity's uuid. */
    public java.util.UUID method_5667() {
        return uuid;
    }

    /** The world it is in. */
    public class_1937 method_37908() {
        return level;
    }

    /** Puts it in a world (the host's part). */
    public void setLevel(class_1937 level) {
        this.level = level;
    }

    /** Its position. */
    public class_243 method_19538() {
        return position;
    }

    /** The entity id. */
    public int method_5628() {
        return id;
    }

    /** The name. */
    public class_2561 method_5477() {
        return class_2561.method_43470(name);
    }

    /** The height. */
    public float method_17682() {
        return 1.8f;
    }

    /** Discards the entity. */
    public void method_31472() {
        removed = true;
    }

    /** Whether the entity was removed. */
    public boolean method_31481() {
        return removed;
    }

    /** The factor the entity's motion is scaled by this tick; null when nothing slows it. */
    public class_243 field_17046;

    /** Scales the entity's motion this tick, as cobwebs and berry bushes do. */
    public void method_5844(class_2680 state, class_243 multiplier) {
        field_17046 = multiplier;
    }
}

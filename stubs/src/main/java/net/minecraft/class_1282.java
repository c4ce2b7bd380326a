// Stand-in for Minecraft's class_1282 (a source of damage): only the members this mod calls.
package net.minecraft;

public class class_1282 {

    private String name;
    private class_1297 attacker;

    public class_1282(String name) {
        this.name = name;
    }

    public class_1282(String name, class_1297 attacker) {
        this.name = name;
        this.attacker = attacker;
    }

    /** The entity that caused the damage, or null. */
    public class_1297 method_5529() {
        return attacker;
    }

    /** The damage type's name. */
    public String method_5525() {
        return name;
    }
}

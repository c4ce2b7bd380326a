// Stand-in for Minecraft's class_3898 (the server's chunk map): only the members this mod's mixins reach.
package net.minecraft;

public class class_3898 {
    /** The world's seeded noises. */
    private final class_7138 field_37278 = new class_7138();
}

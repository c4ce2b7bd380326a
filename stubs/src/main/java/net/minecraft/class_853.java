// Stand-in for Minecraft's class_853 (the block view a chunk section is meshed from): only the members this mod
// calls.
package net.minecraft;

public class class_853 {
    protected final class_1937 field_4490;

    public class_853(class_1937 level) {
        this.field_4490 = level;
    }
}

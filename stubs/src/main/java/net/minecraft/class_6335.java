// Stand-in for Minecraft's class_6335 (the marker entity: a tagged point with no body): only the members this mod
// calls.
package net.minecraft;

public class class_6335 extends class_1297 {
    public class_6335(class_1299<?> type, class_1937 level) {
        super(type, level);
    }
}

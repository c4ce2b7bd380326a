// Stand-in for Minecraft's class_1676 (a projectile): only the members this mod calls.
package net.minecraft;

public abstract class class_1676 extends class_1297 {
    protected class_1676(class_1299<?> type, class_1937 level) {
        super(type, level);
    }

    /** Whether the projectile breaks blocks it hits; the host may turn it off. */
    public boolean breaksBlocks = true;

    /** Whether the projectile may change the block: the stand-in projectile has no owner, so the mob griefing rule decides. */
    public boolean method_36971(class_1937 level, class_2338 pos) {
        return level.method_8450().method_8355(class_1928.field_19388);
    }

    /** Whether the projectile may break blocks in the level. */
    public boolean method_54457(class_1937 level) {
        return breaksBlocks;
    }
}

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

    // Added for the thrown Hoopa Ring: its owner, its throw and its hits.
    private class_1297 owner;

    public void method_7432(class_1297 owner) {
        this.owner = owner;
    }

    public class_1297 method_24921() {
        return owner;
    }

    /** Sets the velocity along the shooter's pitch and yaw (plus roll) at the speed; divergence is not applied. */
    public void method_24919(class_1297 shooter, float pitch, float yaw, float roll, float speed, float divergence) {
        double radians = Math.PI / 180.0;
        double x = -Math.sin(yaw * radians) * Math.cos(pitch * radians);
        double y = -Math.sin((pitch + roll) * radians);
        double z = Math.cos(yaw * radians) * Math.cos(pitch * radians);
        method_18799(new class_243(x * speed, y * speed, z * speed));
    }

    /** A hit (the host plays the game's collision): an entity hit goes on to method_7454. */
    public void method_7488(class_239 result) {
        if (result instanceof class_3966 entityHit) method_7454(entityHit);
    }

    /** An entity was hit: nothing by default. */
    public void method_7454(class_3966 result) {
    }
}

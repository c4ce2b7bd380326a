// Stand-in for Minecraft's class_2743 (the packet that sets an entity's motion): only the members this mod calls.
package net.minecraft;

public class class_2743 {
    public final int entityId;
    public final class_243 velocity;

    public class_2743(class_1297 entity) {
        this.entityId = entity.method_5628();
        this.velocity = entity.method_18798();
    }
}

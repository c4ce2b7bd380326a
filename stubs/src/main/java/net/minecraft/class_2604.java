// Stand-in for Minecraft's class_2604 (the packet that adds an entity on the client): only the members this mod calls.
package net.minecraft;

public class class_2604 {
    private final int entityId;

    public class_2604(int entityId) {
        this.entityId = entityId;
    }

    /** The id of the entity it adds. */
    public int method_11167() {
        return entityId;
    }
}

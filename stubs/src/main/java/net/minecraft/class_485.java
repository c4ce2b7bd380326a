// Stand-in for Minecraft's class_485 (a container screen that shows the player's status effects):
// only the members this mod calls.
package net.minecraft;

public abstract class class_485<T extends class_1703> extends class_465<T> {
    protected class_485(T handler, class_1661 inventory, class_2561 title) {
        super(handler, inventory, title);
    }
}

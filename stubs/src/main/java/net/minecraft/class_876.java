// Stand-in for Minecraft's class_876 (the arrow renderer): only the members this mod calls.
package net.minecraft;

public abstract class class_876<T extends class_1665> extends class_897<T> {
    protected class_876(class_5617.class_5618 context) {
        super(context);
    }

    /** Draws the arrow: nothing here. */
    public void method_3875(T entity, float yaw, float partialTicks, class_4587 poses, class_4597 buffers, int light) {
    }
}
